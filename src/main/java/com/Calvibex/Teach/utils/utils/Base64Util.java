/*
 * Decodes strings that may be Base64-wrapped once or twice, and returns the input unchanged when
 * it is null, empty or cannot be decoded.
 */
package com.Calvibex.Teach.utils.utils;

import android.util.Base64;

/**
 * base64 解码类
 */
public class Base64Util {
	/**
	 * 对内容进行base64解码，长度为4的倍数时尝试再解码一次
	 * 解码失败时返回原数据
	 */
	public static String decodeBase64(String str){
		if(str == null || "".equals(str)){
			return str;
		}			
			try {
				str = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
				// A second pass is tried only when the first result's length is a multiple of 4,
				// and it is kept only if it has no replacement character; if that pass throws, the
				// first result stands.
				if(str.length()%4 == 0){
					String decoded = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
					if(decoded != null && !"".equals(decoded) && !decoded.contains("\uFFFD")){
						str = decoded;
					}
				}
			} catch (Exception e) {
			}
		return str;		
	}
	/**
	 * 图片地址解码：不含http时最多进行两次base64解码
	 * @param str
	 * @return
	 */
	public static String decodeBase64Img(String str){
		if(str == null || "".equals(str) || str.contains("http")){
			return str;
		}			
			try {
				str = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
				if(!str.contains("http")){
					str = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
				}				
			} catch (Exception e) {
			}
		return str;		
	}
	
}
