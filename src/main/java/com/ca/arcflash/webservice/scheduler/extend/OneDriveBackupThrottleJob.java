/*
 * Applies the plan's current throttling to the jobs of every OneDrive node in the plan. After the
 * base setup, it loads the plan's OneDrive config and converts it to a BackupConfiguration, so the
 * inherited getCurrentThrottling can work out one value for the plan. That value is then set on
 * each node in turn.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveNode;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.OneDriveBackupService;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class OneDriveBackupThrottleJob extends ExtendBackupThrottleJob {
	private static final Logger	logger	= Logger.getLogger(OneDriveBackupThrottleJob.class);
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);

		OneDriveBackupConfig config = OneDriveBackupService.getInstance().getOneDriveBackupConfig(planGlobalGuid);
		// With no config or no nodes, no throttling is changed.
		if(config == null || config.getOneDriveNodeList() == null || config.getOneDriveNodeList().isEmpty()) {
			OneDriveBackupThrottleJob.logger.error(new StringBuilder("Invalid parameter: OneDriveBackupConfig or OneDriveNodeList is null in plan ").append(planGlobalGuid).toString());
			return;
		}
		
		BackupConfiguration backupConfig = OneDriveBackupService.getInstance().convert2BackupConfiguration(config);
		// Computed once, so every node receives the same value.
		long throttling = super.getCurrentThrottling(backupConfig);
		for(OneDriveNode node : config.getOneDriveNodeList()) {
			// Each node has its own try block, so a failed update is logged and the remaining
			// nodes are still updated.
			try {
				OneDriveBackupThrottleJob.logger.info(new StringBuilder("set current throttling ").append(throttling).append(" for OneDrive node ").append(node.getNodeUUID()).toString());
				CommonService.getInstance().updateThrottling4AllJobs(node.getNodeUUID(), throttling);
			} catch (ServiceException e) {
				OneDriveBackupThrottleJob.logger.error(new StringBuilder("Failed to update throttling for OneDrive node ").append(node.getNodeUUID()).toString(), e);
			}
		}
	}
}
