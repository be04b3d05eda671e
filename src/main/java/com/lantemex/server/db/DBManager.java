package com.lantemex.server.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the app's SQLite file at the given path, creating it and its tables on first use.
 */
public class DBManager {
	private static DBManager dbManager = null;
	private String path;

	private DBManager(String path) {
		this.path = path;
	}

	/**
	 * One manager for the first path asked for.
	 */
	public static DBManager getInstance(Context context, String path) {
		if (dbManager == null) {
			dbManager = new DBManager(path);
		}
		return dbManager;
	}

	public SQLiteDatabase openDatabase() {
		new File(path).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("create table if not exists notice (_id integer primary key autoincrement,"
				+ " notice_title text, notice_content text, notice_time integer, notice_status integer)");
		return db;
	}
}
