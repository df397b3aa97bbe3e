/*
 * Decodes Base64 text, trying a second decode when the first result may itself be Base64. Null,
 * empty or undecodable input is returned unchanged.
 */
package com.Calvibex.Teach.utils;

import android.util.Base64;

public class Base64Util {
	public static String decodeBase64(String ebase64) {
		String result = ebase64;
		if (result != null && !"".equals(result)) {

			try {
				result = new String(Base64.decode(
						result.getBytes(), Base64.DEFAULT));
				// A second decode is tried only for lengths divisible by 4. Its result is kept
				// only if it is non-empty and has no U+FFFD, which String inserts for bytes the
				// default charset cannot map.
				if (result.length() % 4 == 0) {
					String decodebase64 = new String(Base64.decode(
							result.getBytes(), Base64.DEFAULT));
					if (decodebase64 != null
							&& !"".equals(decodebase64)
							&& !decodebase64.contains("\uFFFD")) {
						result = decodebase64;
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	public static String decodeBase64Img(String ebase64) {
		String result = ebase64;
		if (result != null && !"".equals(result)&&!result.contains("http")) {

			try {
				result = new String(Base64.decode(
						result.getBytes(), Base64.DEFAULT));
				// A second decode runs when the first still holds no "http", and that second
				// result is returned either way.
				if(!result.contains("http")){
					result = new String(Base64.decode(
							result.getBytes(), Base64.DEFAULT));
					result.contains("http");
				}				
			} catch (Exception e) {
			}
		}
		return result;
	}

}
