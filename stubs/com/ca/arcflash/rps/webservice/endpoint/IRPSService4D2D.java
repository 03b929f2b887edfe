/*
 * Stand-in for the recovery point server's web service interface that the agent calls; only the
 * operations the agent uses. RPSService4D2D implements it on local data.
 */
package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.rps.webservice.data.RPSJobInfo;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.rps.webservice.data.host.RegisterNodeInfo;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.data.job.rps.VirtualStandbyJobSubmitArg;
import com.ca.arcflash.webservice.data.job.rps.VirtualStandbyProxyRegArg;
import com.ca.arcflash.webservice.data.restore.BackupD2D;

import com.ca.arcflash.webservice.service.ServiceException;

import java.util.List;

public interface IRPSService4D2D {

	DataStoreHealthStatus getDataStoreHealthStatus(String dataStoreUUID) throws Exception;

	DataStoreStatusListElem[] getDataStoreStatus(String dataStoreUUID) throws Exception;

	RpsPolicy4D2D getRpsPolicy4D2D(String policyUUID, String dataStoreUUID) throws Exception;

	void submitBackupJob(BackupJobArg arg) throws Exception;

	RPSJobInfo[] getRPSWaitingJobs(String dataStoreUUID) throws Exception;

	RPSJobInfo[] getRPSRunningJobs(String dataStoreUUID) throws Exception;

	RpsPolicy4D2D checkDataStore4Job(String dataStoreUUID, long jobType) throws Exception;

	/** The policy, from the data store that serves it; withDataStore adds the store's path. */
	RpsPolicy4D2D getRPSPolicy(String policyUUID, boolean withDataStore) throws Exception;

	String getRPSServerUUID() throws Exception;

	/** Registers (or removes) this agent as the standby converter of a node's task at a data store. */
	boolean addVirtualStandbyProxyToRPS(RegisterNodeInfo node, VirtualStandbyProxyRegArg arg) throws Exception;

	/** Queues a standby conversion job of a node's task at its data store. */
	void RPSSubmitVirtualStandbyJob(VirtualStandbyJobSubmitArg arg) throws ServiceException;

	List<BackupD2D> getRegistedClientList() throws ServiceException;
}
