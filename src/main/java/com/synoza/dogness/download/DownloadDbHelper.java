/*
 * Opens or creates the download.db SQLite file and defines the table that records each URL's total
 * and downloaded lengths.
 */
package com.synoza.dogness.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of download progress: table filedownlog, one row per URL.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;

	public DownloadDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// downpath is the primary key, so one URL cannot have two rows; "if not exists" lets
		// onUpgrade rerun this.
		db.execSQL("create table if not exists filedownlog (downpath text primary key, filelength integer, downlength integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all saved progress instead of migrating it.
		db.execSQL("drop table if exists filedownlog");
		onCreate(db);
	}
}
