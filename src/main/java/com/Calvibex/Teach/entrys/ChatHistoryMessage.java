/*
 * One message from the one-to-one history list, holding the sender id, the body, the send time and
 * a type. Unlike MessageRecord, the type here is a word rather than the int codes 0, 1 and 2.
 */
package com.Calvibex.Teach.entrys;

/**
 * 单聊历史记录的一条（GetAllSlms 返回的一行）
 */
public class ChatHistoryMessage {

	private String sendid;
	/** 文字，或图片、语音的地址 */
	private String scontent;
	/** yyyy-MM-dd HH:mm:ss */
	private String sendtime;
	/** text / image / record */
	private String type;

	public String getSendid() {
		return sendid;
	}

	public void setSendid(String sendid) {
		this.sendid = sendid;
	}

	public String getScontent() {
		return scontent;
	}

	public void setScontent(String scontent) {
		this.scontent = scontent;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
