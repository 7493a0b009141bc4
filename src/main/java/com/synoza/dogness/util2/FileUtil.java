/*
 * Reads a whole file into memory, copies one file to another path, and maps a file or content Uri
 * to a file path, falling back to the Uri's own path when the content provider gives none.
 */
package com.synoza.dogness.util2;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File reading and copying.
 */
public class FileUtil {

	/** The whole file; empty when it does not exist. */
	public static byte[] readBytes(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return new byte[0];
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB chunks until read returns -1; the stream is closed in finally even
			// when a read throws.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void copyFile(String srcPath, String desPath) throws IOException {
		File des = new File(desPath);
		if (des.getParentFile() != null) {
			// Creates the destination folders first; an existing destination file is overwritten,
			// not appended to.
			des.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(srcPath);
		OutputStream out = new FileOutputStream(des);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** The file path behind a file or content Uri. */
	public static String getPathFromUri(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// Reached when the cursor is null, has no row, or holds null in the column; for a content
		// Uri this is only the Uri's path part.
		if (path == null) {
			path = uri.getPath();
		}
		return path;
	}
}
