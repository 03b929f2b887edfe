package com.ca.arcflash.failover;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Texts of failover jobs, from the bundle FailoverMessage.properties beside this class
 * (MessageFormat patterns).
 */
public class FailoverMessage {
	private static final Logger logger = Logger.getLogger(FailoverMessage.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle(FailoverMessage.class.getName());

	public static String getResource(String key, Object... args) {
		try {
			String text = bundle.getString(key);
			return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException e) {
			logger.error("No message for key " + key);
			return key;
		}
	}

}
