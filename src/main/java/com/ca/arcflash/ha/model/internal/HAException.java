package com.ca.arcflash.ha.model.internal;

/** A failure in high availability work. */
public class HAException extends Exception {
	public HAException(String message) {
		super(message);
	}
}
