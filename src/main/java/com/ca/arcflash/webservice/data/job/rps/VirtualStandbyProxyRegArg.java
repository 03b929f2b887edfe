/*
 * Holds what a proxy registration carries: the node, task and data store identifiers, the data
 * store's display name, and two flags. Every accessor stores or returns its field as given, with
 * no checks, so an unset string reads as null and an unset flag as false.
 */
package com.ca.arcflash.webservice.data.job.rps;

/** Registration of a virtual standby proxy for a node. */
public class VirtualStandbyProxyRegArg {
	private String d2dNodeUUID;
	private String taskUUID;
	private String dataStoreUUID;
	private String dataStoreName;
	/**
	 * One flag stands for two actions, so its default false is itself one of them, and an object
	 * whose flag was never set still selects an action.
	 */
	private boolean addOrRemove;
	/**
	 * Defaults to false. Bean introspection reads the getter isHasAdvancedScheduler and the setter
	 * as the property hasAdvancedScheduler.
	 */
	private boolean hasAdvancedScheduler;

	public String getD2dNodeUUID() {
		return d2dNodeUUID;
	}

	public void setD2dNodeUUID(String d2dNodeUUID) {
		this.d2dNodeUUID = d2dNodeUUID;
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

	public String getDataStoreName() {
		return dataStoreName;
	}

	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}

	public boolean isAddOrRemove() {
		return addOrRemove;
	}

	public void setAddOrRemove(boolean addOrRemove) {
		this.addOrRemove = addOrRemove;
	}

	public boolean isHasAdvancedScheduler() {
		return hasAdvancedScheduler;
	}

	public void setHasAdvancedScheduler(boolean hasAdvancedScheduler) {
		this.hasAdvancedScheduler = hasAdvancedScheduler;
	}
}
