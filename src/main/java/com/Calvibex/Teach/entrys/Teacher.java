/*
 * Holds one teacher record: seven string fields for ids, name, image URL, phone, title and sex,
 * plus an int group. Each field has a plain getter and setter.
 */
package com.Calvibex.Teach.entrys;

/**
 * 老师（GetTeacherByT 返回的一行，gson 按字段名解析）。
 * group 只在本地通讯录表里用（1 = 老师）。
 */
public class Teacher {

	private String uid;
	private String truename;
	private String imageurl;
	private String fmobile;
	private String title;
	private String sex;
	private String sid;
	/**
	 * Being a primitive int, group defaults to 0 when it is never set, so a freshly parsed teacher
	 * is not in group 1 until setGroup(1) is called.
	 */
	private int group;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getFmobile() {
		return fmobile;
	}

	public void setFmobile(String fmobile) {
		this.fmobile = fmobile;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
}
