package com.Calvibex.Teach.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 本地读写工具
 *
 */
public class ReadWriteUtil {
	private static ReadWriteUtil rwUitl = null;
	SharedPreferences spf = null;
	Context context = null;
	
	private ReadWriteUtil(Context context) {
		this.context = context;
	}

	/**
	 * The first Context passed is kept for the process lifetime, and later arguments are ignored.
	 */
	public synchronized static ReadWriteUtil getInstance(Context context) {
		if (rwUitl == null)
			rwUitl = new ReadWriteUtil(context);
		return rwUitl;
	}
	
	
	/**
	 * <p>向本地写入数据
	 * @param fileName 文件名称
	 * @param key Key
	 * @param value 值
	 */
	public void write(String fileName , String key, String value){
		spf = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
		
	}
	/**
	 * <p>
	 * 通过key值读取本地数据
	 * @param fileName 文件名称
	 * @param key key值
	 * @return 该key内存储的值
	 */
	public String readByKey(String fileName , String key){
		spf = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// A missing key returns "" rather than null.
		return spf.getString(key, "");
		
	}
	

}
