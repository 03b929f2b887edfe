/*
 * Runs OneDrive backups for a plan, one job per OneDrive node. execute reads the plan config and
 * the Quartz job data map, builds a separate OneDriveBackupJob for each node with a config
 * narrowed to that node, and hands each one to the "AsyncTaskRunner" pool inside a
 * BaseExtendJobTask along with the submitToRPS and launchByRPS flags. A per-node job has two
 * paths: submitToRPS sends a BackupJobArg to the RPS host, and doJob converts its config into a
 * JJobScript and starts the backup through BackupService. afterComplete schedules makeup or retry
 * runs, and serializeToDisk and resumeSerialization save and restore the fields a job needs to
 * resume.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.rps.webservice.data.RPSJobInfo;
import com.ca.arcflash.service.common.CommonUtils;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveNode;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.edge.datasync.EdgeDataSynchronization;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.ExtendBackupService;
import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;
import com.ca.arcflash.webservice.service.extend.OneDriveBackupService;
import com.ca.arcflash.webservice.service.extend.OneDriveCopyService;
import com.ca.arcflash.webservice.service.internal.BackupJobConverter;
import com.ca.arcflash.webservice.service.rps.JobService;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;
import com.ca.arcflash.webservice.util.TheadPoolManager;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Observer;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class OneDriveBackupJob extends ExtendBackupJob {
	private static final Logger	logger	= Logger.getLogger(OneDriveBackupJob.class);
	
	/**
	 * Config narrowed to one node; most per-node methods read getOneDriveNodeList().get(0), so it
	 * must hold at least one node.
	 */
	private OneDriveBackupConfig singleNodeConfig;
	/**
	 * Taken from the "backupType" job data entry, copied to each per-node job, and recorded as the
	 * job method in history.
	 */
	private int backupType;
	private int periodRetentionFlag;
	
	/**
	 * Id of the job a retry comes from; afterComplete uses it instead of getJobID when it is
	 * positive, so every retry points back to the same first job.
	 */
	private long oriJobID;
	
	/**
	 * Number of retries already made; a value above zero makes isScheduledJob return false, and
	 * afterComplete passes this value plus one to the next retry.
	 */
	private int retryTimes;
	
	@Override
	protected long getDefaultJobType() {
		// Job type passed to generateBackupJobArg and written into the job history.
		return 98L;
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);

		OneDriveBackupConfig config = OneDriveBackupService.getInstance().getBaseBackupConfig(planGlobalGuid, nodeUUID);
		// With no config or no nodes nothing is dispatched, so the run ends after logging.
		if(config == null || config.getOneDriveNodeList() == null || config.getOneDriveNodeList().isEmpty()) {
			OneDriveBackupJob.logger.error(new StringBuilder("Invalid parameter: OneDriveBackupConfig or OneDriveNodeList is null in plan ").append(planGlobalGuid).toString());
			return;
		}
		
		// Keys missing from the data map leave the defaults in place, which are 0 for numbers and
		// false for flags.
		if(context.getJobDetail().getJobDataMap().containsKey("backupType")) {
			this.backupType = context.getJobDetail().getJobDataMap().getInt("backupType");
		}
		
		if(context.getJobDetail().getJobDataMap().containsKey("manualFlag")) {
			isManual = context.getJobDetail().getJobDataMap().getBoolean("manualFlag");
		}
		
		//Do not backup if this plan is paused
		if(config.isDisablePlan() && !isManual) {
			// Only scheduled runs are skipped for a paused plan; a manual run still goes ahead.
			OneDriveBackupJob.logger.info(new StringBuilder("Do not execute the OneDrive backup job [planGlobalGuid=").
				append(this.planGlobalGuid).append(", nodeUUID=").append(this.nodeUUID).append(", jobName=").append(this.name).append(
				", jobType=").append(this.backupType).append("], since the plan is paused.").toString());
			return;
		}
		
		this.periodRetentionFlag = ExtendServiceUtil.getPeriodFlag(context.getJobDetail());
		
		if (context.getJobDetail().getJobDataMap().containsKey("ACTUAL_SCHEDULE_TIME")) {
			this.actualScheduleTime = (Date) context.getJobDetail().getJobDataMap().get("ACTUAL_SCHEDULE_TIME");
		}
		
		if (context.getJobDetail().getJobDataMap().containsKey("jobID")) {
			// A positive jobID is copied to every per-node job, so all nodes share it; if it is
			// missing or not positive, each node job gets its own id from initShrmemid.
			this.shrmemid = context.getJobDetail().getJobDataMap().getLong("jobID");
		}
		
		if(context.getJobDetail().getJobDataMap().containsKey("oriJobID")) {
			this.oriJobID = context.getJobDetail().getJobDataMap().getLong("oriJobID");
			OneDriveBackupJob.logger.info(new StringBuilder("oriJobID: ").append(this.oriJobID).toString());
		}
		
		if(context.getJobDetail().getJobDataMap().containsKey("retriedTimes")) {
			this.retryTimes = context.getJobDetail().getJobDataMap().getInt("retriedTimes");
			OneDriveBackupJob.logger.info(new StringBuilder("retryTimes: ").append(this.retryTimes).toString());
		}
		
		// The flag is the negation of isD2dOrRPSDestType, so it is true only when that check is
		// false.
		boolean submitToRPS = !config.isD2dOrRPSDestType();
		boolean launchByRPS = false;
		if (context.getJobDetail().getJobDataMap().containsKey("launchByRPS")) {
			launchByRPS = context.getJobDetail().getJobDataMap().getBoolean("launchByRPS");
		}
		
		for(OneDriveNode node : config.getOneDriveNodeList()) {
			Date utcSchdeuleDate = null;
			if (context.getJobDetail().getJobDataMap().containsKey("ACTUAL_SCHEDULE_TIME")) {
				utcSchdeuleDate = (Date) context.getJobDetail().getJobDataMap().get("ACTUAL_SCHEDULE_TIME");
			}
		
			// Each node gets its own job instance, so per-node state such as singleNodeConfig is
			// never shared across threads.
			OneDriveBackupJob job = generateOneDriveBackupJob(config, node, utcSchdeuleDate);
			// The missed-schedule check applies only to scheduled runs; if the check throws, the
			// error is logged and the node is still backed up.
			if (isScheduledJob(launchByRPS)) {
				try {
					boolean bMissed = OneDriveBackupService.getInstance().isBackupJobMissed(context, job);
					if (bMissed) {
						OneDriveBackupJob.logger.info(new StringBuilder("Due to schedule confict, miss backup node ").append(node.getNodeUUID()).toString());
						continue;
					}
				} catch (Exception e) {
					OneDriveBackupJob.logger.error("isBackupJobMissed occurs exception.", e);
				}
			}
			BaseExtendJobTask<OneDriveBackupJob> task = new BaseExtendJobTask<OneDriveBackupJob>(job, submitToRPS, launchByRPS);
			// Submission is asynchronous, so execute returns without waiting for any node backup
			// to finish.
			TheadPoolManager.getThreadPool("AsyncTaskRunner").submit(task); 
		}
		
	}
	
	/**
	 * Returns false for manual, RPS-launched and retry runs, and for a job whose name matches the
	 * retry policy job name, ignoring case; for example, retriedTimes=2 gives false, so the missed
	 * check is skipped.
	 */
	private boolean isScheduledJob(boolean launchByRPS) {
		if (this.isManual || launchByRPS || this.getRetryTimes() > 0 ||
			this.name.equalsIgnoreCase(WebServiceMessages.getResource("retryPolicyJobName"))) {
			return false;	
		}
		return true;
	}
	
	/**
	 * Copies this dispatcher's run state into a new instance for one node: plan ids, node
	 * identity, backup type, period flag, RPS info, schedule times, manual flag and retry data.
	 */
	private OneDriveBackupJob generateOneDriveBackupJob(OneDriveBackupConfig config, OneDriveNode node, Date actualScheduleTime) {
		OneDriveBackupConfig singleNodeconfig = OneDriveBackupService.getInstance().getSingleNodeConfig(config, node);
		
		OneDriveBackupJob job = new OneDriveBackupJob();	
		job.setPlanGlobalGuid(this.getPlanGlobalGuid());
		job.setNodeUUID(node.getNodeUUID());
		job.setNodeName(node.getNodeName());
		job.setSingleNodeConfig(singleNodeconfig);
		job.setJobName(this.getJobName());
		job.setBackupType(getBackupType());
		job.setPeriodRetentionFlag(getPeriodRetentionFlag());
		job.updateRPSInfo(config.getBackupRpsDestSetting());
		job.setPlanUUID(config.getPlanGuid());
		job.shrmemid = this.shrmemid;
		if(job.shrmemid <= 0) {
			job.initShrmemid();
		}
		job.setScheduledTime(this.getScheduledTime());
		job.isManual = this.isManual;
		job.setOriJobID(this.oriJobID);
		job.setRetryTimes(this.retryTimes);
		
		job.setActualScheduleTime(actualScheduleTime);
		
		return job;
	}
	
	@Override
	void submitToRPS() {
		OneDriveBackupJob.logger.debug(new StringBuilder("submitToRPS() start. SingleNodeConfig: ")
			.append(ExtendServiceUtil.printObject(this.getSingleNodeConfig(), OneDriveBackupConfig.class)).toString());
		
		OneDriveBackupConfig config = this.getSingleNodeConfig();
		if(config == null) {
			OneDriveBackupJob.logger.error("Invalid parameter: OneDriveBackupConfig is null.");
			return;
		}
		
		String planGlobalGuid = config.getPlanGlobalGuid();
		// The single-node config holds exactly the node this job was built for, so index 0 is that
		// node.
		String nodeUUID = config.getOneDriveNodeList().get(0).getNodeUUID();
		String nodeName = config.getOneDriveNodeList().get(0).getNodeName();
		BackupRPSDestSetting backupRpsDestSetting = config.getBackupRpsDestSetting();
		if(!checkRPS4Job(backupRpsDestSetting)) {
			return;
		}
		
		BackupJobArg arg = OneDriveBackupService.getInstance().generateBackupJobArg(this.shrmemid, this.getJobName(), getDefaultJobType(),
			this.getBackupType(), planGlobalGuid, nodeUUID, nodeName, this.getPeriodRetentionFlag(), backupRpsDestSetting, this.getScheduledTime(),
			this.isManual, this.oriJobID, this.retryTimes, getActualScheduleTime());
		
		OneDriveBackupJob.logger.info(new StringBuilder("Submit OneDrive backup job to RPS ").append(backupRpsDestSetting.getRpsHost().getRhostname()).toString());
    	OneDriveBackupJob.logger.info(new StringBuilder("BackupJobArg: ").append(ExtendServiceUtil.printObject(arg, BackupJobArg.class)).toString());
		// The RPS host is taken from the same destination setting that checkRPS4Job accepted.
		JobService.getInstance().submitBackup(arg, backupRpsDestSetting.getRpsHost());
	}
	
	@Override
	void doJob() {
		try {
			OneDriveBackupJob.logger.debug(new StringBuilder("Do backup job: ").
				append(ExtendServiceUtil.printObject(this.getSingleNodeConfig(), OneDriveBackupConfig.class)).toString());
			
			OneDriveBackupConfig config = this.getSingleNodeConfig();
			if(config == null) {
				OneDriveBackupJob.logger.error("Invalid parameter: OneDriveBackupConfig is null.");
				return;
			}
			
			RpsPolicy4D2D rpsPolicy = OneDriveBackupService.getInstance().checkRPS4Backup(config);
			// A policy is required only when isD2dOrRPSDestType is false; otherwise rpsPolicy may
			// be null and is passed to the converter as is.
			if(!config.isD2dOrRPSDestType() && rpsPolicy == null){
				OneDriveBackupJob.logger.error("Can't get RPS policy from RPS server. So end the job.");
				// No backup starts on this path, so the job monitor is stopped before returning.
				stopJobMonitor();
				return;
			}
			
			BackupJobConverter jobConverter = new BackupJobConverter();
			// After conversion the script also receives the job name as its comment, the
			// shared-memory job id, and the throttling value that applies now.
			JJobScript jobScript = jobConverter.convert(config, getBackupType(), getPeriodRetentionFlag(), rpsPolicy, this.actualScheduleTime);
			jobScript.setPwszComments(this.getJobName());
			jobScript.setUlJobID(shrmemid);
			jobScript.setDwThrottlingByKB(ExtendServiceUtil.getCurrentThrottling(config));
			
			// When preprocess returns false the backup is not started; observers is passed here so
			// the copy service is notified.
			if (!preprocess(jobScript, observers)) {
				OneDriveBackupJob.logger.debug("Job monitor is running, exist");
				return;
			}
			
			long result = BackupService.getInstance().backup(jobScript);
			// A nonzero result means the backup could not start, so the job is marked failed here
			// instead of by the job monitor.
			if (result != 0) {
				logger.info("Job failed. So stop job monitor and sync to Console.");
				stopJobMonitor();
				// 3 = failed job status
				setJobStatus(3L);
				// Sets the sync flag so the failed status is sent to the console.
				EdgeDataSynchronization.SetSyncDataFlag();
			}
			
		} catch (ServiceException e) {
			OneDriveBackupJob.logger.error(new StringBuilder("fail to run OneDrive backup job. planGlobalGuid: ").append(this.singleNodeConfig.getPlanGlobalGuid()).
				append(" nodeID: ").append(this.singleNodeConfig.getOneDriveNodeList().get(0).getNodeUUID()).toString());
			OneDriveBackupJob.logger.error(e);
		}
	}
	
	@Override
	public OneDriveBackupConfig getSingleNodeConfig() {
		return singleNodeConfig;
	}

	public void setSingleNodeConfig(OneDriveBackupConfig singleNodeConfig) {
		this.singleNodeConfig = singleNodeConfig;
	}

	@Override
	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	@Override
	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public long getOriJobID() {
		return oriJobID;
	}

	public void setOriJobID(long oriJobID) {
		this.oriJobID = oriJobID;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retriedTimes) {
		this.retryTimes = retriedTimes;
	}
	
	/**
	 * Holds only the OneDrive copy service; doJob passes it to preprocess, and resumeSerialization
	 * attaches it only when the catalog flag asks for copy.
	 */
	public static final  Observer []observers=new Observer[]{OneDriveCopyService.getInstance()};

	
	@Override
	public String getJobIndentification() {
		// If the config is null or its node list is empty, the thrown exception is caught and the
		// base identification is used.
		try {
			return this.getSingleNodeConfig().getOneDriveNodeList().get(0).getNodeUUID();
		} catch (Throwable t) {
			return super.getJobIndentification();
		}
	}
	
	@Override
	String generateJobIdentity() {
		// The identity combines the plan global guid, the node UUID and shrmemid, so two runs for
		// the same node differ by job id.
		return ExtendBackupService.generateJobIdentity(getSingleNodeConfig().getPlanGlobalGuid(),
				getSingleNodeConfig().getOneDriveNodeList().get(0).getNodeUUID(), shrmemid);
	}
	
	@Override
	boolean isWaitingAtRps() {
		// Asks the RPS host for the waiting jobs in the destination data store; a match needs both
		// jobId equal to shrmemid and d2duuid equal to this node's UUID, and any exception counts
		// as no match.
		boolean result = false;
		try{
			RPSJobInfo[] infos = RPSServiceProxyManager.getServiceByHost(getSingleNodeConfig().
				getBackupRpsDestSetting().getRpsHost()).
				getRPSWaitingJobs(getSingleNodeConfig().getBackupRpsDestSetting().getRPSDataStore());
			for(RPSJobInfo rpsJobInfo : infos){
				if(rpsJobInfo.getJobId() == shrmemid &&
					rpsJobInfo.getD2duuid().equals(getSingleNodeConfig().getOneDriveNodeList().get(0).getNodeUUID())){

					result = true;
					break;
				}
			}
		}catch(Exception e){
			logger.error("Failed to get RPS waiting jobs", e);
		}
		return result;
	}
	
	@Override
	boolean isRunningAtRps() {
		// Same matching rule as isWaitingAtRps, applied to the jobs running on the RPS data store.
		boolean result = false;
		try{
			RPSJobInfo[] infos = RPSServiceProxyManager.getServiceByHost(getSingleNodeConfig().
				getBackupRpsDestSetting().getRpsHost()).
				getRPSRunningJobs(getSingleNodeConfig().getBackupRpsDestSetting().getRPSDataStore());
			for(RPSJobInfo rpsJobInfo : infos){
				if(rpsJobInfo.getJobId() == shrmemid && 
					rpsJobInfo.getD2duuid().equals(getSingleNodeConfig().getOneDriveNodeList().get(0).getNodeUUID())){

					result = true;
					break;
				}
			}
		}catch(Exception e){
			logger.error("Failed to get RPS running jobs", e);
		}
		return result;
	}
	
	@Override
	JJobHistory generateJJobHistory(JJobScript jobScript) {
		OneDriveNode node = getSingleNodeConfig().getOneDriveNodeList().get(0);
		return ExtendServiceUtil.generateJobHistory(jobScript, getSingleNodeConfig().getPlanGuid(),
				node.getNodeUUID(), node.getNodeName());
	}
	
	@Override
	boolean isContinueJob() {
		// Asks the service whether this node, plan and plan task are still current; if not, a
		// missed-job email is sent and false is returned.
		OneDriveBackupConfig config = this.getSingleNodeConfig();
		boolean isContinueJob = OneDriveBackupService.getInstance().isContinueJob(config.getOneDriveNodeList().get(0).getNodeUUID(),config.getPlanGuid(), 
			this.planGlobalGuid, config.getPlanTaskUUID());
		
		if(!isContinueJob) {
			logger.warn("Job is skipped, because policy is changed");
			sendMissedJobEmail(config.getEmail(), null, config.getDestination(), false);
		}
		return isContinueJob;
	}

	@Override
	void serializeToDisk(String serilizeFileName) {
		BaseExtendJobSerilizeContext context = new BaseExtendJobSerilizeContext();
		try{
			
			context.setPlanGlobalGuid(this.planGlobalGuid);
			context.setNodeUUID(this.nodeUUID);
			context.setNodeName(this.nodeName);
			context.setJobName(this.name);
			context.setScheduledTime(this.scheduledTime);
			context.setBackupType(this.backupType);
			context.setPeriodRetentionFlag(this.periodRetentionFlag);
			context.setManual(this.isManual);
			
			context.setRpsDataStoreName(this.rpsDataStoreName);
			context.setRpsDataStoreUUID(this.rpsDataStoreUUID);
			context.setRpsPolicyUUID(this.rpsPolicyUUID);
			
			context.setPlanUUID(this.planUUID);
			
			CommonUtils.serializedToDisk(context, serilizeFileName);
		}catch(ClassNotFoundException | FileNotFoundException | JAXBException e){
			logger.error(e);
		}
	}
	
	@Override
	void resumeSerialization(String serilizeFileName) {
		try {
			
			BaseExtendJobSerilizeContext context = 
				(BaseExtendJobSerilizeContext)CommonUtils.deSerializedFromDisk(serilizeFileName, BaseExtendJobSerilizeContext.class);
			this.planGlobalGuid = context.getPlanGlobalGuid();
			this.nodeUUID = context.getNodeUUID();
			this.nodeName = context.getNodeName();
			this.name = context.getJobName();
			this.scheduledTime = context.getScheduledTime();
			this.backupType = context.getBackupType();
			this.periodRetentionFlag = context.getPeriodRetentionFlag();
			this.isManual = context.isManual();
			
			// The config is fetched again from the service for the saved plan and node, using the
			// same call that execute uses.
			this.singleNodeConfig = OneDriveBackupService.getInstance().getBaseBackupConfig(this.planGlobalGuid, this.nodeUUID);
			
			this.rpsDataStoreName = context.getRpsDataStoreName(); 
			this.rpsDataStoreUUID = context.getRpsDataStoreUUID();
			this.rpsPolicyUUID = context.getRpsPolicyUUID();
			
			this.planUUID = context.getPlanUUID();
			
			if (observers != null) {
				int catalogFlag = ExtendServiceUtil.getCatalogFlag(singleNodeConfig, this.periodRetentionFlag, false);
				for(Observer observer : observers) {
					// copy observers are only attached when the file copy catalog flag is set
					if (!observer.toString().contains("CopyService") || ((catalogFlag&0x400) == 1024)) {
						addObserver(observer);
					}
				}
			}

		} catch (FileNotFoundException | JAXBException e) {
			logger.error(e);
		}
	}

	@Override
	BackupEmail getEmailSettings() {
		// Returns null instead of throwing when no config is loaded.
		if (null == this.getSingleNodeConfig()) {
			return null;
		}
		return this.getSingleNodeConfig().getEmail();
	}
	
	@Override
	public void updateSpecialJobMonitor(JobMonitor jmon) {
	}
	
	@Override
	protected void afterComplete(JJobMonitor jJM) {
		// A null monitor returns before the base afterComplete runs.
		if (jJM == null) {
			return;
		}
		
		// Only phases 32 and 14 start follow-up work; status 11, which the log reports as skipped,
		// gets a skipped makeup, and any other status gets a missed makeup.
		if (jJM.getUlJobPhase() == 32L || jJM.getUlJobPhase() == 14L) {
			if (jJM.getUlJobStatus() == 11L) {
				logger.info("Backup is skipped, try to makeup Skipped Backup");
				OneDriveBackupService.getInstance().makeupSkippedBackup(nodeUUID);
			} else {
				logger.info("try to makeup Missed Backup");
				OneDriveBackupService.getInstance().makeupMissedBackup(nodeUUID);
				// Statuses 3 and 7 also queue a retry unless the job was manual; for example,
				// oriJobID=0, jobID=500 and retryTimes=0 give a retry with id 500 and count 1.
				if (jJM.getUlJobStatus() == 3L || jJM.getUlJobStatus() == 7L) {
					if (!isManual) {
						long jobID = this.getOriJobID() > 0? this.getOriJobID(): this.getJobID();
						OneDriveBackupService.getInstance().retryFailedBackup(backupType, periodRetentionFlag, this.getRetryTimes() + 1, jobID, planGlobalGuid, nodeUUID);
					} else {
						logger.info("Manual job failed, no need to retry it.");
					}
				}
			}
		}

		super.afterComplete(jJM);
	}

	@Override
	JJobHistory generateJJobHistory(){
		JJobHistory jobHistory = new JJobHistory();
		jobHistory.setJobId(this.shrmemid);
		jobHistory.setJobType((int) this.getDefaultJobType());
		jobHistory.setJobMethod(this.backupType);
		jobHistory.setDatastoreUUID(this.rpsDataStoreUUID);
		jobHistory.setJobName(this.name);
		
		jobHistory.setTargetUUID(this.getRPSServerID());
		jobHistory.setPeriodRetentionFlag(this.periodRetentionFlag);
		jobHistory.setPlanUUID(this.planUUID);

		jobHistory.setJobRunningNodeUUID(this.nodeUUID);
		jobHistory.setJobRunningNode(this.nodeName);
		jobHistory.setJobDisposeNodeUUID(this.nodeUUID);
		jobHistory.setJobDisposeNode(this.nodeName);
		return jobHistory;		
	}

}
