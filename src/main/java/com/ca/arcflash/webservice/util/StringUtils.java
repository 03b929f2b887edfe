package com.ca.arcflash.webservice.util;

/**
 * String helpers of the web service.
 */
public class StringUtils {

	/** Replaces the escapes \\uXXXX in value by their characters. */
	public static String decodeString(String value) {
		if (value == null)
			return "";
		StringBuilder decoded = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 5 < value.length() && value.charAt(i + 1) == 'u' && value.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
				decoded.append((char) Integer.parseInt(value.substring(i + 2, i + 6), 16));
				i += 5;
			} else
				decoded.append(c);
		}
		return decoded.toString();
	}
}
