/*
 * An approval request row that is read-only after parsing: every field has a getter and none has a
 * setter. Its values can only come from deserialization.
 */
package com.Calvibex.Teach.entrys;

import java.io.Serializable;

/**
 * 一条审批申请（GetMySqsp / GetDMySqsp / GetJMySqsp / GetTSpGuanLi 返回的一行，gson 按字段名解析）。
 * nid 为申请号；id 为这一行的编号（我的申请里即申请号，删除时用）。
 * 列表点进详情时整条传过去，所以可序列化。
 */
public class Myaprove implements Serializable {

	/**
	 * Fixed at 1. Serialized copies stay loadable after fields are added, while changing this
	 * number makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String nid;
	private String status;
	private String imageurl;
	private String s_name;
	private String title;
	private String intro;
	private String lasttime;
	private String classname;
	/**
	 * Start time, end time and tsnum are kept as raw text, with no parsing here.
	 */
	private String kstime;
	private String jstime;
	private String tsnum;

	public String getId() {
		return id;
	}

	public String getNid() {
		return nid;
	}

	public String getStatus() {
		return status;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getS_name() {
		return s_name;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getClassname() {
		return classname;
	}

	public String getKstime() {
		return kstime;
	}

	public String getJstime() {
		return jstime;
	}

	public String getTsnum() {
		return tsnum;
	}
}
