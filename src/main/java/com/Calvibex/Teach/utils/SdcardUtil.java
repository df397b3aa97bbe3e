/*
 * Returns the text after a path's last slash, or the whole path without one.
 */
package com.Calvibex.Teach.utils;

/** 存储卡上文件路径的小工具 */
public class SdcardUtil {

	/** 路径里的文件名（最后一个“/”之后） */
	public static String fileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
