/*
 * Static helper giving the hex MD5 of a string; DataCache uses it to name files.
 */
package com.jalralio.utils;

import java.security.MessageDigest;

public class HashUtils {

	/**
	 * The MD5 of the string's UTF-8 bytes in lower-case hex.
	 */
	public static String getMD5(String s){
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest){
				// %02x keeps the leading zero of bytes below 16, so the result is always 32
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch(Exception e){
			throw new RuntimeException(e);
		}
	}

}
