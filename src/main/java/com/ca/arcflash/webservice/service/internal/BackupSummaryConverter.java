package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.DestinationCapacity;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;

/**
 * Turns the engine's backup summary into the dashboard summary.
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
		result.setRecoveryPointCount(summary.getRecoveryPointCount());
		result.setRecentFullBackup(recoveryPointConverter.convert(summary.getRecentFull(), false));
		result.setRecentIncrementalBackup(recoveryPointConverter.convert(summary.getRecentIncremental(), false));
		result.setRecentResyncBackup(recoveryPointConverter.convert(summary.getRecentResync(), false));
		return result;
	}
}
