/*
 * Keeps the shared list of picked image paths and decodes large images at a power-of-two sample
 * size.
 */
package com.Calvibex.Teach.uploadpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图时的共享状态：drr 是已选图片的路径；revitionImageSize 按比例缩小读入大图。
 */
public class Bimp {

	/** 已选图片的本地路径 */
	public static List<String> drr = new ArrayList<String>();

	/** 读入 path 的图片，边长缩到1000以内 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; the stream is then reopened because that pass
		// consumed it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power of two that brings both sides to 1000 or less; for example,
		// 4000x3000 gives i=2, sample size 4, about 1000x750.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
