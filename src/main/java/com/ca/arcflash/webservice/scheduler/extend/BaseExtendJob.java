package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.scheduler.BaseJob;
import com.ca.arcflash.webservice.service.JobMonitorService;

import java.util.function.ToIntFunction;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;

/**
 * A job of the Microsoft 365, Oracle and CIFS plans: it also knows the recovery point server,
 * data store and policy that its plan backs up to.
 */
public abstract class BaseExtendJob extends BaseJob {
	private static final Logger logger = Logger.getLogger(BaseExtendJob.class);
	protected String rpsHostName;
	protected String rpsServerID;
	protected String rpsDataStoreName;
	protected String rpsDataStoreUUID;
	protected String rpsPolicyUUID;
	protected String planUUID;

	public void updateRPSInfo(BackupRPSDestSetting setting) {
		if (setting == null)
			return;
		if (setting.getRpsHost() != null) {
			rpsHostName = setting.getRpsHost().getRhostname();
			rpsServerID = setting.getRpsHost().getUuid();
		}
		rpsDataStoreName = setting.getRPSDataStoreDisplayName();
		rpsDataStoreUUID = setting.getRPSDataStore();
		rpsPolicyUUID = setting.getRPSPolicyUUID();
	}

	/** Takes the recovery point server, data store and policy from the job's data. */
	protected void updateRPSInfo(JobDataMap data) {
		rpsDataStoreName = data.getString("rpsDataStoreDisplayName");
		rpsDataStoreUUID = data.getString("rpsDataStoreUUID");
		rpsPolicyUUID = data.getString("rpsPolicyUUID");
		RpsHost host = (RpsHost) data.get("rpsHost");
		if (host != null) {
			rpsHostName = host.getRhostname();
			rpsServerID = host.getUuid();
		}
	}

	/**
	 * Runs the engine's job, with the job ID that the data gives or a new one, while the node's job
	 * monitor shows it; then records the job and passes the engine's monitor to the observers.
	 */
	protected void runEngineJob(JobDataMap data, ToIntFunction<JJobMonitor> engineJob) {
		if (data.containsKey("jobID"))
			shrmemid = data.getLong("jobID");
		else
			initShrmemid();
		JJobMonitor monitor = new JJobMonitor();
		monitor.setVmInstanceUUID(nodeUUID);
		JobMonitorService.getInstance().setVMJobMonitor(nodeUUID, String.valueOf(getJobType()), shrmemid, monitor);
		try {
			int ret = engineJob.applyAsInt(monitor);
			logger.info("Job " + shrmemid + " of type " + getJobType() + " of node " + nodeUUID + " ended: " + ret);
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

	public String getRPSServerID() {
		return rpsServerID;
	}

	public String getRPSName() {
		return rpsHostName;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}
}
