/*
 * Holds the logged-in teacher's profile and maps it to the local logininfo table keyed by uid. The
 * same object serves both as the parse target and as the cached row. Each column name equals its
 * field name, including the capitalised ComName.
 */
package com.Calvibex.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 登录返回的老师信息（CheckLoginTeacher0907，gson 按字段名解析），也存进本地库 "lbb" 的 logininfo 表，主键 uid。
 * password 是幼儿园的 key（当作会话令牌），userflag "1" = 老师，popedom "1"/"2" = 园长/领导。
 */
@Table(name = "logininfo")
public class LoginInfo {

	/**
	 * Primary key, so the table holds one row per uid.
	 */
	@Id
	private String uid;
	@Column(column = "uname")
	private String uname;
	/**
	 * comid and classid tie the teacher to a kindergarten and a class. Both are strings kept
	 * exactly as received.
	 */
	@Column(column = "comid")
	private String comid;
	@Column(column = "classid")
	private String classid;
	@Column(column = "classname")
	private String classname;
	/**
	 * Capitalised to match both the incoming key and the column. Renaming the field would break
	 * parsing of that key.
	 */
	@Column(column = "ComName")
	private String ComName;
	@Column(column = "imageurl")
	private String imageurl;
	@Column(column = "sex")
	private String sex;
	/**
	 * Kept as strings, so role checks compare text such as "1", not numbers.
	 */
	@Column(column = "userflag")
	private String userflag;
	@Column(column = "popedom")
	private String popedom;
	@Column(column = "password")
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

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

	public String getComName() {
		return ComName;
	}

	public void setComName(String ComName) {
		this.ComName = ComName;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserflag() {
		return userflag;
	}

	public void setUserflag(String userflag) {
		this.userflag = userflag;
	}

	public String getPopedom() {
		return popedom;
	}

	public void setPopedom(String popedom) {
		this.popedom = popedom;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
