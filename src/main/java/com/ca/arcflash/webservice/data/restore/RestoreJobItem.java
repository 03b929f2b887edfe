package com.ca.arcflash.webservice.data.restore;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A folder of the session (path) and the files or folders below it to restore.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RestoreJobItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String[] files = new String[0];

	public String getPath() {
		return path;
	}

	public String[] getFiles() {
		return files;
	}
}
