package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.data.restore.CopyJob;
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
		updateRPSInfo(data);
		if (job.getPlanGlobalUUID() == null)
			job.setPlanGlobalUUID(planGlobalGuid);
		if (job.getVmInstanceUUID() == null)
			job.setVmInstanceUUID(nodeUUID);
		if (planGlobalGuid == null)
			planGlobalGuid = job.getPlanGlobalUUID();
		// A scheduled job's stored CopyJob is handed to each firing: the session it chooses is dropped after the run.
		boolean chooseSession = !job.isAdhoc() && job.getSessionNumber() <= 0;
		try {
			if (chooseSession && !getCopyService().canCopyJobBeSubmitted(job, nodeUUID)) {
				logger.info("No recovery point of node " + nodeUUID + " to copy now");
				return;
			}
			runEngineJob(data, monitor -> getNativeFacade().runCopyJob(shrmemid, job, monitor));
		} finally {
			if (chooseSession)
				job.setSessionNumber(0);
		}
	}
}
