package com.lantemex.server.util;

import android.util.Log;

/**
 * Conversions for values that arrive as text.
 */
public class UtilTool {
	private static final String TAG = "UtilTool";

	/** The number in the text, or 0 when it holds none. */
	public static int str2int(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number in the text, or 0 when it holds none (as "null" or ""). */
	public static Double str2double(String text) {
		try {
			return Double.valueOf(text.trim());
		} catch (Exception e) {
			return 0d;
		}
	}

	/** null and the text "null" become an empty string. */
	public static String null2space(String text) {
		return text == null || text.equals("null") ? "" : text;
	}

	public static void errorInfo(Exception e) {
		Log.e(TAG, e.toString(), e);
	}
}
