/*
 * Looks up replication texts by key in one bundle, loaded once when the class is initialized.
 * WebServiceMessages fills the given arguments into each text. The error helpers build the key
 * from a monitor service error code.
 */
package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.util.ResourceBundle;

/**
 * Texts of replication jobs, from the bundle ReplicationMessage.properties beside this class
 * (MessageFormat patterns).
 */
public class ReplicationMessage {
	private static final ResourceBundle bundle = ResourceBundle.getBundle(ReplicationMessage.class.getName());

	public static String getResource(String key, Object... args) {
		return WebServiceMessages.getResource(bundle, key, args);
	}

	public static String getMonitorServiceErrorString(int errorCode, Object... args) {
		// Error code 5 gives the key REPLICATION_MONITORSERVICE_ERROR_5; the String overload
		// builds the same key from text.
		return getResource("REPLICATION_MONITORSERVICE_ERROR_" + errorCode, args);
	}

	public static String getMonitorServiceErrorString(String errorCode, Object... args) {
		return getResource("REPLICATION_MONITORSERVICE_ERROR_" + errorCode, args);
	}
}
