/*
 * Fits the generic copy service to OneDrive with fixed Quartz job and trigger names, OneDrive
 * config folders, and the OneDrive copy job and configuration classes. It builds a copy
 * configuration from a backup plan by mapping each backup node to a copy node under the copy
 * destination, and getCopyNodeList reads those nodes back. Backup job notifications arrive through
 * update and are forwarded to processBackupJobNotify. The scheduler is shared with
 * OneDriveBackupService and started in the private constructor of the eager singleton.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.ExtendCopyNode;
import com.ca.arcflash.webservice.data.export.extend.OneDriveCopyNode;
import com.ca.arcflash.webservice.data.export.extend.OneDriveScheduledExportConfiguration;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveCopyJob;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

public class OneDriveCopyService extends ExtendCopyService {
	private static final Logger logger = Logger.getLogger(OneDriveCopyService.class);
	
    public static final String CONFIG_PREFIX = "OneDriveCopy_";
    public static final String CONFIG_SUFFIX = ".xml";
    
    private static OneDriveCopyService INSTANCE = new OneDriveCopyService();
    
    public static OneDriveCopyService getInstance(){
    	return INSTANCE;
    }
    
    private OneDriveCopyService(){
    	try {
    		this.scheduler = OneDriveBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			// A start failure is only logged, so creating the singleton does not fail on
			// SchedulerException.
			logger.error((e.getMessage() == null) ? e : e.getMessage());
		}
    }
    
    @Override
    public String getJobName(){
        return "ONEDRIVECopyJob";
    }
    
    @Override
    public String getJobGroupName(){
        return "ONEDRIVECopyJobGroup";
    }
    
    @Override  
    public String getTriggerName(){
        return "ONEDRIVECopyJobTrigger";
    }
     
    @Override 
    public String getTriggerGroupName(){
        return "ONEDRIVECopyJobTriggerGroup";
    }
    
    @Override
    protected int getUlJobType() {
    	return 98;
    }
    
    @Override
    protected int getNodeType(){
    	return ONEDRIVE_NODE_TYPE;
    }
    
    @Override
    protected long getJobLauncher() {
    	return 6L;
    }
    
    @Override
    public Class<? extends ExtendCopyJob> getCopyJobType(){
        return OneDriveCopyJob.class;
    }
    
    
    @Override
    protected Class<? extends ScheduledExportConfiguration> getCopyConfigType() {
    	return OneDriveScheduledExportConfiguration.class;
    }    
    
    @Override
    protected ExtendBackupService getBackupService() {
    	return OneDriveBackupService.getInstance();
    }
	
	@Override
	public String getConfiguationFolder() {
		return ServiceContext.getInstance().getOneDriveConfigFolderPath();
	};

	
	@Override
	protected String getCopyConfigPath() {
		return ServiceContext.getInstance().getOneDriveScheduleExportConfigurationFolderPath();
	}
	
	
	@Override
	public String getCopyConfigFileName(String planGlobalGuid) {
		// No separator is added, so the folder path must end with one; folder "C:\cfg\" and guid
		// "g1" give "C:\cfg\OneDriveCopy_g1.xml". A null folder becomes the text "null".
		return new StringBuilder(String.valueOf(getConfiguationFolder())).append(
				CONFIG_PREFIX).append(planGlobalGuid)
				.append(CONFIG_SUFFIX).toString();
	}
	
		
	public OneDriveScheduledExportConfiguration getScheduledExportConfiguration(String planGlobalGuid) throws ServiceException{
		// Typed lookup; getBasicScheduledExportConfiguration delegates here, so both return the
		// same OneDrive configuration.
		return getScheduledExportConfiguration(planGlobalGuid, OneDriveScheduledExportConfiguration.class);
	}
	
	@Override
	public ScheduledExportConfiguration getBasicScheduledExportConfiguration(String planGlobalGuid)
			throws ServiceException {
		return getScheduledExportConfiguration(planGlobalGuid);
	}
	
	@Override
	protected ScheduledExportConfiguration buildExtendCopyConfig(
			ScheduledExportConfiguration copyConfig,
			BaseBackupConfig backupConfig) {
		OneDriveScheduledExportConfiguration extendedCopyConfig = new OneDriveScheduledExportConfiguration();
		// Runs before the destination is read below, because that value is taken from the new
		// object, which nothing else fills here.
		setBasicSetting(copyConfig, backupConfig, extendedCopyConfig);

		// The trailing backslash lets each node's folder name be appended directly; a null
		// destination becomes "null\".
		final String path = new StringBuilder(String.valueOf(extendedCopyConfig.getDestination())).append("\\").toString();

		// Each copy node goes under the copy destination, named after the last segment of its backup destination
		List<OneDriveCopyNode> copyList = getBackupService().getBackupNodeList(backupConfig).stream()
				.map(node -> {
					OneDriveCopyNode copyNode = new OneDriveCopyNode();
					copyNode.setNodeUUID(node.getNodeUUID());
					String destination = node.getDestination();
					// Keeps only the text after the last backslash: path "D:\copy\" and node
					// destination "E:\bk\node1" give "D:\copy\node1". With no backslash,
					// lastIndexOf returns -1, so the whole destination is appended.
					copyNode.setDestination(new StringBuilder(String.valueOf(path)).append(destination.substring(destination.lastIndexOf("\\") + 1)).toString());
					return copyNode;
				})
				.collect(Collectors.toList());

		extendedCopyConfig.setCopyNodes(copyList);
		return extendedCopyConfig;
	}
	
	@Override
	protected List<? extends ExtendCopyNode> getCopyNodeList(
			ScheduledExportConfiguration config) {
		if( config == null ){
			// A missing config yields an empty list instead of failing.
			return Collections.emptyList();
		}
		// The cast throws ClassCastException if config is any other ScheduledExportConfiguration
		// subtype.
		return OneDriveScheduledExportConfiguration.class.cast(config).getOneDriveNodes();
	}
	
	@Override
	public synchronized void update(Observable o, Object arg) {
		OneDriveBackupJob job = null;
		if (o instanceof OneDriveBackupJob) {
			job = (OneDriveBackupJob) o;
		}
		processBackupJobNotify(job, arg);
	}
}
