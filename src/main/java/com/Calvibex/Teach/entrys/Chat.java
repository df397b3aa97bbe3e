package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条聊天消息（单聊或群聊 q_id），存在本地表 chat。
 * type：0 文字 1 图片 2 语音；sendOrRecieve：0 发出 1 收到；info 是发出去的原文，用来认领发送结果。
 */
@Table(name = "chat")
public class Chat implements Comparable<Chat> {

	@Id
	private String _id;
	private String content;
	private int flag;
	private String imgurl;
	private String info;
	private boolean isSend;
	private String rId;
	private String rName;
	private String sId;
	private int sendOrRecieve;
	/** yyyy-MM-dd HH:mm:ss */
	private String time;
	private int type;
	private String uid;
	private String q_id;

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
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean getIsSend() {
		return isSend;
	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}

	/** 按时间先后 */
	@Override
	public int compareTo(Chat another) {
		String a = time == null ? "" : time;
		String b = another.time == null ? "" : another.time;
		return a.compareTo(b);
	}
}
