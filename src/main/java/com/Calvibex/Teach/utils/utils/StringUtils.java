/*
 * Deletes escaped HTML fragments from a non-null string through a fixed order of regex removals,
 * so escaped tags lose their markers.
 */
package com.Calvibex.Teach.utils.utils;

/**
 * 字符串工具类
 * @类 名：    StringUtils
 */
public class StringUtils {
    /**
     * 替换Html标签
     *
     * @param str 目标String
     * @return 替换后的String
     */
    public static final String replaceHtmlChart(String str) {
        // Must run before the "&lt;" removal, or "br&gt;" would be left behind.
        str = str.replaceAll("&lt;br&gt;", "");
        str = str.replaceAll("\\&lt;", "");
        // Runs before the plain "p&gt;" removal so closing tags lose their slash.
        str = str.replaceAll("/p&gt;", "");
        str = str.replaceAll("p&gt;", "");
        str = str.replaceAll("&amp;", "");
        str = str.replaceAll("nbsp;", "");
        return str;
    }
}
