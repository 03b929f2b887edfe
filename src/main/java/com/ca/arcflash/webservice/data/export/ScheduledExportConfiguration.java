package com.ca.arcflash.webservice.data.export;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;

/**
 * The settings of the scheduled copy of recovery points.
 */
public class ScheduledExportConfiguration {
	private String planGlobalUUID;
	private String planUUID;
	private String vmInstanceUUID;
	private ArchiveCloudDestInfo cloudInfo;
	private int compressionLevel;
	private boolean copyToCloud;
	private String destination;
	private String destUserName;
	private boolean enableScheduledExport;
	private int encryptionAlgorithm;
	private int exportInterval;
	private int keepRecoveryPoints;
	private AdvanceSchedule schedule;

	private String destPassword;
	private String encryptionKey;

	public String getDestPassword() {
		return destPassword;
	}

	public void setDestPasswordInternal(String destPassword) {
		this.destPassword = destPassword;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKeyInternal(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public String getPlanGlobalUUID() {
		return planGlobalUUID;
	}

	public void setPlanGlobalUUID(String planGlobalUUID) {
		this.planGlobalUUID = planGlobalUUID;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public ArchiveCloudDestInfo getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(ArchiveCloudDestInfo cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public boolean isCopyToCloud() {
		return copyToCloud;
	}

	public void setCopyToCloud(boolean copyToCloud) {
		this.copyToCloud = copyToCloud;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDestUserName() {
		return destUserName;
	}

	public void setDestUserName(String destUserName) {
		this.destUserName = destUserName;
	}

	public boolean isEnableScheduledExport() {
		return enableScheduledExport;
	}

	public void setEnableScheduledExport(boolean enableScheduledExport) {
		this.enableScheduledExport = enableScheduledExport;
	}

	public int getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(int encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public int getExportInterval() {
		return exportInterval;
	}

	public void setExportInterval(int exportInterval) {
		this.exportInterval = exportInterval;
	}

	public int getKeepRecoveryPoints() {
		return keepRecoveryPoints;
	}

	public void setKeepRecoveryPoints(int keepRecoveryPoints) {
		this.keepRecoveryPoints = keepRecoveryPoints;
	}

	public AdvanceSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(AdvanceSchedule schedule) {
		this.schedule = schedule;
	}

	public void setDestPassword(String destPassword) {
		this.destPassword = destPassword;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}
}
