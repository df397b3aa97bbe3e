/*
 * Minimal contact entry with a string id and a name, each exposed through a plain getter and
 * setter.
 */
package com.Calvibex.Teach.entrys;

/**
 * 通讯录里的一个人（老师或学生），只有 id 和名字
 */
public class User {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
