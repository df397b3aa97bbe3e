/*
 * A sent notice kept as a local sendnotice row keyed by id and marked Serializable. title and uid
 * are filled in locally, while the other fields come from parsing.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 我发出的通知（GetNoticeBySid 返回的一行，gson 按字段名解析），存在本地表 sendnotice。
 * scontent 原为 "标题|内容"，列表拆开后 title 存标题；uid 是本地记下的发送人（我）。
 * lbbnum 为已读人数。
 */
@Table(name = "sendnotice")
public class NoticeEntry implements Serializable {

	/**
	 * Version 1 for Serializable. Keeping it unchanged when fields are added lets older serialized
	 * copies still load.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	@Column(column = "uid")
	private String uid;
	@Column(column = "sendname")
	private String sendname;
	@Column(column = "title")
	private String title;
	/**
	 * Holds the combined text as received; splitting it into the title is done outside this class.
	 */
	@Column(column = "scontent")
	private String scontent;
	/**
	 * Kept as text, so the read count must be parsed before it is compared as a number.
	 */
	@Column(column = "lbbnum")
	private String lbbnum;
	@Column(column = "sendtime")
	private String sendtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSendname() {
		return sendname;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScontent() {
		return scontent;
	}

	public void setScontent(String scontent) {
		this.scontent = scontent;
	}

	public String getLbbnum() {
		return lbbnum;
	}

	public void setLbbnum(String lbbnum) {
		this.lbbnum = lbbnum;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
