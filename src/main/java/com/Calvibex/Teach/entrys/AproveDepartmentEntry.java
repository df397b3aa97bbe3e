/*
 * Holds one department's id and name with the people in it. getName returns the live list object,
 * so any change a caller makes to it changes this entry.
 */
package com.Calvibex.Teach.entrys;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个部门及其人员（GetDepartment 返回的一行，gson 按字段名解析）。
 */
public class AproveDepartmentEntry {

	private String classid;
	private String classname;
	private ArrayList<AproveName> name = new ArrayList<AproveName>();

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public List<AproveName> getName() {
		return name;
	}
}
