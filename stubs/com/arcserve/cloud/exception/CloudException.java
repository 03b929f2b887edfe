// Stand-in for the cloud client library: a cloud error with the provider's error code.
package com.arcserve.cloud.exception;

public class CloudException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String errorCode;

	public CloudException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
