/*
 * Pairs the user id and display name of one person who liked an item, each with a plain getter and
 * setter.
 */
package com.Calvibex.Teach.entrys;

/**
 * 点赞的人：uid、uname。
 */
public class Zan {

	private String uid;
	private String uname;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
