/*
 * String checks that never throw on null: the emptiness checks count null as empty, the pattern
 * and emoji tests return false, and filterEmoji returns null; byte counts are formatted with the
 * unit that fits.
 */
package com.synoza.dogness.util2;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String tests and formatting.
 */
public class StringUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/**
	 * An optional leading plus and then 5 to 15 digits, nothing else: 12345 matches, 123-456 does
	 * not.
	 */
	private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Null, empty or only white space. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isPhoneNumber(String str) {
		return isPhone(str);
	}

	/** Equal, two nulls counting as equal. */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isSameValue(String a, String b) {
		return isEqual(a, b);
	}

	/** A character outside Latin-1, e.g. a CJK character. */
	public static boolean isWideChar(char c) {
		// The boundary is 0xFF, so Latin-1 letters such as é (0xE9) are not wide.
		return c > 0xFF;
	}

	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		// Steps by code point so that a surrogate pair is tested as one character, not as two
		// halves.
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	public static String filterEmoji(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * The three single code points at the end are counted too, so filterEmoji also removes them
	 * when they stand apart from any other matched character.
	 */
	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp < 0x20000) || cp >= 0xE0000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
	}

	/** A byte count as text, e.g. 1536 gives "1.50KB". */
	public static String formatSize(long size) {
		// Each branch divides by the unit of its range: 1023 gives "1023B" and 1048576 gives
		// "1.00MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}
}
