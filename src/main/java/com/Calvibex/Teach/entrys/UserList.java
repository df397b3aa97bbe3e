/*
 * Holds one user record with ten string fields covering identity, nickname, avatar, contact
 * details, department, status and created and updated values, each with a plain getter and setter.
 */
package com.Calvibex.Teach.entrys;

/**
 * IM 服务器 get_kindergarten_users 返回的用户；数字也按字符串收，调用处再 parseInt。
 */
public class UserList {

	/**
	 * A caller that needs a number must parse this text, and Integer.parseInt throws
	 * NumberFormatException for null or non-numeric values.
	 */
	private String id;
	private String nick;
	private String name;
	private String avatar;
	private String phone;
	private String email;
	/**
	 * Compared as text, so equals treats "05" and "5" as different departments.
	 */
	private String departId;
	private String status;
	private String created;
	private String updated;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
