package com.ca.arcflash.webservice;

/**
 * A password by its key, decrypted, or the error that kept it from being decrypted.
 */
public class PasswordWrapper {
	private String passKey;
	private String passKeyValue;
	private String errorMessage;

	public String getPassKey() {
		return passKey;
	}

	public void setPassKey(String passKey) {
		this.passKey = passKey;
	}

	public String getPassKeyValue() {
		return passKeyValue;
	}

	public void setPassKeyValue(String passKeyValue) {
		this.passKeyValue = passKeyValue;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
