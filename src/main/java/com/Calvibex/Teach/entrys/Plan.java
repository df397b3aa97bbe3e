package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 教学内容（GetJiaoXueByClassId1021 返回），按登录老师 uid 缓存。
 */
@Table(name = "plan")
public class Plan {

	@Id
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "content")
	private String content;//Base64 编码的内容
	@Column(column = "lasttime")
	private String lasttime;//"日期 时间"
	@Column(column = "teaname")
	private String teaname;
	@Column(column = "teaid")
	private String teaid;
	@Column(column = "imageurl")
	private String imageurl;//发布老师的头像
	@Column(column = "uid")
	private String uid;

	public String getId() {
		return id;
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

	public String getImageurl() {
		return imageurl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
