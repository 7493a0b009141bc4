package com.synoza.dogness.c;

import android.util.Base64;

/**
 * Turns recorded voice bytes into the text sent as "bin" to the collar: Base64, one line.
 */
public class VoiceEncoder {

	public static String encode(byte[] source) {
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}
}
