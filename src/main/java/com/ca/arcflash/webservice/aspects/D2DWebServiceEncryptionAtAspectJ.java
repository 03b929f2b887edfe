package com.ca.arcflash.webservice.aspects;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.CodeSignature;

/**
 * Logs each web service call as it starts and ends, with its arguments; arguments whose names
 * tell of a password or key are logged as stars.
 */
public class D2DWebServiceEncryptionAtAspectJ {
	private static final Logger logger = Logger.getLogger(D2DWebServiceEncryptionAtAspectJ.class);
	private static final D2DWebServiceEncryptionAtAspectJ instance = new D2DWebServiceEncryptionAtAspectJ();

	public static D2DWebServiceEncryptionAtAspectJ aspectOf() {
		return instance;
	}

	public void loggBefore(JoinPoint point) {
		if (!logger.isDebugEnabled())
			return;
		StringBuilder text = new StringBuilder("Enter ").append(point.getSignature().toShortString());
		String[] names = ((CodeSignature) point.getSignature()).getParameterNames();
		Object[] args = point.getArgs();
		for (int i = 0; i < args.length; i++) {
			String name = i < names.length ? names[i] : "arg" + i;
			boolean secret = name.toLowerCase().matches(".*(pass|pwd|key|cred|signature).*");
			text.append(' ').append(name).append('=').append(secret && args[i] != null ? "****" : args[i]);
		}
		logger.debug(text);
	}

	public void loggAfter(JoinPoint point) {
		logger.debug("Exit " + point.getSignature().toShortString());
	}
}
