/*
 * Wraps a SAAJ fault, made from a message and an error code, in a JAX-WS SOAPFaultException;
 * fromAxisFault is the only way in, as the constructor is private.
 */
package com.ca.arcflash.service.common;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

/** A SOAP fault carrying an error code. */
public class AxisFault extends SOAPFaultException {
	private static final long serialVersionUID = 1L;

	private AxisFault(SOAPFault fault) {
		super(fault);
	}

	public static AxisFault fromAxisFault(String message, String errorCode) {
		try {
			// The error code becomes the fault code's local part, with an empty namespace.
			return new AxisFault(SOAPFactory.newInstance().createFault(message, new QName("", errorCode)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
