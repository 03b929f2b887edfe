package com.ca.arcflash.ha.utils;

import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks of virtual standby policies.
 */
public class VCMPolicyUtils {

	/** The task keeps between 1 and the most snapshots its Nutanix standby VM can hold. */
	public static void validateStandbyVMSnapshotCount(VirtualStandbyPolicySetting setting, String afGuid) throws ServiceException {
		int max = HACommon.getMaxSnapshotCountForNutanix(afGuid);
		if (setting.getStandbySnapshots() < 1 || setting.getStandbySnapshots() > max)
			throw new ServiceException(FlashServiceErrorCode.VSB_InvalidSnapshotCount, new Object[] { setting.getStandbySnapshots(), max });
	}
}
