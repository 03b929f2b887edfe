/*
 * Adapts a single-node OneDrive backup config to the generic backup parameter form. The
 * constructor converts the config once, through the OneDrive service singleton, into a
 * BackupConfiguration. The getter returns that stored result, while the original config stays
 * available separately.
 */
package com.ca.arcflash.webservice.service.internal.backup;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.extend.OneDriveBackupService;

public class OneDriveBackupParameter extends AbstractBackupParameter {
	OneDriveBackupConfig singleNodeConfig;
	BackupConfiguration configuration;
	
	public OneDriveBackupParameter(OneDriveBackupConfig singleNodeConfig){
		this.singleNodeConfig = singleNodeConfig;
		// The conversion runs eagerly here, so getBackupConfiguration only returns the stored
		// result and makes no service call.
		configuration = OneDriveBackupService.getInstance().convert2BackupConfiguration(singleNodeConfig);
	}
	
	@Override
	public BackupConfiguration getBackupConfiguration() {
		return configuration;
	}

	@Override
	public AbstractBackupService getService() {
		return OneDriveBackupService.getInstance();
	}

	public OneDriveBackupConfig getSingleNodeConfig() {
		return singleNodeConfig;
	}
}
