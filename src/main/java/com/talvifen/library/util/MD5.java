package com.talvifen.library.util;

import java.security.MessageDigest;

/**
 * MD5 digest of a string (UTF-8) as 32 upper-case hex digits, the form
 * AlgorithmUsers.md5Encode also gives.
 */
public class MD5 {

	public String getMD5ofStr(String inbuf) {
		StringBuilder result = new StringBuilder(32);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("utf-8"));
			for (byte b : digest) {
				result.append(Integer.toHexString(b & 0xff | 0x100).toUpperCase().substring(1, 3));
			}
		} catch (Exception e) {
			Log.e(MD5.class, "getMD5ofStr : " + e.toString());
			return null;
		}
		return result.toString();
	}
}
