/*
 * Static helper that percent-encodes a string as UTF-8 the way encodeURIComponent does.
 */
package com.jalralio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding as JavaScript's encodeURIComponent does it.
 */
public class Encoder {

	/**
	 * A null argument becomes the text "null" instead of throwing.
	 */
	public static String encodeURIComponent(String s){
		try {
			// URLEncoder is for forms: it turns spaces into "+" and escapes a few marks that
			// encodeURIComponent keeps.
			return URLEncoder.encode(String.valueOf(s), "UTF-8")
				.replace("+", "%20")
				.replace("%21", "!")
				.replace("%27", "'")
				.replace("%28", "(")
				.replace("%29", ")")
				.replace("%7E", "~");
		} catch(UnsupportedEncodingException e){
			// Every Java platform must support UTF-8, so this branch does not run in practice.
			return s;
		}
	}

}
