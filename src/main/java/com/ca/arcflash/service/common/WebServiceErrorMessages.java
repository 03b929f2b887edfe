package com.ca.arcflash.service.common;

import com.ca.arcflash.webservice.service.ServiceException;

/** The messages of the web service's error codes. */
public class WebServiceErrorMessages {
	/** The message of errorCode with its arguments; the code itself when it has none. */
	public static String getServiceError(String errorCode, Object[] arguments) {
		return new ServiceException(errorCode, arguments).getMessage();
	}
}
