package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.ExtendCopyService;
import com.ca.arcflash.webservice.service.extend.OneDriveCopyService;

/**
 * A copy of a recovery point of a OneDrive.
 */
public class OneDriveCopyJob extends ExtendCopyJob {

	@Override
	protected ExtendCopyService getCopyService() {
		return OneDriveCopyService.getInstance();
	}
}
