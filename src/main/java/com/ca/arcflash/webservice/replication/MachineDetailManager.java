package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.common.CommonUtil;

/** Where the machine details of converted nodes (their helper scripts) are kept. */
public class MachineDetailManager {
	public static final String detailPath = CommonUtil.D2DInstallPath + "Configuration\\MachineDetail";
}
