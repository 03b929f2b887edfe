/*
 * Abstract base for services that copy recovery points of a plan's nodes through Quartz jobs.
 * Subclasses supply node type, job names, config paths and the copy job class through the abstract
 * hooks. Jobs start through several paths: an on-demand submit, copyNow, a backup-end notification
 * that asks native code whether the copy interval is reached, an ad hoc submit, advanced schedules
 * built from the saved copy settings, and a resume pass after restart. Copy settings are kept per
 * plan as XML, decrypted on read and encrypted before write. The protected scheduler field and the
 * jobNames4Adv set are shared by the scheduling paths, but the backup-triggered path uses the
 * backup service's other scheduler.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.common.ActivityLogSyncher;
import com.ca.arcflash.service.schedule.trigger.ArcserveTrigger;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.ExtendCopyNode;
import com.ca.arcflash.webservice.data.job.rps.CopyJobArg;
import com.ca.arcflash.webservice.data.job.rps.IJobDependency;
import com.ca.arcflash.webservice.data.job.rps.JobDependencySource;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.scheduler.BaseJob;
import com.ca.arcflash.webservice.scheduler.BaseVSphereJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.BaseService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.internal.RemoteFolderConnCache;
import com.ca.arcflash.webservice.service.rps.SettingsService;
import com.ca.arcflash.webservice.service.validator.AdvanceScheduleValidator;
import com.ca.arcflash.webservice.service.validator.CopyJobValidator;
import com.ca.arcflash.webservice.service.validator.ScheduledExportConfigurationValidator;
import com.ca.arcflash.webservice.util.CRPUtil;
import com.ca.arcflash.webservice.util.ScheduleUtils;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.triggers.SimpleTriggerImpl;

/**
 * Extend Copy Service
 */
public abstract class ExtendCopyService extends BaseService implements IJobDependency {
	
	/**
	 * Public node type codes. The values are not in declaration order: ORACLEDB_COPY_NODE_TYPE is
	 * 4 and ONEDRIVE_NODE_TYPE is 5.
	 */
	public static final int CIFS_NODE_TYPE = 1;
	public static final int OFFICE365_NODE_TYPE = 2;
	public static final int SHAREPOINT_NODE_TYPE = 3;
	public static final int ONEDRIVE_NODE_TYPE = 5;
	public static final int ORACLEDB_COPY_NODE_TYPE = 4;
	
	private static final Logger logger = Logger.getLogger(ExtendCopyService.class);
	
	/**
	 * Quartz scheduler for on-demand, copy-now, ad hoc and advanced-schedule jobs. It is never
	 * assigned in this class. When it is null, submitExtendCopyJob returns silently after
	 * validation and submitAdhocCrpJob logs and returns.
	 */
	protected Scheduler scheduler;
	/**
	 * Names of the durable advanced-schedule jobs that createAdvanceSchedule has added. It is a
	 * concurrent set because the resume thread and saveCopyConfiguration can both add names and
	 * remove them while other code iterates.
	 */
	protected Set<String> jobNames4Adv = ConcurrentHashMap.newKeySet();
	
	public abstract String getConfiguationFolder();
	
	public abstract String getJobName();
	
	public abstract String getJobGroupName();
	
	public abstract String getTriggerName();
	
	public abstract String getTriggerGroupName();

	protected abstract int getNodeType();
	
	protected abstract int getUlJobType();
	
	protected abstract long getJobLauncher();
	
	protected abstract ExtendBackupService getBackupService(); 
	
	/**
	 * Path of the per-plan XML copy settings file. getScheduledExportConfiguration reads it,
	 * saveCopyConfiguration writes it and removePlanFile deletes it.
	 */
	protected abstract String getCopyConfigFileName(String planGlobalGuid);
	
	protected abstract Class<? extends ScheduledExportConfiguration> getCopyConfigType();
	
	protected abstract Class<? extends ExtendCopyJob> getCopyJobType();
	
	public abstract ScheduledExportConfiguration getBasicScheduledExportConfiguration(String planGlobalGuid) throws ServiceException;
	
	protected abstract String getCopyConfigPath();
	
	/**
	 * Callers may pass a null configuration here, for example before any settings were saved,
	 * because getBasicScheduledExportConfiguration can return null.
	 */
	protected abstract List<? extends ExtendCopyNode> getCopyNodeList(ScheduledExportConfiguration configuration);
	
	/**
	 * Builds the configuration that saveCopyConfiguration stores. setBasicSetting is available to
	 * copy the common fields.
	 */
	protected abstract ScheduledExportConfiguration buildExtendCopyConfig(ScheduledExportConfiguration copyConfig, BaseBackupConfig backupConfig);
	
	/**
	 * Quartz shutdown() does not wait for running jobs to finish. Nothing happens if the scheduler
	 * was never started, and a failure is only logged.
	 */
	public void destory() {
		try {
			if (scheduler != null && scheduler.isStarted()) {
				scheduler.shutdown();
			}
		} catch (SchedulerException e) {
			logWarn("destory error, Fail to stop Quartz Scheduler: "+e.getMessage());
		}
	}
	
	/**
	 * Submits an extend copy job on demand.
	 * A destination user name of the form Domain\User is split into domain and user name.
	 * @param job [required] The copy job to run
	 * @param planGlobalGuid the plan the job belongs to
	 * @throws ServiceException if the session path or the destination is invalid
	 */
    public void submitExtendCopyJob(CopyJob job, String planGlobalGuid) throws ServiceException {
 		logDebug("submitExtendCopyJob - start");
 		// This plan config is needed later for the destination-type flag and the node name placed
 		// in the job data.
 		BaseBackupConfig config = getBackupService().getBaseBackupConfig(planGlobalGuid, job.getVmInstanceUUID());;
 		String serverName = null;
 		int pathMaxWithoutHostName = 0;
 		RpsPolicy4D2D rpsPolicy = null;
 		
 		// The source server is the last folder of the session path. For example,
 		// "\\srv\share\NODE1\" and "\\srv\share\NODE1[x]" both give "NODE1". A null result rejects
 		// the job.
 		serverName = getLastFolderName(job.getSessionPath());
        logDebug("Server name(folder name) :"+serverName);

        if (serverName == null || serverName.length() == 0){
            throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidSessionPath);
        }

        CopyJobValidator copyJobValidator = new CopyJobValidator();
		try {
			copyJobValidator.validate(job);
			// The returned maximum destination length, which excludes the host name, is checked
			// again below after the path may have been extended.
			pathMaxWithoutHostName = copyJobValidator.validateDestPath(job, serverName);
			
			// The returned policy, when present, supplies the credentials for the data store hash
			// key set further down.
			rpsPolicy = SettingsService.instance().checkDataStore4Job(job.getRpsHost(), job.getRpsDataStore(), 2L);
		}catch(ServiceException se){
			logInfo("submitExtendCopyJob Validation Failed:"+se.getErrorCode());
			throw se;
		}

 		if (scheduler == null){
 			return;
 		}
 		// Checked once on the path the user gave and again after it may have been extended,
 		// because either form could match the session path.
 		checkSameSourceDestPath(job);
 		
 		String originalDest = job.getDestinationPath();
 		// May return a longer path that includes the server folder name. The length check below
 		// runs only in that case.
 		String dest = appendVMInfoIfNeeded(originalDest, serverName, null, config.isD2dOrRPSDestType());
 		
 		if(!StringUtil.isEmptyOrNull(dest)&&!StringUtil.isEmptyOrNull(originalDest)){
 			if(dest.length()>originalDest.length()){

 				// offset allows one extra character for the separator that joins the folder when
 				// the original path has no trailing slash. For example, with a limit of 100,
 				// "X:\copy" extended to "X:\copy\NODE1" may be up to 101 characters long.
 				int offset=1;
 				if (originalDest.endsWith("\\")||originalDest.endsWith("/")){
 					offset=0;
 				}
 				if (dest.length() > (pathMaxWithoutHostName+offset)){
 					// The validator builds the over-length error from the limit and the server
 					// name.
 					copyJobValidator.generatePathExeedLimitException(pathMaxWithoutHostName, serverName);
 				}
 			}
 		}
 		job.setDestinationPath(dest);
 		checkSameSourceDestPath(job);
 		
 		String username = job.getDestinationUserName();
 		String password = job.getDestinationPassword();
        
        if(username == null){
        	username = "";
        }
        
        if(password == null){
        	password = "";
        }
        logDebug("username" + username);
        String domain = "";
        int indx = username.indexOf('\\');
        if(indx>0 && indx<username.length()-1){
        	domain = username.substring(0,indx);
        	username = username.substring(indx+1);
        }
 		// The destination is prepared natively with the final, possibly extended path before
 		// anything is scheduled.
 		getNativeFacade().initCopyDestination(dest,domain,username,password);

 		try {

 			// create scheduler and schedule job
 			JobDetail jobDetail = createOnDemandCopyJobDetail(job,getCopyJobType());
 			jobDetail.getJobDataMap().put("planGlobalGuid", planGlobalGuid);
 			jobDetail.getJobDataMap().put("D2DServerName", getBackupService().getNodeName(config));
 			
			// The hash key is set on the CopyJob object that the job data map already holds,
			// before scheduleJob is called.
			if (rpsPolicy != null) {
				String hashKey = getNativeFacade().getRPSDataStoreHashKey(rpsPolicy.getDataStoreSharedPath(),
						rpsPolicy.getStoreUserName(), rpsPolicy.getStorePassword(), 0,
						rpsPolicy.getEncryptionPassword());

				job.setDataStoreHashKey(hashKey);
			}

 			// The trigger fires immediately. Its name is the job name plus "Trigger", so it is
 			// unique exactly when the job key is.
 			SimpleTriggerImpl trigger = ScheduleUtils.makeImmediateTrigger(0, 0L);
			trigger.setName(jobDetail.getKey().getName() + "Trigger");
			scheduler.scheduleJob(jobDetail, trigger);

			logDebug("submitExtendCopyJob - end");

		} catch (Throwable e) {
			logError("submitExtendCopyJob()", e);
			throw generateInternalErrorAxisFault();
		}
	}

	/**
	 * Called when a backup job ends. It returns early when the plan is disabled or has no copy
	 * settings. A failure to read those settings is only logged, and the method then continues. A
	 * scheduled copy is considered only for the job types and statuses tested below and only for
	 * non-manual jobs. The success counter is then incremented natively, and a copy is submitted
	 * when the native interval check returns true.
	 */
	protected void processBackupJobNotify(ExtendBackupJob job, Object arg) {
		try {
			BackupConfiguration conf = getBackupService().getBackupConfiguration(job.getPlanGlobalGuid());
			if (conf.isDisablePlan()) {
				logInfo("The plan is disabled, do not run copy recovery ponit job");
				return;
			}

			ScheduledExportConfiguration scheduledExportConfiguration = getBasicScheduledExportConfiguration(job.getPlanGlobalGuid());
			if (scheduledExportConfiguration == null) {
				logInfo("no copy settings, do not run copy recovery ponit job");
				return;
			}

		} catch (ServiceException e) {
			logError("Can not get backup configuration");
		}
		
		if (arg == null) {
			return;
		}
		
		try{
			JJobMonitor jobMonitor = null;
			boolean checkSchedule = false;
			if(!(arg instanceof JJobMonitor)){
				logError("arg is not JJobMonitor instance " + arg);
				return;
			} 

			jobMonitor = (JJobMonitor)arg;
			// The job qualifies when its type is 11, or when its type equals getUlJobType() and
			// its status is 10 or 4.
			if(jobMonitor.getUlJobType() == 11 
					|| (jobMonitor.getUlJobType() == getUlJobType()
						&& (jobMonitor.getUlJobStatus() == 10 || jobMonitor.getUlJobStatus() == 4))){
				checkSchedule = true;
				logInfo("Current job is " + jobMonitor.getUlJobType() + 
						" status is " + jobMonitor.getUlJobStatus() + " need to check whether run copy job");
			}
			
			if(!checkSchedule){
				logWarn("Current job is " + jobMonitor.getUlJobType() + 
					" status is " + jobMonitor.getUlJobStatus() + " no need to check wehether run copy job");
				return;
			}

			// Only BaseJob instances expose isManual. Other notifications and manual backups never
			// lead to an automatic copy.
			if(!(job instanceof BaseJob)){
				return;
			}
			BaseJob baseJob = (BaseJob) job;
			if(baseJob.isManual()) {
				return;
			}
			int nodeType = getNodeType();
			logger.info("getNativeFacade().addSucceedBackupNumExtend(): NodeUUID" + job.getNodeUUID() + ", nodeType:" + nodeType);
			// A nonzero return is turned into an exception. The catch below only logs it, so no
			// copy is submitted.
			long addBackupRet = getNativeFacade().addSucceedBackupNumExtend(job.getNodeUUID(), nodeType);
			if (addBackupRet != 0) {
				throw new Exception(
						"adding Scucceed backup number error.");
			}
			// The settings are read again. When an advanced schedule exists, saveCopyConfiguration
			// stores the interval as 0.
			int exportInterval = getBasicScheduledExportConfiguration(job.getPlanGlobalGuid()).getExportInterval();
			// The native side decides from the interval whether a copy is due now for this node.
			// True submits through the backup service's other scheduler.
			boolean ret = getNativeFacade().checkScheduledExportIntervalExtend(exportInterval, job.getNodeUUID(), nodeType);
			if (ret) {
				submitCopyJob(job.getPlanGlobalGuid(), job.getNodeUUID());
			} else {
				logInfo("checkScheduledExportInterval - " + exportInterval
						+ " return false. Don't need schedule");
			}
		} catch (Exception e) {
			logError(e.getMessage());
			return;
		}
	}
	
	/**
	 * Copy-now job: the key is "CopyJob" plus the node UUID in group "runNow", so it does not
	 * clash with the on-demand key of the same name in the default group. The plan GUID is taken
	 * from the argument's job detail group.
	 */
	protected JobDetail getCopyNowJobDetail(CopyJobArg jobArg, Class<? extends ExtendCopyJob> jobType){
		JobDetail jobDetail = JobBuilder.newJob(jobType)
				.withIdentity("CopyJob"+jobArg.getJobScript().getVmInstanceUUID(), "runNow").build();
		jobDetail.getJobDataMap().put("runNow", true);
		jobDetail.getJobDataMap().put("launchByRPS", true);
		jobDetail.getJobDataMap().put("nodeUUID",jobArg.getD2dServerUUID());
		jobDetail.getJobDataMap().put("Job", jobArg.getJobScript());
		jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
		jobDetail.getJobDataMap().put("rpsPolicyUUID", jobArg.getPolicyUUID());
		jobDetail.getJobDataMap().put("rpsDataStoreUUID", jobArg.getDataStoreUUID());
		jobDetail.getJobDataMap().put("rpsDataStoreDisplayName", jobArg.getDataStoreName());
		jobDetail.getJobDataMap().put("jobID", jobArg.getJobId());
		jobDetail.getJobDataMap().put("rpsHost", jobArg.getSrcRps());
		jobDetail.getJobDataMap().put("onDemandJob", jobArg.isOnDemand());
		jobDetail.getJobDataMap().put("planGlobalGuid", jobArg.getJobDetailGroup());
		return jobDetail;
	}
	
	/**
	 * On-demand job built from a user-supplied CopyJob. The null group places it in Quartz's
	 * default group. The manualFlag and onDemandJob entries mark it as user-started, and
	 * launchByRPS is false.
	 */
	protected JobDetail createOnDemandCopyJobDetail(
			CopyJob job, Class<? extends ExtendCopyJob> jobType) {
		JobDetail jobDetail = JobBuilder
				.newJob(jobType)
				.withIdentity("CopyJob" + job.getVmInstanceUUID(), null)
				.build();
		jobDetail.getJobDataMap().put("manualFlag", Boolean.TRUE);
		jobDetail.getJobDataMap().put("Job", job);
		jobDetail.getJobDataMap().put("launchByRPS", false);
		jobDetail.getJobDataMap().put("nodeUUID", job.getVmInstanceUUID());
		jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
		jobDetail.getJobDataMap().put("rpsPolicyUUID", job.getRpsPolicy());
		jobDetail.getJobDataMap().put("rpsDataStoreUUID",
				job.getRpsDataStore());
		jobDetail.getJobDataMap().put("rpsDataStoreDisplayName",
				job.getRpsDataStoreDisplayName());
		jobDetail.getJobDataMap().put("rpsHost", job.getRpsHost());
		jobDetail.getJobDataMap().put("onDemandJob", Boolean.TRUE);
		return jobDetail;
	}

	/**
	 * The job name is "Advance." plus the job name, the node UUID and the current time in
	 * milliseconds, which keeps it apart from older jobs for the node. The job is durable because
	 * createAdvanceSchedule adds it with addJob before any trigger exists, and Quartz requires
	 * that for jobs stored without triggers.
	 */
	protected JobDetail createScheduleCopyJobDetail(String nodeUUID, CopyJob job,
			Class<? extends ExtendCopyJob> jobType) {
		String jobName = "Advance." + getJobName() + nodeUUID
				+ System.currentTimeMillis();
		JobDetail jobDetail = JobBuilder.newJob(jobType)
				.withIdentity(jobName, getJobGroupName())
				.storeDurably(true)
				.usingJobData("jobType", Long.valueOf(2L))
				.build();
		jobDetail.getJobDataMap().put("Job", job);
		jobDetail.getJobDataMap().put("launchByRPS", false);
		jobDetail.getJobDataMap().put("nodeUUID", nodeUUID);
		jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
		jobDetail.getJobDataMap().put("onDemandJob", Boolean.FALSE);
		return jobDetail;
	}
	
	/**
	 * Same job data as the advanced-schedule job, but without the "Advance." prefix. It is used
	 * for one-shot submissions that get an immediate trigger.
	 */
	protected JobDetail createJobDependentCopyJobDetail(String nodeUUID, CopyJob job,
			Class<? extends ExtendCopyJob> jobType) {
		String jobName = getJobName() + nodeUUID
				+ System.currentTimeMillis();
		JobDetail jobDetail = JobBuilder.newJob(jobType)
				.withIdentity(jobName, getJobGroupName())
				.storeDurably(true)
				.usingJobData("jobType", Long.valueOf(2L))
				.build();
		jobDetail.getJobDataMap().put("Job", job);
		jobDetail.getJobDataMap().put("launchByRPS", false);
		jobDetail.getJobDataMap().put("nodeUUID", nodeUUID);
		jobDetail.getJobDataMap().put("NativeFacade", getNativeFacade());
		jobDetail.getJobDataMap().put("onDemandJob", Boolean.FALSE);
		return jobDetail;
	}
	 
	/**
	 * Returns 0 on success and checks nothing when export is disabled. For a network share, the
	 * destination is validated against the source server folder only when the backup config
	 * exists. For cloud targets, the bucket is validated. Errors other than ServiceException
	 * become an internal error.
	 */
	public long validateScheduledExportConfiguration(ScheduledExportConfiguration configuration, String nodeUUID) 
			throws ServiceException{
		try {
			if (configuration.isEnableScheduledExport()) {
				if(!configuration.isCopyToCloud()){
					BaseBackupConfig conf = getBackupService().getBaseBackupConfig(configuration.getPlanGlobalUUID(),configuration.getVmInstanceUUID());
					if(conf != null){
						String sessionPath = getBackupService().getSessionPath(conf);
						String sourceServer = CRPUtil.getLastFolderName(sessionPath);
				        logDebug("Server name(folder name) :"+sourceServer);

				        if (sourceServer == null || sourceServer.length() == 0){
				            throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidSessionPath);
				        }

				        ScheduledExportConfigurationValidator validator = new ScheduledExportConfigurationValidator();
				        validator.validateDestination(configuration, sourceServer);
					}
				}else{
					CRPUtil.validateBucket(configuration,this);
				}
				
				if (configuration.getSchedule() != null) {
					AdvanceScheduleValidator.validateAdvanceSchedule(
							configuration.getSchedule(), true,false);
				}

			}
			return 0L;
		} catch (Exception e) {
			logError("validateScheduledExportConfiguration Validation Failed:",e);
			if (e instanceof ServiceException) {
				throw (ServiceException) e;
			} else {
				throw generateInternalErrorAxisFault();
			}
		}
	}
	
	/**
	 * Uses the backup service's other scheduler, not this service's field, and does nothing when
	 * it is null. The null job makes the inner overload build a fresh job from the stored
	 * settings. Errors are logged, not thrown.
	 */
	public void submitCopyJob(String planGlobalGuid, String nodeUUID) {
		try {
	  		Scheduler scheduler = getBackupService().getOtherScheduler();
	  		if (scheduler == null) {
	  			return;
	  		}
	  		submitCopyJob(null, scheduler, planGlobalGuid, nodeUUID);
		} catch(Exception e) {
			logError(e.getMessage(), e);
		}
	}
	
	/**
	 * Quartz deleteJob also removes the job's triggers. Only names recorded in jobNames4Adv are
	 * deleted from the scheduler. The name is removed from the set even if the Quartz delete
	 * failed.
	 */
	@SuppressWarnings("deprecation")
	protected void cleanSchedule(String deleteName) {
		for (String name : jobNames4Adv) {
			if (name.equals(deleteName)) {
				try {
					scheduler.deleteJob(new JobKey(name, getJobGroupName()));
				} catch (SchedulerException e) {
					logError("Failed to remove job " + name);
				}
			}
		}
		// Removal happens after the loop.
		if (jobNames4Adv.contains(deleteName)) {
			jobNames4Adv.remove(deleteName);
		}
		logDebug("The old copy schedule has been removed");
	}
	
	protected void addJobNames(String name) {
		jobNames4Adv.add(name);
	}
	
	/**
	 * <pre>
	 *     Description: before submitting job
	 *     1. try to connect to the session path using the backup user name and password
	 *     2. check if we need submit the job immediately.
	 * </pre>
	 * @param job [required] the job to check; its backup and RPS details are filled in here.
	 * @param nodeUUID the node the copy job is for
	 * @return true if the copy job can be submitted now
	 */
	public boolean canCopyJobBeSubmitted(CopyJob job, String nodeUUID) {
		Lock lock = null;
		boolean needSubmit = true;
		
		// The early returns below still run the finally block, which disconnects the job's session
		// path even if it was not set yet.
		try {
			BackupConfiguration conf = getBackupService().getBackupConfiguration(job.getPlanGlobalUUID());
			if (conf.isDisablePlan()) {
				logInfo("The plan is disabled, do not run copy recovery point job");
				needSubmit = false;
				return needSubmit;
			}

			ScheduledExportConfiguration scheduledExportConfiguration = getBasicScheduledExportConfiguration(job.getPlanGlobalUUID());
			if(scheduledExportConfiguration == null){
				logInfo("no copy settings, do not run copy recovery point job");
				needSubmit = false;
				return needSubmit;
			}
		    
		    // This stops the check when export is disabled or when an advanced schedule exists and
		    // the current time is outside its range.
		    if (!needSubmitJob(scheduledExportConfiguration, nodeUUID)) {
		    	needSubmit = false;
		    	logInfo("Don't need to start the copy now.");
		    	return needSubmit;
		    }
			//step 1
		    if (!setBackupDetails(job)) {
				needSubmit = false;
				return needSubmit;
			}
			// The boolean result is not used; the RPS fields are copied whenever the backup config
			// has an RPS destination.
			setRpsDetails(job);
			
			job.setSchedule(scheduledExportConfiguration.getSchedule());
			
			// A lock per session path serializes the connect, password read and disconnect with
			// other users of the same remote folder.
			lock = RemoteFolderConnCache.getInstance().getLockByPath(job.getSessionPath());
			if(lock != null){
				lock.lock();
			}
			//step 2
			NativeFacade nativeFacade = getNativeFacade();
			
			// The decision is read back afterwards through job.isSubmitCopy(), so the native call
			// reports it through the job object.
			nativeFacade.CanCopyJobBeSubmitted(job);
			
			// The connection is made with the backup network credentials set by setBackupDetails,
			// before the session password is read from key management.
			nativeFacade.NetConn(job.getUserName(), job.getPassword(),	job.getSessionPath());
			String encryptPwd = nativeFacade.getSessPwdFromKeyMgmtBySessNum(job.getSessionNumber(), job.getSessionPath());
			job.setEncryptPassword(encryptPwd);
			
			needSubmit = job.isSubmitCopy();
			
			//log the information by the result
			if(needSubmit){
				logInfo("copy job can be submitted for the session : " + job.getSessionNumber());
			}
		} catch (Throwable e) {
			logError("Failed in canCopyJobBeSubmitted()", e);
			needSubmit = false;
			return needSubmit;
		}finally{
			// Unlocking comes before the disconnect. A disconnect failure is only logged and does
			// not change the result.
			if(lock != null){
				lock.unlock();
			}
			
			try {
				getNativeFacade().disconnectRemotePath(job.getSessionPath(), null, job.getUserName(), job.getPassword(), false);
			} catch(Exception ex) {
				logError("Disconnection " + job.getSessionPath() + " failed");
			}
		}
		return needSubmit;
	}
	
	/**
	 * Job-dependency check: true only when copy settings exist and export is enabled. A read error
	 * counts as false.
	 */
	@Override
	public boolean needRun(JobDependencySource source) {
		try {
			
			ScheduledExportConfiguration scheduledExportConfiguration = getBasicScheduledExportConfiguration(source.getPlanGlobalGuid());
			return isCopyEnable(scheduledExportConfiguration);
			
		} catch (ServiceException e) {
    		logError("getScheduledExportConfiguration()", e);
    		return false;
		}
	}
	
	private boolean isCopyEnable(ScheduledExportConfiguration config){
		if(config == null){
			return false;
		}
		return config.isEnableScheduledExport();
	}
	
	/**
	 * Export disabled gives false. An advanced schedule that is outside its time range gives
	 * false. Otherwise true, including when there is no schedule at all.
	 */
	private boolean needSubmitJob(ScheduledExportConfiguration scheduledExportConfiguration,
			String d2duuid) throws Exception {
		if (!isCopyEnable(scheduledExportConfiguration)) {
			return false;
		}

		AdvanceSchedule schedule = scheduledExportConfiguration.getSchedule();

		if (schedule != null) {
			if (CRPUtil.hasAdvanceSchedule(schedule)) {

				if (!CRPUtil.isInScheduleTimeRange(schedule)) {
					logInfo("Schedule not in time range... So skipping to run CRP Job");
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Creates the node's advanced schedule, as saveCopyConfiguration does, only when the stored
	 * configuration has one and the plan is not disabled; errors are logged.
	 */
	protected void configureAdvanceSchedule(BaseBackupConfig backupConfig, String nodeUUID) {
		try {
			logDebug("configureAdvanceSchedule");
			
			ScheduledExportConfiguration exportConfig = getBasicScheduledExportConfiguration(backupConfig.getPlanGlobalGuid());
			if (exportConfig == null) {
				logInfo("No need to configure schedule because ScheduledExportConfiguration is null");
				return;
			}
			
			// Schedules are created only for the node that matches nodeUUID. Other nodes of the
			// plan are left untouched.
			if (CRPUtil.hasAdvanceSchedule(exportConfig.getSchedule()) && !backupConfig.isDisablePlan()) {
				// Configure Advance schedule
				for (ExtendCopyNode node : getCopyNodeList(exportConfig)) {
					if (nodeUUID.equals(node.getNodeUUID())) {
						createAdvanceSchedule(exportConfig, node);
					}
				}
			}
		} catch (ServiceException|SchedulerException e) {
			logError("Failed to schedule copy job : ", e);
		}
	}
	
	/**
	 * Fills the backup network user, password and session path. setCopyJobDetails uses the admin
	 * credentials instead.
	 */
	protected boolean setBackupDetails(CopyJob job) {
		BaseBackupConfig backupConfig;
		try {
			backupConfig = getBackupService().getBaseBackupConfig(job.getPlanGlobalUUID(), job.getVmInstanceUUID());
			if(backupConfig == null){
				logError("Failed to check. Please configure the backup settings.");
				return false;
			}
			
			job.setUserName(backupConfig.getUserName());
			job.setPassword(backupConfig.getPassword());
			job.setSessionPath(getBackupService().getSessionPath(backupConfig));
			return true;
		} catch (Exception e) {
			logError("Failed to get backup configuration", e);
			return false;
		}
	}
	
	/**
	 * Builds a scheduled copy job from the stored settings. The backup config is looked up by node
	 * UUID when the job has no plan GUID, otherwise by plan GUID. Returns false when either config
	 * is missing or on any error, and callers then skip scheduling.
	 */
	protected boolean setCopyJobDetails(CopyJob job, String nodeUUID) {
		try {
			BaseBackupConfig backupConfig = null;
			if (StringUtil.isEmptyOrNull(job.getPlanGlobalUUID())) {
				backupConfig = getBackupService().getBaseBackupConfigByNodeUUID(nodeUUID);
			} else {
				backupConfig = getBackupService().getBaseBackupConfig(job.getPlanGlobalUUID());
			}

			if (backupConfig == null) {
				logError("Invalid parameter: can't get BackupConfig.");
				return false;
			}

			ScheduledExportConfiguration scheduledExportConfiguration = getBasicScheduledExportConfiguration(backupConfig.getPlanGlobalGuid());
			if (scheduledExportConfiguration == null) {
				logError("scheduledExportConfiguration is null");
				return false;
			}
			// The destination comes from the copy node entry that matches nodeUUID. If there is
			// none or it is empty, the job keeps the destination it already has.
			String des = getCopyNodeList(scheduledExportConfiguration).stream()
						.filter(node -> node.getNodeUUID().equals(nodeUUID)).map(node -> node.getDestination()).findFirst().orElse("");
			if (!StringUtil.isEmptyOrNull(des)) {
				job.setDestinationPath(des);
			}
			
			// The same value 2 is the job type passed to isJobRunning and stored as "jobType" in
			// the job data.
			job.setJobType(2);
			job.setJobLauncher(getJobLauncher());
			job.setSchedule(scheduledExportConfiguration.getSchedule());
			job.setDestinationUserName(scheduledExportConfiguration.getDestUserName());
			job.setDestinationPassword(scheduledExportConfiguration.getDestPassword());
			job.setCompressionLevel(scheduledExportConfiguration.getCompressionLevel());

			job.setEncryptTypeCopySession(scheduledExportConfiguration.getEncryptionAlgorithm());
			job.setEncryptPasswordCopySession(scheduledExportConfiguration.getEncryptionKey());
			job.setRestPoint(scheduledExportConfiguration.getKeepRecoveryPoints());

			// cloud information can be null
			job.setCloudInfo(scheduledExportConfiguration.getCloudInfo());

			// use admin name/password , not network ones
			job.setUserName(backupConfig.getAdminUserName());
			job.setPassword(backupConfig.getAdminPassword());
			job.setSessionPath(getBackupService().getSessionPath(backupConfig));
			
			BackupRPSDestSetting rpsSetting = backupConfig.getBackupRpsDestSetting();
			if(rpsSetting != null){
				job.setRpsHost(rpsSetting.getRpsHost());
				job.setRpsDataStore(rpsSetting.getRPSDataStore());
				job.setRpsPolicy(rpsSetting.getRPSPolicyUUID());
				job.setRpsDataStoreDisplayName(rpsSetting.getRPSDataStoreDisplayName());
			}
			return true;
		} catch (Exception e) {
			logError("Failed in setCopyJobDetails()", e);
			return false;
		}
	}
	
	/**
	 * Copies RPS fields only when the backup config has an RPS destination. Every path that
	 * completes returns true.
	 */
	protected boolean setRpsDetails(CopyJob job) {
		BaseBackupConfig backupConfig = getBackupService().getBaseBackupConfig(job.getPlanGlobalUUID(), job.getVmInstanceUUID());
		
        BackupRPSDestSetting rpsSetting = backupConfig.getBackupRpsDestSetting();
		
		if(rpsSetting != null){
			job.setRpsHost(rpsSetting.getRpsHost());
			job.setRpsDataStore(rpsSetting.getRPSDataStore());
			job.setRpsPolicy(rpsSetting.getRPSPolicyUUID());
			job.setRpsDataStoreDisplayName(rpsSetting.getRPSDataStoreDisplayName());
		}	
		
		return true;
	}

	/**
	 * Replaces one node's advanced copy schedule. It fills a job from the settings, removes the
	 * node's older advanced jobs, adds the new durable job and attaches one trigger per schedule
	 * entry. Errors are logged, not thrown, and nothing is scheduled when the settings have no
	 * schedule or the job details cannot be filled.
	 */
	protected void createAdvanceSchedule(ScheduledExportConfiguration config, ExtendCopyNode node) throws SchedulerException {
		logInfo("create advanceSchedule - start");
		if (config.getSchedule() == null) {
			logInfo("No advanced schedule");
			return;
		}

		try {
			BaseBackupConfig conf = getBackupService().getBaseBackupConfig(config.getPlanGlobalUUID(), node.getNodeUUID());
			CopyJob job = CRPUtil.getCopyJob(config, null);
			if (!setCopyJobDetails(job, node.getNodeUUID())) {
				return;
			}
			JobDetail jobDetail = createScheduleCopyJobDetail(node.getNodeUUID(),job, getCopyJobType());
			// clean the node's old schedule job in Plan first; deleting it removes its triggers too
			for (String name : jobNames4Adv.toArray(new String[0])) {
				JobDetail old = scheduler.getJobDetail(new JobKey(name, getJobGroupName()));
				if (old != null && node.getNodeUUID().equals(old.getJobDataMap().get("nodeUUID")))
					cleanSchedule(name);
			}

			jobDetail.getJobDataMap().put("planGlobalGuid", config.getPlanGlobalUUID());
			jobDetail.getJobDataMap().put("D2DServerName", getBackupService().getNodeName(conf));
			
			// The name is recorded before addJob so that a later save can find and remove this
			// job.
			addJobNames(jobDetail.getKey().getName());
			
			// replace is false. The millisecond suffix in the name keeps the key new.
			scheduler.addJob(jobDetail, false);
			List<ArcserveTrigger> triggers = AdvanceScheduleUtils.getCopyTriggers(config.getSchedule());

			if (!triggers.isEmpty()) {
				int triggerNumber = 1;
				for (ArcserveTrigger trigger : triggers) {
					trigger.setJobKey(jobDetail.getKey());
					// Trigger keys are the trigger name, the node UUID and a counter starting at
					// 1. For node "N1" with two entries, the counters give "...N11" and "...N12"
					// in the trigger group.
					trigger.setTriggerKey(new TriggerKey(getTriggerName()
							+ node.getNodeUUID()+triggerNumber, 
							getTriggerGroupName()));
					triggerNumber++;
					scheduler.scheduleJob(trigger);
				}
				logDebug("custom schedule is created");
			}
		} catch (SchedulerException se) {
			logError("Failed to schedule copy job for quartz error"
					+ se.getMessage());
		} catch (Exception e) {
			logError("Failed to schedule copy job" + e.getMessage());
		}
		logInfo("create advanceSchedule - end");
	}
	
	/**
	 * Submits an ad hoc copy job. Before scheduling, the session path is connected
	 * and the session password is read; errors are logged, not thrown.
	 * @param job the copy job to run; nothing is done if it is null
	 */
	public void submitAdhocCrpJob(CopyJob job) throws ServiceException {
		try{
			if(job == null) {
				logInfo(
						"Job is null don't need to schedule");
				return;
			}
			// The ad hoc flag makes the inner submitCopyJob keep this job instead of rebuilding it
			// from the stored settings.
			job.setAdhoc(true);
			
			BaseBackupConfig conf = getBackupService().getBaseBackupConfig(job.getPlanGlobalUUID(),job.getVmInstanceUUID());
			if(conf != null){
				job.setSessionPath(getBackupService().getSessionPath(conf));
			}

				// With no cloud info the destination is a network share, and the source server
				// folder name may be appended to it.
				if(job.getCloudInfo() == null) {
					//d2d/rps case
				String destPath = job.getDestinationPath();
				String sourceServer = CRPUtil.getLastFolderName(job.getSessionPath());
		        logDebug("Server name(folder name) :"+sourceServer);
	
		        if (sourceServer == null || sourceServer.length() == 0){
		            throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidSessionPath);
		        }
				
				destPath = BackupService.getInstance().appendHostNameIfNeeded(destPath, sourceServer, job.getUserName(), job.getPassword(), 1);
				
				job.setDestinationPath(destPath);
			}
			
			Lock lock = null;
			// The password is captured once so that the connect and the disconnect in finally use
			// the same value.
			String password = job.getPassword();
			try {
				lock = RemoteFolderConnCache.getInstance().getLockByPath(job.getSessionPath());
				if (lock != null) {
					lock.lock();
				}
				getNativeFacade().NetConn(job.getUserName(),
						password, job.getSessionPath());
				String encryptPwd = getNativeFacade().getSessPwdFromKeyMgmtBySessNum(job.getSessionNumber(), job.getSessionPath());
				job.setEncryptPassword(encryptPwd);
			} finally {
				if (lock != null) {
					lock.unlock();
				}
				
				try {
					getNativeFacade().disconnectRemotePath(job.getSessionPath(), null,
							job.getUserName(), password, false);
				} catch(Exception ex) {
					logError("Disconnection " + job.getSessionPath() + " failed");
				}
			}
			
			// The scheduler is checked only after the connection work. When it is null, the
			// password lookup is done but no job is scheduled.
			if(scheduler == null){
				logError("cannot get scheduler...");
				return;
			}
		
			submitCopyJob(job, scheduler, job.getPlanGlobalUUID(), job.getVmInstanceUUID());
		} catch (Exception e){
			logError(e.getMessage(),e);
		}
	}
	
	/**
	 * Resume runs on its own named thread so the caller is not blocked. The order is beforeResume,
	 * then resumeCopyJobs, then AfterResume, and the two hooks do nothing unless a subclass
	 * overrides them.
	 */
	public void resumeAsync() {
		Thread thread = new Thread() {
			public void run() {
				beforeResume();
				resumeCopyJobs();
				AfterResume();
			}
		};
		thread.setName("Restart-Resume-Thread-" + this.getClass().getSimpleName());
		thread.start();
	}

	protected void beforeResume() {
		return;
	}

	protected void AfterResume() {
		return;
	}

	/**
	 * For each plan found in the configuration folder and each of its backup nodes, the node is
	 * registered with ActivityLogSyncher, its advanced schedule is rebuilt, and a copy is
	 * submitted at once when canCopyJobBeSubmitted allows it. A failure for one node is logged and
	 * the other nodes go on.
	 */
	protected void resumeCopyJobs() {
		logInfo("Start to resume all copy job.");
		List<String> planGlobalGuids = getBackupService().getAllPlanGlobalGuids(getConfiguationFolder());
		for (String planGlobalGuid : planGlobalGuids) {
			logInfo("Resuming copy job: " + planGlobalGuid);

			BaseBackupConfig backupConfig = getBackupService().getBaseBackupConfig(planGlobalGuid);

			getBackupService().getBackupNodeList(backupConfig).stream().forEach(node -> {
				String nodeId = node.getNodeUUID();
				
				ActivityLogSyncher.getInstance().addVM(nodeId);

				logInfo("Resuming copy job nodeid: " + nodeId);
				try {
					configureAdvanceSchedule(backupConfig, nodeId);

					CopyJob job = new CopyJob();
					job.setPlanGlobalUUID(planGlobalGuid);
					job.setVmInstanceUUID(nodeId);
					if (canCopyJobBeSubmitted(job, nodeId)) {
			    		submitCopyJob(job.getPlanGlobalUUID(), nodeId);
			    	}
				} catch (Exception e) {
					logError(e);
				}
			});
		}
	}
	
	/**
	 * Paths are compared ignoring case and one trailing separator. For example, "\\s\a\" and
	 * "\\S\A" match, and the job is rejected.
	 */
	private String checkSameSourceDestPath(CopyJob job) throws ServiceException {
		String destinationPath = getNormalizedPath(job.getDestinationPath());
		String sourcePath = getNormalizedPath(job.getSessionPath());

		if (destinationPath.equalsIgnoreCase(sourcePath)) {
			throw new ServiceException(FlashServiceErrorCode.CopyJob_SameSourceDestPath);
		}
		return destinationPath;
	}

	/**
	 * A null path becomes "". Only one trailing separator is removed, so "C:\x\\" becomes "C:\x\".
	 */
	private String getNormalizedPath(String destinationPath) {
		String path = destinationPath == null ? "" : destinationPath;
		if (path.endsWith("\\") || path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
	
	/**
	 * Returns the last path segment with a trailing "[...]" suffix cut off. Returns null when
	 * there is no separator, when the input is null or empty, or when the segment ends in "]" with
	 * no "[" after its first character; for example, "[x]" gives null.
	 */
	private String getLastFolderName(String sourcePath){
		if (sourcePath != null && !sourcePath.isEmpty()) {

			// first remove the ending slash to avoid empty item
			if (sourcePath.endsWith("\\") || sourcePath.endsWith("/")) {
				sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
			}

			int indexBSlash = sourcePath.lastIndexOf("\\");
			// The backslash index is used unless a forward slash comes later. "a/b\c" splits at
			// the backslash, and "a\b/c" splits at the slash, giving "c" in both cases.
			int indexSlash = (indexBSlash >= 0 && sourcePath.lastIndexOf("/") <= indexBSlash)
					? indexBSlash : sourcePath.lastIndexOf("/");
			if(indexSlash >=0){
				String retPath = sourcePath.substring(indexSlash + 1);
				// a trailing [suffix] is cut off the folder name
				if(!retPath.endsWith("]")) {
					return retPath;
				}
				int indx = retPath.lastIndexOf("[");
				if(indx > 0){
					return retPath.substring(0,indx);
				}
			}
		}
		return null;
	}
	
	/**
	 * The copy is rejected when a job of type 2 is already running for the node. Otherwise it is
	 * scheduled on this service's scheduler with an immediate trigger in group "runNow".
	 * ServiceException passes through, and anything else becomes an internal error. Returns 0 when
	 * scheduled.
	 */
	public long copyNow(CopyJobArg jobArg)
			throws ServiceException {
			try {
				if (BaseVSphereJob.isJobRunning(jobArg.getJobScript().getVmInstanceUUID(),
						String.valueOf(2))) {
					throw generateAxisFault(FlashServiceErrorCode.Common_OtherJobIsRunning);
				}
			
				String nodeName = getBackupService().getNodeName(getBackupService().getBaseBackupConfig(jobArg.getJobDetailGroup(),
						jobArg.getD2dServerUUID()));
			
				JobDetail jobDetail = getCopyNowJobDetail(jobArg,getCopyJobType());
				jobDetail.getJobDataMap().put("D2DServerName", nodeName);
				SimpleTriggerImpl trigger = ScheduleUtils.makeImmediateTrigger(0,0L);
				trigger.setName(jobDetail.getKey().getName() + "Trigger");
				trigger.setGroup("runNow");
	
				scheduler.scheduleJob(jobDetail,trigger);
				logDebug("copyNow - end");
			} catch (ServiceException se) {
				throw se;
			} catch (Throwable e) {
				logError("copyNow()", e);
				throw generateInternalErrorAxisFault();
			}
		return 0;
	}
	
	/**
	 * Returns null when the plan's file does not exist. Otherwise it unmarshals the file into
	 * configType and decrypts it, the reverse of the encrypt-then-marshal order in
	 * saveCopyConfiguration. Any read or decrypt failure becomes an internal error.
	 */
	protected <T> T getScheduledExportConfiguration(String planGlobalGuid,Class<T> configType) throws ServiceException {

		String methodName = "getScheduledExportConfiguration() - ";
		logDebug(methodName + "start");
		try {
			
			if(!StringUtil.isExistingPath(getCopyConfigFileName(planGlobalGuid))){
				return null;
			}
			T scheduledExportConfiguration = JAXB.unmarshal(new File(getCopyConfigFileName(planGlobalGuid)), configType);
			
			ExtendServiceUtil.decrypt(scheduledExportConfiguration);
			return scheduledExportConfiguration;
		} catch (Exception e) {
			logError("getScheduledExportConfiguration()", e);
			throw generateInternalErrorAxisFault();
		}
	}
	
	protected void submitCopyJob(CopyJob job, Scheduler scheduler, String planGlobalGuid, String nodeUUID) throws ServiceException {
		try {
			// The plan GUID and node name in the job data come from the config found by node UUID,
			// not from the planGlobalGuid argument.
			BaseBackupConfig conf = getBackupService().getBaseBackupConfigByNodeUUID(nodeUUID);
			// Only a non-null ad hoc job is used as given. Any other job is replaced by a fresh
			// one filled from the stored settings, and scheduling stops if that fails.
			if ( job == null || !job.isAdhoc()) {
				job = new CopyJob();
				if (!setCopyJobDetails(job,nodeUUID)) {
					logError("submitCopyJob(): cannot get copy job details, job is not scheduled");
					return;
				}
			}
			
			JobDetail jobDetail = createJobDependentCopyJobDetail(nodeUUID, job,getCopyJobType());
			String jobName = jobDetail.getKey().getName();

			jobDetail.getJobDataMap().put("planGlobalGuid", conf.getPlanGlobalGuid());
			jobDetail.getJobDataMap().put("D2DServerName", getBackupService().getNodeName(conf));
			
			SimpleTriggerImpl trigger = ScheduleUtils.makeImmediateTrigger(0,
					0L);
			trigger.setName(jobName + "Trigger");

			scheduler.scheduleJob(jobDetail, trigger);

			logDebug("submitCopyJob - end");
		} catch (Throwable e) {
			logError("submitCopyJob()", e);
			throw generateInternalErrorAxisFault();
		}
	}

	/**
	 * Deletes each node's "<uuid>.SHExportCfg.ini" under the copy config path, then the plan's XML
	 * file and the native copy locks. The node list is read before removePlanFile because that
	 * step deletes the file it is read from.
	 */
	public void removeCopyConfiguration(String planGlobalGuid) throws ServiceException{
		String cfgPath = getCopyConfigPath();
		
		getCopyNodeList(getBasicScheduledExportConfiguration(planGlobalGuid)).stream().forEach(node->{
			String cfgFilePath = cfgPath + "\\" + node.getNodeUUID() + ".SHExportCfg.ini";
			File cfgFile = new File(cfgFilePath);
			try {
				if(cfgFile.exists()){
					logInfo("deleting scheduled export config file: " + cfgFilePath);
					cfgFile.delete();
				}
			} catch (Exception e){
				logError("error occur on delete", e);
			}
		});
		
		removePlanFile(planGlobalGuid);
		removeJobLock(planGlobalGuid);

	}
	//Delete copy plan
	private void removePlanFile(String planGlobalGuid){
		String path = getCopyConfigFileName(planGlobalGuid);
		File file = new File(path);
		if(file.exists()){
			logInfo("deleting scheduled export config file: " + path);
			if (file.delete()) {
				logInfo("Success to remove plan: " + path);
			} else {
				logInfo("Fail to remove plan: " + path);
			}
		}
		
	}
	
	/**
	 * Builds a job with the pre/post credentials as user and the backup credentials as
	 * destination. Even when that lookup fails and is logged, the native lock removal is still
	 * attempted with whatever fields were set.
	 */
	private void removeJobLock(String planGlobalGuid){
		
		CopyJob job = new CopyJob();
		try {
			BaseBackupConfig backupConfig = getBackupService().getBaseBackupConfig(planGlobalGuid);
			if(backupConfig == null){
				logError("Failed to check. Please configure the backup settings.");
			}
			job.setUserName(backupConfig.getPrePostUserName());
			job.setPassword(backupConfig.getPrePostPassword());
			job.setDestinationUserName(backupConfig.getUserName());
			job.setDestinationPassword(backupConfig.getPassword());

			job.setSessionPath(getBackupService().getSessionPath(backupConfig));
		} catch (Exception e) {
			logError("Failed to get backup configuration", e);
		}
		
		try {
			getNativeFacade().deleteCRPLocks(job);
		} catch (Throwable e) {
			logError(String.format("Failed to delete CRP locks for plan [%s] :", planGlobalGuid), e);
		}
	}
	
	/**
	 * The plan GUID comes from the backup config. Every other common field is copied from the
	 * incoming copy settings.
	 */
	protected void setBasicSetting(ScheduledExportConfiguration copyConfig, BaseBackupConfig extendBackupConfig,
			ScheduledExportConfiguration extendCopyConfig) {
		extendCopyConfig.setPlanGlobalUUID(extendBackupConfig.getPlanGlobalGuid());
		extendCopyConfig.setCloudInfo(copyConfig.getCloudInfo());
		extendCopyConfig.setCompressionLevel(copyConfig.getCompressionLevel());
		extendCopyConfig.setCopyToCloud(copyConfig.isCopyToCloud());
		extendCopyConfig.setDestination(copyConfig.getDestination());
		extendCopyConfig.setDestPassword(copyConfig.getDestPassword());
		extendCopyConfig.setDestUserName(copyConfig.getDestUserName());
		extendCopyConfig.setEnableScheduledExport(copyConfig.isEnableScheduledExport());
		extendCopyConfig.setEncryptionAlgorithm(copyConfig.getEncryptionAlgorithm());
		extendCopyConfig.setEncryptionKey(copyConfig.getEncryptionKey());
		extendCopyConfig.setExportInterval(copyConfig.getExportInterval());
		extendCopyConfig.setKeepRecoveryPoints(copyConfig.getKeepRecoveryPoints());
		extendCopyConfig.setPlanUUID(copyConfig.getPlanUUID());
		extendCopyConfig.setSchedule(copyConfig.getSchedule());
	}
	

	/**
	 * <pre> 
	 *      Saves the copy configuration of a plan and creates the advanced copy schedules
	 *      of its nodes when the plan has one and is enabled.
	 *      A null copy configuration removes the existing one.
	 * </pre> 
	 * @param copyConfig the copy configuration to save
	 * @param backupConfig [required] the backup configuration of the plan
	 */
	public void saveCopyConfiguration(ScheduledExportConfiguration copyConfig, BaseBackupConfig backupConfig) throws Exception {
		ScheduledExportConfiguration extendCopyConfig;
		if (backupConfig == null) {
			logError("saveCopyConfiguration: BackupConfig is NULL from plan ");
			return;
		}
		
		if (copyConfig == null) {
			logInfo("ScheduledExportConfiguration is NULL, remove Copy Configuration.");
			removeCopyConfiguration(backupConfig.getPlanGlobalGuid());
			return;
		}
		
		logInfo("start to  save Copy Configuration for plan " + backupConfig.getPlanGlobalGuid());
		extendCopyConfig = buildExtendCopyConfig(copyConfig,
				backupConfig);
		
		boolean hasAdvanceSchedule = CRPUtil.hasAdvanceSchedule(extendCopyConfig.getSchedule());
		
		// Schedules are created only when the settings have an advanced schedule and the plan is
		// enabled. The settings file is written in both cases.
		boolean isAdvanceScheduleEnabled = hasAdvanceSchedule && !backupConfig.isDisablePlan();
		
		//Do not allow users to override interval for Advanced Scheduling
		extendCopyConfig.setExportInterval(hasAdvanceSchedule ? 0 : extendCopyConfig.getExportInterval());

		// Validation and native enabling run before the file is written, so a failure here throws
		// and leaves the stored settings unchanged.
		if (extendCopyConfig.isCopyToCloud()) {
			handleCRPToCloud(extendCopyConfig);
		} else {
			handleCRPToNetworkShare(backupConfig, extendCopyConfig);
		}
		
		// Secrets are encrypted before marshalling. getScheduledExportConfiguration decrypts them
		// after reading.
		ExtendServiceUtil.encrypt(extendCopyConfig);
		
		JAXB.marshal(extendCopyConfig, new File(getCopyConfigFileName(backupConfig.getPlanGlobalGuid())));
		
		if (!isAdvanceScheduleEnabled) {
			return;
		}

		for (ExtendCopyNode node : getCopyNodeList(extendCopyConfig)) {
			createAdvanceSchedule(extendCopyConfig, node);
		}
	}
	/**
	 * Validates the cloud bucket, then enables or disables scheduled export natively for each copy
	 * node. Errors other than ServiceException become an internal error.
	 */
	private void handleCRPToCloud(ScheduledExportConfiguration extendCopyConfig) throws ServiceException {
		try{
			
			CRPUtil.validateBucket(extendCopyConfig,this);
			// enabled the copyToCloud
			getCopyNodeList(extendCopyConfig).forEach(copyNode->{
				getNativeFacade().enabledScheduledExportExtend(extendCopyConfig.isEnableScheduledExport(), copyNode.getNodeUUID(), getNodeType());
			});
			
        } catch(Exception e) {
        	logError("saveScheduledExportConfiguration()", e);
        	if (e instanceof ServiceException) {
        		throw (ServiceException) e;
        	}
        	throw generateInternalErrorAxisFault();
        }
	}
	/**
	 * Checks the destination user with the same domain split as submitExtendCopyJob. Then, for
	 * each node, the destination is prepared natively when the node is new, when export is
	 * disabled, or when its destination changed from the stored settings, including a change from
	 * null to a value. Export is then enabled or disabled natively for every node.
	 */
	private void handleCRPToNetworkShare(BaseBackupConfig backupConfig, ScheduledExportConfiguration extendCopyConfig) throws ServiceException {
		String username = extendCopyConfig.getDestUserName();
		String password = extendCopyConfig.getDestPassword();
        
        if(username == null){
        	username = "";
        }
        
        if(password == null){
        	password = "";
        }
        String domain = "";
        int indx = username.indexOf('\\');
        if(indx>0 && indx<username.length()-1){
        	domain = username.substring(0,indx);
        	username = username.substring(indx+1);
        }
        getNativeFacade().validateDestUser(extendCopyConfig.getDestination(), domain, username, password);
        
	    ScheduledExportConfiguration oldConfig = getBasicScheduledExportConfiguration(backupConfig.getPlanGlobalGuid());
		
		List<? extends ExtendCopyNode> oldNodeList =  getCopyNodeList(oldConfig);
		for (ExtendCopyNode node : getCopyNodeList(extendCopyConfig)) {
			String destination = node.getDestination();
			boolean isNeedInitCopyDestination = false;
			// Matching against the old nodes uses ExtendCopyNode's contains and equals. The old
			// list comes from the stored settings, which may be null before the first save.
			if(!oldNodeList.contains(node) || !extendCopyConfig.isEnableScheduledExport())
				isNeedInitCopyDestination = true;
			else{
				for(ExtendCopyNode oldNode : oldNodeList){
					if(oldNode.equals(node)){
						if(oldNode.getDestination() != null && !node.getDestination().equals( oldNode.getDestination()))
							isNeedInitCopyDestination = true;
						else if(oldNode.getDestination() == null && node.getDestination() != null)
								isNeedInitCopyDestination =true;
					}
				}
			}
			
			if(isNeedInitCopyDestination)
				getNativeFacade().initCopyDestination(destination,domain,username,password);
			
			getNativeFacade().enabledScheduledExportExtend(extendCopyConfig.isEnableScheduledExport(), node.getNodeUUID(), getNodeType());
	
		}
	}
	/**
	 * Prefixes messages with the concrete class name, as in "{SubclassName} message", so logs from
	 * the different copy services can be told apart.
	 */
	private String formatMessage(String message) {
		return String.format("{%s} %s", this.getClass().getSimpleName(), message);
	}

	private void logWarn(String message) {
		logger.warn(formatMessage(message));
	}

	private void logInfo(String message) {
		logger.info(formatMessage(message));
	}

	/**
	 * The debug overloads check isDebugEnabled first, so messages are not formatted when debug is
	 * off.
	 */
	private void logDebug(String message, Throwable t) {
		if (logger.isDebugEnabled()) {
			logger.debug(formatMessage(message), t);
		}
	}

	private void logDebug(String message) {
		if (logger.isDebugEnabled()) {
			logger.debug(formatMessage(message));
		}
	}
	
	private void logDebug(Throwable t) {
		if (logger.isDebugEnabled()) {
			logger.debug(formatMessage(t.getMessage()), t);
		}
	}

	private void logError(String message, Throwable t) {
		logger.error(formatMessage(message), t);
	}

	private void logError(Throwable t) {
		logger.error(formatMessage(t.getMessage()), t);
	}
	private void logError(String message) {
		logger.error(formatMessage(message));
	}

	/**
	 * TRUE means no copy should be triggered: either there is no job or a type 2 job is already
	 * running for the node. FALSE means a copy may be triggered.
	 */
	public Boolean checkIfCRPJobRunning(CopyJob job) {
		if (job == null) {
			logger.info("Job is null don't need to schedule");
			return Boolean.TRUE;
		}
		if (BaseVSphereJob.isJobRunning(job.getVmInstanceUUID(),
				String.valueOf(2))) {
			logger.info("CRP Job is running don't need to trigger");
			return Boolean.TRUE;
		}
		logger.info("CRP Job is not running. Need to trigger");
		return Boolean.FALSE;
	}
}
