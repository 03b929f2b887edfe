package com.ca.arcflash.rps.webservice.data.host;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A recovery point server and the credentials to reach it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RpsHost implements Serializable {
	private static final long serialVersionUID = 1L;
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
