/*
 * A chat group's id and title, held through plain accessors with no other logic.
 */
package com.Calvibex.Teach.entrys;

/**
 * 我的一个聊天群（GetMyGroup 返回的一行）
 */
public class MyGroup {

	private String q_id;
	private String title;

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
