package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.jni.model.JJobScript;

/** Backups of this agent. */
public class BackupService extends BaseService {
	private static final BackupService instance = new BackupService();

	public static BackupService getInstance() {
		return instance;
	}

	/** The destination with the source server's folder added, unless it ends with it already. */
	public String appendHostNameIfNeeded(String destination, String hostName, String userName, String password, int type) {
		return appendVMInfoIfNeeded(destination, hostName, null, type == 0);
	}

	/** The period retention flag of a schedule's identity: 1 daily, 2 weekly, 4 monthly, else 0. */
	public int getRetentionValue(String identity) {
		if (StringUtil.isEmptyOrNull(identity))
			return 0;
		switch (identity.toLowerCase()) {
		case "daily":
			return 1;
		case "weekly":
			return 2;
		case "monthly":
			return 4;
		default:
			return 0;
		}
	}

	/** Starts the backup job of the script; 0 when it started. */
	public long backup(JJobScript jobScript) {
		return getNativeFacade().backup(jobScript);
	}
}
