/*
 * Reads named values under a registry key: the string reader opens the key, reads and closes it,
 * and gives the default when the value is absent or the registry throws; the int reader builds on
 * it and also gives its default on text that isn't a whole number.
 */
package com.ca.arcflash.service.common;

import com.ca.arcflash.common.WindowsRegistry;

import org.apache.log4j.Logger;

/** Switches read from the registry; a missing key or value gives the default. */
public class FlashSwitch {
	private static final Logger logger = Logger.getLogger(FlashSwitch.class);

	public static int getSwitchIntFromReg(String name, int defaultValue, String key) {
		// A null default lets an absent value be told apart and replaced by the int default.
		String value = getSwitchStringFromReg(name, null, key);
		try {
			// Trims before parsing: " 5 " gives 5, "5x" gives the default.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			logger.debug("Switch " + name + " not a number: " + value);
			return defaultValue;
		}
	}

	public static String getSwitchStringFromReg(String name, String defaultValue, String key) {
		WindowsRegistry registry = new WindowsRegistry();
		try {
			int handle = registry.openKey(key);
			String value = registry.getValue(handle, name);
			registry.closeKey(handle);
			return value == null ? defaultValue : value;
		} catch (Exception e) {
			logger.debug("Switch " + name + " not set: " + e.getMessage());
			return defaultValue;
		}
	}
}
