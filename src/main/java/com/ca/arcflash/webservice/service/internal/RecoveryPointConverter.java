package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;

import java.time.Instant;
import java.util.Date;
import java.util.List;

/**
 * Turns the backup sessions that the native engine reports into recovery points.
 */
public class RecoveryPointConverter {

	public RecoveryPoint[] convert2RecoveryPoints(List<JBackupInfo> sessions) {
		RecoveryPoint[] points = new RecoveryPoint[sessions.size()];
		for (int i = 0; i < points.length; i++) {
			JBackupInfo session = sessions.get(i);
			points[i] = convert(session, false);
			points[i].setSessionName(session.getName());
			points[i].setEncryptType(session.getEncryptType());
		}
		return points;
	}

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

	/** When the engine took the session, in milliseconds. */
	public static long sessionTime(JBackupInfo info) {
		return Instant.parse(info.getDate() + "T" + info.getTime() + "Z").toEpochMilli();
	}

	RecoveryPoint convert(JBackupInfo info, boolean useBackupSet) {
		if (info == null)
			return null;
		RecoveryPoint point = new RecoveryPoint();
		point.setSessionID(info.getSessionNumber());
		point.setTime(new Date(sessionTime(info)));
		point.setBackupType(info.getBackupType());
		point.setBackupStatus(info.getStatus());
		point.setName(info.getName());
		point.setDataSize(Long.parseLong(info.getSize()));
		point.setSessionGuid(info.getSessionGuid());
		point.setBackupSetFlag(useBackupSet ? info.getBackupSetFlag() : 0);
		return point;
	}
}
