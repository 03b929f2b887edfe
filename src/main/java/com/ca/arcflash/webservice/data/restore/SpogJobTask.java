package com.ca.arcflash.webservice.data.restore;

import java.io.Serializable;

/**
 * A download task that the gateway asked for, to be told when its files are ready.
 */
public class SpogJobTask implements Serializable {
	private static final long serialVersionUID = 1L;
}
