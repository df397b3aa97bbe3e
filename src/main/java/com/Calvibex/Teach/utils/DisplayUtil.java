package com.Calvibex.Teach.utils;

/** dp 与 px 换算 */
public class DisplayUtil {

	/** dp 转 px，density 取 DisplayMetrics.density */
	public static int dip2px(float dpValue, float density) {
		// Adding 0.5 rounds the result. For example, 10dp at density 1.5 gives 15.5, which becomes
		// 15px.
		return (int) (dpValue * density + 0.5f);
	}
}
