package com.ca.arcflash.ha.modelWebService;

/** Error codes of the standby monitor's repository. */
public class MonitorWebServiceErrorCode {
	public static final int Repository_Session_SnapShot_VM_POWEROFF = 3;
}
