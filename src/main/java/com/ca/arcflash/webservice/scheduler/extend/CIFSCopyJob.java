package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.ExtendCopyService;
import com.ca.arcflash.webservice.service.extend.CIFSCopyService;

/**
 * A copy of a recovery point of a CIFS share.
 */
public class CIFSCopyJob extends ExtendCopyJob {

	@Override
	protected ExtendCopyService getCopyService() {
		return CIFSCopyService.getInstance();
	}
}
