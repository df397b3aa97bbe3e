/*
 * Replaces bracketed emoticon codes in text with inline images. getFileText fills a shared map
 * from code to drawable id, once, from the face list file. getExpressionString scans text for [..]
 * tokens and puts an ImageSpan over each one found in the map. The map must be loaded first, or no
 * codes are replaced.
 */
package com.Calvibex.Teach.chatface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：assets/face 每行"图片名,[文字]"，把消息里的[文字]换成表情图片
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;
	/** 表情文字 -> 图片资源 id */
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 读表情列表（只读一次） */
	public void getFileText(Context context) {
		// Any non-empty map counts as loaded, so the list is read only once per process unless a
		// read leaves the map empty.
		if (!emojiMap.isEmpty()) {
			return;
		}
		List<String> faces = FileUtils.getFaceFile(context);
		if (faces == null) {
			return;
		}
		for (String line : faces) {
			// Each line is "name,[code]". Lines with fewer than two fields are skipped, and a name
			// with no matching drawable is dropped.
			String[] f = line.trim().split(",");
			if (f.length < 2) {
				continue;
			}
			int resId = context.getResources().getIdentifier(f[0], "drawable", context.getPackageName());
			if (resId != 0) {
				emojiMap.put(f[1], resId);
			}
		}
	}

	/** 把文字里的表情代码换成图片 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		// Matches a bracket pair with no brackets inside it; in "hi [smile]]" only "[smile]" is
		// matched.
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(spannable);
		// Icons are 20 dp square, which is 40 px at density 2.0.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			// Bracketed text that is not in the map stays as plain text.
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
