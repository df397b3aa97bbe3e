/*
 * Plain data holder for one questionnaire entry, with its id, name and add time all kept as
 * strings and read or written only through getters and setters.
 */
package com.Calvibex.Teach.entrys;

/**
 * 一份问卷（GetWjdc_Name_Parent 返回）：id、name、addtime。
 */
public class SearchInfo {

	private String id;
	private String name;
	private String addtime;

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

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
