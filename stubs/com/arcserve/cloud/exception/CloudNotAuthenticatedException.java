// Stand-in for the cloud client library: a refused account or key.
package com.arcserve.cloud.exception;

public class CloudNotAuthenticatedException extends CloudException {
	private static final long serialVersionUID = 1L;

	public CloudNotAuthenticatedException(String errorCode, String message) {
		super(errorCode, message);
	}
}
