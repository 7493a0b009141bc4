/*
 * Stores and reads per-URL download progress in the SQLite table filedownlog; open must run before
 * queryProgress or saveProgress, and close afterwards.
 */
package com.synoza.dogness.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDao {

	private Context context;
	private SQLiteDatabase database;
	private boolean opened=false;

	public DownloadDao(Context context){
		this.context = context;

	}

	public void open() {

		DownloadDbHelper downDbHelper = new DownloadDbHelper(this.context);
		database = downDbHelper.getWritableDatabase();
		opened = true;
	}
	public void close() {

		if (opened) {
			database.close();
		}
	}
	
	public int[] queryProgress(String urlstr) {

		// Returns {filelength, downlength} from the first matching row, or {0, 0} when no row
		// exists, so a new URL reads as nothing downloaded.
		Cursor cursor = database.rawQuery("select filelength,downlength from filedownlog where downpath=?", new String[] { urlstr });
		int[] downInfo = new int[2];
		if (cursor.moveToNext()) {
			downInfo[0] = cursor.getInt(0);
			downInfo[1] = cursor.getInt(1);
		}
		cursor.close();
		return downInfo;
	}
	public void saveProgress(String urlstr, int downLength) {
		// The values bind by position to filedownlog's three columns as DownloadDbHelper defines
		// them, and replacement depends on that table's unique key.
		String strSql = "insert or replace into filedownlog values(?,0,?)";
		database.execSQL(strSql, new Object[] { urlstr, downLength });
	}

}
