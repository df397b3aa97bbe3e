/*
 * One class taught by a teacher, filled by Gson from classid and classname; uid is only set
 * locally and has no getter.
 */
package com.Calvibex.Teach;

/**
 * 老师带的班级（GetClassByTeacher 返回的一行，gson 按字段名解析）；uid 本地记下是谁的班级。
 */
public class Classes {

	private String classid;
	private String classname;
	private String uid;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
