/*
 * Carries an activity log entry's context in plain fields filled through setters; of its fourteen
 * fields, only the job ID and log level can be read back through getters here.
 */
package com.ca.arcflash.service.jni.model;

/**
 * Where an activity log entry belongs: its product, job, level and the nodes, servers and data stores of the job.
 */
public class JActLogDetails {
	private long productType;
	/**
	 * Fields never set keep Java's defaults, 0, false or null, so an unset job ID reads as job 0.
	 */
	private long jobID;
	private int jobType;
	private int jobMethod;
	private int logLevel;
	/**
	 * Its setter is named setIsVMInstance, so bean tools see the property as isVMInstance.
	 */
	private boolean isVMInstance;
	private String svrNodeName;
	private String svrNodeID;
	private String agentNodeName;
	private String agentNodeID;
	private String sourceRPSID;
	private String targetRPSID;
	/**
	 * The name starts with capitals; the setter's parameter of the same name shadows it, so
	 * setDSUUID writes through this.
	 */
	private String DSUUID;
	private String targetDSUUID;

	public void setProductType(long productType) {
		this.productType = productType;
	}

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public void setJobMethod(int jobMethod) {
		this.jobMethod = jobMethod;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public void setIsVMInstance(boolean isVMInstance) {
		this.isVMInstance = isVMInstance;
	}

	public void setSvrNodeName(String svrNodeName) {
		this.svrNodeName = svrNodeName;
	}

	public void setSvrNodeID(String svrNodeID) {
		this.svrNodeID = svrNodeID;
	}

	public void setAgentNodeName(String agentNodeName) {
		this.agentNodeName = agentNodeName;
	}

	public void setAgentNodeID(String agentNodeID) {
		this.agentNodeID = agentNodeID;
	}

	public void setSourceRPSID(String sourceRPSID) {
		this.sourceRPSID = sourceRPSID;
	}

	public void setTargetRPSID(String targetRPSID) {
		this.targetRPSID = targetRPSID;
	}

	public void setDSUUID(String DSUUID) {
		this.DSUUID = DSUUID;
	}

	public void setTargetDSUUID(String targetDSUUID) {
		this.targetDSUUID = targetDSUUID;
	}
}
