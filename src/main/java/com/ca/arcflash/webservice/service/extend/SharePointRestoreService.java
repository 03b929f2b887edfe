/*
 * Binds the generic restore service to SharePoint. Restores use SharePointBackupService for backup
 * data and SharePointRestoreJob as the job class, and a single eagerly created instance is reached
 * only through getInstance.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointRestoreJob;

public class SharePointRestoreService extends ExtendRestoreService{
	private final static SharePointRestoreService instance = new SharePointRestoreService();
	private SharePointRestoreService() {}
	
	public static SharePointRestoreService getInstance() {
		return instance;
	}
	
	@Override
	protected ExtendBackupService getBackupService()
	{
		return SharePointBackupService.getInstance();
	}

	@Override
	protected Class<? extends ExtendRestoreJob> getRestoreJobType()
	{
		return SharePointRestoreJob.class;
	}

}
