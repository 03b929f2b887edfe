/*
 * Holds five strings describing one listed item, with plain getters and setters and no checks on
 * any value.
 */
package com.ca.arcflash.webservice.data.backup.extend;

public class OneDriveItem {
	/**
	 * All fields start null, and setters store any value, null or empty included, unchanged.
	 */
	private String displayName;
	private String mail;
	private String type;
	private String id;
	/**
	 * extendInfo is the one field OneDriveUser lacks; the other four match it by name and type.
	 */
	private String extendInfo;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
