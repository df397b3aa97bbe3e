/*
 * Holds one item's Nid, Title and AddTime as plain strings, with no table mapping and no checks or
 * conversion in its accessors.
 */
package com.Calvibex.Teach.entrys;

public class Food
{
	private String Nid;
	private String Title;
	private String AddTime;
	public String getAddTime() {
		return AddTime;
	}
	public String getNid() {
		return Nid;
	}
	public String getTitle() {
		return Title;
	}
	public void setAddTime(String value) {
		this.AddTime = value;
	}
	public void setNid(String value) {
		this.Nid = value;
	}
	public void setTitle(String value) {
		this.Title = value;
	}

	
}
