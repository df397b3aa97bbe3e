/*
 * A chat message row for the local chat table. It adds the sent text and a sent flag to the shared
 * message fields and orders messages by time.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 一条聊天消息（单聊或群聊 q_id），存在本地表 chat。
 * type：0 文字 1 图片 2 语音；sendOrRecieve：0 发出 1 收到；info 是发出去的原文，用来认领发送结果。
 */
@Table(name = "chat")
public class Chat extends MessageRecord implements Comparable<Chat> {

	private String info;
	private boolean isSend;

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
		// A null time counts as an empty string, so it sorts before any real time. Plain string
		// order matches time order because the format has a fixed width.
		String a = time == null ? "" : time;
		String b = another.time == null ? "" : another.time;
		return a.compareTo(b);
	}
}
