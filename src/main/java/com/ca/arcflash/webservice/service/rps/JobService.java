/*
 * One shared instance that sends backup job arguments to a recovery point server, through a client
 * built from the RpsHost. Errors never reach the caller.
 */
package com.ca.arcflash.webservice.service.rps;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.service.BaseService;

import org.apache.log4j.Logger;

/**
 * Hands jobs to the recovery point servers.
 */
public class JobService extends BaseService {
	private static final Logger logger = Logger.getLogger(JobService.class);
	private static final JobService instance = new JobService();

	public static JobService getInstance() {
		return instance;
	}

	/** A refused submission is logged in the activity log as an error. */
	public void submitBackup(BackupJobArg arg, RpsHost host) {
		try {
			RPSServiceProxyManager.getServiceByHost(host).submitBackupJob(arg);
		} catch (Exception e) {
			logger.error("Failed to submit backup job " + arg.getJobId() + " to " + host.getRhostname(), e);
			// The failure is written to the log and to the activity log with the job ID, host and
			// exception message. The caller gets no error.
			getNativeFacade().addLogActivity("submitBackupFailed", null, 2, 0, MessageIDEnum.MsgID_UninitResKey,
					"Failed to submit backup job " + arg.getJobId() + " to " + host.getRhostname() + ": " + e.getMessage(), null, null, null, null);
		}
	}
}
