/*
 * Stand-in for FastBle (com.clj.fastble), the BLE library of the door opener, which no package
 * registry serves. Only the members the app calls.
 */
package com.clj.fastble.utils;

public class HexUtil {

	/** "A1B2" -> {0xA1, 0xB2}; null for null or empty text. */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.trim().isEmpty()) {
			return null;
		}
		String hex = hexString.trim().toUpperCase();
		int length = hex.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			d[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return d;
	}
}
