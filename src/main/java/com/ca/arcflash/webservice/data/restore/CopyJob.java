package com.ca.arcflash.webservice.data.restore;

import com.ca.arcflash.common.NotPrintAttribute;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;

import java.io.Serializable;

/**
 * A copy of recovery points to another destination.
 */
public class CopyJob implements Serializable {
	private String planGlobalUUID;
	private String vmInstanceUUID;
	private String sessionPath;
	private long sessionNumber;
	private String userName;
	@NotPrintAttribute
	private String password;
	private String destinationPath;
	private String destinationUserName;
	@NotPrintAttribute
	private String destinationPassword;
	private RpsHost rpsHost;
	private String rpsDataStore;
	private String rpsPolicy;
	private String rpsDataStoreDisplayName;
	private String dataStoreHashKey;
	private AdvanceSchedule schedule;
	@NotPrintAttribute
	private String encryptPassword;
	private boolean submitCopy;
	private boolean adhoc;
	private int jobType;
	private long jobLauncher;
	private int compressionLevel;
	private int encryptTypeCopySession;
	@NotPrintAttribute
	private String encryptPasswordCopySession;
	private int restPoint;
	private ArchiveCloudDestInfo cloudInfo;

	private static final long serialVersionUID = 1L;

	public String getPlanGlobalUUID() {
		return planGlobalUUID;
	}

	public void setPlanGlobalUUID(String planGlobalUUID) {
		this.planGlobalUUID = planGlobalUUID;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public String getSessionPath() {
		return sessionPath;
	}

	public void setSessionPath(String sessionPath) {
		this.sessionPath = sessionPath;
	}

	public long getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public String getDestinationUserName() {
		return destinationUserName;
	}

	public void setDestinationUserName(String destinationUserName) {
		this.destinationUserName = destinationUserName;
	}

	public String getDestinationPassword() {
		return destinationPassword;
	}

	public void setDestinationPassword(String destinationPassword) {
		this.destinationPassword = destinationPassword;
	}

	public RpsHost getRpsHost() {
		return rpsHost;
	}

	public void setRpsHost(RpsHost rpsHost) {
		this.rpsHost = rpsHost;
	}

	public String getRpsDataStore() {
		return rpsDataStore;
	}

	public void setRpsDataStore(String rpsDataStore) {
		this.rpsDataStore = rpsDataStore;
	}

	public String getRpsPolicy() {
		return rpsPolicy;
	}

	public void setRpsPolicy(String rpsPolicy) {
		this.rpsPolicy = rpsPolicy;
	}

	public String getRpsDataStoreDisplayName() {
		return rpsDataStoreDisplayName;
	}

	public void setRpsDataStoreDisplayName(String rpsDataStoreDisplayName) {
		this.rpsDataStoreDisplayName = rpsDataStoreDisplayName;
	}

	public String getDataStoreHashKey() {
		return dataStoreHashKey;
	}

	public void setDataStoreHashKey(String dataStoreHashKey) {
		this.dataStoreHashKey = dataStoreHashKey;
	}

	public AdvanceSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(AdvanceSchedule schedule) {
		this.schedule = schedule;
	}

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public boolean isSubmitCopy() {
		return submitCopy;
	}

	public void setSubmitCopy(boolean submitCopy) {
		this.submitCopy = submitCopy;
	}

	public boolean isAdhoc() {
		return adhoc;
	}

	public void setAdhoc(boolean adhoc) {
		this.adhoc = adhoc;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public long getJobLauncher() {
		return jobLauncher;
	}

	public void setJobLauncher(long jobLauncher) {
		this.jobLauncher = jobLauncher;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public int getEncryptTypeCopySession() {
		return encryptTypeCopySession;
	}

	public void setEncryptTypeCopySession(int encryptTypeCopySession) {
		this.encryptTypeCopySession = encryptTypeCopySession;
	}

	public String getEncryptPasswordCopySession() {
		return encryptPasswordCopySession;
	}

	public void setEncryptPasswordCopySession(String encryptPasswordCopySession) {
		this.encryptPasswordCopySession = encryptPasswordCopySession;
	}

	public int getRestPoint() {
		return restPoint;
	}

	public void setRestPoint(int restPoint) {
		this.restPoint = restPoint;
	}

	public ArchiveCloudDestInfo getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(ArchiveCloudDestInfo cloudInfo) {
		this.cloudInfo = cloudInfo;
	}
}
