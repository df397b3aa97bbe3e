/*
 * Encodes a string as a square black-and-white QR code bitmap with ZXing. It returns null for null
 * or empty content, a non-positive size or an encoding error.
 */
package com.Calvibex.Teach;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（ZXing 编码）。
 */
public class CreateQRImageTest {

	/** 把 content 编成边长 size 像素的黑白二维码，失败时返回 null */
	public static Bitmap createQRImage(String content, int size) {
		if (content == null || content.isEmpty() || size <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// UTF-8 lets non-ASCII text such as Chinese be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			// The pixel buffer is row-major: pixel (x, y) sits at y * size + x, so size 200 needs
			// 40000 ints.
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Set modules become opaque black and all others opaque white.
					pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}
}
