package com.ca.arcflash.service.jni.model;

/**
 * Where an activity log entry belongs: its product, job, level and the nodes, servers and data stores of the job.
 */
public class JActLogDetails {
	private long productType;
	private long jobID;
	private int jobType;
	private int jobMethod;
	private int logLevel;
	private boolean isVMInstance;
	private String svrNodeName;
	private String svrNodeID;
	private String agentNodeName;
	private String agentNodeID;
	private String sourceRPSID;
	private String targetRPSID;
	private String DSUUID;
	private String targetDSUUID;


	public long getProductType() {
		return productType;
	}

	public void setProductType(long productType) {
		this.productType = productType;
	}

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public int getJobMethod() {
		return jobMethod;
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

	public boolean isIsVMInstance() {
		return isVMInstance;
	}

	public void setIsVMInstance(boolean isVMInstance) {
		this.isVMInstance = isVMInstance;
	}

	public String getSvrNodeName() {
		return svrNodeName;
	}

	public void setSvrNodeName(String svrNodeName) {
		this.svrNodeName = svrNodeName;
	}

	public String getSvrNodeID() {
		return svrNodeID;
	}

	public void setSvrNodeID(String svrNodeID) {
		this.svrNodeID = svrNodeID;
	}

	public String getAgentNodeName() {
		return agentNodeName;
	}

	public void setAgentNodeName(String agentNodeName) {
		this.agentNodeName = agentNodeName;
	}

	public String getAgentNodeID() {
		return agentNodeID;
	}

	public void setAgentNodeID(String agentNodeID) {
		this.agentNodeID = agentNodeID;
	}

	public String getSourceRPSID() {
		return sourceRPSID;
	}

	public void setSourceRPSID(String sourceRPSID) {
		this.sourceRPSID = sourceRPSID;
	}

	public String getTargetRPSID() {
		return targetRPSID;
	}

	public void setTargetRPSID(String targetRPSID) {
		this.targetRPSID = targetRPSID;
	}

	public String getDSUUID() {
		return DSUUID;
	}

	public void setDSUUID(String DSUUID) {
		this.DSUUID = DSUUID;
	}

	public String getTargetDSUUID() {
		return targetDSUUID;
	}

	public void setTargetDSUUID(String targetDSUUID) {
		this.targetDSUUID = targetDSUUID;
	}
}
