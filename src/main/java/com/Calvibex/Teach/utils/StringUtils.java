/*
 * Deletes a fixed series of HTML entity fragments from the text, applying each regex removal in
 * turn.
 */
package com.Calvibex.Teach.utils;

public class StringUtils {
	public static final String replaceHtmlChart(String text){
			// This must run before the &lt; removal below, or a stray br&gt; would be left behind.
			text = text.replaceAll("&lt;br&gt;", "");
			text = text.replaceAll("\\&lt;", "");  
			text = text.replaceAll("/p&gt;", "");
			text = text.replaceAll("p&gt;", "");  
			text = text.replaceAll("&amp;", "");
			text = text.replaceAll("nbsp;", "");
		return text;
	}
}
