/*
 * Groups cloud-related settings as plain getter/setter properties that start at zero or null and
 * are never checked. The file list is the only property with explicit JAXB mapping, which nests
 * its items under a wrapper element.
 */
package com.ca.arcflash.webservice.jni;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

public class CloudRepParameterModel {
	private String privateIpToUse;
	/**
	 * Exposed through getCloudPlatformType/setCloudPlatformType, so a bean or JAXB view names the
	 * property cloudPlatformType rather than after the field; the explicit 0 equals Java's default
	 * for long.
	 */
	private  long ulCloudPlatformType = 0;
	private String cloudInstanceID;
	private List<FileItemModel> files;	
	private List<String> monitorInternalIPs;        // IP address
	private String HATranCloudServerPort;
	public String getPrivateIpToUse() {
		return privateIpToUse;
	}
	public void setPrivateIpToUse(String privateIpToUse) {
		this.privateIpToUse = privateIpToUse;
	}
	public long getCloudPlatformType() {
		return ulCloudPlatformType;
	}
	public void setCloudPlatformType(long ulCloudPlatformType) {
		this.ulCloudPlatformType = ulCloudPlatformType;
	}
	
	/**
	 * JAXB writes the list as one D2DFileList wrapper element holding a D2DFile element for each
	 * FileItemModel; a null list leaves the wrapper out.
	 */
	@XmlElements
	({
		@XmlElement(name="D2DFile", type = FileItemModel.class)
	})
	@XmlElementWrapper(name = "D2DFileList")
	public List<FileItemModel> getFiles() {
		return files;
	}
	public void setFiles(List<FileItemModel> files) {
		this.files = files;
	}
	public List<String> getMonitorInternalIPs() {
		return monitorInternalIPs;
	}
	public void setMonitorInternalIPs(List<String> monitorInternalIPs) {
		this.monitorInternalIPs = monitorInternalIPs;
	}
	public String getHATranCloudServerPort() {
		return HATranCloudServerPort;
	}
	public void setHATranCloudServerPort(String hATranCloudServerPort) {
		HATranCloudServerPort = hATranCloudServerPort;
	}
	public String getCloudInstanceID() {
		return cloudInstanceID;
	}
	public void setCloudInstanceID(String cloudInstanceID) {
		this.cloudInstanceID = cloudInstanceID;
	}
}
