/*
 * One leave record for a class: the baby's name, the leave start time and the reason, kept as the
 * server's strings with getters and setters.
 */
package com.Calvibex.Teach;

/**
 * 班级请假表的一条（GetBabyLeaveByTeacher）：宝宝名 bname、请假时间 starttime（yyyy-MM-dd HH:mm:ss）和原因 content。
 */
public class Qingjia {

	private String bname;
	private String starttime;
	private String content;

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
