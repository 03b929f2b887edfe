package com.ca.arcflash.webservice.service.internal.backup;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.service.AbstractBackupService;

/**
 * What a backup needs: the plan's settings in the common form and the service of its kind.
 */
public abstract class AbstractBackupParameter {

	public abstract BackupConfiguration getBackupConfiguration();

	public abstract AbstractBackupService getService();
}
