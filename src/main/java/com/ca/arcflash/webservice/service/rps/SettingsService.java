package com.ca.arcflash.webservice.service.rps;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.service.ServiceException;

import org.apache.log4j.Logger;

/**
 * The recovery point server settings of the agent's jobs.
 */
public class SettingsService {
	private static final Logger logger = Logger.getLogger(SettingsService.class);
	private static final SettingsService instance = new SettingsService();

	public static SettingsService instance() {
		return instance;
	}

	/** The data store's policy for a job of the type; null when the job names no recovery point server. */
	public RpsPolicy4D2D checkDataStore4Job(RpsHost host, String dataStoreUUID, long jobType) throws ServiceException {
		if (host == null || StringUtil.isEmptyOrNull(host.getRhostname()))
			return null;
		try {
			return RPSServiceProxyManager.getServiceByHost(host).checkDataStore4Job(dataStoreUUID, jobType);
		} catch (Exception e) {
			logger.error("The data store " + dataStoreUUID + " refused a job of type " + jobType, e);
			throw new ServiceException(FlashServiceErrorCode.RPS_DataStoreUnavailable, new Object[] { dataStoreUUID });
		}
	}

	/** The policy as the server keeps it, with its data store when withDataStore; null when the server has no such policy. */
	public RpsPolicy4D2D getRPSPolicy(String host, String userName, String password, int port, String protocol, String policyUUID,
			String reserved, boolean withDataStore) throws ServiceException {
		try {
			return RPSServiceProxyManager.getRPSServiceClient(host, userName, password, port, protocol, reserved).getRPSPolicy(policyUUID, withDataStore);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Failed to get the policy " + policyUUID + " from the server " + host, e);
			throw new ServiceException(FlashServiceErrorCode.Common_CannotConnectRPSServer, new Object[] { host });
		}
	}

	public String getRpsServerUUID(String host, String userName, String password, String protocol, int port) {
		try {
			return RPSServiceProxyManager.getRPSServiceClient(host, userName, password, port, protocol, "").getRPSServerUUID();
		} catch (Exception e) {
			logger.error("Failed to get the UUID of " + host + ": " + e.getMessage());
			return null;
		}
	}
}
