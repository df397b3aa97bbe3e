/*
 * One row of the conversation list, stored in the local chathistory table under an int key. It
 * keeps the other party's id and name, the sender id, the group id q_id, the last message text and
 * time, an image address, a type code and the owner uid. All of these are set and read through
 * plain accessors.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 会话列表的一行，存在本地表 chathistory。
 * type：0 文字 1 图片 2 语音（最后一条消息），3 通知助手，4 接送助手，6 群助手。
 */
@Table(name = "chathistory")
public class ChatHistory {

	/**
	 * The int primary key has no getter or setter in this class. It defaults to 0 until something
	 * else assigns it.
	 */
	@Id
	private int id;
	private String imgurl;
	private String lastContent;
	/** yyyy-MM-dd HH:mm:ss */
	private String lastTime;
	private String q_id;
	private String rid;
	private String rname;
	private String sid;
	private int type;
	private String uid;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
