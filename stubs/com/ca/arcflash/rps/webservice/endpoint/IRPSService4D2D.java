/*
 * Stand-in for the recovery point server's web service interface that the agent calls; only the
 * operations the agent uses. RPSService4D2D implements it on local data.
 */
package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.rps.webservice.data.RPSJobInfo;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;

public interface IRPSService4D2D {

	DataStoreHealthStatus getDataStoreHealthStatus(String dataStoreUUID) throws Exception;

	DataStoreStatusListElem[] getDataStoreStatus(String dataStoreUUID) throws Exception;

	RpsPolicy4D2D getRpsPolicy4D2D(String policyUUID, String dataStoreUUID) throws Exception;

	void submitBackupJob(BackupJobArg arg) throws Exception;

	RPSJobInfo[] getRPSWaitingJobs(String dataStoreUUID) throws Exception;

	RPSJobInfo[] getRPSRunningJobs(String dataStoreUUID) throws Exception;

	RpsPolicy4D2D checkDataStore4Job(String dataStoreUUID, long jobType) throws Exception;
}
