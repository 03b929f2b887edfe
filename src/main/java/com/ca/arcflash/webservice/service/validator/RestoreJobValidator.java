/*
 * Fails a restore job with a ServiceException when its session path is null or empty, or when it
 * names no nodes (a null or empty array), and otherwise returns without a result.
 */
package com.ca.arcflash.webservice.service.validator;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.RestoreJob;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks a restore: the session to restore from and the items of it.
 */
public class RestoreJobValidator {

	public void validate(RestoreJob job) throws ServiceException {
		if (StringUtil.isEmptyOrNull(job.getSessionPath()))
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidSessionPath);
		if (job.getNodes() == null || job.getNodes().length == 0)
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
	}
}
