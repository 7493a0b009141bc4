package com.synoza.dogness.c;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Converts String objects to and from byte arrays for easy encoding and decoding in multiple formats.
 */
public class StringCodec {


    /**
	 * Compares two {@code CharSequence}s, returning {@code true} if they represent
	 * equal sequences of characters.
	 *
	 * <p>
	 * {@code null}s are handled without exceptions. Two {@code null}
	 * references are considered to be equal. The comparison is <strong>case
	 * sensitive</strong>.
	 * </p>
	 *
	 * <pre>
	 * contentEquals(null, null)   = true
	 * contentEquals(null, &quot;&quot;)     = false
	 * contentEquals(&quot;&quot;, null)     = false
	 * contentEquals(&quot;abc&quot;, &quot;abc&quot;) = true
	 * contentEquals(&quot;abc&quot;, &quot;ABC&quot;) = false
	 * </pre>
	 *
	 * @param cs1
	 *            the first CharSequence, may be {@code null}
	 * @param cs2
	 *            the second CharSequence, may be {@code null}
	 * @return {@code true} if the CharSequences are equal (case-sensitive), or
	 *         both {@code null}
	 * @see Object#equals(Object)
	 */
	public static boolean contentEquals(final CharSequence cs1, final CharSequence cs2) {
		// The same reference, including both being null, is equal without looking at the content.
		if (cs1 == cs2) {
			return true;
		}
		if (cs1 == null || cs2 == null) {
			return false;
		}
		// Two Strings use String.equals. Any other mix of CharSequence types is compared character
		// by character below.
		if (cs1 instanceof String && cs2 instanceof String) {
			return cs1.equals(cs2);
		}
		// Step-wise comparison
		final int length = Math.max(cs1.length(), cs2.length());
		// The range starts at 0 in both and spans the longer length, e.g. "ab" against "abc"
		// checks 3 characters. false keeps the match case-sensitive, as documented above.
		return CharSequenceUtil.regionMatches(cs1, false, 0, cs2, 0, length);
	}
    /**
     * Encodes the given string into a sequence of bytes using the given charset, storing the result
     * into a new byte array.
     *
     * @param string
     *            the String to encode, may be {@code null}
     * @param charset
     *            the non-null charset to use
     * @return encoded bytes, or {@code null} if the input string was {@code null}
     * @throws NullPointerException
     *             Thrown if charset is {@code null}
     */
    private static byte[] getBytesWithCharset(final String string, final Charset charset) {
        // A null string gives null, but a null charset fails inside getBytes.
        return string == null ? null : string.getBytes(charset);
    }

    /**
     * Encodes the given string into a sequence of bytes using the named charset, storing the result
     * into a new byte array.
     *
     * @param string
     *            the String to encode, may be <code>null</code>
     * @return encoded bytes, or <code>null</code> if the input string was <code>null</code>
     * @throws IllegalStateException
     *             Thrown when the named charset is missing.
     */
    public static byte[] getBytesNamed(final String string, final String charsetName) {
        try {
            return string == null ? null : string.getBytes(charsetName);
        } catch (final UnsupportedEncodingException e) {
            // The checked exception becomes an unchecked IllegalStateException. The original
            // exception survives only as text in the message, not as its cause.
            throw unsupportedCharset(charsetName, e);
        }
    }

    /**
     * Same null rule as the others: null in gives null out.
     */
    public static byte[] getBytesUtf8(final String string) {
        return StringCodec.getBytesWithCharset(string, CharsetConstants.UTF_8);
    }

    /**
     * Encodes the given string into a sequence of bytes using the ISO-8859-1 charset, storing the
     * result into a new byte array.
     *
     * @param string
     *            the String to encode, may be {@code null}
     * @return encoded bytes, or {@code null} if the input string was {@code null}
     */
    public static byte[] getBytesIso88591(final String string) {
        // Characters outside the charset are written as '?', so "é" survives ISO-8859-1 but
        // becomes '?' in US-ASCII.
        return StringCodec.getBytesWithCharset(string, CharsetConstants.ISO_8859_1);
    }

    /**
     * Encodes the given string into a sequence of bytes using the US-ASCII charset, storing the
     * result into a new byte array.
     *
     * @param string
     *            the String to encode, may be {@code null}
     * @return encoded bytes, or {@code null} if the input string was {@code null}
     */
    public static byte[] getBytesUsAscii(final String string) {
        return StringCodec.getBytesWithCharset(string, CharsetConstants.US_ASCII);
    }

    /**
     * Encodes the given string into a sequence of bytes using the UTF-16 charset, storing the
     * result into a new byte array.
     *
     * @param string
     *            the String to encode, may be {@code null}
     * @return encoded bytes, or {@code null} if the input string was {@code null}
     */
    public static byte[] getBytesUtf16(final String string) {
        // Java's UTF-16 encoder writes a two-byte byte-order mark first, big-endian: "abc" becomes
        // 8 bytes, FE FF 00 61 00 62 00 63.
        return StringCodec.getBytesWithCharset(string, CharsetConstants.UTF_16);
    }

    /**
     * Encodes the given string into a sequence of bytes using the UTF-16BE charset, storing the
     * result into a new byte array.
     *
     * @param string
     *            the String to encode, may be {@code null}
     * @return encoded bytes, or {@code null} if the input string was {@code null}
     */
    public static byte[] getBytesUtf16Be(final String string) {
        // No byte-order mark: "abc" becomes 6 bytes, 00 61 00 62 00 63.
        return StringCodec.getBytesWithCharset(string, CharsetConstants.UTF_16BE);
    }

    /**
     * Encodes the given string into a sequence of bytes using the UTF-16LE charset, storing the
     * result into a new byte array.
     *
     * @param string
     *            the String to encode, may be {@code null}
     * @return encoded bytes, or {@code null} if the input string was {@code null}
     */
    public static byte[] getBytesUtf16Le(final String string) {
        // No byte-order mark, low byte first: "a" becomes 61 00.
        return StringCodec.getBytesWithCharset(string, CharsetConstants.UTF_16LE);
    }

    /**
     * Returned rather than thrown so callers can write "throw unsupportedCharset(...)", which lets
     * the compiler see that the method never falls through.
     */
    private static IllegalStateException unsupportedCharset(final String charsetName, final UnsupportedEncodingException e) {
        return new IllegalStateException(charsetName + ": " + e);
    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the given charset.
     *
     * @param bytes
     *            The bytes to be decoded into characters, may be {@code null}
     * @return A new <code>String</code> decoded from the specified array of bytes using the given
     *         charset, or {@code null} if the input byte array was {@code null}.
     * @throws NullPointerException
     *             Thrown if charset is {@code null}
     */
    private static String newStringWithCharset(final byte[] bytes, final Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    /**
     * Constructs a new <code>String</code> by decoding the specified array of bytes using the given
     * charset name.
     *
     * @param bytes
     *            The bytes to be decoded into characters, may be <code>null</code>
     * @return A new <code>String</code> decoded from the specified array of bytes using the named
     *         charset, or <code>null</code> if the input byte array was <code>null</code>.
     * @throws IllegalStateException
     *             Thrown when the named charset is missing
     */
    public static String newStringNamed(final byte[] bytes, final String charsetName) {
        try {
            // Unlike the charset-specific decoders below, a null array gives null here.
            return bytes == null ? null : new String(bytes, charsetName);
        } catch (final UnsupportedEncodingException e) {
            throw unsupportedCharset(charsetName, e);
        }
    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the UTF-8 charset.
     *
     * @param bytes
     *            The bytes to be decoded into characters
     * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-8
     *         charset.
     * @throws NullPointerException
     *             Thrown if {@code bytes} is {@code null}.
     */
    public static String newStringUtf8(final byte[] bytes) {
        // A null array throws here rather than returning null. Malformed sequences are decoded as
        // U+FFFD, not rejected.
        return new String(bytes, CharsetConstants.UTF_8);
    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the ISO-8859-1 charset.
     *
     * @param bytes
     *            The bytes to be decoded into characters
     * @return A new <code>String</code> decoded from the specified array of bytes using the ISO-8859-1
     *         charset.
     * @throws NullPointerException
     *             Thrown if {@code bytes} is {@code null}.
     */
    public static String newStringIso88591(final byte[] bytes) {
        return new String(bytes, CharsetConstants.ISO_8859_1);
    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the US-ASCII charset.
     *
     * @param bytes
     *            The bytes to be decoded into characters
     * @return A new <code>String</code> decoded from the specified array of bytes using the US-ASCII
     *         charset.
     * @throws NullPointerException
     *             Thrown if {@code bytes} is {@code null}.
     */
    public static String newStringUsAscii(final byte[] bytes) {
        return new String(bytes, CharsetConstants.US_ASCII);
    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the UTF-16 charset.
     *
     * @param bytes
     *            The bytes to be decoded into characters
     * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-16
     *         charset.
     * @throws NullPointerException
     *             Thrown if {@code bytes} is {@code null}.
     */
    public static String newStringUtf16(final byte[] bytes) {
        // A leading byte-order mark chooses the byte order. Without one the bytes are read
        // big-endian.
        return new String(bytes, CharsetConstants.UTF_16);
    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the UTF-16BE charset.
     *
     * @param bytes
     *            The bytes to be decoded into characters
     * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-16BE
     *         charset.
     * @throws NullPointerException
     *             Thrown if {@code bytes} is {@code null}.
     */
    public static String newStringUtf16Be(final byte[] bytes) {
        return new String(bytes, CharsetConstants.UTF_16BE);
    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the UTF-16LE charset.
     *
     * @param bytes
     *            The bytes to be decoded into characters, may be {@code null}
     * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-16LE
     *         charset, or {@code null} if the input byte array was {@code null}.
     */
    public static String newStringUtf16Le(final byte[] bytes) {
        // The only fixed-charset decoder that passes a null array through as null.
        return StringCodec.newStringWithCharset(bytes, CharsetConstants.UTF_16LE);
    }

}
