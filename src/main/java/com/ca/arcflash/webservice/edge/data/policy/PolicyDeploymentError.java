/*
 * Describes one error of a plan deployment as a bean: two int codes for the kind of error and the
 * settings it concerns, an error code string, and the values that go with that code.
 */
package com.ca.arcflash.webservice.edge.data.policy;

/** An error of a plan deployment. */
public class PolicyDeploymentError {
	private int errorType;
	private int settingsType;
	private String errorCode;
	/**
	 * Elements are untyped Object values, and the array is stored by reference without a copy.
	 */
	private Object[] errorParameters;

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public int getSettingsType() {
		return settingsType;
	}

	public void setSettingsType(int settingsType) {
		this.settingsType = settingsType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Object[] getErrorParameters() {
		return errorParameters;
	}

	public void setErrorParameters(Object[] errorParameters) {
		this.errorParameters = errorParameters;
	}
}
