package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;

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
			points[i] = new RecoveryPoint();
			points[i].setSessionName(session.getSessionName());
			points[i].setTime(new Date(session.getTime()));
			points[i].setBackupType(session.getBackupType());
			points[i].setBackupStatus(session.getBackupStatus());
			points[i].setDataSize(session.getDataSize());
			points[i].setEncryptType(session.getEncryptType());
		}
		return points;
	}
}
