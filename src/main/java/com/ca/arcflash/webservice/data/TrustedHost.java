package com.ca.arcflash.webservice.data;

/**
 * A host the servers of the product trust: this agent as they know it.
 */
public class TrustedHost {
	private String name;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
