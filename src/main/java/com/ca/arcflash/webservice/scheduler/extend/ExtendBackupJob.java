package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.edge.datasync.EdgeDataSynchronization;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.util.TheadPoolManager;

import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * A backup job of one node of a plan. It runs on this agent (doJob), or is handed to the
 * recovery point server (submitToRPS), which launches it back here. While it runs, its monitor
 * follows the engine's progress; at the end the job is recorded and its observers hear of it.
 */
public abstract class ExtendBackupJob extends BaseExtendJob {
	private static final Logger logger = Logger.getLogger(ExtendBackupJob.class);
	private static final Map<String, ExtendBackupJob> runningJobs = new ConcurrentHashMap<String, ExtendBackupJob>();
	private volatile boolean monitoring;

	public abstract BaseBackupConfig getSingleNodeConfig();

	public abstract int getBackupType();

	public abstract int getPeriodRetentionFlag();

	abstract void submitToRPS();

	abstract void doJob();

	abstract String generateJobIdentity();

	abstract boolean isWaitingAtRps();

	abstract boolean isRunningAtRps();

	abstract JJobHistory generateJJobHistory(JJobScript jobScript);

	abstract JJobHistory generateJJobHistory();

	abstract boolean isContinueJob();

	abstract void serializeToDisk(String serilizeFileName);

	abstract void resumeSerialization(String serilizeFileName);

	abstract BackupEmail getEmailSettings();

	public abstract void updateSpecialJobMonitor(JobMonitor jmon);

	public static boolean isJobRunning(String jobIndentification) {
		for (ExtendBackupJob job : runningJobs.values())
			if (job.getJobIndentification().equals(jobIndentification))
				return true;
		return false;
	}

	/** A job launched by the recovery point server runs here; one that is not yet there is submitted. */
	void run(boolean submitToRPS, boolean launchByRPS) {
		if (!isContinueJob())
			return;
		if (submitToRPS && !launchByRPS) {
			if (isWaitingAtRps() || isRunningAtRps())
				logger.info("Job " + shrmemid + " is already at the recovery point server");
			else
				submitToRPS();
		} else
			doJob();
	}

	boolean checkRPS4Job(BackupRPSDestSetting setting) {
		if (setting == null || setting.getRpsHost() == null || StringUtil.isEmptyOrNull(setting.getRPSDataStore())) {
			logger.error("The plan names no recovery point server or data store.");
			return false;
		}
		return true;
	}

	/** Starts the job's monitor; false when a job of the same identity is running. */
	boolean preprocess(JJobScript jobScript, Observer[] observers) {
		if (runningJobs.putIfAbsent(generateJobIdentity(), this) != null)
			return false;
		for (Observer observer : observers)
			addObserver(observer);
		getNativeFacade().addJobHistory(generateJJobHistory(jobScript));
		monitoring = true;
		TheadPoolManager.getThreadPool("JobMonitor").submit(this::monitor);
		return true;
	}

	private void monitor() {
		while (monitoring) {
			JJobMonitor jJM = getNativeFacade().getJobMonitor(shrmemid);
			if (jJM != null) {
				JobMonitor jmon = new JobMonitor();
				jmon.setJobId(jJM.getUlJobID());
				jmon.setJobType(jJM.getUlJobType());
				jmon.setJobPhase(jJM.getUlJobPhase());
				jmon.setJobStatus(jJM.getUlJobStatus());
				jmon.setProcessedSize(jJM.getUlProcessedSize());
				jmon.setTotalSize(jJM.getUlTotalSize());
				updateSpecialJobMonitor(jmon);
				if (jJM.getUlJobPhase() == 32L) {
					stopJobMonitor();
					setJobStatus(jJM.getUlJobStatus());
					afterComplete(jJM);
					return;
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void stopJobMonitor() {
		monitoring = false;
		runningJobs.remove(generateJobIdentity(), this);
	}

	/** Records the ended job and tells its observers, passing the engine's final progress. */
	protected void afterComplete(JJobMonitor jJM) {
		JJobHistory history = generateJJobHistory();
		history.setJobStatus((int) jJM.getUlJobStatus());
		getNativeFacade().addJobHistory(history);
		setChanged();
		notifyObservers(jJM);
		EdgeDataSynchronization.SetSyncDataFlag();
	}

	/** Notes in the activity log, and for the plan's mail recipient, that the job did not run. */
	void sendMissedJobEmail(BackupEmail email, String source, String destination, boolean isCopy) {
		String recipient = email != null && email.isEnableEmailOnMissedJob() ? String.join(";", email.getRecipientsAsArray()) : "";
		getNativeFacade().addLogActivity("missedJob", null, 1, 0, MessageIDEnum.MsgID_UninitResKey,
				"The " + (isCopy ? "copy" : "backup") + " job " + name + " was skipped", source, destination, recipient, nodeUUID);
	}
}
