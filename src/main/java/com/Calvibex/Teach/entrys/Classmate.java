/*
 * A baby record with id, name, photo, phone, sex and jh, plus two local fields. Every field has a
 * plain getter and setter, and no logic runs when a value is set.
 */
package com.Calvibex.Teach.entrys;

/**
 * 宝宝（GetClassBabyByTeacher 的 classbaby 里的一行）。
 * group 只在本地通讯录表里用（2 = 宝宝），isCheck 是发通知时的勾选状态。
 */
public class Classmate {

	private String uid;
	private String babyname;
	private String imageurl;
	private String fmobile;
	private String sex;
	private String jh;
	/**
	 * An int that defaults to 0 until setGroup is called.
	 */
	private int group;
	/**
	 * Starts false, so a newly made record is unchecked.
	 */
	private boolean isCheck;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBabyname() {
		return babyname;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getJh() {
		return jh;
	}

	public void setJh(String jh) {
		this.jh = jh;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
