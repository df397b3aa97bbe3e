/*
 * Base class for stored message rows. It carries the string key _id, the sender and receiver ids
 * and names, body, image address, direction, type, flag, owner uid, group id and time. Subclasses
 * map these fields to their own tables.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Id;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天消息和离线消息共有的字段：type 0 文字 1 图片 2 语音；sendOrRecieve 0 发出 1 收到；q_id 为空是单聊。
 */
public abstract class MessageRecord {

	/**
	 * String primary key for every subclass's table. Subclasses read and write these protected
	 * fields directly, as Chat.compareTo and OutlineRecord's parcel code do.
	 */
	@Id
	protected String _id;
	protected String content;
	/**
	 * The int fields default to 0, which means text for type and sent for sendOrRecieve. An unset
	 * record therefore reads as a sent text message.
	 */
	protected int flag;
	protected String imgurl;
	protected String rId;
	protected String rName;
	protected String sId;
	protected int sendOrRecieve;
	/** yyyy-MM-dd HH:mm:ss */
	protected String time;
	protected int type;
	protected String uid;
	protected String q_id;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRId() {
		return rId;
	}

	public void setRId(String rId) {
		this.rId = rId;
	}

	public String getRName() {
		return rName;
	}

	public void setRName(String rName) {
		this.rName = rName;
	}

	public String getSId() {
		return sId;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public int getSendOrRecieve() {
		return sendOrRecieve;
	}

	public void setSendOrRecieve(int sendOrRecieve) {
		this.sendOrRecieve = sendOrRecieve;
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

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** 毫秒数转成 yyyy-MM-dd HH:mm:ss */
	public void setTime(long millis) {
		// Formats in the device's default time zone with HH, a 24-hour clock, so a time of 3 pm is
		// written 15:00:00. This keeps string order equal to time order. A long argument selects
		// this overload over setTime(String).
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
