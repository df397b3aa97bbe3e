/*
 * A class with its babies and a whole-class check flag. The baby list starts empty, and
 * getClassbaby returns that same list object.
 */
package com.Calvibex.Teach.entrys;

import java.util.ArrayList;

/**
 * 一个班级及其宝宝（GetClassBabyByTeacher），isCheck 是发通知时整班的勾选状态。
 */
public class MultipleClassEntry {

	private String classid;
	private String classname;
	private ArrayList<Classmate> classbaby = new ArrayList<Classmate>();
	private boolean isCheck;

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

	public ArrayList<Classmate> getClassbaby() {
		return classbaby;
	}

	/**
	 * Replaces the list outright; after setClassbaby(null), getClassbaby returns null.
	 */
	public void setClassbaby(ArrayList<Classmate> classbaby) {
		this.classbaby = classbaby;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
