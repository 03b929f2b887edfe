/*
 * Declares a copy-recovery-point service with boolean methods that fill a copy job's backup, RPS
 * and copy details. It also declares schedule cleanup, a pause check, and the Quartz job and
 * trigger names and JobDetail used for scheduling.
 */
package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.restore.CopyJob;

import org.quartz.JobDetail;

public interface ICopyRecoveryPointService {

	public boolean setBackupDetails(CopyJob job);
	public boolean setRpsDetails(CopyJob job);
	public boolean setCopyJobDetails(CopyJob job);
	public void cleanSchedule();
	public boolean isNodePaused();
	public void addJobNames(String uuid);
	public String getJobName();
	public String getJobGroupName();
	public String getTriggerName();
	public String getTriggerGroupName();
	public JobDetail createJobDetail(String jobGroupName);
}
