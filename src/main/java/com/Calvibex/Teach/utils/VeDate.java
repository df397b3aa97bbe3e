package com.Calvibex.Teach.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期和"yyyy-MM-dd HH:mm:ss"字符串互转
 */
public class VeDate {

	/** "yyyy-MM-dd HH:mm:ss" 转成日期，格式不对返回 null */
	public static Date strToDateLong(String strDate) {
		if (strDate == null) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.parse(strDate, new ParsePosition(0));
	}

	/** 日期转成 "yyyy-MM-dd HH:mm:ss" */
	public static String dateToStrLong(Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(dateDate);
	}
}
