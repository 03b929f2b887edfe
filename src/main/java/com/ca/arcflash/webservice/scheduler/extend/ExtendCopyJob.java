package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.service.JobMonitorService;
import com.ca.arcflash.webservice.service.extend.ExtendCopyService;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A copy of one recovery point of a node to the plan's copy destination, run by the engine. A job
 * that names no session (a scheduled copy, or one after N backups) copies the newest session not
 * yet copied, when its service allows a copy now; while it runs the node's copy job shows in the
 * job monitors.
 */
public abstract class ExtendCopyJob extends BaseExtendJob {
	private static final Logger logger = Logger.getLogger(ExtendCopyJob.class);
	public CopyJob job;

	protected abstract ExtendCopyService getCopyService();

	@Override
	protected long getDefaultJobType() {
		return 2L;
	}

	public CopyJob getJobScript() {
		return job;
	}

	public String getCopyTargetType() {
		return job.getCloudInfo() != null && !StringUtil.isEmptyOrNull(job.getCloudInfo().getcloudBucketName()) ? "CLOUD" : "SHARE";
	}

	public String getCopyTargetPath() {
		return job.getDestinationPath();
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
		JobDataMap data = context.getMergedJobDataMap();
		job = (CopyJob) data.get("Job");
		nodeName = data.getString("D2DServerName");
		isManual = data.containsKey("manualFlag");
		rpsDataStoreName = data.getString("rpsDataStoreDisplayName");
		rpsDataStoreUUID = data.getString("rpsDataStoreUUID");
		rpsPolicyUUID = data.getString("rpsPolicyUUID");
		RpsHost host = (RpsHost) data.get("rpsHost");
		if (host != null) {
			rpsHostName = host.getRhostname();
			rpsServerID = host.getUuid();
		}
		if (job.getPlanGlobalUUID() == null)
			job.setPlanGlobalUUID(planGlobalGuid);
		if (job.getVmInstanceUUID() == null)
			job.setVmInstanceUUID(nodeUUID);
		if (planGlobalGuid == null)
			planGlobalGuid = job.getPlanGlobalUUID();
		if (!job.isAdhoc() && job.getSessionNumber() <= 0 && !getCopyService().canCopyJobBeSubmitted(job, nodeUUID)) {
			logger.info("No recovery point of node " + nodeUUID + " to copy now");
			return;
		}
		if (data.containsKey("jobID"))
			shrmemid = data.getLong("jobID");
		else
			initShrmemid();
		JJobMonitor monitor = new JJobMonitor();
		monitor.setVmInstanceUUID(nodeUUID);
		JobMonitorService.getInstance().setVMJobMonitor(nodeUUID, String.valueOf(getJobType()), shrmemid, monitor);
		try {
			int ret = getNativeFacade().runCopyJob(shrmemid, job, monitor);
			logger.info("Copy job " + shrmemid + " of session " + job.getSessionNumber() + " ended: " + ret);
			setJobStatus(monitor.getUlJobStatus());
			JJobHistory history = new JJobHistory();
			history.setJobId(shrmemid);
			history.setJobType((int) getJobType());
			history.setJobStatus((int) monitor.getUlJobStatus());
			history.setJobName(name);
			history.setPlanUUID(planGlobalGuid);
			history.setJobRunningNodeUUID(nodeUUID);
			history.setJobRunningNode(nodeName);
			getNativeFacade().addJobHistory(history);
		} finally {
			JobMonitorService.getInstance().setVMJobMonitor(nodeUUID, String.valueOf(getJobType()), shrmemid, null);
		}
		setChanged();
		notifyObservers(monitor);
	}
}
