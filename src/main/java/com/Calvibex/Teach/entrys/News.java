/*
 * A class news row for the news table, keyed by id. It adds body text and a title image to the
 * shared news fields.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级新闻（GetClassNews1109 返回），按登录老师 uid 缓存。
 */
@Table(name = "news")
public class News extends NewsBase {

	@Id
	private String id;
	/**
	 * The field and its column are both spelled centent. Renaming the field would stop it matching
	 * the parsed key.
	 */
	@Column(column = "centent")
	private String centent;//内容
	@Column(column = "imgsrc")
	private String imgsrc;//标题图片，空时用本地图片

	public String getId() {
		return id;
	}

	public String getCentent() {
		return centent;
	}

	public String getImgsrc() {
		return imgsrc;
	}
}
