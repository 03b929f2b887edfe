package com.ca.arcflash.webservice.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Texts of the web service, from the bundle WebServiceMessages.properties beside this class.
 * A text fed to String.format is a format pattern; one given arguments here is a MessageFormat
 * pattern.
 */
public class WebServiceMessages {
	private static final Logger logger = Logger.getLogger(WebServiceMessages.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle(WebServiceMessages.class.getName());

	public static String getResource(String key, Object... args) {
		return getResource(bundle, key, args);
	}

	/** The text of key in the bundle, formatted with args when there are any; key itself when the bundle lacks it. */
	public static String getResource(ResourceBundle bundle, String key, Object... args) {
		try {
			String text = bundle.getString(key);
			return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException e) {
			logger.error("No message for key " + key);
			return key;
		}
	}
}
