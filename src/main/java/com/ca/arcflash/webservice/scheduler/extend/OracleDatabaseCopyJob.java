package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.ExtendCopyService;
import com.ca.arcflash.webservice.service.extend.OracleDatabaseCopyService;

/**
 * A copy of a recovery point of an Oracle database.
 */
public class OracleDatabaseCopyJob extends ExtendCopyJob {

	@Override
	protected ExtendCopyService getCopyService() {
		return OracleDatabaseCopyService.getInstance();
	}
}
