package com.lantemex.server.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers; every text form is "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

	public static String getDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss"; its first ten characters are today. */
	public static String getIntegralDateTime() {
		return getDateTime(new Date());
	}

	/** The date moved by the given number of days (negative goes back). */
	public static Date addReduceDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/** This time yesterday. */
	public static Date getYesterday() {
		return addReduceDay(new Date(), -1);
	}
}
