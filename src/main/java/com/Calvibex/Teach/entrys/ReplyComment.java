/*
 * A reply record with its own id, the target comment's id, the replier's id and name, and the
 * text, all behind plain accessors.
 */
package com.Calvibex.Teach.entrys;

/**
 * 对某条评论的回复（GetHuitieByid1），commentid 是被回复的评论的id。
 */
public class ReplyComment {
	private String id;
	private String commentid;
	private String commentuid;
	private String commentuname;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getCommentuid() {
		return commentuid;
	}

	public void setCommentuid(String commentuid) {
		this.commentuid = commentuid;
	}

	public String getCommentuname() {
		return commentuname;
	}

	public void setCommentuname(String commentuname) {
		this.commentuname = commentuname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Lists all five fields by name, e.g. ReplyComment [id=7, commentid=3, ...]. A null field
		// prints as the word null, and the text is not shortened.
		return "ReplyComment [id=" + id + ", commentid=" + commentid + ", commentuid=" + commentuid
				+ ", commentuname=" + commentuname + ", content=" + content + "]";
	}
}
