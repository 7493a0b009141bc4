/*
 * Sets a blurred copy of an image as a view's background. To keep the work small, it first shrinks
 * the image eightfold. It then runs a box blur along rows, then along columns, on the small copy.
 */
package com.synoza.dogness.util2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Sets a blurred copy of an image as a view's background.
 */
public class BlurHelper {
	private static final int SCALE = 8;
	private static final int RADIUS = 2;

	public static void applyBlur(Bitmap source, View view) {
		if (source == null || view == null) {
			return;
		}
		// Integer division does the shrinking, e.g. 400x300 becomes 50x37. Math.max keeps at least
		// one pixel for images narrower or shorter than 8.
		int w = Math.max(1, source.getWidth() / SCALE);
		int h = Math.max(1, source.getHeight() / SCALE);
		// copy() yields a mutable ARGB_8888 bitmap, which setPixels() requires.
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// Rows first, then columns on that result; together they average a 5x5 square with RADIUS
		// 2.
		pixels = boxBlur(boxBlur(pixels, w, h, true), w, h, false);
		small.setPixels(pixels, 0, w, 0, 0, w, h);
		view.setBackground(new BitmapDrawable(view.getResources(), small));
	}

	/** One pass of a box blur, along rows or columns. */
	private static int[] boxBlur(int[] in, int w, int h, boolean horizontal) {
		int[] out = new int[in.length];
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window holds up to 2*RADIUS+1 = 5 pixels and is trimmed at edges. For
				// example, at i = 0 only 0..2 count, so n = 3.
				for (int k = i - RADIUS; k <= i + RADIUS; k++) {
					if (k < 0 || k >= len) {
						continue;
					}
					int p = in[horizontal ? line * w + k : k * w + line];
					// The unsigned shift keeps alpha in 0..255; a signed shift would turn opaque
					// pixels negative.
					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					n++;
				}
				// n is at least 1, because k = i is always in range.
				out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		return out;
	}
}
