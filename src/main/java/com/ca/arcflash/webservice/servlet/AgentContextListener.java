package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.webservice.scheduler.ArSchedulerManager;
import com.ca.arcflash.webservice.scheduler.RestoreJob;
import com.ca.arcflash.webservice.scheduler.VirtualStandbySchedularManager;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.DownloadManager;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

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
		String interval = event.getServletContext().getInitParameter("AgentStatusMonitorInterval");
		AgentStatusMonitor.getInstance().initialize(Integer.parseInt(interval));
		DownloadManager.getInstance().loadRestoreTaskFromDisk();
		RestoreJob.addJobObserver(DownloadManager.getInstance());
		DownloadManager.getInstance().startRecycleThread();
		ArSchedulerManager.getInstance();
		VirtualStandbySchedularManager.getInstance().loadFromLocalPolicy();
		logger.info("Agent web service started");
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		VirtualStandbySchedularManager.getInstance().shutdown();
		ArSchedulerManager.getInstance().shutdown();
		DownloadManager.getInstance().stopRecycleThread();
		RestoreJob.removeJobObserver(DownloadManager.getInstance());
		AgentStatusMonitor.getInstance().destroy();
		try {
			CommonService.getInstance().destroy();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		logger.info("Agent web service stopped");
	}
}
