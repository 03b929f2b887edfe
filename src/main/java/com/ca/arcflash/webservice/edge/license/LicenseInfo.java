package com.ca.arcflash.webservice.edge.license;

/** A licence as the console names it. */
public class LicenseInfo {
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
