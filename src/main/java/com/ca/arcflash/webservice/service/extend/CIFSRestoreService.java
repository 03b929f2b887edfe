/*
 * Runs CIFS restores through the shared submission logic, using the CIFS backup service's
 * scheduler and the CIFS restore job class. The single instance is created eagerly.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.scheduler.extend.CIFSRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;

public class CIFSRestoreService extends ExtendRestoreService {

	private static final CIFSRestoreService instance = new CIFSRestoreService();

	private CIFSRestoreService() {

	}

	public static CIFSRestoreService getInstance() {
		return instance;
	}

	@Override
	protected ExtendBackupService getBackupService() {
		return CIFSBackupService.getInstance();
	}

	@Override
	protected Class<? extends ExtendRestoreJob> getRestoreJobType() {
		return CIFSRestoreJob.class;
	}

}
