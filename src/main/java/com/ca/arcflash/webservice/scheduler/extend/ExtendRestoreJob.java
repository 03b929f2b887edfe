package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.restore.RestoreJob;
import com.ca.arcflash.webservice.data.restore.RestoreJobItem;
import com.ca.arcflash.webservice.data.restore.RestoreJobNode;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.service.JobMonitorService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A restore of items of one recovery point session of a node into the job's destination, run by
 * the engine; while it runs the node's restore job shows in the job monitors.
 */
public abstract class ExtendRestoreJob extends BaseExtendJob {
	private static final Logger logger = Logger.getLogger(ExtendRestoreJob.class);
	protected RestoreJob job;

	@Override
	protected long getDefaultJobType() {
		return 1L;
	}

	public RestoreJob getJobScript() {
		return job;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
		JobDataMap data = context.getMergedJobDataMap();
		job = (RestoreJob) data.get("Job");
		nodeUUID = job.getVmInstanceUUID();
		rpsDataStoreName = data.getString("rpsDataStoreDisplayName");
		rpsDataStoreUUID = data.getString("rpsDataStoreUUID");
		rpsPolicyUUID = data.getString("rpsPolicyUUID");
		RpsHost host = (RpsHost) data.get("rpsHost");
		if (host != null) {
			rpsHostName = host.getRhostname();
			rpsServerID = host.getUuid();
		}
		if (data.containsKey("jobID"))
			shrmemid = data.getLong("jobID");
		else
			initShrmemid();
		List<String> items = new ArrayList<String>();
		for (RestoreJobNode node : job.getNodes())
			for (RestoreJobItem item : node.getJobItems()) {
				if (item.getFiles().length == 0)
					items.add(item.getPath());
				for (String file : item.getFiles())
					items.add(Paths.get(item.getPath(), file).toString());
			}
		JJobMonitor monitor = new JJobMonitor();
		monitor.setVmInstanceUUID(nodeUUID);
		JobMonitorService.getInstance().setVMJobMonitor(nodeUUID, String.valueOf(getJobType()), shrmemid, monitor);
		try {
			int ret = getNativeFacade().runRestoreJob(shrmemid, job.getSessionPath(), items.toArray(new String[0]), job.getDestinationPath(), monitor);
			logger.info("Restore job " + shrmemid + " of node " + nodeUUID + " ended: " + ret);
			setJobStatus(monitor.getUlJobStatus());
			JJobHistory history = new JJobHistory();
			history.setJobId(shrmemid);
			history.setJobType((int) getJobType());
			history.setJobStatus((int) monitor.getUlJobStatus());
			history.setJobName(name);
			history.setJobRunningNodeUUID(nodeUUID);
			getNativeFacade().addJobHistory(history);
		} finally {
			JobMonitorService.getInstance().setVMJobMonitor(nodeUUID, String.valueOf(getJobType()), shrmemid, null);
		}
		setChanged();
		notifyObservers(monitor);
	}
}
