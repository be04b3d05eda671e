package com.lantemex.server.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SharePreferenceUtil {
	private static final String NAME = "wqsz";
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** False until set. */
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	/** True until set. */
	public boolean getBooleanDefaultTrue(String key) {
		return sp.getBoolean(key, true);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/** 0 until set. */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}
}
