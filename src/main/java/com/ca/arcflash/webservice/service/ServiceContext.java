package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.webservice.common.HostNameUtil;

import java.io.File;

/**
 * Where the agent keeps its files, all under the install folder read from the registry at start.
 * The configuration folders of the backup kinds end with a separator, as their callers append
 * file names to them.
 */
public class ServiceContext {
	private static final ServiceContext instance = new ServiceContext();

	public static ServiceContext getInstance() {
		return instance;
	}

	private static String folder(String path) {
		File folder = new File(CommonUtil.D2DInstallPath, path);
		folder.mkdirs();
		return folder.getPath();
	}

	public String getDataFolderPath() {
		return folder("Configuration");
	}

	public String getBinFolderPath() {
		return folder("BIN");
	}

	public String getLogFolderPath() {
		return folder("Logs");
	}

	public String getCIFSConfigFolderPath() {
		return folder("Configuration/CIFS") + File.separator;
	}

	public String getOffice365ConfigFolderPath() {
		return folder("Configuration/Office365") + File.separator;
	}

	public String getSharePointConfigFolderPath() {
		return folder("Configuration/SharePoint") + File.separator;
	}

	public String getOneDriveConfigFolderPath() {
		return folder("Configuration/OneDrive") + File.separator;
	}

	public String getOracleDBConfigFolderPath() {
		return folder("Configuration/OracleDB") + File.separator;
	}

	public String getCifsScheduleExportConfigurationFolderPath() {
		return folder("Configuration/ScheduleExport/CIFS");
	}

	public String getOffice365ScheduleExportConfigurationFolderPath() {
		return folder("Configuration/ScheduleExport/Office365");
	}

	public String getOneDriveScheduleExportConfigurationFolderPath() {
		return folder("Configuration/ScheduleExport/OneDrive");
	}

	public String getOracleDBScheduleExportConfigurationFolderPath() {
		return folder("Configuration/ScheduleExport/OracleDB");
	}

	public String getVsphereBackupConfigurationFolderPath() {
		return folder("Configuration/vSphere");
	}

	public String getVsphereScheduleExportConfigurationFolderPath() {
		return folder("Configuration/ScheduleExport/vSphere");
	}

	public String getLocalMachineName() {
		return HostNameUtil.getLocalHostName();
	}

	/** Whether the agent runs on a cloud machine: the registry value InCloud is 1. */
	public boolean isInCloud() {
		return FlashSwitch.getSwitchIntFromReg("InCloud", 0, CommonRegistryKey.getD2DRegistryRoot()) == 1;
	}

	public String getProductNameD2D() {
		return "Agent";
	}
}
