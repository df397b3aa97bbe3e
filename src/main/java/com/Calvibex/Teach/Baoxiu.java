/*
 * Maps one row of the xUtils table "baoxiu" to a plain bean. Each private String field is bound to
 * a column by its annotation, and the getters and setters only read or write that field, with no
 * checks or conversion.
 */
package com.Calvibex.Teach;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="baoxiu")
public class Baoxiu {
	@Id
	private String id;
	@Column(column="uid")
    private String uid;
    @Column(column="title")
	private String title;
    @Column(column="xinghao")
	private String xinghao;
    @Column(column="bxintro")
    private String bxintro;
    @Column(column="imgurl")
	private String imgurl;
    @Column(column="jindu")
	private String jindu;
    @Column(column="bxtime")
	private String bxtime;
    @Column(column="wgtime")
	private String wgtime;
    @Column(column="dizhi")
	private String dizhi;
    @Column(column="bxuid")
	private String bxuid;
    @Column(column="bxuname")
    private String bxuname;
    /**
     * A column separate from imgurl above; the two fields are read and written independently, and
     * setting one never changes the other.
     */
    @Column(column="imageurl")
    private String imageurl;

	/**
	 * @return the imageurl
	 */
	public String getImageurl() {
		return imageurl;
	}
	/**
	 * @param imageurl the imageurl to set
	 */
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	/**
	 * Every value, including bxtime and wgtime, is kept as a String, so no parsing or formatting
	 * happens in this class.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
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
	public String getXinghao() {
		return xinghao;
	}
	public void setXinghao(String xinghao) {
		this.xinghao = xinghao;
	}
	public String getBxintro() {
		return bxintro;
	}
	public void setBxintro(String bxintro) {
		this.bxintro = bxintro;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getJindu() {
		return jindu;
	}
	public void setJindu(String jindu) {
		this.jindu = jindu;
	}
	public String getBxtime() {
		return bxtime;
	}
	public void setBxtime(String bxtime) {
		this.bxtime = bxtime;
	}
	public String getWgtime() {
		return wgtime;
	}
	public void setWgtime(String wgtime) {
		this.wgtime = wgtime;
	}
	public String getDizhi() {
		return dizhi;
	}
	public void setDizhi(String dizhi) {
		this.dizhi = dizhi;
	}
	public String getBxuid() {
		return bxuid;
	}
	public void setBxuid(String bxuid) {
		this.bxuid = bxuid;
	}
	public String getBxuname() {
		return bxuname;
	}
	public void setBxuname(String bxuname) {
		this.bxuname = bxuname;
	}


}
