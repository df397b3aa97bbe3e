/*
 * Shared news columns inherited by three table classes. Every field has only a getter except uid,
 * which has only a setter, so the cache owner can only be filled in locally.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;

/**
 * 班级新闻、园区新闻、教学内容共有的字段：标题、时间、发布老师，和缓存它的登录老师 uid。
 */
public abstract class NewsBase {

	@Column(column = "title")
	private String title;
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "teaname")
	private String teaname;//发布老师
	@Column(column = "teaid")
	private String teaid;
	@Column(column = "uid")
	private String uid;

	public String getTitle() {
		return title;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getTeaname() {
		return teaname;
	}

	public String getTeaid() {
		return teaid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
