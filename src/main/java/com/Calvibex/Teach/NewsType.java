package com.Calvibex.Teach;

/**
 * 新闻类型或食谱类型（GetConfig_New / GetConfig_Book 返回的一行）：ID 编号，type 名称。
 */
public class NewsType {

	/**
	 * Names must match the server keys exactly, including the upper-case ID.
	 */
	private String ID;
	private String type;

	public String getID() {
		return ID;
	}

	public String getType() {
		return type;
	}
}
