/*
 * Holds one SharePoint entry as five strings: its title, URL, parent URL, type and site type.
 */
package com.ca.arcflash.webservice.data.backup.extend;

public class SharePointItem {
	/**
	 * parentUrl and url are plain strings; nothing here checks that url lies under parentUrl or
	 * that either is well formed.
	 */
	private String parentUrl;
	private String title;
	private String type;
	private String url;
	/**
	 * siteType is kept apart from type, and both take any string.
	 */
	private String siteType;

	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSiteType() {
		return siteType;
	}

	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}
}
