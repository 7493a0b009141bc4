/*
 * Opens the app's local database, named dogness.db, through FinalDb with the application context.
 */
package com.synoza.dogness.util2;

import android.content.Context;

import net.tsz.afinal.FinalDb;

/**
 * The app's local database.
 */
public class DbUtil {
	private static final String DB_NAME = "dogness.db";

	public static FinalDb getDb(Context context) {
		return FinalDb.create(context.getApplicationContext(), DB_NAME);
	}
}
