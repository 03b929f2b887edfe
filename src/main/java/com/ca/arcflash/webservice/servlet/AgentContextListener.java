/*
 * Starts the agent's background services when the web application starts and stops them when it
 * ends, shutting down in the reverse order of startup; HAService gets no stop step. A failure in
 * the common service's init aborts startup with an IllegalStateException. Scheduler failures of
 * the OneDrive backup and vSphere services are only logged, so the rest still starts or stops. The
 * DownloadManager is registered as a restore job observer and removed again on shutdown. The copy
 * services come from one shared list for both resume and destroy.
 */
package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.webservice.scheduler.ArSchedulerManager;
import com.ca.arcflash.webservice.scheduler.RestoreJob;
import com.ca.arcflash.webservice.scheduler.VirtualStandbySchedularManager;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.DownloadManager;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.VSphereService;
import com.ca.arcflash.webservice.service.extend.CIFSCopyService;
import com.ca.arcflash.webservice.service.extend.ExtendCopyService;
import com.ca.arcflash.webservice.service.extend.Office365CopyService;
import com.ca.arcflash.webservice.service.extend.OneDriveBackupService;
import com.ca.arcflash.webservice.service.extend.OneDriveCopyService;
import com.ca.arcflash.webservice.service.extend.OracleDatabaseCopyService;
import com.ca.arcflash.webservice.service.extend.SharePointCopyService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

/**
 * Sets going, in the order the code needs, what the agent runs in the background, and stops it
 * on shutdown in the reverse order.
 */
public class AgentContextListener implements ServletContextListener {
	private static final Logger logger = Logger.getLogger(AgentContextListener.class);

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			CommonService.getInstance().init();
		} catch (Exception e) {
			throw new IllegalStateException("The agent could not start", e);
		}
		// If the AgentStatusMonitorInterval parameter is missing or not an integer,
		// Integer.parseInt throws NumberFormatException and startup stops here, after the common
		// service has already been initialized.
		String interval = event.getServletContext().getInitParameter("AgentStatusMonitorInterval");
		AgentStatusMonitor.getInstance().initialize(Integer.parseInt(interval));
		// Saved restore tasks are loaded before the manager starts observing restore jobs and
		// before its recycle thread runs.
		DownloadManager.getInstance().loadRestoreTaskFromDisk();
		RestoreJob.addJobObserver(DownloadManager.getInstance());
		DownloadManager.getInstance().startRecycleThread();
		try {
			// A scheduler failure here is logged and startup goes on without the OneDrive backup
			// schedule.
			OneDriveBackupService.getInstance().start();
		} catch (SchedulerException e) {
			logger.error("The OneDrive backups could not be scheduled", e);
		}
		for (ExtendCopyService copyService : copyServices())
			copyService.resumeAsync();
		// Called only to create the scheduler manager; the result is discarded, and
		// contextDestroyed later shuts down the instance that getInstance returns.
		ArSchedulerManager.getInstance();
		HAService.getInstance().loadJobScripts();
		VirtualStandbySchedularManager.getInstance().loadFromLocalPolicy();
		try {
			VSphereService.getInstance().start();
		} catch (SchedulerException e) {
			logger.error("The VM group jobs could not be scheduled", e);
		}
		logger.info("Agent web service started");
	}

	/**
	 * Startup and shutdown both iterate this list, so a copy service added here is both resumed
	 * and destroyed.
	 */
	private static ExtendCopyService[] copyServices() {
		return new ExtendCopyService[] { CIFSCopyService.getInstance(), Office365CopyService.getInstance(), SharePointCopyService.getInstance(),
				OneDriveCopyService.getInstance(), OracleDatabaseCopyService.getInstance() };
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			// Shutdown begins with the service started last.
			VSphereService.getInstance().stop();
		} catch (SchedulerException e) {
			logger.error("The VM group scheduler did not stop", e);
		}
		VirtualStandbySchedularManager.getInstance().shutdown();
		ArSchedulerManager.getInstance().shutdown();
		for (ExtendCopyService copyService : copyServices())
			copyService.destory();
		try {
			OneDriveBackupService.getInstance().stop();
		} catch (SchedulerException e) {
			logger.error("The OneDrive backup scheduler did not stop", e);
		}
		DownloadManager.getInstance().stopRecycleThread();
		RestoreJob.removeJobObserver(DownloadManager.getInstance());
		AgentStatusMonitor.getInstance().destroy();
		try {
			CommonService.getInstance().destroy();
		} catch (InterruptedException e) {
			// The interrupt is not swallowed: the thread's interrupt flag is set again so the
			// container still sees it.
			Thread.currentThread().interrupt();
		}
		logger.info("Agent web service stopped");
	}
}
