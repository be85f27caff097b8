/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the result as lowercase hex.
 */
package com.tencent.singlegame.adsdk.core.data;

import java.security.MessageDigest;

public class Md5Sum {

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制。
	 */
	public static String makeMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255 so that %02x prints exactly
				// two digits; for example, byte -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null text, returns the empty string instead of throwing.
			return "";
		}
	}
}
