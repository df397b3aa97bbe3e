/*
 * Helpers for a web service: sendPost posts a form-encoded body and returns the response text,
 * getStringBettwen2words cuts the text between two markers out of such a response, and
 * getFromBase64 decodes a Base64 payload as UTF-8. changeMJDateFormate packs a date and time into
 * one long. GZXMLURL is built from URLHEAD when the class loads, so changing URLHEAD later leaves
 * it unchanged.
 */
package com.Calvibex.Teach.updata;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Const {
	public static String URLHEAD = "http://app2015.school.example/AppService.asmx";
	public static String GZXMLURL = URLHEAD + "/GetGZDataB64";
	
	/**
	 * 向指定 URL 发送POST方法的请求
	 * 
	 * @param url
	 *            发送请求的 URL
	 * @param param
	 *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
	 * @return 所代表远程资源的响应结果
	 */
	public static String sendPost(String url, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Response lines are joined without separators.
				result += line;
			}
		} catch (Exception e) {
			System.out.println("发送 POST 请求出现异常！" + e);
			// Any failure replaces the result with this marker, so a caller cannot tell it apart
			// from a server reply of exactly this text.
			result =  "CONNECTERROR";
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	
	/**
	 * 将两个字符串之间的字符串获取出来
	 */
	public static String getStringBettwen2words(
			String soap , String start , String end) {
		String bettwenWords = "";
		try {
			// start and end are regex patterns, so characters like '.' or '(' in them keep their
			// regex meaning; (.*) is greedy and stops at line breaks, so with "<a>" and "</a>" the
			// text "<a>1</a><a>2</a>" yields "1</a><a>2".
			String regex = start + "(.*)" + end;
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(soap);
			// If several lines match, the last match wins; an invalid pattern or no match leaves
			// "".
			while (m.find()) {
				bettwenWords = m.group(1);
			}
		} catch (Exception e) {
			bettwenWords = "";
		}
		return bettwenWords;
	}
	
	public static String getFromBase64(String s) {
		byte[] b = null;  
		// Stays null for null input or when decoding fails.
		String result = null;
		if (s != null) {
			BASE64Decoder decoder = new BASE64Decoder();
			try {
				b = decoder.decodeBuffer(s);
				result = new String(b, "utf-8");
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	@SuppressLint("WrongConstant")
	public static long changeMJDateFormate(Date d) {
		String res = "";
		Calendar ca =  Calendar.getInstance();
		ca.setTime(d);
		SimpleDateFormat formate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		res += formate.format(d);
		// 日期之后插入当月第几周（加1），再接时分秒
		res += ((ca.get(Calendar.WEEK_OF_MONTH))+1);
		formate = new SimpleDateFormat("HHmmss", Locale.CHINA);
		res += formate.format(d);
		return Long.parseLong(res);
	}
}
