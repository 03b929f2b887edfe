/*
 * Configures scheduled copy of CIFS backups for the inherited copy logic: fixed Quartz job, group
 * and trigger names, the copy job and configuration classes, and where config files live.
 * buildExtendCopyConfig turns a plan's backup config and base copy settings into a CIFS copy
 * config with one copy node per backup node. Backup job notifications arrive through update and go
 * to the shared handler. Before resume, each stored CIFSCopy_ file is passed through
 * ExtendServiceUtil.decrypt and then encrypt, and written back. The singleton shares the CIFS
 * backup service's other scheduler.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.ExtendBackupNode;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.CIFSCopyNode;
import com.ca.arcflash.webservice.data.export.extend.CIFSScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.ExtendCopyNode;
import com.ca.arcflash.webservice.scheduler.extend.CIFSBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.CIFSCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

public class CIFSCopyService extends ExtendCopyService {

	private static final Logger logger = Logger.getLogger(CIFSCopyService.class);

	public static final String CONFIG_PREFIX = "CIFSCopy_";
	public static final String CONFIG_SUFFIX = ".xml";

	public static CIFSCopyService INSTANCE = new CIFSCopyService();

	public static CIFSCopyService getInstance() {
		return INSTANCE;
	}

	private CIFSCopyService() {
		try {
			// The same scheduler is also started by the throttle service. A failure is logged with
			// its stack trace, and the instance is still created.
			scheduler = CIFSBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			logger.error(e.getMessage() == null ? e : e.getMessage(), e);
		}
	}

	@Override
	public String getJobName() {
		return "CIFSCopyJob";
	}

	@Override
	public String getJobGroupName() {
		return "CIFSCopyJobGroup";
	}

	@Override
	public String getTriggerName() {
		return "CIFSCopyJobTrigger";
	}

	@Override
	public String getTriggerGroupName() {
		return "CIFSCopyJobTriggerGroup";
	}

	@Override
	protected int getUlJobType() {
		return 91;
	}

	@Override
	protected int getNodeType() {
		return CIFS_NODE_TYPE;
	}

	@Override
	protected long getJobLauncher() {
		return 3L;
	}

	@Override
	protected Class<? extends ExtendCopyJob> getCopyJobType() {
		return CIFSCopyJob.class;
	}

	@Override
	protected Class<? extends ScheduledExportConfiguration> getCopyConfigType() {
		return CIFSScheduledExportConfiguration.class;
	}

	@Override
	protected ExtendBackupService getBackupService() {
		return CIFSBackupService.getInstance();
	}

	@Override
	public String getConfiguationFolder() {
		return ServiceContext.getInstance().getCIFSConfigFolderPath();
	}

	@Override
	public String getCopyConfigPath() {
		return ServiceContext.getInstance().getCifsScheduleExportConfigurationFolderPath();
	}

	@Override
	public String getCopyConfigFileName(String planGlobalGuid) {
		// The folder path is joined without adding a separator. For guid abc the name ends in
		// CIFSCopy_abc.xml, which carries the prefix beforeResumeEncryptPassword scans for.
		return getConfiguationFolder() + CONFIG_PREFIX + planGlobalGuid + CONFIG_SUFFIX;
	}

	public CIFSScheduledExportConfiguration getScheduledExportConfiguration(String planGlobalGuid)
			throws ServiceException {

		// Reads the stored configuration as the CIFS subclass, so callers get its copy node list.
		return getScheduledExportConfiguration(planGlobalGuid,
				CIFSScheduledExportConfiguration.class);

	}

	@Override
	public ScheduledExportConfiguration getBasicScheduledExportConfiguration(String planGlobalGuid)
			throws ServiceException {
		return getScheduledExportConfiguration(planGlobalGuid);
	}

	@Override
	protected ScheduledExportConfiguration buildExtendCopyConfig(ScheduledExportConfiguration copyConfig,
			BaseBackupConfig backupConfig) {
		CIFSScheduledExportConfiguration extendCopyConfig = new CIFSScheduledExportConfiguration();
		setBasicSetting(copyConfig, backupConfig, extendCopyConfig);

		// Each copy node goes under the copy destination and keeps the last path segment of its
		// backup node's destination.
		final String path = copyConfig.getDestination() + "\\";
		List<CIFSCopyNode> copyList = getBackupService().getBackupNodeList(backupConfig).stream().map(node -> {
			CIFSCopyNode copyNode = new CIFSCopyNode();
			copyNode.setNodeUUID(node.getNodeUUID());
			String destination = node.getDestination();
			// With copy destination D:\copy and node destination \\host\share\node1 this gives
			// D:\copy\node1. A destination with no backslash gives lastIndexOf -1, so the whole
			// string is kept.
			copyNode.setDestination(path + destination.substring(destination.lastIndexOf("\\") + 1));
			return copyNode;
		}).collect(Collectors.toList());
		extendCopyConfig.setCopyNodes(copyList);
		return extendCopyConfig;
	}

	@Override
	protected List<? extends ExtendCopyNode> getCopyNodeList(ScheduledExportConfiguration config) {
		if (config == null) {
			// An empty list rather than null, so callers can iterate without a check.
			return Collections.emptyList();
		}

		// A config of any other type throws ClassCastException here.
		return CIFSScheduledExportConfiguration.class.cast(config).getCopyNodes();

	}

	@Override
	public synchronized void update(Observable o, Object arg) {
		CIFSBackupJob job = null;
		// Notifications from other observables still reach the handler, with a null job and the
		// same argument.
		if (o instanceof CIFSBackupJob) {
			job = (CIFSBackupJob) o;
		}

		processBackupJobNotify(job, arg);
	}

	@Override
	protected void beforeResume() {
		beforeResumeEncryptPassword();
	}

	private void beforeResumeEncryptPassword() {
		logger.info("CIFS beforeResumeEncryptPassword()--begin");

		try {
			File dir = new File(ServiceContext.getInstance().getCIFSConfigFolderPath());
			String[] files = dir.list();
			List<String> copyFiles = new ArrayList<>();

			// dir.list returns null when the folder is missing or unreadable, and then nothing is
			// rewritten.
			if (files != null && files.length != 0) {
				for (String file : files) {
					// Only copy configurations are rewritten; other files in the CIFS config
					// folder are left alone.
					if (file.startsWith(CIFSCopyService.CONFIG_PREFIX)) {
						copyFiles.add(file);
					}
				}

				if (copyFiles.size() != 0) {

					for (String cFile : copyFiles) {

						String cPath = ServiceContext.getInstance().getCIFSConfigFolderPath() + cFile;
						CIFSScheduledExportConfiguration scheduledExportConfiguration = JAXB.unmarshal(new File(cPath),
								CIFSScheduledExportConfiguration.class);
						
						// Each file is read, run through decrypt and then encrypt, and written
						// back over the same path.
						ExtendServiceUtil.decrypt(scheduledExportConfiguration);
						ExtendServiceUtil.encrypt(scheduledExportConfiguration);
						
						JAXB.marshal(scheduledExportConfiguration, new File(cPath));
					}

				}

			}
		} catch (Exception e) {
			// Any failure stops the loop at that file. Earlier files stay rewritten, later ones
			// are skipped, and resume carries on.
			logger.error("cifs beforeResumeEncryptPassword()", e);

		}

		logger.info("CIFS beforeResumeEncryptPassword()--end");
	}
}
