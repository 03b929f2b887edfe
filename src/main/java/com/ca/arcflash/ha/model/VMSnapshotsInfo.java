/*
 * Mutable bean describing one snapshot of a standby VM for a backup session. It holds the
 * session's name and GUID, a snapshot GUID and a separate bootable snapshot GUID, a description, a
 * numeric timestamp with a text local time, and boot and system volume IDs.
 */
package com.ca.arcflash.ha.model;

/** A standby VM snapshot of a session. */
public class VMSnapshotsInfo {
	private String sessionGuid;
	private String sessionName;
	private String snapGuid;
	private String bootableSnapGuid;
	private String desc;
	private long timestamp;
	private String strBootVolumeId;
	private String strSystemVolumeId;
	/**
	 * Kept apart from timestamp; nothing here derives one from the other, so callers set both.
	 */
	private String localTime;

	/**
	 * Leaves every field null or zero, so callers fill it through the setters.
	 */
	public VMSnapshotsInfo() {
	}

	/**
	 * Sets the four fields that identify the snapshot; the bootable GUID, description, volume IDs
	 * and local time stay null.
	 */
	public VMSnapshotsInfo(String sessionName, String sessionGuid, String snapGuid, long timestamp) {
		this.sessionName = sessionName;
		this.sessionGuid = sessionGuid;
		this.snapGuid = snapGuid;
		this.timestamp = timestamp;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSnapGuid() {
		return snapGuid;
	}

	public void setSnapGuid(String snapGuid) {
		this.snapGuid = snapGuid;
	}

	public String getBootableSnapGuid() {
		return bootableSnapGuid;
	}

	public void setBootableSnapGuid(String bootableSnapGuid) {
		this.bootableSnapGuid = bootableSnapGuid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getStrBootVolumeId() {
		return strBootVolumeId;
	}

	public void setStrBootVolumeId(String strBootVolumeId) {
		this.strBootVolumeId = strBootVolumeId;
	}

	public String getStrSystemVolumeId() {
		return strSystemVolumeId;
	}

	public void setStrSystemVolumeId(String strSystemVolumeId) {
		this.strSystemVolumeId = strSystemVolumeId;
	}

	public String getLocalTime() {
		return localTime;
	}

	public void setLocalTime(String localTime) {
		this.localTime = localTime;
	}
}
