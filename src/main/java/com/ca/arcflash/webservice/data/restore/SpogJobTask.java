package com.ca.arcflash.webservice.data.restore;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A download task that the gateway asked for, to be told when its files are ready.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SpogJobTask implements Serializable {
	private static final long serialVersionUID = 1L;
	private String taskUUID;
	private String gatewayBaseUri;
	private String gatewayLoginToken;

	public String getTaskUUID() {
		return taskUUID;
	}

	public void setTaskUUID(String taskUUID) {
		this.taskUUID = taskUUID;
	}

	public String getGatewayBaseUri() {
		return gatewayBaseUri;
	}

	public String getGatewayLoginToken() {
		return gatewayLoginToken;
	}

	public void setGatewayLoginToken(String gatewayLoginToken) {
		this.gatewayLoginToken = gatewayLoginToken;
	}
}
