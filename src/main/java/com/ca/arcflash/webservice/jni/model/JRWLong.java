package com.ca.arcflash.webservice.jni.model;

/** A long that the native engine reads or writes. */
public class JRWLong {
	private long value;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
