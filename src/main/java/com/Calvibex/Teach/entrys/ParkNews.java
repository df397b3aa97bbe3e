/*
 * A park news row for the parknews table. It adds body text and a title image to the shared news
 * fields.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 园区新闻（GetNewByComId2 返回），按登录老师 uid 缓存。
 */
@Table(name = "parknews")
public class ParkNews extends NewsBase {

	/**
	 * The key here is nid, while News and Plan use id.
	 */
	@Id
	private String nid;
	@Column(column = "content")
	private String content;
	@Column(column = "imgsrc")
	private String imgsrc;//标题图片，空时用本地图片

	public String getNid() {
		return nid;
	}

	public String getContent() {
		return content;
	}

	public String getImgsrc() {
		return imgsrc;
	}
}
