package com.synoza.dogness.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap saving, encoding, shrinking, and the map marker made of a pin with the avatar in it.
 */
public class BitmapUtils {
	private static final int MAX_COMPRESSED_BYTES = 100 * 1024;

	/** Saves as JPEG, making the folders. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** JPEG bytes in Base64 (no line breaks). */
	public static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** The bitmap as a JPEG of at most about 100 KB, lowering the quality step by step. */
	public static Bitmap compress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_COMPRESSED_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** Marker of the pet being looked at: the largest. */
	public static Bitmap combineBitmapClick(Bitmap pin, Bitmap avatar, Context context) {
		return combine(pin, avatar, context, 60);
	}

	/** Marker of one of my pets. */
	public static Bitmap combineBitmapMy(Bitmap pin, Bitmap avatar, Context context) {
		return combine(pin, avatar, context, 48);
	}

	/** Marker of a followed pet: the smallest. */
	public static Bitmap combineBitmapFriend(Bitmap pin, Bitmap avatar, Context context) {
		return combine(pin, avatar, context, 40);
	}

	/** The pin scaled to widthDp, the avatar cut round in its upper part. */
	private static Bitmap combine(Bitmap pin, Bitmap avatar, Context context, int widthDp) {
		int width = DensityUtil.dip2px(context, widthDp);
		int height = pin.getWidth() > 0 ? width * pin.getHeight() / pin.getWidth() : width;
		if (height < width) {
			height = width;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(pin, null, new Rect(0, 0, width, height), paint);
		if (avatar != null) {
			float margin = width * 0.1f;
			float size = width - 2 * margin;
			Bitmap scaled = Bitmap.createScaledBitmap(avatar, (int) size, (int) size, true);
			Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setTranslate(margin, margin);
			shader.setLocalMatrix(matrix);
			avatarPaint.setShader(shader);
			canvas.drawOval(new RectF(margin, margin, margin + size, margin + size), avatarPaint);
		}
		return result;
	}
}
