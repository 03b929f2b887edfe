package com.ca.arcflash.webservice.data.restore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * What a download task was asked to prepare: the items of one node, fetched from mounted volumes
 * or through a restore job.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DownloadTaskParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<DownloadItems> itemList = new ArrayList<DownloadItems>();
	private boolean needRestoreJob;
	private String nodename;
	private String nodeuuid;
	/** Lifetime of the task in ms; 0 keeps the default. */
	private long timeToExpired;
	private String sessionPassword;
	private List<String> taskSubmitUser = new ArrayList<String>();
	/** The asking gateway's address and login token; a restore task takes them over to tell it when ready. */
	private SpogJobTask spogTask;

	public List<DownloadItems> getItemList() {
		return itemList;
	}

	public boolean isNeedRestoreJob() {
		return needRestoreJob;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getNodeuuid() {
		return nodeuuid;
	}

	public void setNodeuuid(String nodeuuid) {
		this.nodeuuid = nodeuuid;
	}

	public long getTimeToExpired() {
		return timeToExpired;
	}

	public String getSessionPassword() {
		return sessionPassword;
	}

	public void setSessionPassword(String sessionPassword) {
		this.sessionPassword = sessionPassword;
	}

	public List<String> getTaskSubmitUser() {
		return taskSubmitUser;
	}

	public SpogJobTask getSpogTask() {
		return spogTask;
	}

	public void setSpogTask(SpogJobTask spogTask) {
		this.spogTask = spogTask;
	}
}
