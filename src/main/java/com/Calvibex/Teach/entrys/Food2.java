/*
 * One day's menu record with an id, the date, the weekday and three meal texts, each behind a
 * plain getter and setter.
 */
package com.Calvibex.Teach.entrys;

/**
 * 一天的食谱（GetSmsRecipe 返回）：howdate 日期时间，week 星期，content/content2/content3 早餐/午餐/晚餐。
 */
public class Food2 {

	private String id;
	/**
	 * The date is kept as the received text; nothing in this class parses it or checks it.
	 */
	private String howdate;
	private String week;
	private String content;
	private String content2;
	private String content3;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHowdate() {
		return howdate;
	}

	public void setHowdate(String howdate) {
		this.howdate = howdate;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getContent3() {
		return content3;
	}

	public void setContent3(String content3) {
		this.content3 = content3;
	}
}
