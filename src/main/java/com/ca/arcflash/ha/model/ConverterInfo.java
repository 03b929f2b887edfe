/*
 * Mutable bean holding a converter's login UUID, with a method that copies it.
 */
package com.ca.arcflash.ha.model;

/** A converter server and its login. */
public class ConverterInfo {
	private String loginUUID;

	/**
	 * Copies the only field into a new object, so later setLoginUUID calls on either one leave the
	 * other unchanged.
	 */
	public ConverterInfo Clone() {
		ConverterInfo info = new ConverterInfo();
		info.loginUUID = loginUUID;
		return info;
	}

	public String getLoginUUID() {
		return loginUUID;
	}

	public void setLoginUUID(String loginUUID) {
		this.loginUUID = loginUUID;
	}
}
