// Stand-in for the Nutanix client library: the outcome of a call.
package com.arcserve.nutanixmanager;

public enum ErrorType {
	Ok(0), Failed(1);

	private final int value;

	ErrorType(int value) { this.value = value; }

	public int getValue() { return value; }
}
