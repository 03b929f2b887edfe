/*
 * Pairs one master proxy with a list of proxies; nothing here keeps the master out of the list or
 * the list free of repeats.
 */
package com.ca.arcflash.virtualstandby.webservice.data;

import java.util.List;

/** The proxies of a virtual standby task. */
public class VSBProxyInfo {
	private VSBProxyNodeInfo vsbMasterProxyNodeInfo;
	/**
	 * Null until set; the getter returns the stored list itself.
	 */
	private List<VSBProxyNodeInfo> vsbProxyNodeInfo;

	public VSBProxyNodeInfo getVsbMasterProxyNodeInfo() {
		return vsbMasterProxyNodeInfo;
	}

	public void setVsbMasterProxyNodeInfo(VSBProxyNodeInfo vsbMasterProxyNodeInfo) {
		this.vsbMasterProxyNodeInfo = vsbMasterProxyNodeInfo;
	}

	public List<VSBProxyNodeInfo> getVsbProxyNodeInfo() {
		return vsbProxyNodeInfo;
	}

	public void setVsbProxyNodeInfo(List<VSBProxyNodeInfo> vsbProxyNodeInfo) {
		this.vsbProxyNodeInfo = vsbProxyNodeInfo;
	}
}
