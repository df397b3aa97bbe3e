/*
 * Stores and reads string values in named SharedPreferences files through one shared instance from
 * getInstance. Both write and readByKey reopen the named file in private mode and keep it in the
 * spf field.
 */
package com.Calvibex.Teach.utils.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ReadWriteUtil {

    private static ReadWriteUtil rwUitl = null;

    SharedPreferences spf = null;

    Context context = null;

    private ReadWriteUtil(Context context) {
        this.context = context;
    }

    public static synchronized ReadWriteUtil getInstance(Context context) {
        if (rwUitl == null) {
            // The first caller's context is kept, and contexts passed on later calls are ignored.
            rwUitl = new ReadWriteUtil(context);
        }

        return rwUitl;
    }


    /** 写入SharedPreferences
     * @param configFileName 配置文件名
     * @param key 键值
     * @param value 需要写入的值
     * */
    public void write(String configFileName, String key, String value) {
        spf = context.getSharedPreferences(configFileName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, value);
        // commit writes synchronously before the method returns.
        editor.commit();
    }


    /**
     * @param configFileName
     *            配置文件名
     * @param key
     *            键值
     * @return key对应的数值 不存在时为空
     */
    public String readByKey(final String configFileName, String key) {
        spf = context.getSharedPreferences(configFileName, context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return spf.getString(key, "");
    }

}
