/*
 * Checks that VoiceEncoder.encode turns a recorded voice into standard Base64 on a single line
 * that decodes back to the same bytes.
 */
package com.synoza.dogness.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.synoza.dogness.c.VoiceEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

/** The "bin" text sent with a recorded voice: standard Base64 of every byte, on one line. */
@RunWith(RobolectricTestRunner.class)
public class VoiceEncoderTest {

	@Test
	public void encodesEveryByteOnOneLine() {
		byte[] amr = new byte[1000];
		// The first 6 bytes are the AMR header text; the rest are filler.
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i++) {
			// The cast wraps i to a byte, so values from 6 to 999 cover all 256 byte values,
			// negative ones included.
			amr[i] = (byte) i;
		}
		String bin = VoiceEncoder.encode(amr);
		assertFalse(bin.contains("\n"));
		// 6 bytes encode to exactly 8 Base64 characters with no padding, so the prefix depends
		// only on the header.
		assertEquals("IyFBTVIK", bin.substring(0, 8));
		assertArrayEquals(amr, Base64.getDecoder().decode(bin));
	}
}
