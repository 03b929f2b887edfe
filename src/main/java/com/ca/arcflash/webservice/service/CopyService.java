package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.service.internal.ICopyRecoveryPointService;

/**
 * The copy of the agent's own recovery points.
 */
public abstract class CopyService extends BaseService implements ICopyRecoveryPointService {

	public abstract void cleanSchedule(String name);
}
