package com.ca.arcflash.webservice.data;

/** A host as other servers know it: its name. */
public class TrustedHost {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
