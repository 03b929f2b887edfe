/*
 * Carries a job's plan, node, schedule, backup type, retention flag, manual flag and recovery
 * point server fields as one JAXB root element. Under JAXB's default access each public getter and
 * setter pair maps to an element of the same property name, so renaming a pair changes the stored
 * XML. An element missing on reading leaves its field at the default: null, 0 or false.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * What a backup job keeps on disk to be resumed.
 */
@XmlRootElement
public class BaseExtendJobSerilizeContext {
	private String planGlobalGuid;
	private String nodeUUID;
	private String nodeName;
	private String jobName;
	/**
	 * Kept as a raw long. The class itself puts no unit or range on it.
	 */
	private long scheduledTime;
	private int backupType;
	private int periodRetentionFlag;
	/**
	 * Reads back as false when the stored XML has no manual element.
	 */
	private boolean manual;
	/**
	 * Only the data store and policy of the recovery point server are kept here. The host name and
	 * server ID that BaseExtendJob holds have no field in this context.
	 */
	private String rpsDataStoreName;
	private String rpsDataStoreUUID;
	private String rpsPolicyUUID;
	private String planUUID;

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public String getRpsDataStoreName() {
		return rpsDataStoreName;
	}

	public void setRpsDataStoreName(String rpsDataStoreName) {
		this.rpsDataStoreName = rpsDataStoreName;
	}

	public String getRpsDataStoreUUID() {
		return rpsDataStoreUUID;
	}

	public void setRpsDataStoreUUID(String rpsDataStoreUUID) {
		this.rpsDataStoreUUID = rpsDataStoreUUID;
	}

	public String getRpsPolicyUUID() {
		return rpsPolicyUUID;
	}

	public void setRpsPolicyUUID(String rpsPolicyUUID) {
		this.rpsPolicyUUID = rpsPolicyUUID;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}
}
