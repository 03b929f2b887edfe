/*
 * Bean holding an identifier and a type string for one item excluded from auto-protection; the
 * type is free text and is not checked against any fixed set.
 */
package com.ca.arcflash.instantvm;

/** A VM or group excluded from auto-protection. */
public class AutoProtecteeInfo {
	private String protecteeID;
	private String protecteeType;

	public String getProtecteeID() {
		return protecteeID;
	}

	public void setProtecteeID(String protecteeID) {
		this.protecteeID = protecteeID;
	}

	public String getProtecteeType() {
		return protecteeType;
	}

	public void setProtecteeType(String protecteeType) {
		this.protecteeType = protecteeType;
	}
}
