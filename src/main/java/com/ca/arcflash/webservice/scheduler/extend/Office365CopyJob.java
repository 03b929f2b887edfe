package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.ExtendCopyService;
import com.ca.arcflash.webservice.service.extend.Office365CopyService;

/**
 * A copy of a recovery point of an Exchange Online.
 */
public class Office365CopyJob extends ExtendCopyJob {

	@Override
	protected ExtendCopyService getCopyService() {
		return Office365CopyService.getInstance();
	}
}
