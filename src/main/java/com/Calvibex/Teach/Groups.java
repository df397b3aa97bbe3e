/*
 * Plain holder for a class id and class name, with the same two fields as Classes but with getters
 * and setters for both.
 */
package com.Calvibex.Teach;

/**
 * 老师所带的班级（GetClassByTeacher 返回）：classid、classname。
 */
public class Groups {

	private String classid;
	private String classname;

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
}
