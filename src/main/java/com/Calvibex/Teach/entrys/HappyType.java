/*
 * A type name paired with a selection flag.
 */
package com.Calvibex.Teach.entrys;

/**
 * 童乐的类型（GetTeacherLeType）：name；isBoolean 是筛选对话框里是否选中，只在本地用。
 */
public class HappyType {

	private String name;
	/**
	 * Boxed, so it stays null until setIsBoolean runs. Using it as a plain boolean before then
	 * throws a NullPointerException.
	 */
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
