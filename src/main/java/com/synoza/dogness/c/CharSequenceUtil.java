package com.synoza.dogness.c;

/**
 * CharSequence helpers.
 */
public class CharSequenceUtil {

	/**
	 * Whether length characters of cs from thisStart match those of substring from start; false
	 * when either range runs past its end.
	 */
	public static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart,
			CharSequence substring, int start, int length) {
		if (thisStart < 0 || start < 0 || length < 0) {
			return false;
		}
		if (cs.length() - thisStart < length || substring.length() - start < length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			char c1 = cs.charAt(thisStart + i);
			char c2 = substring.charAt(start + i);
			if (c1 == c2) {
				continue;
			}
			if (!ignoreCase) {
				return false;
			}
			if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
					&& Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
				return false;
			}
		}
		return true;
	}
}
