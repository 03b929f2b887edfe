package com.ca.arcflash.webservice.replication;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Texts of replication and failover, from the bundle ReplicationMessage.properties beside this class.
 */
public class ReplicationMessage {
	private static final Logger logger = Logger.getLogger(ReplicationMessage.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle(ReplicationMessage.class.getName());

	public static String getResource(String key, Object... args) {
		try {
			return MessageFormat.format(bundle.getString(key), args);
		} catch (MissingResourceException e) {
			logger.error("No message for key " + key);
			return key;
		}
	}
}
