package com.Calvibex.Teach.entrys;

/**
 * Holds one comment's id, text, commenter id, name, type and time as plain strings. Unlike
 * BBSComment, it has no table mapping and does not implement Serializable.
 */
public class ChildHappyPL {
    private String id;
    private String content;
    private String commentuid;	//评论人的ID
    private String commentuname;//评论人的名字
    private String commentutype;//评论人的类型
    private String commenttime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getCommentutype() {
        return commentutype;
    }

    public void setCommentutype(String commentutype) {
        this.commentutype = commentutype;
    }

    public String getCommenttime() {
        return commenttime;
    }

    /**
     * Stores the time exactly as given, whereas BBSComment.setCommenttime cuts it at the first
     * space, so the same input can read differently in the two classes.
     */
    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }


}
