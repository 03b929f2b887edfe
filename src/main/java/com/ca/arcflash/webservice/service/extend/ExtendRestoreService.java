/*
 * Submits restore jobs for extended nodes as one-shot Quartz jobs on the backup service's other
 * scheduler. Subclasses choose that service and the job class. submitRestoreJob takes a RestoreJob
 * directly: it validates it, looks up the RPS data store and refuses to start while another job
 * runs for the node. restoreNow takes an RPS job argument and first checks the error code it
 * carries through handleErrorFromRPS. Both put the restore script, native facade and RPS details
 * into the job data map.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.jni.model.JActLogDetails;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.job.rps.BaseJobArg;
import com.ca.arcflash.webservice.data.job.rps.RestoreJobArg;
import com.ca.arcflash.webservice.data.restore.RestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;
import com.ca.arcflash.webservice.service.BaseService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.rps.SettingsService;
import com.ca.arcflash.webservice.service.validator.RestoreJobValidator;
import com.ca.arcflash.webservice.util.ConvertErrorCodeUtil;
import com.ca.arcflash.webservice.util.ScheduleUtils;
import com.ca.arcflash.webservice.util.ServiceUtils;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.impl.triggers.SimpleTriggerImpl;

public abstract class ExtendRestoreService extends BaseService {
	private static final Logger logger = Logger.getLogger(ExtendRestoreService.class);

	protected RestoreJobValidator restoreJobValidator = new RestoreJobValidator();

	public void submitRestoreJob(RestoreJob job) throws ServiceException {

		Class<? extends ExtendRestoreJob> jobType = getRestoreJobType();

		logger.info("submit " + jobType.getName() + " - start");
		RpsPolicy4D2D rpsPolicy = null;
		try {
			// A job with no node UUID is dropped silently: nothing is scheduled and the caller
			// gets no error.
			if (StringUtil.isEmptyOrNull(job.getVmInstanceUUID())) {
				logger.error("node uuid is empty. so end the job.");
				return;
			}
			restoreJobValidator.validate(job);
			rpsPolicy = SettingsService.instance().checkDataStore4Job(job.getSrcRpsHost(), job.getRpsDataStoreName(),
					1L);

		} catch (ServiceException e) {
			logger.debug("Restore Job Validation Failed:" + e.getErrorCode());
			// Validation errors are converted to recovery-job error codes before being rethrown.
			ConvertErrorCodeUtil.submitRecoveryVMJobConvert(e);
			throw e;
		} catch (Exception e) {
			// Other exceptions are only logged and rpsPolicy stays null, so the policy, data store
			// and host keys below are left out.
			logger.debug(e.getMessage(), e);
		}

		// CRP restores skip the running-job check. Any other restore fails with
		// Common_OtherJobIsRunning if a job is running for the same node.
		if (!job.isCrpRestore()
				&& ExtendServiceUtil.isJobRunning(job.getVmInstanceUUID(), String.valueOf(1L))) {

			throw generateAxisFault(FlashServiceErrorCode.Common_OtherJobIsRunning);
		}
		try {
			// The nanosecond time makes each job name distinct, and the null group places the job
			// in Quartz's default group.
			JobDetail jobDetail = JobBuilder.newJob()
					.withIdentity(new StringBuilder("RestoreJob").append(System.nanoTime()).toString(), null)
					.ofType(jobType).build();
			jobDetail.getJobDataMap().put("Job", job);
			jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());

			if (rpsPolicy != null) {
				// The policy UUID comes from the job and overrides whatever the data store check
				// returned.
				rpsPolicy.setPolicyUUID(job.getRpsPolicy());
				jobDetail.getJobDataMap().put("rpsPolicyUUID", rpsPolicy.getPolicyUUID());
				jobDetail.getJobDataMap().put("rpsDataStoreUUID", rpsPolicy.getDataStoreName());
				jobDetail.getJobDataMap().put("rpsHost", job.getSrcRpsHost());

			}

			jobDetail.getJobDataMap().put("rpsDataStoreDisplayName", job.getRpsDataStoreDisplayName());

			// Run the job once, immediately
			SimpleTriggerImpl trigger = ScheduleUtils.makeImmediateTrigger(0, 0L);
			trigger.setName(jobDetail.getKey().getName() + "Trigger");

			getBackupService().getOtherScheduler().scheduleJob(jobDetail, trigger);

			// This is a no-op in this class, so no merge check happens unless a subclass overrides
			// it.
			checkForMergeRunning(ServiceUtils.jobType2String(1L, 0L));

			logger.info("submit " + jobType.getName() + " - end");
			return;

		} catch (ServiceException se) {
			// ServiceExceptions pass through unchanged; any other throwable becomes an
			// internal-error fault.
			throw se;
		} catch (Throwable e) {
			logger.error("submitRestoreJob()", e);
			throw generateInternalErrorAxisFault();
		}

	}

	protected abstract ExtendBackupService getBackupService();

	protected abstract Class<? extends ExtendRestoreJob> getRestoreJobType();

	@Override
	protected void checkForMergeRunning(String jobType) throws ServiceException {

	}

	public long restoreNow(RestoreJobArg jobArg) throws ServiceException {

		Class<? extends ExtendRestoreJob> jobType = getRestoreJobType();
		logger.info(jobType.getName() + " is launched by RPS.");

		// handleErrorFromRPS returns -1 after logging the skip, and that -1 goes back to the
		// caller without scheduling anything.
		if (-1 == handleErrorFromRPS(jobArg)) {
			return -1;
		}

		// Unlike submitRestoreJob, there is no CRP exemption here.
		if (ExtendServiceUtil.isJobRunning(jobArg.getJobScript().getVmInstanceUUID(),
				String.valueOf(1L))) {

			throw generateAxisFault(FlashServiceErrorCode.Common_OtherJobIsRunning);
		}

		try {

			// The name comes from the RPS argument. A name already used in the runNow group makes
			// scheduleJob fail, which surfaces as an internal-error fault.
			JobDetail jobDetail = JobBuilder.newJob() //
					.withIdentity(jobArg.getJobDetailName(), "runNow")//
					.ofType(jobType)//
					.build();
			jobDetail.getJobDataMap().put("Job", jobArg.getJobScript());
			jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());

			jobDetail.getJobDataMap().put("rpsPolicyUUID", jobArg.getPolicyUUID());
			jobDetail.getJobDataMap().put("rpsDataStoreUUID", jobArg.getDataStoreUUID());
			jobDetail.getJobDataMap().put("rpsDataStoreDisplayName", jobArg.getDataStoreName());
			jobDetail.getJobDataMap().put("rpsHost", jobArg.getSrcRps());
			// Only this path sets runNow and jobID in the job data.
			jobDetail.getJobDataMap().put("runNow", true);
			jobDetail.getJobDataMap().put("jobID", jobArg.getJobId());

			// Run the job once, immediately
			SimpleTriggerImpl trigger = ScheduleUtils.makeImmediateTrigger(0, 0L);
			trigger.setName(jobDetail.getKey().getName() + "Trigger");
			getBackupService().getOtherScheduler().scheduleJob(jobDetail, trigger);

			logger.debug("RestoreNow - end");
			return 0;

		} catch (Throwable e) {
			logger.error("RestoreNow()", e);
			throw generateInternalErrorAxisFault();
		}
	}

	@Override
	public int handleErrorFromRPS(BaseJobArg arg) {
		// Only error code -998 is handled: the skip is written to the activity log with the job
		// type and data store name, and -1 is returned. Every other code returns 0, and restoreNow
		// goes on.
		if (arg.getErrorCode() == -998L) {
			String msg = String.format(
					WebServiceMessages.getResource("RPSJobOnDataStoreSkippedBecausePurging"),
					ServiceUtils.jobType2String(arg.getJobType()), arg.getDataStoreName());

			JActLogDetails logDetails = new JActLogDetails();
			logDetails.setProductType(1);
			logDetails.setJobID(0);
			logDetails.setJobType((int) arg.getJobType());
			logDetails.setJobMethod(0);
			logDetails.setLogLevel(2);
			logDetails.setIsVMInstance(arg.isVM());
			logDetails.setSvrNodeName(arg.getD2dServerName());
			logDetails.setSvrNodeID(arg.getD2dServerUUID());
			// Agent and server fields both take the D2D server name and UUID, while the RPS and
			// data store IDs are left empty.
			logDetails.setAgentNodeName(arg.getD2dServerName());
			logDetails.setAgentNodeID(arg.getD2dServerUUID());
			logDetails.setSourceRPSID("");
			logDetails.setTargetRPSID("");
			logDetails.setDSUUID("");
			logDetails.setTargetDSUUID("");
			getNativeFacade().addLogActivityWithDetailsEx("RPSJobOnDataStoreSkippedBecausePurging",
					new String[] { ServiceUtils.jobType2String(arg.getJobType()), arg.getDataStoreName() }, logDetails,
					1075445765L,
					MessageIDEnum.MsgID_rpsjobondatastoreskippedbecausepurging, new String[] { msg, "", "", "", "" });
			return -1;
		}

		return 0;
	}
}
