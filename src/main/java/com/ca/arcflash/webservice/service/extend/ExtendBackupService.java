package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.ExtendBackupNode;
import com.ca.arcflash.webservice.scheduler.SchedularManager;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * What the backup services of the Microsoft 365, Oracle and CIFS plans have in common: plans kept
 * as files named by a prefix and the plan's GUID, their nodes, and the scheduler of their copy and
 * throttle jobs.
 */
public abstract class ExtendBackupService extends AbstractBackupService {

	/** One running backup of a node of a plan. */
	public static String generateJobIdentity(String planGlobalGuid, String nodeUUID, long jobID) {
		return planGlobalGuid + "_" + nodeUUID + "_" + jobID;
	}

	/** The prefix of the plans' file names: prefix + plan GUID + ".xml". */
	protected abstract String getConfigFilePrefix();

	public List<String> getAllPlanGlobalGuids(String folder) {
		List<String> result = new ArrayList<String>();
		String[] names = new File(folder).list();
		for (String name : names == null ? new String[0] : names)
			if (name.startsWith(getConfigFilePrefix()) && name.endsWith(".xml"))
				result.add(name.substring(getConfigFilePrefix().length(), name.length() - 4));
		return result;
	}

	public abstract Scheduler getOtherScheduler() throws SchedulerException;

	public abstract BaseBackupConfig getBaseBackupConfig(String planGlobalGuid);

	/** The plan narrowed to one node, or null when the plan lacks the node. */
	public abstract BaseBackupConfig getBaseBackupConfig(String planGlobalGuid, String nodeUUID);

	/** The plan of a node narrowed to the node, or null. */
	public abstract BaseBackupConfig getBaseBackupConfigByNodeUUID(String nodeUUID);

	public abstract BackupConfiguration getBackupConfiguration(String planGlobalGuid) throws ServiceException;

	public abstract List<? extends ExtendBackupNode> getBackupNodeList(BaseBackupConfig config);

	/** The name of the first node of a plan. */
	public String getNodeName(BaseBackupConfig config) {
		return getBackupNodeList(config).get(0).getNodeName();
	}

	public String getNodeNameByNodeUUID(String nodeUUID) {
		BaseBackupConfig config = getBaseBackupConfigByNodeUUID(nodeUUID);
		return config == null ? null : getNodeName(config);
	}

	/** The folder of the first node's sessions at the plan's destination. */
	public String getSessionPath(BaseBackupConfig config) {
		return new File(config.getDestination(), getBackupNodeList(config).get(0).getNodeUUID()).getPath();
	}

	/** A scheduler of its own for the service's jobs, in memory. */
	protected static Scheduler createScheduler(String name) throws SchedulerException {
		Properties properties = SchedularManager.getJobTemplateProperties(name);
		properties.setProperty("org.quartz.threadPool.threadCount", "4");
		return new StdSchedulerFactory(properties).getScheduler();
	}

	/** The plan in the form of the agent's own backup settings. */
	public BackupConfiguration convert2BackupConfiguration(BaseBackupConfig config) {
		BackupConfiguration configuration = new BackupConfiguration();
		configuration.setDestination(config.getDestination());
		configuration.setUserName(config.getUserName());
		configuration.setPassword(config.getPassword());
		configuration.setBackupDataFormat(config.getBackupDataFormat());
		configuration.setThrottling(config.getThrottling());
		configuration.setAdvanceSchedule(config.getAdvanceSchedule());
		configuration.setDisablePlan(config.isDisablePlan());
		configuration.setRetentionCount(config.getRetentionCount());
		return configuration;
	}
}
