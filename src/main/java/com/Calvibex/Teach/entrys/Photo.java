/*
 * An album row for the photo table, keyed by album id. Every field has a plain getter and setter
 * with no checks.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级相册（GetPhotoAlbumByClass1124 的一行），按登录用户 uid 缓存在 photo 表。
 */
@Table(name = "photo")
public class Photo {
	@Id
	private String id;//相册id
	@Column(column = "title")
	private String title;//相册名
	@Column(column = "addman")
	private String addman;//创建人姓名
	/**
	 * The count is text, so a value such as "12" must be parsed before any arithmetic.
	 */
	@Column(column = "sumcount")
	private String sumcount;//照片张数
	@Column(column = "classname")
	private String classname;//班级名
	@Column(column = "photourl")
	private String photourl;//封面地址
	/**
	 * Not part of the key: the row key is id alone, so one album id maps to one row whatever uid
	 * holds.
	 */
	@Column(column = "uid")
	private String uid;//缓存所属用户

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddman() {
		return addman;
	}

	public void setAddman(String addman) {
		this.addman = addman;
	}

	public String getSumcount() {
		return sumcount;
	}

	public void setSumcount(String sumcount) {
		this.sumcount = sumcount;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
