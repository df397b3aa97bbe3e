/*
 * Gives out File objects inside one external-storage folder, creating the folder on first use, and
 * later empties it of plain files while leaving any subfolders.
 */
package com.Calvibex.Teach.uploadpic;

import android.os.Environment;

import java.io.File;

/**
 * 拍照、录像和压缩图片用的临时文件夹；发送完成后清掉。
 */
public class FileUtils {

	/** 临时文件夹 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/calvibex/formats/";

	/** 临时文件夹里的文件，文件夹不存在就建好 */
	public static File newFile(String name) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/** 删掉临时文件夹里的所有文件 */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	public static void deleteFile(String path) {
		// A null path, or a path that is not a plain file, is ignored.
		if (path != null) {
			File file = new File(path);
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
