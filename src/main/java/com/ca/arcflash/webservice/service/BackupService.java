package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.jni.NativeFacade;

/** Backups of this agent. */
public class BackupService extends BaseService {
	private static final BackupService instance = new BackupService();

	public static BackupService getInstance() {
		return instance;
	}

	@Override
	public NativeFacade getNativeFacade() {
		return super.getNativeFacade();
	}
}
