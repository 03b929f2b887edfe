package com.ca.arcflash.common;

import java.io.UnsupportedEncodingException;

/**
 * Bucket names hold lower-case letters, digits, dots and hyphens; any other character is written
 * as hyphen-separated hex of its UTF-8 bytes.
 */
public class BucketNameEncoder {

	public static String encodeWithUTF8(String name) throws UnsupportedEncodingException {
		StringBuilder encoded = new StringBuilder();
		for (byte b : name.getBytes("UTF-8")) {
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '-')
				encoded.append(c);
			else
				encoded.append(String.format("-%02x", b & 0xff));
		}
		return encoded.toString();
	}
}
