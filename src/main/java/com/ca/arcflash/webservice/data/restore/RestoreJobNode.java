package com.ca.arcflash.webservice.data.restore;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A node of a restore job: the session's encryption password and the items to restore.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RestoreJobNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String encryptPassword;
	private RestoreJobItem[] jobItems = new RestoreJobItem[0];

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public RestoreJobItem[] getJobItems() {
		return jobItems;
	}
}
