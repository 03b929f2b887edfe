/*
 * Null-tolerant string helpers. Blank strings count as empty, and path checks and conversions
 * treat null input without throwing.
 */
package com.ca.arcflash.common;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * String helpers shared by the agent's classes.
 */
public class StringUtil {

	public static boolean isEmptyOrNull(String value) {
		// trim() makes a string of only spaces or tabs count as empty, as well as null and "".
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmptyOrNull(value);
	}

	/** String.format in the English locale, for log text. */
	public static String enFormat(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}

	public static boolean isExistingPath(String path) {
		// A blank or null path returns false before File is built, so the file system is not
		// touched for it.
		return !isEmptyOrNull(path) && new File(path).exists();
	}

	public static String convertObject2String(Object object) {
		// String.valueOf prints a null object as "null" rather than throwing.
		return String.valueOf(object);
	}

	public static String convertArray2String(Object[] array) {
		return Arrays.toString(array);
	}
}
