/*
 * Stand-in for the recovery point server's web service interface that the agent calls; only the
 * operations the agent uses. RPSService4D2D implements it on local data.
 */
package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;

public interface IRPSService4D2D {

	DataStoreHealthStatus getDataStoreHealthStatus(String dataStoreUUID) throws Exception;

	DataStoreStatusListElem[] getDataStoreStatus(String dataStoreUUID) throws Exception;
}
