/*
 * Maps a row of the xUtils table "Bean" to a bean with a String key and three String columns, each
 * reached through a plain getter and setter.
 */
package com.Calvibex.Teach;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="Bean")
public class Bean {
	@Id
	private String id;
    @Column(column="uid")
	private String uid;
    @Column(column="zancount")
	private String zancount;
    @Column(column="beancount")
	private String beancount;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getZancount() {
		return zancount;
	}
	public void setZancount(String zancount) {
		this.zancount = zancount;
	}
	public String getBeancount() {
		return beancount;
	}
	public void setBeancount(String beancount) {
		this.beancount = beancount;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
