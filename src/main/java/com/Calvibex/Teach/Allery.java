/*
 * Holds one baby's allergy record from the class allergy query: the baby's name, when it was
 * added, the allergen text and an avatar image URL. All four are plain strings with getters and
 * setters.
 */
package com.Calvibex.Teach;

/**
 * 宝宝过敏源（GetAllergyByClassid 返回）：babyname、addtime、content（过敏源）、imageurl（头像）。
 */
public class Allery {

	private String babyname;
	private String addtime;
	private String content;
	private String imageurl;

	public String getBabyname() {
		return babyname;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
