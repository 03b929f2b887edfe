package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;

import java.time.Instant;
import java.util.Date;

/**
 * Turns the engine's backup information into recovery points; its date and time are in UTC.
 */
public class RecoveryPointConverter {

	/**
	 * The backup set flag is kept only when the plan keeps backup sets. A null input gives an empty array.
	 */
	public RecoveryPoint[] convert2RecoveryPointsFromBackupInfo(JBackupInfo[] backupInfos, boolean useBackupSet) {
		if (backupInfos == null)
			return new RecoveryPoint[0];
		RecoveryPoint[] points = new RecoveryPoint[backupInfos.length];
		for (int i = 0; i < backupInfos.length; i++)
			points[i] = convert(backupInfos[i], useBackupSet);
		return points;
	}

	RecoveryPoint convert(JBackupInfo info, boolean useBackupSet) {
		if (info == null)
			return null;
		RecoveryPoint point = new RecoveryPoint();
		point.setSessionID(info.getSessionNumber());
		point.setTime(Date.from(Instant.parse(info.getDate() + "T" + info.getTime() + "Z")));
		point.setBackupType(info.getBackupType());
		point.setBackupStatus(info.getStatus());
		point.setName(info.getName());
		point.setDataSize(Long.parseLong(info.getSize()));
		point.setSessionGuid(info.getSessionGuid());
		point.setBackupSetFlag(useBackupSet ? info.getBackupSetFlag() : 0);
		return point;
	}
}
