/*
 * Ties one site URL to a list of SharePoint items plus an item count kept alongside the list.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.ArrayList;
import java.util.List;

public class JSharePointRootSiteUrl {
	private JSiteUrl siteURL;
	/**
	 * The count is stored separately from the list; nothing here keeps it equal to the list size.
	 */
	private int nSharePointItemNum;
	/**
	 * Starts as an empty list, so the getter returns non-null unless a setter later passes null.
	 */
	private List<JSharePointItem> pSharePointItemList = new ArrayList<JSharePointItem>();
	
    public JSiteUrl getSiteURL() {
		return siteURL;
	}
	public void setSiteURL(JSiteUrl siteURL) {
		this.siteURL = siteURL;
	}
	public int getnSharePointItemNum() {
		return nSharePointItemNum;
	}
	public void setnSharePointItemNum(int nSharePointItemNum) {
		this.nSharePointItemNum = nSharePointItemNum;
	}
	public List<JSharePointItem> getpSharePointItemList() {
		return pSharePointItemList;
	}
	public void setpSharePointItemList(List<JSharePointItem> pSharePointItemList) {
		this.pSharePointItemList = pSharePointItemList;
	}
}
