package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级新闻（GetClassNews1109 返回），按登录老师 uid 缓存。
 */
@Table(name = "news")
public class News {

	@Id
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "centent")
	private String centent;//内容
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "teaname")
	private String teaname;//发布老师
	@Column(column = "teaid")
	private String teaid;
	@Column(column = "imgsrc")
	private String imgsrc;//标题图片，空时用本地图片
	@Column(column = "uid")
	private String uid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCentent() {
		return centent;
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

	public String getImgsrc() {
		return imgsrc;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
