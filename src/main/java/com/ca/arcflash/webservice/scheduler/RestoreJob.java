package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.data.restore.SpogJobTask;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.scheduler.extend.ExtendRestoreJob;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.DownloadManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * A running restore job. Its observers (those registered with addJobObserver at start) get the
 * engine's JJobMonitor when the job ends.
 */
public class RestoreJob extends Observable implements Runnable {
	private static final Logger logger = Logger.getLogger(RestoreJob.class);
	private static final List<Observer> jobObservers = new CopyOnWriteArrayList<Observer>();

	private final long jobId;
	private final com.ca.arcflash.webservice.data.restore.RestoreJob script;
	private final SpogJobTask spogTask;

	public static void addJobObserver(Observer observer) {
		jobObservers.add(observer);
	}

	public static void removeJobObserver(Observer observer) {
		jobObservers.remove(observer);
	}

	public RestoreJob(long jobId, com.ca.arcflash.webservice.data.restore.RestoreJob script, SpogJobTask spogTask) {
		this.jobId = jobId;
		this.script = script;
		this.spogTask = spogTask;
		jobObservers.forEach(this::addObserver);
	}

	public long getJobId() {
		return jobId;
	}

	public SpogJobTask getSpogTask() {
		return spogTask;
	}

	/**
	 * The download task waiting for this job (spogTask) gets the job's id when the job starts and
	 * again before its end is reported, as the task is recorded only once the submit returned.
	 */
	@Override
	public void run() {
		if (spogTask != null)
			DownloadManager.getInstance().flushTaskToDisk(spogTask, jobId);
		JJobMonitor monitor = new JJobMonitor();
		int ret = CommonService.getInstance().getNativeFacade().runRestoreJob(jobId, script.getSessionPath(),
				ExtendRestoreJob.getItemPaths(script), script.getDestinationPath(), monitor);
		logger.info("Restore job " + jobId + " ended: " + ret + ", status " + monitor.getUlJobStatus());
		if (spogTask != null)
			DownloadManager.getInstance().flushTaskToDisk(spogTask, jobId);
		setChanged();
		notifyObservers(monitor);
	}
}
