/*
 * A serializable type with no fields. Its fixed serialVersionUID stays the same when the class
 * changes.
 */
package com.ca.arcflash.webservice.jni.model;

import java.io.Serializable;

public class JHypervVMInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
