/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.DB.entity;

/** An IM user, filled by the app from the kindergarten's user list. */
public class UserEntity {
	private Long id;
	private int peerId, gender, departmentId, status, created, updated;
	private String mainName, pinyinName, realName, avatar, phone, email;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPeerId(int peerId) {
		this.peerId = peerId;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}
}
