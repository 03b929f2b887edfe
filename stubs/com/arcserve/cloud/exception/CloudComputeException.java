// Stand-in for the cloud client library: an error of a compute or storage call.
package com.arcserve.cloud.exception;

public class CloudComputeException extends CloudException {
	private static final long serialVersionUID = 1L;

	public CloudComputeException(String errorCode, String message) {
		super(errorCode, message);
	}
}
