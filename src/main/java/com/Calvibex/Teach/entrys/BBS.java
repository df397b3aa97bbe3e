/*
 * Maps one forum topic to the local bbs table, keyed by the topic id. Every field except uid can
 * only be read here, and uid can only be written.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级论坛的主题（GetClassBBSByClassid 返回），缓存在本地。
 */
@Table(name = "bbs")
public class BBS {

	@Id
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "content")
	private String content;
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "adduname")
	private String adduname;//发帖人
	@Column(column = "adduid")
	private String adduid;//发帖人 ID，只有自己的主题能删
	/**
	 * Write-only here: it has a setter and no getter. It is not part of the key, so it does not
	 * change which row a topic maps to.
	 */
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

	public String getAdduname() {
		return adduname;
	}

	public String getAdduid() {
		return adduid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
