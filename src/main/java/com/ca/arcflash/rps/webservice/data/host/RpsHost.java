/*
 * Holds a server's host name, user name, password, port, protocol flag and UUID.
 */
package com.ca.arcflash.rps.webservice.data.host;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A recovery point server and the credentials to reach it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RpsHost implements Serializable {
	/**
	 * Fixed at 1, so Java serialization treats instances written before a field change as
	 * compatible; changing it makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * With field access, JAXB binds this and every other non-static, non-transient field directly,
	 * whatever getters exist, so the password is part of the XML form.
	 */
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	private String rhostname;
	private String username;
	private int port;
	private boolean httpProtocol;
	private String uuid;

	public String getRhostname() {
		return rhostname;
	}

	public void setRhostname(String rhostname) {
		this.rhostname = rhostname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isHttpProtocol() {
		return httpProtocol;
	}

	public void setHttpProtocol(boolean httpProtocol) {
		this.httpProtocol = httpProtocol;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
