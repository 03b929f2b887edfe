package com.ca.arcflash.webservice.service.validator;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks a copy of recovery points: its session and destination, and that the destination, with
 * the node's folder the copy adds to it, stays within the engine's path limit.
 */
public class CopyJobValidator {
	/** The longest destination folder the engine copies sessions into. */
	static final int MAX_DEST_PATH = 180;

	public void validate(CopyJob job) throws ServiceException {
		if (job == null || StringUtil.isEmptyOrNull(job.getSessionPath()) || job.getSessionNumber() <= 0)
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidSessionPath);
		if (StringUtil.isEmptyOrNull(job.getDestinationPath()))
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidDestination);
	}

	/** The longest destination that leaves room for the server's folder. */
	public int validateDestPath(CopyJob job, String serverName) throws ServiceException {
		int max = MAX_DEST_PATH - serverName.length() - 1;
		if (job.getDestinationPath().length() > max)
			generatePathExeedLimitException(max, serverName);
		return max;
	}

	public void generatePathExeedLimitException(int pathMaxWithoutHostName, String serverName) throws ServiceException {
		throw new ServiceException(FlashServiceErrorCode.CopyJob_DestPathTooLong, new Object[] { pathMaxWithoutHostName, serverName });
	}
}
