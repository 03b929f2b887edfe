package com.ca.arcflash.common;

import java.util.Locale;

/** The locale dates are shown in. */
public class DataFormatUtil {
	public static Locale getDateFormatLocale() {
		return Locale.getDefault(Locale.Category.FORMAT);
	}
}
