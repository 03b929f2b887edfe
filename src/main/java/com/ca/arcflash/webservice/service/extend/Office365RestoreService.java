/*
 * Gives ExtendRestoreService its two Office365-specific hooks: which backup service to consult and
 * which restore job class to run. A single instance is created when the class loads and is reached
 * only through getInstance, because the constructor is private.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365RestoreJob;

/**
 * this class is the restore service for office365.
 */
public class Office365RestoreService extends ExtendRestoreService {

    /**
     * instance.
     */
    private static final Office365RestoreService instance = new Office365RestoreService();

    /**
     * constructor.
     */
    private Office365RestoreService() {

    }

    /**
     * get instance.
     * 
     * @return the instance
     */
    public static Office365RestoreService getInstance() {
        return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ca.arcflash.webservice.service.extend.ExtendRestoreService#getBackupService()
     */
    @Override
    protected ExtendBackupService getBackupService() {
        // The restore flow in the base class reads Office365 backup data through this shared
        // backup service singleton.
        return Office365BackupService.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ca.arcflash.webservice.service.extend.ExtendRestoreService#getRestoreJobType()
     */
    @Override
    protected Class<? extends ExtendRestoreJob> getRestoreJobType() {
        // This matches the class that ExtendServiceProvider.getRestoreJobType returns for
        // OFFICE365.
        return Office365RestoreJob.class;
    }
}
