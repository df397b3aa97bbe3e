/*
 * Converts between Date and second-precision text in the default time zone. Each call builds its
 * own formatter, so the two methods share no state, and a failed parse gives null instead of an
 * exception.
 */
package com.Calvibex.Teach.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 日期与 "yyyy-MM-dd HH:mm:ss" 字符串互转 */
public class VeDate {

	/** "yyyy-MM-dd HH:mm:ss" 转成日期，后面多出的部分（如毫秒）不看；解析不了返回 null */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.parse(strDate, new ParsePosition(0));
	}

	/** 日期转成 "yyyy-MM-dd HH:mm:ss" */
	public static String dateToStrLong(Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(dateDate);
	}
}
