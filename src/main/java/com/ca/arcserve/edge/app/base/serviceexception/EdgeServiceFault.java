package com.ca.arcserve.edge.app.base.serviceexception;

/**
 * A fault that a console web service call answers with.
 */
public class EdgeServiceFault extends Exception {
	private static final long serialVersionUID = 1L;

	public EdgeServiceFault() {
	}

	public EdgeServiceFault(String message) {
		super(message);
	}
}
