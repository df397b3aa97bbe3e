package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 园区新闻（GetNewByComId2 返回），按登录老师 uid 缓存。
 */
@Table(name = "parknews")
public class ParkNews {

	@Id
	private String nid;
	@Column(column = "title")
	private String title;
	@Column(column = "content")
	private String content;
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "teaname")
	private String teaname;
	@Column(column = "teaid")
	private String teaid;
	@Column(column = "imgsrc")
	private String imgsrc;//标题图片，空时用本地图片
	@Column(column = "uid")
	private String uid;

	public String getNid() {
		return nid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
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
