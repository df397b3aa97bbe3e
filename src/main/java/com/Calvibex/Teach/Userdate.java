/*
 * Carries five String fields about one entry and implements Serializable so a whole instance can
 * be written out and read back as serialized data.
 */
package com.Calvibex.Teach;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it, and copies serialized before the change no longer read back.
 */
public class Userdate implements Serializable{
    private String id;
    private String s_Name;
    private String s_url;
    private String ComName;
    private String s_Type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getS_Name() {
        return s_Name;
    }

    public void setS_Name(String s_Name) {
        this.s_Name = s_Name;
    }

    public String getS_url() {
        return s_url;
    }

    public void setS_url(String s_url) {
        this.s_url = s_url;
    }

    public String getComName() {
        return ComName;
    }

    public void setComName(String comName) {
        ComName = comName;
    }

    public String getS_Type() {
		return s_Type;
	}

	public void setS_Type(String s_Type) {
		this.s_Type = s_Type;
	}
}
