package com.ca.arcflash.webservice.service;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * A failure that the web service reports to its caller: an error code from FlashServiceErrorCode,
 * the arguments of its message, and the message itself.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	private static final ResourceBundle messages = ResourceBundle.getBundle("com.ca.arcflash.webservice.FlashServiceErrorCode");

	private final String errorCode;
	private final Object[] multipleArguments;

	public ServiceException(String errorCode) {
		this(errorCode, new Object[0]);
	}

	public ServiceException(String errorCode, Object[] arguments) {
		super(format(errorCode, arguments));
		this.errorCode = errorCode;
		this.multipleArguments = arguments == null ? new Object[0] : arguments;
	}

	public ServiceException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
		this.multipleArguments = new Object[0];
	}

	private static String format(String errorCode, Object[] arguments) {
		try {
			String text = messages.getString(errorCode);
			return arguments == null || arguments.length == 0 ? text : MessageFormat.format(text, arguments);
		} catch (MissingResourceException | NullPointerException e) {
			return errorCode;
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getMultipleArguments() {
		return multipleArguments;
	}

	/** The fault a web service this service called answered with; null when there was none. */
	public SOAPFaultException getWebServiceCause() {
		return getCause() instanceof SOAPFaultException ? (SOAPFaultException) getCause() : null;
	}
}
