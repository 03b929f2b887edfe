package com.ca.arcflash.jni.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * What the engine needs to mount one volume of a recovery point: the backup destination and its
 * credentials, the session (subPath), the volume and the folder to mount it at.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class JMountRecoveryPointParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dest;
	private String domain;
	private String user;
	private String pwd;
	private String subPath;
	private String volGUID;
	private String mountPath;

	public String getDest() {
		return dest;
	}

	public String getDomain() {
		return domain;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public String getSubPath() {
		return subPath;
	}

	public String getVolGUID() {
		return volGUID;
	}

	public String getMountPath() {
		return mountPath;
	}

	public void setMountPath(String mountPath) {
		this.mountPath = mountPath;
	}
}
