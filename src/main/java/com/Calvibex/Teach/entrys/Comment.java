/*
 * A reply row whose fields are filled by parsing and exposed only through getters.
 */
package com.Calvibex.Teach.entrys;

/**
 * 论坛主题的一条回复（GetBBSReplyByParentID 返回）。
 */
public class Comment {

	/**
	 * The reply's own id, separate from the author id adduid.
	 */
	private String id;
	private String adduid;//回复人 ID，只有自己的回复能删
	private String adduname;
	private String lasttime;
	private String content;//HTML

	public String getId() {
		return id;
	}

	public String getAdduid() {
		return adduid;
	}

	public String getAdduname() {
		return adduname;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getContent() {
		return content;
	}
}
