/*
 * One search result with id, image address, name, title and phone, each behind a plain getter and
 * setter. Every kind of person found uses this same shape, with no separate type field.
 */
package com.Calvibex.Teach.entrys;

/**
 * 通讯录搜索结果的一行（园长、老师或学生）
 */
public class SearchEntry {

	private String id;
	private String imgurl;
	private String name;
	/** 职称，学生为 null */
	private String title;
	private String fmobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFmobile() {
		return fmobile;
	}

	public void setFmobile(String fmobile) {
		this.fmobile = fmobile;
	}
}
