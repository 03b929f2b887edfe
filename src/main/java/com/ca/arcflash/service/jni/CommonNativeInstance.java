package com.ca.arcflash.service.jni;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The engine's common functions: here the machine's date and time format.
 */
public class CommonNativeInstance {

	/** A date and time pattern (SimpleDateFormat). */
	public static class DateTimeFormat {
		private final String timeDateFormat;

		DateTimeFormat(String timeDateFormat) {
			this.timeDateFormat = timeDateFormat;
		}

		public String getTimeDateFormat() {
			return timeDateFormat;
		}
	}

	public interface ICommonNative {
		DateTimeFormat getDateTimeFormat();
	}

	private static final ICommonNative instance = () -> new DateTimeFormat(
			((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)).toPattern());

	public static ICommonNative getICommonNative() {
		return instance;
	}
}
