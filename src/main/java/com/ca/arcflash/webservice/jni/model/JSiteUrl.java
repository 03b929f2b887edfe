/*
 * Holds a site URL string and a site type string; both start null and are stored unchecked.
 */
package com.ca.arcflash.webservice.jni.model;

public class JSiteUrl {
    private String url;
    private String siteType;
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
