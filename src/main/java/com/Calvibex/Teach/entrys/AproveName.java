/*
 * Holds one person's uid and real name. classid and classname have setters but no getters in this
 * class.
 */
package com.Calvibex.Teach.entrys;

/**
 * 部门里的一个人（GetDepartment 的 name 列表）；classid、classname 在本地补上所属部门。
 */
public class AproveName {

	private String uid;
	private String truename;
	private String classid;
	private String classname;

	public String getUid() {
		return uid;
	}

	public String getTruename() {
		return truename;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
