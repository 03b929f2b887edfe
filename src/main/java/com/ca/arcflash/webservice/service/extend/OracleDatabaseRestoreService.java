/*
 * Binds the generic restore service to Oracle databases through one eagerly created instance. It
 * names the Oracle backup service as its source and OracleDatabaseRestoreJob as the job class to
 * run.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.OracleDatabaseRestoreJob;

public class OracleDatabaseRestoreService extends ExtendRestoreService
{
    private static final OracleDatabaseRestoreService instance =
            new OracleDatabaseRestoreService();

    private OracleDatabaseRestoreService()
    {
    }

    public static OracleDatabaseRestoreService getInstance()
    {
        return instance;
    }

    @Override
    protected ExtendBackupService getBackupService()
    {
        return OracleDatabaseBackupService.getInstance();
    }

    @Override
    protected Class<? extends ExtendRestoreJob> getRestoreJobType()
    {
        return OracleDatabaseRestoreJob.class;
    }
}
