/*
 * Supplies the Office365-specific hooks that ExtendBackupThrottleService calls to manage a
 * per-plan throttle job. These hooks read the advance schedule from the plan's Office365 backup
 * configuration and build the job detail with Office365BackupThrottleJob. They also name each job
 * by plan and delete that job from a fixed group. The inherited scheduler is the same "other"
 * scheduler that Office365BackupService hands out, which Office365CopyService also uses.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.scheduler.extend.Office365BackupThrottleJob;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;

/**
 * This class is the backup throttle service of Office365.
 */
public class Office365BackupThrottleService extends ExtendBackupThrottleService {

    private static final Logger logger = Logger
            .getLogger(Office365BackupThrottleService.class);

    protected static final String OFFICE365_BACKUP_THROTTLE_JOB_NAME = "Office365BackupThrottleJob";

    /**
     * The instance is created when the class loads, so the constructor below runs, and starts the
     * scheduler, on first use of the class.
     */
    private static Office365BackupThrottleService INSTANCE = new Office365BackupThrottleService();

    /**
     * constructor.
     */
    public Office365BackupThrottleService() {
        try {
            // Starting the shared scheduler from each service that takes it is harmless, because
            // Quartz ignores start on a scheduler that is already running.
            scheduler = Office365BackupService.getInstance().getOtherScheduler();
            scheduler.start();
        } catch (SchedulerException e) {
            // A failure is only logged, so construction and class loading still succeed, but the
            // scheduler may be left unset or not started.
            logger.error(e.getMessage() == null ? e : e.getMessage());
        }
    }

    /**
     * get instance.
     * 
     * @return the instance
     */
    public synchronized static Office365BackupThrottleService getInstance() {
        return INSTANCE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ca.arcflash.webservice.service.extend.ExtendBackupThrottleService#getAdvanceSchedule(java.lang.String)
     */
    @Override
    protected AdvanceSchedule getAdvanceSchedule(String planGlobalGuid) {
        BaseBackupConfig backupConfig = Office365BackupService.getInstance()
                .getOffice365BackupConfig(planGlobalGuid);

        // A plan with no stored Office365 backup configuration yields no schedule rather than an
        // exception.
        if (backupConfig == null) {
            return null;
        }

        return backupConfig.getAdvanceSchedule();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ca.arcflash.webservice.service.extend.ExtendBackupThrottleService#getJobDetail(java.lang.String)
     */
    @Override
    protected JobDetail getJobDetail(String planGlobalGuid) {
        return getJobDetail(planGlobalGuid, Office365BackupThrottleJob.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ca.arcflash.webservice.service.extend.ExtendBackupThrottleService#getThrottleJobName(java.lang.String)
     */
    @Override
    protected String getThrottleJobName(String planGlobalGuid) {
        // For example, plan GUID "p1" gives the job name "Office365BackupThrottleJob_p1", so each
        // plan has its own throttle job.
        return OFFICE365_BACKUP_THROTTLE_JOB_NAME + "_" + planGlobalGuid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ca.arcflash.webservice.service.extend.ExtendBackupThrottleService#unschedule(java.lang.String)
     */
    @Override
    protected void unschedule(String planGlobalGuid) {
        try {
            // The job key is built from the same per-plan name and the literal group
            // "BackupThrottleJobGroup", so removal only finds a job that was scheduled under that
            // exact name and group.
            scheduler.deleteJob(new JobKey(getThrottleJobName(planGlobalGuid), "BackupThrottleJobGroup"));
        } catch (SchedulerException e) {
            // Deletion failures are logged and not rethrown, so callers cannot tell whether the
            // job is still scheduled.
            logger.error("Failed to delete job: " + getThrottleJobName(planGlobalGuid));
        }
    }
}
