/*
 * One roll-call entry to upload: baby id and name, class id and name, and a type of am or pm.
 * content carries a leave reason when it is not empty. All six fields are strings with getters and
 * setters.
 */
package com.Calvibex.Teach;

/**
 * 点名时要上传的一条记录：type 为 am（入园）或 pm（离园），content 非空时是请假理由。
 */
public class Student {

	private String bid;
	private String bname;
	private String classid;
	private String classname;
	private String type;
	private String content;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
