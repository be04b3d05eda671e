package com.lantemex.server.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one statement at a time on the database of a DBManager, each on its own connection.
 */
public class SQLiteTemplate {
	private DBManager dBManager;

	private SQLiteTemplate(DBManager dBManager) {
		this.dBManager = dBManager;
	}

	/**
	 * isTransaction is kept for the callers; statements run one at a time.
	 */
	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager);
	}

	public interface RowMapper<T> {
		public T mapRow(Cursor cursor, int index);
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		SQLiteDatabase db = dBManager.openDatabase();
		List<T> list = new ArrayList<T>();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
			cursor.close();
		} finally {
			db.close();
		}
		return list;
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = dBManager.openDatabase();
		try {
			return db.insert(table, null, values);
		} finally {
			db.close();
		}
	}

	public int updateByField(String table, String field, String value, ContentValues values) {
		SQLiteDatabase db = dBManager.openDatabase();
		try {
			return db.update(table, values, field + " = ?", new String[] { value });
		} finally {
			db.close();
		}
	}

	public int deleteByPK(String table, int id) {
		SQLiteDatabase db = dBManager.openDatabase();
		try {
			return db.delete(table, "_id = ?", new String[] { String.valueOf(id) });
		} finally {
			db.close();
		}
	}
}
