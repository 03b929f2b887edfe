package com.ca.arcflash.webservice.data.restore;

import java.io.Serializable;

/**
 * A copy of recovery points to another destination.
 */
public class CopyJob implements Serializable {
	private static final long serialVersionUID = 1L;
}
