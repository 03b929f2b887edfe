package com.ca.arcflash.webservice;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the cloud destinations' errors (bundle ArchiveToCloudErrors), by key.
 */
public class ArchiveToCloudErrors {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ca.arcflash.webservice.ArchiveToCloudErrors");

	public static String getMessage(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
