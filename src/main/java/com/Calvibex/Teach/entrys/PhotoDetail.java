/*
 * One photo row for the photodetail table, keyed by nid. It holds the full and small image
 * addresses, the time, the teacher id and the album id photoid.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 相册里的一张照片（GetClassPhotoByPhotoid0408 返回），按所属相册 photoid 缓存；放在 Intent 里传，所以可序列化。
 */
@Table(name = "photodetail")
public class PhotoDetail implements Serializable {

	/**
	 * Version 1 for Serializable. Keeping it fixed lets copies written before a new field was
	 * added still load.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	private String nid;
	@Column(column = "photourl")
	private String photourl;
	@Column(column = "slphotourl")
	private String slphotourl;
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "teaid")
	private String teaid;
	/**
	 * Links the photo to its album. As a plain column rather than the key, it lets one table hold
	 * photos from many albums, and rows can be selected by it.
	 */
	@Column(column = "photoid")
	private String photoid;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getSlphotourl() {
		return slphotourl;
	}

	public void setSlphotourl(String slphotourl) {
		this.slphotourl = slphotourl;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getTeaid() {
		return teaid;
	}

	public void setTeaid(String teaid) {
		this.teaid = teaid;
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
}
