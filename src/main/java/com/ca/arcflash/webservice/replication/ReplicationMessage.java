package com.ca.arcflash.webservice.replication;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Texts of replication jobs, from the bundle ReplicationMessage.properties beside this class
 * (MessageFormat patterns).
 */
public class ReplicationMessage {
	private static final Logger logger = Logger.getLogger(ReplicationMessage.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle(ReplicationMessage.class.getName());

	public static String getResource(String key, Object... args) {
		try {
			String text = bundle.getString(key);
			return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException e) {
			logger.error("No message for key " + key);
			return key;
		}
	}

	public static String getMonitorServiceErrorString(int errorCode, Object... args) {
		return getResource("REPLICATION_MONITORSERVICE_ERROR_" + errorCode, args);
	}

	public static String getMonitorServiceErrorString(String errorCode, Object... args) {
		return getResource("REPLICATION_MONITORSERVICE_ERROR_" + errorCode, args);
	}
}
