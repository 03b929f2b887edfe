/*
 * Fits the generic restore service to OneDrive by supplying the OneDrive backup service as the
 * backup source and OneDriveRestoreJob as the restore job class, through an eagerly created
 * singleton.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveRestoreJob;

public class OneDriveRestoreService extends ExtendRestoreService {
	private static final OneDriveRestoreService instance = new OneDriveRestoreService();
	
	private OneDriveRestoreService(){};
	
	public static OneDriveRestoreService getInstance(){
		return instance;
	}

	@Override
	protected ExtendBackupService getBackupService() {
		return OneDriveBackupService.getInstance();
	}

	@Override
	protected Class<? extends ExtendRestoreJob> getRestoreJobType() {
		return OneDriveRestoreJob.class;
	}

}
