package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.service.internal.ICopyRecoveryPointService;

/**
 * The copy of the recovery points of protected virtual machines.
 */
public abstract class VMCopyService extends BaseService implements ICopyRecoveryPointService {

	public abstract void cleanSchedule(String name);
}
