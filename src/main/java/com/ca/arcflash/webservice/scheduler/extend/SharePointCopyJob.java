package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.ExtendCopyService;
import com.ca.arcflash.webservice.service.extend.SharePointCopyService;

/**
 * A copy of a recovery point of a SharePoint Online.
 */
public class SharePointCopyJob extends ExtendCopyJob {

	@Override
	protected ExtendCopyService getCopyService() {
		return SharePointCopyService.getInstance();
	}
}
