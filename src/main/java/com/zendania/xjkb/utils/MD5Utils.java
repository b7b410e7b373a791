package com.zendania.xjkb.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text, as lowercase hex: passwords are sent hashed.
 */
public class MD5Utils {

	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
