/*
 * Maps one row of the xUtils "intro" table, keyed by the string id, holding r_uid, r_name and
 * qs_intro as strings. The accessors copy values straight in and out, so nulls and empty strings
 * are kept as given.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "intro")
public class Intro
{
	@Id
	private String id;
	@Column(column = "r_uid")
	private String r_uid;
	@Column(column = "r_name")
	private String r_name;
	@Column(column = "qs_intro")
	private String qs_intro;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getR_uid() {
		return r_uid;
	}
	public void setR_uid(String r_uid) {
		this.r_uid = r_uid;
	}
	public String getR_name() {
		return r_name;
	}
	public void setR_name(String r_name) {
		this.r_name = r_name;
	}
	public String getQs_intro() {
		return qs_intro;
	}
	public void setQs_intro(String qs_intro) {
		this.qs_intro = qs_intro;
	}

	
}
