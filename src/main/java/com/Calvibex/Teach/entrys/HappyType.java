package com.Calvibex.Teach.entrys;

/**
 * 孩子动态的分类（GetTeacherLeType）；isBoolean 记筛选框里是否选中。
 */
public class HappyType {
	private String name;
	private Boolean isBoolean;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getIsBoolean() {
		return isBoolean;
	}

	public void setIsBoolean(boolean isBoolean) {
		this.isBoolean = isBoolean;
	}
}
