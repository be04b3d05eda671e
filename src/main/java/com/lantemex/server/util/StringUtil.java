package com.lantemex.server.util;

public class StringUtil {
	/** Two digits for a date or time field: 5 gives "05". */
	public static String fillDate(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
