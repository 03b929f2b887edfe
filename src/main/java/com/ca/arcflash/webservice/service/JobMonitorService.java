package com.ca.arcflash.webservice.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The monitors of the jobs running on the agent, by node and job type.
 */
public class JobMonitorService {
	private static final JobMonitorService instance = new JobMonitorService();
	private final Map<String, Map<Long, Object>> monitors = new ConcurrentHashMap<String, Map<Long, Object>>();

	public static JobMonitorService getInstance() {
		return instance;
	}

	private static String key(String nodeUUID, String jobType) {
		return nodeUUID + "/" + jobType;
	}

	/** The node's running jobs of the type, by job ID. */
	public Map<Long, Object> getVMJobMonitorMapByJobType(String nodeUUID, String jobType) {
		return monitors.get(key(nodeUUID, jobType));
	}

	/** Records a running job's monitor; a null monitor ends the job. */
	public void setVMJobMonitor(String nodeUUID, String jobType, long jobID, Object monitor) {
		Map<Long, Object> jobs = monitors.computeIfAbsent(key(nodeUUID, jobType), k -> new ConcurrentHashMap<Long, Object>());
		if (monitor == null)
			jobs.remove(jobID);
		else
			jobs.put(jobID, monitor);
	}
}
