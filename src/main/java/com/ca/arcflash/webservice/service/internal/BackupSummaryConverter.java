/*
 * Builds a BackupInformationSummary from the engine's summary. The volume, free and backup sizes
 * are copied into a DestinationCapacity, and the recovery point count is the length of the
 * engine's list. Each entry is converted, with its backup set flag cleared, and the first entry of
 * each type fills that type's slot.
 */
package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.DestinationCapacity;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;

/**
 * Turns the engine's backup summary into the dashboard summary: the newest recovery point of each
 * backup type (0 full, 1 incremental, 2 resync).
 */
public class BackupSummaryConverter {
	private final RecoveryPointConverter recoveryPointConverter = new RecoveryPointConverter();

	public BackupInformationSummary convert(JBackupInfoSummary summary) {
		BackupInformationSummary result = new BackupInformationSummary();
		DestinationCapacity capacity = new DestinationCapacity();
		capacity.setTotalVolumeSize(summary.getTotalVolumeSize());
		capacity.setTotalFreeSize(summary.getVolumeFreeSize());
		capacity.setBackupSize(summary.getBackupSize());
		result.setDestinationCapacity(capacity);
		// The count includes entries of every type, including types that fill no slot.
		result.setRecoveryPointCount(summary.getBackupInfoList().size());
		for (JBackupInfo info : summary.getBackupInfoList()) {
			RecoveryPoint point = recoveryPointConverter.convert(info, false);
			// Only the first entry of a type in list order is kept. For the list full,
			// incremental, full, the second full is ignored, so "recent" holds only if the engine
			// lists the newest first.
			if (info.getBackupType() == 0 && result.getRecentFullBackup() == null)
				result.setRecentFullBackup(point);
			else if (info.getBackupType() == 1 && result.getRecentIncrementalBackup() == null)
				result.setRecentIncrementalBackup(point);
			else if (info.getBackupType() == 2 && result.getRecentResyncBackup() == null)
				result.setRecentResyncBackup(point);
		}
		return result;
	}
}
