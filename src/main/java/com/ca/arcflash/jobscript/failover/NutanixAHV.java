/*
 * Extends Virtualization with the address, login, protocol and port of the NutanixAHV endpoint
 * used for failover, as plain fields without checks.
 */
package com.ca.arcflash.jobscript.failover;

/** Failover to a Nutanix AHV VM. */
public class NutanixAHV extends Virtualization {
	private String address;
	private String username;
	private String password;
	/**
	 * protocol is a free string and port is an int that stays 0 until set; nothing ties the port
	 * to the protocol.
	 */
	private String protocol;
	private int port;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
