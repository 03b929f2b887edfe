/*
 * Fills in the Office365 details that ExtendCopyService needs to schedule and run copy jobs. It
 * supplies the job and trigger names, the job type 90, the launcher 4, the job and configuration
 * classes, and the folder where configurations live. buildExtendCopyConfig derives a copy
 * configuration from a backup configuration by turning each backup node into a copy node under the
 * copy destination. update receives notifications from observed Office365BackupJob instances and
 * passes them to the base class's processBackupJobNotify. Before resuming, it rewrites every
 * stored copy configuration file through a decrypt-then-encrypt pass. It uses the same "other"
 * scheduler from Office365BackupService as the throttle service.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.ExtendCopyNode;
import com.ca.arcflash.webservice.data.export.extend.Office365CopyNode;
import com.ca.arcflash.webservice.data.export.extend.Office365ScheduledExportConfiguration;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365BackupJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365CopyJob;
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

public class Office365CopyService extends ExtendCopyService {
    private static final Logger logger = Logger.getLogger(Office365CopyService.class);

    public static final String CONFIG_PREFIX = "Office365Copy_";

    public static final String CONFIG_SUFFIX = ".xml";

    /**
     * Created eagerly when the class loads, so the private constructor, and with it the scheduler
     * start, runs only once.
     */
    public static Office365CopyService INSTANCE = new Office365CopyService();

    public static Office365CopyService getInstance() {
        return INSTANCE;
    }

    private Office365CopyService(){
        try {
            scheduler = Office365BackupService.getInstance().getOtherScheduler();
            scheduler.start();
        } catch (SchedulerException e) {
            // A scheduler failure is logged only, so the instance still exists even if the
            // scheduler is unusable.
            logger.error(e.getMessage() == null ? e : e.getMessage());
        }
    }

    @Override
    public String getJobName() {
        return "OFFICE365CopyJob";
    }

    @Override
    public String getJobGroupName() {
        return "OFFICE365CopyJobGroup";
    }

    @Override
    public String getTriggerName() {
        return "OFFICE365CopyJobTrigger";
    }

    @Override
    public String getTriggerGroupName() {
        return "OFFICE365CopyJobTriggerGroup";
    }

    @Override
    protected int getUlJobType() {
        return 90;
    }

    @Override
    protected int getNodeType() {
        return OFFICE365_NODE_TYPE;
    }

    @Override
    protected long getJobLauncher() {
        // This value must stay 4L so that ExtendServiceProvider.getByJobLanucher maps it back to
        // OFFICE365.
        return 4L;
    }

    @Override
    protected Class<? extends ExtendCopyJob> getCopyJobType() {
        return Office365CopyJob.class;
    }

    @Override
    protected Class<? extends ScheduledExportConfiguration> getCopyConfigType() {
        return Office365ScheduledExportConfiguration.class;
    }

    @Override
    protected ExtendBackupService getBackupService() {
        return Office365BackupService.getInstance();
    }

    @Override
    public String getConfiguationFolder() {
        return ServiceContext.getInstance().getOffice365ConfigFolderPath();
    }

    @Override
    protected String getCopyConfigPath() {
        return ServiceContext.getInstance().getOffice365ScheduleExportConfigurationFolderPath();
    }

    @Override
    public String getCopyConfigFileName(String planGlobalGuid) {
        // The folder path is joined directly to the name, so it must already end with a separator.
        // For example, folder "C:\cfg\" and GUID "g1" give "C:\cfg\Office365Copy_g1.xml". This
        // file lives in the same folder that beforeResumeEncryptPassword scans.
        return new StringBuilder(String.valueOf(getConfiguationFolder())).append(CONFIG_PREFIX)
                .append(planGlobalGuid).append(CONFIG_SUFFIX).toString();
    }

    public Office365ScheduledExportConfiguration getScheduledExportConfiguration(
            String planGlobalGuid) throws ServiceException {
        // A typed wrapper around the base class's generic loader, so callers get the Office365
        // configuration without casting.
        return getScheduledExportConfiguration(planGlobalGuid, Office365ScheduledExportConfiguration.class);
    }

    @Override
    public ScheduledExportConfiguration getBasicScheduledExportConfiguration(String planGlobalGuid)
            throws ServiceException {
        return getScheduledExportConfiguration(planGlobalGuid);
    }

    @Override
    protected ScheduledExportConfiguration buildExtendCopyConfig(
            ScheduledExportConfiguration copyConfig, BaseBackupConfig backupConfig) {
        // Set ScheduledExportConfiguration including Destination etc
        Office365ScheduledExportConfiguration extendCopyConfig = new Office365ScheduledExportConfiguration();
        // The shared settings, such as the destination, are copied first, and the node list is
        // added afterwards.
        setBasicSetting(copyConfig, backupConfig, extendCopyConfig);

        // Add all backup node to the copy list
        String path = copyConfig.getDestination() + '\\';
        List<Office365CopyNode> copyList = getBackupService().getBackupNodeList(backupConfig)
                .stream().map(node -> {
                    Office365CopyNode copyNode = new Office365CopyNode();
                    copyNode.setNodeUUID(node.getNodeUUID());
                    String destination = node.getDestination();
                    // Keeps only the last segment of the backup node's path. For example, copy
                    // destination "D:\copy" and backup node destination "E:\bk\node1" give
                    // "D:\copy\node1"; a destination with no backslash is appended whole, because
                    // lastIndexOf returns -1 and the substring starts at 0.
                    copyNode.setDestination(path
                            + destination.substring(destination.lastIndexOf("\\") + 1));
                    return copyNode;
                }).collect(Collectors.toList());
        extendCopyConfig.setCopyNodes(copyList);
        return extendCopyConfig;
    }

    @Override
    protected List<? extends ExtendCopyNode> getCopyNodeList(ScheduledExportConfiguration config) {
        // Returns an empty list for a null configuration, so callers can iterate without checking
        // for null.
        if (config == null) {
            return Collections.emptyList();
        }
        // Throws ClassCastException if the configuration is not the Office365 type, so only
        // configurations loaded or built by this service should be passed in.
        return Office365ScheduledExportConfiguration.class.cast(config).getCopyNodes();
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        // Notifications from other observables still reach processBackupJobNotify, but with a null
        // job, and synchronized makes them run one at a time.
        Office365BackupJob job = null;
        if (o instanceof Office365BackupJob) {
            job = (Office365BackupJob) o;
        }
        processBackupJobNotify(job, arg);
    }

    @Override
    protected void beforeResume() {
        beforeResumeEncryptPassword();
    }

    private void beforeResumeEncryptPassword() {
        logger.info("office365 beforeResumeEncryptPassword()--begin");
        try {
            File dir = new File(ServiceContext.getInstance().getOffice365ConfigFolderPath());
            // File.list returns null when the path is not a readable directory, which the null
            // check below treats like an empty folder.
            String[] files = dir.list();

            List<String> copyFiles = new ArrayList<String>();

            if ((files != null) && (files.length != 0)) {
                for (String file : files) {
                    // The prefix filter skips the other Office365 files that share this folder and
                    // keeps only copy configurations.
                    if (file.startsWith(CONFIG_PREFIX)) {
                        copyFiles.add(file);
                    }
                }

                if (copyFiles.size() != 0) {
                    for (String cFile : copyFiles) {
                        String cPath = ServiceContext.getInstance().getOffice365ConfigFolderPath() + cFile;

                        Office365ScheduledExportConfiguration scheduledExportConfiguration = JAXB
                                .unmarshal(new File(cPath),
                                        Office365ScheduledExportConfiguration.class);

                        // Each file is decrypted and then encrypted again before being written
                        // back, so resuming leaves the stored fields in the form that
                        // ExtendServiceUtil.encrypt produces.
                        ExtendServiceUtil.decrypt(scheduledExportConfiguration);
                        ExtendServiceUtil.encrypt(scheduledExportConfiguration);
                        JAXB.marshal(scheduledExportConfiguration, new File(cPath));
                    }
                }
            }
        } catch (Exception e) {
            // One exception stops processing of the remaining files; files already rewritten stay
            // changed.
            logger.error("office365 beforeResumeEncryptPassword()", e);
        }
        logger.info("office365 beforeResumeEncryptPassword()--end");
    }
}
