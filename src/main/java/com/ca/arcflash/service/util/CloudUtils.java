package com.ca.arcflash.service.util;

import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.webservice.data.ServerCloudInfo;

import org.apache.log4j.Logger;

/** The cloud this server runs in, as setup recorded it under the registry key Cloud. */
public class CloudUtils {
	private static final Logger logger = Logger.getLogger(CloudUtils.class);
	private static final String CLOUD_KEY = "SOFTWARE\\CA\\ARCFlash\\Cloud";

	/** Cloud type 0 when the server is not in a cloud (1 EC2, 2 EC2 VPC). */
	public static ServerCloudInfo getCloudInfo() {
		ServerCloudInfo info = new ServerCloudInfo();
		WindowsRegistry registry = new WindowsRegistry();
		try {
			int handle = registry.openKey(CLOUD_KEY);
			try {
				String type = registry.getValue(handle, "CloudType");
				info.setCloudType(type == null ? 0 : Integer.parseInt(type));
				info.setInstanceId(registry.getValue(handle, "InstanceId"));
				info.setNetworkId(registry.getValue(handle, "NetworkId"));
				info.setAvailablilityZone(registry.getValue(handle, "AvailabilityZone"));
			} finally {
				registry.closeKey(handle);
			}
		} catch (Exception e) {
			logger.debug("Not in a cloud: " + e.getMessage());
		}
		return info;
	}
}
