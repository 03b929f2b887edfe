/*
 * Carries the three identifiers of a virtual standby job submission (node, task and data store),
 * each a plain string that starts null and is stored and returned unchanged, with no checks.
 */
package com.ca.arcflash.webservice.data.job.rps;

/** A virtual standby job to submit. */
public class VirtualStandbyJobSubmitArg {
	private String nodeUUID;
	private String taskUUID;
	private String dataStoreUUID;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getTaskUUID() {
		return taskUUID;
	}

	public void setTaskUUID(String taskUUID) {
		this.taskUUID = taskUUID;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}
}
