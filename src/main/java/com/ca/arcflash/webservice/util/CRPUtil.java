/*
 * Helpers for copy-recovery-point configuration. They normalize and validate a cloud bucket name,
 * test an advanced schedule against the current time, fill a CopyJob from a
 * ScheduledExportConfiguration and ask the native layer whether it can run, register the Quartz
 * job and its triggers, and take the last folder name from a path. validateBucket runs
 * adjustBucketName first, so its length and native checks see the prefixed name.
 * canCopyJobBeSubmitted fills the job through getCopyJob before any native call. The only shared
 * state is the static logger.
 */
package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.BucketNameEncoder;
import com.ca.arcflash.service.schedule.trigger.ArcserveTrigger;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.ArchiveToCloudErrors;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.BaseService;
import com.ca.arcflash.webservice.service.CopyService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VMCopyService;
import com.ca.arcflash.webservice.service.internal.ICopyRecoveryPointService;
import com.ca.arcflash.webservice.service.internal.RemoteFolderConnCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;

/**
 * Utility class for CRPConfiguration 
 *
 */
public class CRPUtil
{
	private static final Logger logger = Logger.getLogger(CRPUtil.class.getName());
	
	/**
	 * Default prefix, used when the cloud info carries no bucket prefix of its own.
	 */
	private static final String OLD_BUCKET_PREFIX = "arcserve-crp-";
	
	/**
	 * A name that already starts with the prefix is left as it is, case included, and its encoded
	 * name is not set here; it is only checked to be longer than the prefix. Any other name is
	 * lowercased and prefixed, and an encoded form is stored beside it. Example with the default
	 * prefix: "Data" becomes "arcserve-crp-data", while "arcserve-crp-" alone throws.
	 */
	public static void adjustBucketName(ArchiveCloudDestInfo cloudInfo) throws Exception
	{
		String bucketName = cloudInfo.getcloudBucketName();
		String bucketPrefix = cloudInfo.getBucketPrefix() != null ? cloudInfo.getBucketPrefix() : OLD_BUCKET_PREFIX;
		
		// The prefix test is case-sensitive, so "ARCSERVE-CRP-x" does not match and gets prefixed
		// again.
		if (bucketName.startsWith(bucketPrefix))
		{
			if (bucketName.length() <= bucketPrefix.length())
			{
				throwInvalidNameServiceException(cloudInfo.getcloudVendorType());
			}
		}
		else
		{
			try
			{
				cloudInfo.setcloudBucketName(bucketPrefix.concat(bucketName.toLowerCase()));
				cloudInfo.setEncodedCloudBucketName(bucketPrefix.concat(BucketNameEncoder.encodeWithUTF8(bucketName.toLowerCase())));
			}
			catch(UnsupportedEncodingException e)
			{
				logger.error("Failed to encode bucket name : " + e);
				throw e;
			}
		}
	}
	
	/**
	 * Always throws. Vendor types 0 and 5 use the "Error_415" message key, and every other type
	 * uses "AzError_415".
	 */
	private static void throwInvalidNameServiceException(long cloudVendorType) throws ServiceException
	{
		if(cloudVendorType == 0L || cloudVendorType == 5L)
		{
			throw new ServiceException(ArchiveToCloudErrors.getMessage("Error_415"));
		}
		else
		{
			throw new ServiceException(ArchiveToCloudErrors.getMessage("AzError_415"));
		}
	}

	/**
	 * Returns true when no daily item has detail items. Otherwise it returns true only if an
	 * item's day matches today's Calendar.DAY_OF_WEEK (Sunday is 1) and the current time falls in
	 * one of that day's windows. Example: a window from 22:00 to 00:00 at 23:30 compares 23:30
	 * against 22:00 and 24:00, so it returns true.
	 */
	public static boolean isInScheduleTimeRange(AdvanceSchedule advSchedule) {
		List<DailyScheduleDetailItem> dailySchedules = advSchedule
				.getDailyScheduleDetailItems();
		if (null == dailySchedules || dailySchedules.size() == 0) {
			return true;
		}
		boolean hasSchedule = false;
		for (DailyScheduleDetailItem dailySchedule : dailySchedules) {
			ArrayList<ScheduleDetailItem> scheduleDetailItems = dailySchedule
					.getScheduleDetailItems();
			if (null == scheduleDetailItems || scheduleDetailItems.size() <= 0)
				continue;
			hasSchedule = true;
			// Uses the default time zone and locale, and is read again for each daily item.
			Calendar now = Calendar.getInstance();
			// get the week day from the calendar
			int day = now.get(Calendar.DAY_OF_WEEK);
			// check whether this day of week is in schedule
			if (day == dailySchedule.getDayofWeek()) {
				for (ScheduleDetailItem scheduleDetailItem : scheduleDetailItems) {
					int hour = now.get(Calendar.HOUR_OF_DAY);
					int minute = now.get(Calendar.MINUTE);
					DayTime dayTime = new DayTime(hour, minute);
					DayTime endTime = scheduleDetailItem.getEndTime();
					// convert "00:00" to "24:00"
					if (endTime.equals(DayTime.BEGINNING_OF_DAY)) {
						endTime = DayTime.END_OF_DAY;
					}
					// The start is inclusive and the end exclusive. For a window from 08:00 to
					// 10:00, 08:00 matches and 10:00 does not.
					if (dayTime.equals(scheduleDetailItem.getStartTime())
							|| (dayTime.after(scheduleDetailItem.getStartTime()) && dayTime
									.before(endTime))) {
						return true;
					}
				}
			}
		}
		// if there have no schedules in this plan, return true.
		// if there have schedules, but it is not in the time range, return
		// false.
		if (hasSchedule) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * True only when at least one daily item has a non-empty detail list. A null schedule, or one
	 * whose lists are all empty, gives false.
	 */
	public static boolean hasAdvanceSchedule(AdvanceSchedule advanceSchedule){
		if (null == advanceSchedule) {
			return false;
		}
		List<DailyScheduleDetailItem> dailySchedule = advanceSchedule
				.getDailyScheduleDetailItems();
		if (null == dailySchedule || dailySchedule.size() == 0) {
			return false;
		}
		for (DailyScheduleDetailItem dailyScheduleDetailItem : dailySchedule) {
			ArrayList<ScheduleDetailItem> scheduleDetails = dailyScheduleDetailItem
					.getScheduleDetailItems();
			if (null != scheduleDetails && scheduleDetails.size() != 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Order matters: first the name is adjusted, then the 63-character limit is checked on the
	 * prefixed result, and last the native verification runs. Any failure ends in a
	 * ServiceException whose message key depends on the vendor type.
	 */
	public static void validateBucket(ScheduledExportConfiguration config, BaseService service) throws Exception
	{
		long verifyResult = 0;
		ArchiveCloudDestInfo cloudInfo = config.getCloudInfo();
		// The BucketName is converted to lowercase
		try 
		{
			CRPUtil.adjustBucketName(cloudInfo);
		} 
		catch (Exception e)
		{
			logger.error("saveScheduledExportConfiguration()", e);
			throw e;
		}

		// The limit covers the prefix too. With the default 13-character prefix, the user's part
		// may be at most 50 characters.
		if(cloudInfo.getcloudBucketName().length() > 63)
		{
			if(cloudInfo.getcloudVendorType() == 0L || cloudInfo.getcloudVendorType() == 5L)
			{
				throw new com.ca.arcflash.webservice.service.ServiceException(ArchiveToCloudErrors.getMessage("Max_length_err"));
			}
			else
			{
				throw new com.ca.arcflash.webservice.service.ServiceException(ArchiveToCloudErrors.getMessage("Max_length_err_Azure"));
			}
		}
		
		verifyResult = service.getNativeFacade().verifyBucketName(cloudInfo);
		// Results 0, 419 and 500 are accepted. Any other code becomes a message key of the form
		// "Error_<code>" or "AzError_<code>".
		if (verifyResult != 0 && verifyResult != 419 && verifyResult !=500)
		{
			if(cloudInfo.getcloudVendorType() == 0L || cloudInfo.getcloudVendorType() == 5L)
			{
				// Only code 434 passes the bucket name as a message argument.
				if(verifyResult==434)
				{
					throw new ServiceException(ArchiveToCloudErrors.getMessage("Error_"+verifyResult),new String[]{cloudInfo.getcloudBucketName()});
				}
				else
				{
					throw new ServiceException(ArchiveToCloudErrors.getMessage("Error_"+verifyResult));
				}
			}
			else
			{
				throw new com.ca.arcflash.webservice.service.ServiceException(ArchiveToCloudErrors.getMessage("AzError_"+verifyResult));
			}
		}
	}
	
	/**
	 * Fills the given job, or a new one when it is null, and returns it. The job type is always
	 * set to 2. The VM instance UUID is written only when non-empty, so an existing value on a
	 * reused job is otherwise kept.
	 */
	public static CopyJob getCopyJob(ScheduledExportConfiguration scheduledExportConfiguration,CopyJob job)
	{
		if(job == null)
		{
			job = new CopyJob();
		}
		job.setJobType(2);
		
		job.setDestinationPath(scheduledExportConfiguration.getDestination());
		job.setDestinationUserName(scheduledExportConfiguration.getDestUserName());
		job.setDestinationPassword(scheduledExportConfiguration.getDestPassword());
		
		job.setCompressionLevel(scheduledExportConfiguration.getCompressionLevel());
		
		job.setCloudInfo(scheduledExportConfiguration.getCloudInfo());
		
		job.setSchedule(scheduledExportConfiguration.getSchedule());
		
		job.setEncryptTypeCopySession(scheduledExportConfiguration.getEncryptionAlgorithm());
		job.setEncryptPasswordCopySession(scheduledExportConfiguration.getEncryptionKey());
		    
		job.setRestPoint(scheduledExportConfiguration.getKeepRecoveryPoints());
		if(scheduledExportConfiguration.getVmInstanceUUID() != null && !scheduledExportConfiguration.getVmInstanceUUID().isEmpty())
		{
			job.setVmInstanceUUID(scheduledExportConfiguration.getVmInstanceUUID());
		}
		
		job.setPlanGlobalUUID(scheduledExportConfiguration.getPlanGlobalUUID());
		return job;
	}
	
	/**
	 * The job must be non-null, because the job returned by getCopyJob is not used here and the
	 * finally block reads the session path from this job. The answer is taken from
	 * job.isSubmitCopy() after the native calls. Any Throwable is logged and turned into false.
	 */
	public static boolean canCopyJobBeSubmitted(CopyJob job, ScheduledExportConfiguration exportConfig,BaseService service)
	{
		boolean canCopyJobBeSubmitted  = false;
		Lock remoteLock=null;
		try
		{
			CRPUtil.getCopyJob(exportConfig, job);
			// Services that do not implement ICopyRecoveryPointService, or whose setBackupDetails
			// returns false, give false without native calls.
			if(service instanceof ICopyRecoveryPointService)
			{
				ICopyRecoveryPointService crpService = (ICopyRecoveryPointService)service;
				if(crpService.setBackupDetails(job))
				{
					//into rps
					crpService.setRpsDetails(job);
					
					//handle several threads share one connection
					remoteLock =RemoteFolderConnCache.getInstance().getLockByPath(job.getSessionPath());
					// A null lock means there is no entry for this path, and the steps then run
					// unlocked. Otherwise the lock is held across the check, the connect and the
					// password lookup for threads that share one path.
					if (remoteLock != null) {
						remoteLock.lock();
				    }
					
					NativeFacade nativeFacade = service.getNativeFacade();
					nativeFacade.CanCopyJobBeSubmitted(job);
					nativeFacade.NetConn(job.getUserName(),job.getPassword(),job.getSessionPath());
					String encryptPwd = nativeFacade.getSessPwdFromKeyMgmtBySessNum(job.getSessionNumber(),job.getSessionPath());
					job.setEncryptPassword(encryptPwd);
					
										
					if(job.isSubmitCopy())
					{		
						logger.info("copy job can be submitted for the session : " + job.getSessionNumber());
						canCopyJobBeSubmitted = true;
					}
					
				}
			}
		}
		catch(Throwable e)
		{
			logger.error(e.getMessage(), e);
			canCopyJobBeSubmitted  = false;
		}
		finally
		{
			// The lock is released before the disconnect. The disconnect is always attempted, even
			// if no connection was made, and its failure is only logged.
			if (remoteLock != null)
		    {
		    	remoteLock.unlock();
		    }
			
			try{
				service.getNativeFacade().disconnectRemotePath(job.getSessionPath(), null, job.getUserName(), job.getPassword(),false);
		    }catch(Exception e)
		    {
		    	logger.error("Disconnection "+ job.getSessionPath() + " failed");
		    }
		}
		return canCopyJobBeSubmitted;
	}
	
	/**
	 * Returns at once when there is no schedule, and does nothing for services outside
	 * ICopyRecoveryPointService. Errors inside are logged and not rethrown, so callers see no
	 * failure even though SchedulerException is declared.
	 */
	public static void createAdvanceSchedule(ScheduledExportConfiguration config, BaseService service, Scheduler scheduler) throws SchedulerException
	{
		logger.info("create advanceSchedule - start");
		if(config.getSchedule() == null)
		{
			logger.info("No advanced schedule");
			return;
		}
			
		ICopyRecoveryPointService crpService = null;
		if(service instanceof ICopyRecoveryPointService)
		{
			crpService = (ICopyRecoveryPointService)service;
			try
			{
				// The job detail is keyed by the VM instance UUID, and any earlier schedule under
				// that job name is cleaned before the job is added again.
				JobDetail jobDetail = crpService.createJobDetail(config.getVmInstanceUUID());
				if(crpService instanceof VMCopyService)
				{
					((VMCopyService)crpService).cleanSchedule(jobDetail.getKey().getName());
				}
				else if(crpService instanceof CopyService)
				{
					((CopyService)crpService).cleanSchedule(jobDetail.getKey().getName());
				}
				
				jobDetail.getJobDataMap().put("vmInstanceUUID", config.getVmInstanceUUID());
				crpService.addJobNames(jobDetail.getKey().getName());
				// With replace set to false, Quartz rejects a job whose key already exists. That
				// SchedulerException is caught below, and then no triggers are scheduled.
				scheduler.addJob(jobDetail, false);
				
				int triggerNumber = 1;
				// A null UUID becomes empty, so trigger names never contain "null".
				String uuid = config.getVmInstanceUUID()!= null? config.getVmInstanceUUID() :""; 
				List<ArcserveTrigger> triggers = AdvanceScheduleUtils.getCopyTriggers(config.getSchedule());
				if(!triggers.isEmpty())
				{
					for(ArcserveTrigger trigger : triggers)
					{
						trigger.setJobKey(jobDetail.getKey());
						
						// The counter restarts at 1 on each call. With trigger name "T" and UUID
						// "abc", the keys are "Tabc1", "Tabc2" and so on. A new call therefore
						// reuses the same keys, which is why an existing key is unscheduled first.
						TriggerKey key = new TriggerKey(crpService.getTriggerName()+uuid+ (triggerNumber++), crpService.getTriggerGroupName());
						trigger.setTriggerKey(key);
						logger.info("trigger jobkey : "+jobDetail.getKey() + ", triggerkey : "+ trigger.getKey());
						if(scheduler.checkExists(trigger.getKey()))
						{
							logger.info("Trigger ["+trigger.getKey()+"] already exists unscheduling it");
							scheduler.unscheduleJob(trigger.getKey());
							if(scheduler.checkExists(trigger.getKey()))
							{
								logger.info("trigger still exists after unscheduling");
							}
							else
							{
								logger.info("trigger has been removed");
							}
						}
						scheduler.scheduleJob(trigger);
						logger.info("Trigger scheduled success.. : " + trigger.toString());
					}
					logger.debug("custom schedule is created");
				}
			}
			catch(SchedulerException se)
			{
				logger.error("Failed to schedule copy job for quartz error" +se.getMessage());
			}
			catch(Exception e)
			{
				logger.error("Failed to schedule copy job" +e.getMessage());
			}
		    logger.info("create advanceSchedule - end");
		}
		
	}
	
	/**
	 * Strips one trailing separator and returns the segment after the last "\" or "/". Returns
	 * null for null or empty input, or when no separator exists. "C:\a\b\" gives "b". A segment
	 * ending in "]" loses its bracketed tail: "vm01[SNAPSHOT]" gives "vm01", while a segment that
	 * starts with "[" gives null.
	 */
	public static String getLastFolderName(String srcPath) {
		if (srcPath == null || srcPath.isEmpty()) {
			return null;
		}
		String path = srcPath;
		if (path.endsWith("\\") || path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		int indexBSlash = path.lastIndexOf("\\");
		// Uses whichever separator appears last. For "a/b\c" the backslash at 3 beats the slash at
		// 1, giving "c". If there is no backslash, the slash index is used, and it is -1 when
		// neither separator exists.
		int indexSlash = (indexBSlash >= 0 && path.lastIndexOf("/") <= indexBSlash) ? indexBSlash : path.lastIndexOf("/");
		if (indexSlash >= 0) {
			String retPath = path.substring(indexSlash + 1);
			if (!retPath.endsWith("]")) {
				return retPath;
			} else {
				// accept a path like
				// "\\server01\E$\!VMP\Hyper-V\vm01\[SNAPSHOT]"
				int indx = retPath.lastIndexOf("[");
				if (indx > 0) {
					return retPath.substring(0, indx);
				} else {
					return null;
				}
			}
		}
		return null;
	}
}
