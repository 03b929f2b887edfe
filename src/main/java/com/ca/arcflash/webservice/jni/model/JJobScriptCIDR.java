/*
 * Holds two parallel sets of network settings, one named for RPS and one for the proxy, plus a
 * separate int setting. Each set is an address string, a mask string and an int of options, and
 * the accessors store and return values unchanged. Four public bit-flag constants sit at the top
 * of the class.
 */
package com.ca.arcflash.webservice.jni.model;

public class JJobScriptCIDR {

	//enable rps firewall 
	public static int SN_OPTIONS_ENABLE = 0x1;
	//if meet cidr error,not run the job. 
	public static int SN_OPTOINS_MEET_NETOWRK_PROBELM = 0x2;
	//if meet cidr error,continue run the job.
	public static int SN_OPTIONS_CONTINUE_RUN_IF_MEET_NETOWRK_PROBELM = 0x4;
	//disable multi-chanel
	public static int SN_OPTIONS_DISABLE_MULTI_CHANEL = 0x8;  
	
	/**
	 * The four flag constants above take separate bits (0x1, 0x2, 0x4, 0x8), so they combine with
	 * OR and are tested with AND. For example, ENABLE plus CONTINUE_RUN gives 0x5, and 0x5 & 0x8
	 * is 0, so multi-channel is not disabled.
	 */
	private String RPSIpAddress;
	private String RPSMask;
	/**
	 * Plain int with no check; this class never applies the flag constants to it itself.
	 */
	private int optionsRpsCIDR;
	
	/**
	 * Proxy counterpart of optionsRpsCIDR; its accessors keep the "Opions" spelling, as in
	 * getOpionsProxyCIDR.
	 */
	private int opionsProxyCIDR ;
	private String proxyIpAddress;                 //Proxy server's IP address
	private String proxyMask;                       //Proxy server'sMask	
	/**
	 * Stored as an int, not a boolean, and any value is accepted.
	 */
	private int RPSComFolderInSMB;
	
	public String getRPSIpAddress() {
		return RPSIpAddress;
	}
	public void setRPSIpAddress(String rPSIpAddress) {
		RPSIpAddress = rPSIpAddress;
	}
	public String getRPSMask() {
		return RPSMask;
	}
	public void setRPSMask(String rPSMask) {
		RPSMask = rPSMask;
	}
	
	public int getOptionsRpsCIDR() {
		return optionsRpsCIDR;
	}
	public void setOptionsRpsCIDR(int optionsRpsCIDR) {
		this.optionsRpsCIDR = optionsRpsCIDR;
	}
	public int getOpionsProxyCIDR() {
		return opionsProxyCIDR;
	}
	public void setOpionsProxyCIDR(int opionsProxyCIDR) {
		this.opionsProxyCIDR = opionsProxyCIDR;
	}
	public String getProxyIpAddress() {
		return proxyIpAddress;
	}
	public void setProxyIpAddress(String proxyIpAddress) {
		this.proxyIpAddress = proxyIpAddress;
	}
	public String getProxyMask() {
		return proxyMask;
	}
	public void setProxyMask(String proxyMask) {
		this.proxyMask = proxyMask;
	}
	public int getRPSComFolderInSMB() {
		return RPSComFolderInSMB;
	}
	public void setRPSComFolderInSMB(int rPSComFolderInSMB) {
		RPSComFolderInSMB = rPSComFolderInSMB;
	}
}
