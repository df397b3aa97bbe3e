/*
 * Holds one repair record as the xUtils database layer maps it to the repiar table: each annotated
 * field becomes the named column and id is the primary key. Every field is a String, bxtime,
 * wgtime and jindu included, so values are stored, sorted and compared as text rather than as
 * dates or numbers. Getters and setters only copy references; nothing here checks, trims or
 * converts a value, so a null stays null.
 */
package com.Calvibex.Teach;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="repiar")
public class Repiar {
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The primary key is a String holding whatever text the caller sets; two records with the same
     * id collide on this key.
     */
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
	/**
	 * Separate from the imageurl column below: the two are stored independently, and setting one
	 * leaves the other unchanged.
	 */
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
    /**
     * bxuid and bxuname are columns distinct from uid; nothing keeps them in step, so each must be
     * set on its own.
     */
    @Column(column="bxuid")
    private String bxuid;
    @Column(column="bxuname")
    private String bxuname;
    @Column(column="imageurl")
    private String imageurl;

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
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	
	
}
