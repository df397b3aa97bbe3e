/*
 * Turns a stored time into a relative label, trying the smallest span first and falling through to
 * the largest. Slashes are accepted in place of dashes. Null gives an empty string, and text that
 * won't parse comes back unchanged.
 */
package com.Calvibex.Teach.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 把"yyyy-MM-dd HH:mm:ss"换成好读的时间：刚刚、N分钟前、N小时前、昨天 HH:mm、MM-dd HH:mm，往年的显示年份。
 */
public class Timeutil {

	public static String parseTime(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.replace('/', '-'));
		} catch (ParseException e) {
			return time;
		}
		// Whole minutes elapsed, truncated toward zero, so a time more than a minute ahead gives a
		// negative count and skips the first three labels.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (minutes >= 0 && minutes < 1) {
			return "刚刚";
		} else if (minutes >= 0 && minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes >= 0 && minutes < 24 * 60 && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return minutes / 60 + "小时前";
		}
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
