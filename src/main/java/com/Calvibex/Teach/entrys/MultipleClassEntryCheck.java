package com.Calvibex.Teach.entrys;

/**
 * 考勤用的班级：classname、classid和缺勤人数 qqcount。
 */
public class MultipleClassEntryCheck {

	private String classid;
	private String classname;
	private String qqcount;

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

	public String getQqcount() {
		return qqcount;
	}

	public void setQqcount(String qqcount) {
		this.qqcount = qqcount;
	}
}
