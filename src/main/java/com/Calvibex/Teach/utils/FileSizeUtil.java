/*
 * Measures a file or a whole directory tree in bytes and converts it to the requested unit by
 * repeated division by 1024.
 */
package com.Calvibex.Teach.utils;

import java.io.File;

/**
 * 文件或文件夹的大小，按单位换算。
 */
public class FileSizeUtil {

	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	/** path 的大小（文件夹算全部内容），unit: 1 B, 2 KB, 3 MB, 4 GB */
	public static double getFileOrFilesSize(String path, int unit) {
		double size = sizeOf(new File(path));
		// Divides unit minus 1 times: unit 3 turns 3145728 bytes into 3.0 MB, and a unit of 1 or
		// lower leaves bytes.
		for (int i = SIZETYPE_B; i < unit; i++) {
			size /= 1024;
		}
		return size;
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles gives null for an unreadable directory, which then counts as 0.
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
