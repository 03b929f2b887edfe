/*
 * Forms the root of a node's heartbeat script as an XML document, naming the monitor host and the
 * account used to reach it. JAXB binds the three getter and setter pairs, and any field left unset
 * stays null.
 */
package com.ca.arcflash.jobscript.heartbeat;

import javax.xml.bind.annotation.XmlRootElement;

/** The heartbeat job script of a node. */
@XmlRootElement
public class HeartBeatJobScript {
	private String heartBeatMonitorHostName;
	private String heartBeatMonitorUserName;
	/**
	 * The password is a single string field beside the user name, and no encoding is applied here.
	 */
	private String heartBeatMonitorPassword;

	public String getHeartBeatMonitorHostName() {
		return heartBeatMonitorHostName;
	}

	public void setHeartBeatMonitorHostName(String heartBeatMonitorHostName) {
		this.heartBeatMonitorHostName = heartBeatMonitorHostName;
	}

	public String getHeartBeatMonitorUserName() {
		return heartBeatMonitorUserName;
	}

	public void setHeartBeatMonitorUserName(String heartBeatMonitorUserName) {
		this.heartBeatMonitorUserName = heartBeatMonitorUserName;
	}

	public String getHeartBeatMonitorPassword() {
		return heartBeatMonitorPassword;
	}

	public void setHeartBeatMonitorPassword(String heartBeatMonitorPassword) {
		this.heartBeatMonitorPassword = heartBeatMonitorPassword;
	}
}
