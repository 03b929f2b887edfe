/*
 * Carries what the recovery point server passes with a job it launches on the agent: job id, type
 * and error code, the node, policy and data store, the source RpsHost and a job detail name and
 * group. It implements Serializable, so the RpsHost travels inside the same stream.
 */
package com.ca.arcflash.webservice.data.job.rps;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import java.io.Serializable;

/**
 * What the recovery point server sends with a job it launches on the agent: the job, its node and its data store.
 */
public class BaseJobArg implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java serialization computes one from the class members;
	 * adding, removing or retyping a field makes streams written before the change unreadable.
	 */
	private long jobId;
	private long jobType;
	/**
	 * Defaults to 0; this class attaches no meaning to any value.
	 */
	private long errorCode;
	/**
	 * Paired with isVM and setVM; since the name after is starts with two capitals, JavaBeans
	 * keeps the property name as VM, not vm.
	 */
	private boolean vm;
	private String d2dServerUUID;
	private String d2dServerName;
	private String policyUUID;
	private String dataStoreUUID;
	private String dataStoreName;
	/**
	 * Serializing this object also serializes srcRps, so a non-null RpsHost must be Serializable
	 * or writeObject throws NotSerializableException.
	 */
	private RpsHost srcRps;
	/**
	 * jobDetailName and jobDetailGroup are two unchecked strings kept side by side.
	 */
	private String jobDetailName;
	private String jobDetailGroup;
	private boolean onDemand;


	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public long getJobType() {
		return jobType;
	}

	public void setJobType(long jobType) {
		this.jobType = jobType;
	}

	public long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isVM() {
		return vm;
	}

	public void setVM(boolean vm) {
		this.vm = vm;
	}

	public String getD2dServerUUID() {
		return d2dServerUUID;
	}

	public void setD2dServerUUID(String d2dServerUUID) {
		this.d2dServerUUID = d2dServerUUID;
	}

	public String getD2dServerName() {
		return d2dServerName;
	}

	public void setD2dServerName(String d2dServerName) {
		this.d2dServerName = d2dServerName;
	}

	public String getPolicyUUID() {
		return policyUUID;
	}

	public void setPolicyUUID(String policyUUID) {
		this.policyUUID = policyUUID;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public String getDataStoreName() {
		return dataStoreName;
	}

	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}

	public RpsHost getSrcRps() {
		return srcRps;
	}

	public void setSrcRps(RpsHost srcRps) {
		this.srcRps = srcRps;
	}

	public String getJobDetailName() {
		return jobDetailName;
	}

	public void setJobDetailName(String jobDetailName) {
		this.jobDetailName = jobDetailName;
	}

	public String getJobDetailGroup() {
		return jobDetailGroup;
	}

	public void setJobDetailGroup(String jobDetailGroup) {
		this.jobDetailGroup = jobDetailGroup;
	}

	public boolean isOnDemand() {
		return onDemand;
	}

	public void setOnDemand(boolean onDemand) {
		this.onDemand = onDemand;
	}
}
