/*
 * Rejects a plan's copy destination that is empty, or longer than the limit shared with
 * CopyJobValidator less the source server's name and one more character.
 */
package com.ca.arcflash.webservice.service.validator;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks the copy settings of a plan: a destination that leaves room for the node's folder.
 */
public class ScheduledExportConfigurationValidator {

	public void validateDestination(ScheduledExportConfiguration configuration, String sourceServer) throws ServiceException {
		if (StringUtil.isEmptyOrNull(configuration.getDestination()))
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidDestination);
		// With the limit of 180 and a server name of 8 characters, max is 180 - 8 - 1 = 171, so a
		// destination of 172 characters is refused.
		int max = CopyJobValidator.MAX_DEST_PATH - sourceServer.length() - 1;
		if (configuration.getDestination().length() > max)
			throw new ServiceException(FlashServiceErrorCode.CopyJob_DestPathTooLong, new Object[] { max, sourceServer });
	}
}
