/*
 * Adapts the generic scheduled copy service to SharePoint plans by supplying fixed job and trigger
 * names, the SharePoint copy job and configuration classes, and the SharePoint backup service.
 * buildExtendCopyConfig derives a copy configuration from a backup configuration, giving each
 * backup node a copy node under the copy destination. Copy configurations are read as
 * SharePointScheduledExportConfiguration from files named after the plan GUID. As an Observer, the
 * service forwards notifications from SharePoint backup jobs to the inherited processing, and it
 * shares the "other" scheduler of SharePointBackupService, started in the constructor.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.ExtendCopyNode;
import com.ca.arcflash.webservice.data.export.extend.SharePointCopyNode;
import com.ca.arcflash.webservice.data.export.extend.SharePointScheduledExportConfiguration;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointCopyJob;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

public class SharePointCopyService extends ExtendCopyService {
	private static final Logger logger = Logger.getLogger(SharePointCopyService.class);
	public static final String CONFIG_PREFIX = "SharePointCopy_";
	public static final String CONFIG_SUFFIX = ".xml";
	/**
	 * Eager singleton, so the private constructor runs once at class load and starts the shared
	 * scheduler.
	 */
	private static SharePointCopyService INSTANCE = new SharePointCopyService();
	
	public static SharePointCopyService getInstance(){
		return INSTANCE;
	}
	private SharePointCopyService(){
		try
		{
			scheduler = SharePointBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		}
		catch (SchedulerException e)
		{
			// A start failure is logged, not thrown, so getInstance still returns a usable object.
			logger.error(e.getMessage() == null ? e: e.getMessage());
		}
	}
	
	@Override
	public String getJobName(){
		return "SHAREPOINTCopyJob";
	}
	
	@Override
	public String getJobGroupName(){
		return "SHAREPOINTCopyJobGroup";
	}
	
	@Override
	public String getTriggerName(){
		return "SHAREPOINTCopyJobTrigger";
	}
	
	@Override
	public String getTriggerGroupName(){
		return "SHAREPOINTCopyJobTriggerGroup";
	}
	
	@Override
	protected int getUlJobType()
	{
		return 95;
	}

	@Override
	protected int getNodeType() {
		return SHAREPOINT_NODE_TYPE;
	}	

	@Override
	protected long getJobLauncher()
	{
		return 5L;	
	}

	@Override
	public Class<? extends ExtendCopyJob> getCopyJobType()
	{
		return SharePointCopyJob.class;
	}

	@Override
	protected Class<? extends ScheduledExportConfiguration> getCopyConfigType()
	{
		return SharePointScheduledExportConfiguration.class;
	}

	@Override
	protected ExtendBackupService getBackupService()
	{
		return SharePointBackupService.getInstance();
	}
	@Override
	public String getConfiguationFolder()
	{
		return ServiceContext.getInstance().getSharePointConfigFolderPath();
	}

	@Override
	public String getCopyConfigPath(){
		return ServiceContext.getInstance().getOneDriveScheduleExportConfigurationFolderPath();
	}
	
	@Override
	public String getCopyConfigFileName(String planGlobalGuid)
	{
		// The folder is joined as returned with no separator added, so folder "C:\cfg\" and GUID
		// "g1" give "C:\cfg\SharePointCopy_g1.xml".
		return getConfiguationFolder() + CONFIG_PREFIX + planGlobalGuid + CONFIG_SUFFIX;
	}
	/**
	 * Typed overload that reads the plan's copy config as the SharePoint subclass;
	 * getBasicScheduledExportConfiguration delegates here.
	 */
	public SharePointScheduledExportConfiguration getScheduledExportConfiguration(String planGlobalGuid) throws ServiceException
	{
		return getScheduledExportConfiguration(planGlobalGuid, SharePointScheduledExportConfiguration.class);
	}
	
	@Override
	public ScheduledExportConfiguration getBasicScheduledExportConfiguration(String planGlobalGuid) throws ServiceException
	{
		return getScheduledExportConfiguration(planGlobalGuid);
	}
 
	@Override
	public ScheduledExportConfiguration buildExtendCopyConfig(ScheduledExportConfiguration copyConfig, BaseBackupConfig backupConfig)
	{
		SharePointScheduledExportConfiguration extendCopyConfig = new SharePointScheduledExportConfiguration();
		// Shared settings such as the destination are copied first, because the node destinations
		// below are built from extendCopyConfig.getDestination().
		setBasicSetting(copyConfig,backupConfig,extendCopyConfig);
		
		String path = extendCopyConfig.getDestination() + "\\";
		List<SharePointCopyNode> copyList = getBackupService().getBackupNodeList(backupConfig).stream()
			.map(node-> {
				SharePointCopyNode copyNode = new SharePointCopyNode();
				copyNode.setNodeUUID(node.getNodeUUID());
				String destination = node.getDestination();
				// Keeps only the last path segment of the node's backup destination: copy
				// destination "D:\copy" and node destination "E:\bk\site1" give "D:\copy\site1".
				// With no backslash, lastIndexOf returns -1, so the whole string is kept.
				copyNode.setDestination(path+destination.substring(destination.lastIndexOf("\\")+1));
				return copyNode;
			})
			.collect(Collectors.toList());
		
		extendCopyConfig.setCopyNodes(copyList);
		return extendCopyConfig;
	}
	
	@Override
	protected List<? extends ExtendCopyNode> getCopyNodeList(ScheduledExportConfiguration config)
	{
		// A null config yields an empty list, so callers can iterate without a null check.
		if(config == null)
			return Collections.emptyList();

		// The cast throws ClassCastException if the config is not a
		// SharePointScheduledExportConfiguration.
		return SharePointScheduledExportConfiguration.class.cast(config).getSharePointNodes();
	}

	@Override
    public synchronized void update(Observable o, Object arg) 
	{
		// Notifications from any other Observable reach processBackupJobNotify with a null job but
		// the original arg; synchronized keeps notifications from running concurrently on this
		// instance.
		SharePointBackupJob job = null;
		if(o instanceof SharePointBackupJob)
			job =(SharePointBackupJob) o;
		processBackupJobNotify(job, arg);
    }

}
