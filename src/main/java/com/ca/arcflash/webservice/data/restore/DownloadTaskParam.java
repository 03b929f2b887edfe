package com.ca.arcflash.webservice.data.restore;

import java.io.Serializable;

/**
 * What a download task was asked to prepare.
 */
public class DownloadTaskParam implements Serializable {
	private static final long serialVersionUID = 1L;
}
