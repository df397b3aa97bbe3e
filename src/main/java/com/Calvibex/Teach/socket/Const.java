/*
 * Socket settings shared as static fields; the server address and port are not final, so other
 * code may reassign them at runtime.
 */
package com.Calvibex.Teach.socket;

public class Const {

	public static final String AC = "com.example.lebaobeiapp.services.AC";
	public static final String CC = "com.example.lebaobeiapp.services.CC";
	public static String SOCKET_SERVER = "203.0.113.10";
	public static int SOCKET_PORT = 3388;
	/** 设置超时时间 */
	public static final int SOCKET_TIMOUT = 60000;
	public static final int SOCKET_READ_TIMOUT = 15000;
	public static final int SOCKET_HEART_SECOND = 1;
	public static final int SOCKET_SLEEP_SECOND = 3000;
	public static final String BC = "BC";

}
