/*
 * Turns an image file into a JPEG under a size limit in three stages. It decodes at a power-of-two
 * sample so the longer side is at most 1280, rotates the result upright from EXIF for camera
 * photos, then lowers JPEG quality in steps of 10 until it fits. The output path is set through
 * setFilename before the call and stays in effect for later calls.
 */
package com.Calvibex.Teach.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片：写成不超过给定大小（KB）的JPEG，存到setFilename给的路径（没给就放在原图旁边，文件名前加compress_）。
 */
public class ImageCompressUtils {

	private String filename;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @param srcPath 原图
	 * @param maxSize 最大KB
	 * @param fromCamera 相机拍的照片：按EXIF方向转正
	 */
	public void compressImage(String srcPath, double maxSize, boolean fromCamera) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		// 先按边长缩到1280以内，省内存
		int sample = 1;
		// For a 4000-pixel side, 4000/2=2000 is still over 1280 and 4000/4=1000 is not, so sample
		// ends at 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// Returns without writing anything when the file cannot be decoded.
		if (bitmap == null) {
			return;
		}
		try {
			if (fromCamera) {
				bitmap = upright(bitmap, new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// Quality stops at 10, so an image still over maxSize is written at that quality;
			// out.size()/1024 is whole KB, so 1500 bytes counts as 1.
			while (out.size() / 1024 > maxSize && quality > 10) {
				out.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			File src = new File(srcPath);
			File target = filename != null ? new File(filename) : new File(src.getParentFile(), "compress_" + src.getName());
			FileOutputStream fos = new FileOutputStream(target);
			fos.write(out.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Bitmap upright(Bitmap bitmap, int orientation) {
		// Only plain rotations are handled; mirrored EXIF orientations map to 0 and leave the
		// bitmap unchanged.
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
