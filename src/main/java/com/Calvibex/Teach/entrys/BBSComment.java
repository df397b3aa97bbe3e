/*
 * Maps one comment on a parent record to the xUtils "comment" table, keyed by id, with each
 * annotated field stored under the column name given. It is Serializable, so a whole comment can
 * be passed on as one object. The setters store values as given, except setCommenttime, which
 * trims the time.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "comment")
public class BBSComment implements Serializable
{
	@Id
	private String id;	//主键ID
	@Column(column = "dynamiID")
	private String dynamiID;	//发表表情评论父类表主键ID
	@Column(column = "content")
	private String content;		//发表用户评论的内容
	@Column(column = "commentuid")
	private String commentuid;	//评论用户ID
	@Column(column = "commentuname")
	private String commentuname;	//评论用户姓名
	@Column(column = "commentutype")
	private String commentutype;	//用户类型
	@Column(column = "commenttime")
	private String commenttime;	//评论时间
	private String commentid;	//表情ID
	@Column(column = "uid")
	private String uid;
	@Column(column = "imageurl")
	private String imageurl;	//用户头像
	
	public String getDynamiID() 
	{
		return dynamiID;
	}
	public void setDynamiID(String dynamiID)
	{
		this.dynamiID = dynamiID;
	}
	public String getId() 
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public String getCommentuid()
	{
		return commentuid;
	}
	public void setCommentuid(String commentuid) {
		this.commentuid = commentuid;
	}
	public String getCommentuname() 
	{
		return commentuname;
	}
	public void setCommentuname(String commentuname) 
	{
		this.commentuname = commentuname;
	}
	public String getCommentutype() 
	{
		return commentutype;
	}
	public void setCommentutype(String commentutype) 
	{
		this.commentutype = commentutype;
	}
	public String getCommenttime()
	{
		return commenttime;
	}
	public void setCommenttime(String commenttime)
	{
		// Keeps only the text before the first space, so an input "A B" stores "A". The input must
		// contain a space: without one, indexOf returns -1 and substring then throws. A null input
		// throws before anything is stored.
		this.commenttime=commenttime.substring(0,commenttime.indexOf(" "));
	}
	public String getCommentid() 
	{
		return commentid;
	}
	public void setCommentid(String commentid) 
	{
		this.commentid = commentid;
	}
	public String getUid()
	{
		return uid;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	

}
