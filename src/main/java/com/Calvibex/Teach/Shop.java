/*
 * Holds one row of the Shop table for the xUtils database layer, with id as the primary key and
 * each other field mapped to the column named in its annotation. All values, n_Integral and
 * n_Money included, are kept as Strings, so any arithmetic needs parsing first.
 */
package com.Calvibex.Teach;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="Shop")
public class Shop {
	
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Key text set by the caller; the n_id column is a separate value and is not derived from it.
     */
    @Id
	private String id;
	@Column(column="uid")
	private String uid;
	@Column(column="n_id")
	private String n_id;
	@Column(column="s_Name")
	private String s_Name;
	@Column(column="n_Integral")
	private String n_Integral;
	@Column(column="s_imageurl")
	private String s_imageurl;
	@Column(column="n_Money")
	private String n_Money;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getN_id() {
		return n_id;
	}
	public void setN_id(String n_id) {
		this.n_id = n_id;
	}
	public String getS_Name() {
		return s_Name;
	}
	public void setS_Name(String s_Name) {
		this.s_Name = s_Name;
	}
	public String getN_Integral() {
		return n_Integral;
	}
	public void setN_Integral(String n_Integral) {
		this.n_Integral = n_Integral;
	}
	public String getS_imageurl() {
		return s_imageurl;
	}
	public void setS_imageurl(String s_imageurl) {
		this.s_imageurl = s_imageurl;
	}
	public String getN_Money() {
		return n_Money;
	}
	public void setN_Money(String n_Money) {
		this.n_Money = n_Money;
	}
	
	
}
