package com.ca.arcflash.failover;

import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.util.ResourceBundle;

/**
 * Texts of failover jobs, from the bundle FailoverMessage.properties beside this class
 * (MessageFormat patterns).
 */
public class FailoverMessage {
	private static final ResourceBundle bundle = ResourceBundle.getBundle(FailoverMessage.class.getName());

	public static String getResource(String key, Object... args) {
		return WebServiceMessages.getResource(bundle, key, args);
	}

}
