package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.scheduler.BaseJob;

/**
 * A job of the Microsoft 365, Oracle and CIFS plans: it also knows the recovery point server,
 * data store and policy that its plan backs up to.
 */
public abstract class BaseExtendJob extends BaseJob {
	protected String rpsHostName;
	protected String rpsServerID;
	protected String rpsDataStoreName;
	protected String rpsDataStoreUUID;
	protected String rpsPolicyUUID;
	protected String planUUID;

	public void updateRPSInfo(BackupRPSDestSetting setting) {
		if (setting == null)
			return;
		if (setting.getRpsHost() != null) {
			rpsHostName = setting.getRpsHost().getRhostname();
			rpsServerID = setting.getRpsHost().getUuid();
		}
		rpsDataStoreName = setting.getRPSDataStoreDisplayName();
		rpsDataStoreUUID = setting.getRPSDataStore();
		rpsPolicyUUID = setting.getRPSPolicyUUID();
	}

	public String getRPSServerID() {
		return rpsServerID;
	}

	public String getRPSName() {
		return rpsHostName;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}
}
