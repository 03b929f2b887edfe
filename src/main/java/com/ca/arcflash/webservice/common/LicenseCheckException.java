package com.ca.arcflash.webservice.common;

/**
 * A licence check that could not be made; the error code tells why.
 */
public class LicenseCheckException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int FAIL_CONNECT_EDGE = 1;
	public static final int EDGE_INTERNAL_ERROR = 2;

	private final int errorCode;

	public LicenseCheckException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
