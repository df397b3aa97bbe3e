/*
 * A teaching content row for the plan table, keyed by id. It adds the encoded body and the
 * teacher's image to the shared news fields.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 教学内容（GetJiaoXueByClassId1021 返回），按登录老师 uid 缓存；时间是“日期 时间”。
 */
@Table(name = "plan")
public class Plan extends NewsBase {

	@Id
	private String id;
	/**
	 * Stored and returned still encoded; no decoding happens in this class.
	 */
	@Column(column = "content")
	private String content;//Base64 编码的内容
	@Column(column = "imageurl")
	private String imageurl;//发布老师的头像

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getImageurl() {
		return imageurl;
	}
}
