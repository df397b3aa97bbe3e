/*
 * Holds the app's custom permission name as a constant.
 */
package com.Calvibex.Teach;

public final class Manifest
{
	public static final class permission
	{
		public static final String Teach = "getui.permission.GetuiService.com.Calvibex.Teach";
	}

}
