/*
 * Maps a ServiceType to the singleton backup, copy and restore service for that workload, and to
 * the matching backup, copy and restore job class. It also maps a service type to a policy-type
 * number and a job-launcher number back to a service type. Callers reach it through the single
 * eagerly created instance, except for the static getByJobLanucher. Every lookup returns null, or
 * 0 for the policy type, when the type is null or not listed. ORACLEDATABASE has a backup and a
 * restore service and job, but it has no copy service or copy job and gets policy type 0.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.scheduler.extend.CIFSBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.CIFSCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.CIFSRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365BackupJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365CopyJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365RestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.OracleDatabaseBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.OracleDatabaseRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointRestoreJob;

public class ExtendServiceProvider {

    /**
     * constructor.
     */
    private ExtendServiceProvider() {
    }

    /**
     * instance.
     */
    private static final ExtendServiceProvider instance = new ExtendServiceProvider();

    /**
     * get instance.
     * 
     * @return the instance
     */
    public static ExtendServiceProvider getInstance() {
        // The instance is built when the class loads, so every caller shares one provider that
        // holds no state.
        return instance;
    }

    /**
     * get backup service instance.
     * 
     * @param serviceType
     *            the service type
     * @return the backup service
     */
    public ExtendBackupService getBackupServiceInstance(ServiceType serviceType) {
        // Switching on a null enum throws NullPointerException, so this guard is what lets callers
        // pass null and get null back; the other lookups repeat it for the same reason.
        if (serviceType == null) {
            return null;
        }
        switch (serviceType) {
        case CIFS:
            return CIFSBackupService.getInstance();
        case OFFICE365:
            return Office365BackupService.getInstance();
        case SHAREPOINT:
            return SharePointBackupService.getInstance();
        case ONEDRIVE:
            return OneDriveBackupService.getInstance();
        case ORACLEDATABASE:
            return OracleDatabaseBackupService.getInstance();
        // This branch only covers enum constants added later, since all five current constants
        // have their own case.
        default:
            return null;
        }
    }

    /**
     * get copy service instance.
     * 
     * @param serviceType
     *            the service type
     * @return the copy service
     */
    public ExtendCopyService getCopyServiceInstance(ServiceType serviceType) {
        if (serviceType == null) {
            return null;
        }
        switch (serviceType) {
        case CIFS:
            return CIFSCopyService.getInstance();
        case OFFICE365:
            return Office365CopyService.getInstance();
        case SHAREPOINT:
            return SharePointCopyService.getInstance();
        case ONEDRIVE:
            return OneDriveCopyService.getInstance();
        default:
            // ORACLE DATABASE has no copy service
            return null;
        }
    }

    /**
     * get restore service instance.
     * 
     * @param serviceType
     *            the service type
     * @return the restore service
     */
    public ExtendRestoreService getRestoreServiceInstance(ServiceType serviceType) {
        if (serviceType == null) {
            return null;
        }
        // ORACLEDATABASE is listed here, unlike in the copy lookup, so restore works for all five
        // types.
        switch (serviceType) {
        case CIFS:
            return CIFSRestoreService.getInstance();
        case OFFICE365:
            return Office365RestoreService.getInstance();
        case SHAREPOINT:
            return SharePointRestoreService.getInstance();
        case ONEDRIVE:
            return OneDriveRestoreService.getInstance();
        case ORACLEDATABASE:
            return OracleDatabaseRestoreService.getInstance();
        default:
            return null;
        }
    }

    /**
     * get backup job type.
     * 
     * @param serviceType
     *            the service type
     * @return the backup job type
     */
    public Class<? extends ExtendBackupJob> getBackupJobType(ServiceType serviceType) {
        if (serviceType == null) {
            return null;
        }
        switch (serviceType) {
        case CIFS:
            return CIFSBackupJob.class;
        case OFFICE365:
            return Office365BackupJob.class;
        case SHAREPOINT:
            return SharePointBackupJob.class;
        case ONEDRIVE:
            return OneDriveBackupJob.class;
        case ORACLEDATABASE:
            return OracleDatabaseBackupJob.class;
        default:
            return null;
        }
    }

    /**
     * get copy job type.
     * 
     * @param serviceType
     *            the service type
     * @return the copy job type
     */
    public Class<? extends ExtendCopyJob> getCopyJobType(ServiceType serviceType) {
        if (serviceType == null) {
            return null;
        }
        switch (serviceType) {
        case CIFS:
            return CIFSCopyJob.class;
        case OFFICE365:
            return Office365CopyJob.class;
        case SHAREPOINT:
            return SharePointCopyJob.class;
        case ONEDRIVE:
            return OneDriveCopyJob.class;
        default:
            // ORACLE DATABASE has no copy service
            return null;
        }
    }

    /**
     * get restore job type.
     * 
     * @param serviceType
     *            the service type
     * @return the restore job type
     */
    public Class<? extends ExtendRestoreJob> getRestoreJobType(ServiceType serviceType) {
        if (serviceType == null) {
            return null;
        }
        switch (serviceType) {
        case CIFS:
            return CIFSRestoreJob.class;
        case OFFICE365:
            return Office365RestoreJob.class;
        case SHAREPOINT:
            return SharePointRestoreJob.class;
        case ONEDRIVE:
            return OneDriveRestoreJob.class;
        case ORACLEDATABASE:
            return OracleDatabaseRestoreJob.class;
        default:
            return null;
        }
    }

    /**
     * get policy type.
     * 
     * @param serviceType
     *            the service type
     * @return the policy type
     */
    public int getPolicyType(ServiceType serviceType) {

        // Returns 0 rather than null because the result is a primitive int, and 0 also stands for
        // "no policy type" in the default branch.
        if (serviceType == null) {
            return 0;
        }
        switch (serviceType) {
        case CIFS:
            return 91;
        case OFFICE365:
            // Office365CopyService.getUlJobType also returns 90, so the two values must be changed
            // together.
            return 90;
        case SHAREPOINT:
            return 93;
        case ONEDRIVE:
            return 94;
        // ORACLEDATABASE falls through to here and gets 0 like an unknown type.
        default:
            return 0;
        }
    }

    /**
     * get service type by job launcher.
     * 
     * @param jobLauncher
     *            the job launcher
     * @return the service type
     */
    public static ServiceType getByJobLanucher(long jobLauncher) {
        // This is the reverse of each service's getJobLauncher:
        // Office365CopyService.getJobLauncher returns 4L, which maps back to OFFICE365 here.
        if (jobLauncher == 3L) {
            return ServiceType.CIFS;
        } else if (jobLauncher == 4L) {
            return ServiceType.OFFICE365;
        } else if (jobLauncher == 5L) {
            return ServiceType.SHAREPOINT;
        } else if (jobLauncher == 6L) {
            return ServiceType.ONEDRIVE;
        } else if (jobLauncher == 7L) {
            return ServiceType.ORACLEDATABASE;
        } else {
            // Any value outside 3 to 7, including 0 and negatives, gives null, so callers must
            // check for null before using the result with the instance lookups.
            return null;
        }
    }

}
