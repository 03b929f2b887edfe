/*
 * Plugs Oracle database details into a generic copy service. It is a single instance that reuses
 * the Oracle backup service's other scheduler and supplies fixed Quartz job and trigger names, the
 * copy job class and the configuration file locations. When a copy configuration is built from a
 * backup configuration, each backup node becomes a copy node placed under the copy destination.
 * Backup job notifications arrive through update and are handed to the shared notify handling.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.ExtendCopyNode;
import com.ca.arcflash.webservice.data.export.extend.OracleDBScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.OracleDatabaseCopyNode;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.OracleDatabaseBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.OracleDatabaseCopyJob;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

public class OracleDatabaseCopyService extends ExtendCopyService
{
	private static final Logger logger = Logger.getLogger(OracleDatabaseCopyService.class);
	public static final String CONFIG_PREFIX = "OracleDatabaseCopy_";
	public static final String CONFIG_SUFFIX = ".xml";
	/**
	 * Created eagerly, so the constructor starts the scheduler during class initialization; a
	 * scheduler failure is only logged, and the instance is still created.
	 */
	private static OracleDatabaseCopyService INSTANCE = new OracleDatabaseCopyService();

	public static OracleDatabaseCopyService getInstance()
	{
		return INSTANCE;
	}

	private OracleDatabaseCopyService()
	{
		try
		{
			// Copy jobs share the scheduler owned by the Oracle backup service instead of creating
			// their own.
			scheduler = OracleDatabaseBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		}
		catch (SchedulerException e)
		{
			// Logs the exception itself when it has no message, so the log never holds just null.
			Object msg = e.getMessage() == null ? e : e.getMessage();
			logger.error(msg);
		}
	}

	@Override
	public String getJobName()
	{
		return "ORACLEDBCopyJob";
	}

	@Override
	public String getJobGroupName()
	{
		return "ORACLEDBCopyJobGroup";
	}

	@Override
	public String getTriggerName()
	{
		return "ORACLEDBCopyJobTrigger";
	}

	@Override
	public String getTriggerGroupName()
	{
		return "ORACLEDBCopyJobTriggerGroup";
	}

	@Override
	protected int getUlJobType()
	{
		return 99;
	}

	@Override
	protected int getNodeType()
	{
		return ORACLEDB_COPY_NODE_TYPE;
	}

	@Override
	protected long getJobLauncher()
	{
		return 7;
	}

	@Override
	public Class<? extends ExtendCopyJob> getCopyJobType()
	{
		return OracleDatabaseCopyJob.class;
	}

	@Override
	protected Class<? extends ScheduledExportConfiguration> getCopyConfigType()
	{
		return OracleDBScheduledExportConfiguration.class;
	}

	@Override
	protected ExtendBackupService getBackupService()
	{
		return OracleDatabaseBackupService.getInstance();
	}

	@Override
	public String getConfiguationFolder()
	{
		return ServiceContext.getInstance().getOracleDBConfigFolderPath();
	}

	@Override
	protected String getCopyConfigPath()
	{
		return ServiceContext.getInstance().getOracleDBScheduleExportConfigurationFolderPath();
	}

	@Override
	public String getCopyConfigFileName(String planGlobalGuid)
	{
		// The folder is used as given, with no separator added; for example, folder C:\cfg\ and
		// guid abc give C:\cfg\OracleDatabaseCopy_abc.xml, and a null folder becomes the text
		// "null".
		return new StringBuilder(String.valueOf(getConfiguationFolder()))
				.append(CONFIG_PREFIX)
				.append(planGlobalGuid)
				.append(CONFIG_SUFFIX)
				.toString();
	}

	public OracleDBScheduledExportConfiguration getScheduledExportConfiguration(String planGlobalGuid)
			throws ServiceException
	{
		return getScheduledExportConfiguration(planGlobalGuid, OracleDBScheduledExportConfiguration.class);
	}

	@Override
	public ScheduledExportConfiguration getBasicScheduledExportConfiguration(String planGlobalGuid)
			throws ServiceException
	{
		return getScheduledExportConfiguration(planGlobalGuid);
	}

	@Override
	protected ScheduledExportConfiguration buildExtendCopyConfig(ScheduledExportConfiguration copyConfig,
			BaseBackupConfig backupConfig)
	{
		OracleDBScheduledExportConfiguration extendedCopyConfig =
				new OracleDBScheduledExportConfiguration();
		setBasicSetting(copyConfig, backupConfig, extendedCopyConfig);

		// The trailing backslash lets each node's segment be appended directly.
		String path = new StringBuilder(String.valueOf(extendedCopyConfig.getDestination())).append("\\").toString();
		List<OracleDatabaseCopyNode> copyList = getBackupService().getBackupNodeList(backupConfig)
				.stream()
				.map((node) ->
				{
					OracleDatabaseCopyNode copyNode = new OracleDatabaseCopyNode();
					copyNode.setNodeUUID(node.getNodeUUID());
					// For example, backup destination D:\bk\node1 under copy destination E:\cp
					// gives E:\cp\node1; a destination with no backslash is kept whole, because
					// lastIndexOf returns -1.
					String destination = node.getDestination();
					// keep only the last path segment of the backup destination under the copy destination
					copyNode.setDestination(
							new StringBuilder(path).append(destination.substring(destination.lastIndexOf("\\") + 1)).toString());
					return copyNode;
				})
				.collect(Collectors.toList());
		extendedCopyConfig.setOracleCopyNodes(copyList);

		return extendedCopyConfig;
	}

	@Override
	protected List<? extends ExtendCopyNode> getCopyNodeList(ScheduledExportConfiguration config)
	{
		// A null config yields an empty list, while a config of another type makes the cast throw
		// ClassCastException.
		if (config == null)
		{
			return Collections.emptyList();
		}
		return OracleDBScheduledExportConfiguration.class.cast(config).getOracleCopyNodes();
	}

	@Override
	public synchronized void update(Observable o, Object arg)
	{
		// Stays null when the observable is not an Oracle backup job, and processBackupJobNotify
		// is still called with that null.
		OracleDatabaseBackupJob job = null;
		if (o instanceof OracleDatabaseBackupJob) 
		{
			job = (OracleDatabaseBackupJob) o;
		}
		processBackupJobNotify(job, arg);
	}
}
