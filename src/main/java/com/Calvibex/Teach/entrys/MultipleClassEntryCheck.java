/*
 * An attendance class that groups its babies with their attendance state. qqcount is text, so it
 * must be parsed before any arithmetic.
 */
package com.Calvibex.Teach.entrys;

import java.util.ArrayList;

/**
 * 考勤用的班级：classname、classid、缺勤人数 qqcount 和班里的宝宝 baby（GetBabyKaoQinByDay0917）。
 */
public class MultipleClassEntryCheck {

	private String classid;
	private String classname;
	private String qqcount;
	/**
	 * Starts empty and is returned by reference from getBaby. setBaby replaces the whole list.
	 */
	private ArrayList<ClassmateKaoqin> baby = new ArrayList<ClassmateKaoqin>();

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

	public ArrayList<ClassmateKaoqin> getBaby() {
		return baby;
	}

	public void setBaby(ArrayList<ClassmateKaoqin> baby) {
		this.baby = baby;
	}
}
