/*
 * Keeps a regularly refreshed count of free megabytes on the drive that holds the install path
 * read from the registry, and other code such as the VolumeSpace filter reads it through the
 * shared instance. initialize stores the interval in seconds and submits a loop to the utility
 * thread pool. The loop calls findVolumeSpace and then sleeps, until destroy sets the stop flag
 * and cancels the task. Only the loop writes freeSpace, and getFreeSpace returns its latest value
 * without waiting.
 */
package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.webservice.service.CommonService;

import java.io.File;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class AgentStatusMonitor
{
	private static AgentStatusMonitor instance = new AgentStatusMonitor();
	
	private static final Logger logger = Logger.getLogger(AgentStatusMonitor.class);
	
	/**
	 * Set only after the loop is submitted, so destroy does nothing if initialize never ran.
	 */
	boolean initialized = false;
	
	private Thread agentStatusMonitorThread;
	
	private Future<?> agentStatusMonitorFuture;
	
	/**
	 * Volatile so that the pool thread running the loop sees the flag that destroy sets from
	 * another thread.
	 */
	private volatile boolean stopped = false;
	
	private int interval;
	
	/**
	 * Stays 0.0 until the first pass of findVolumeSpace completes.
	 */
	private double freeSpace;
	
	public static AgentStatusMonitor getInstance()
	{
		return instance;
		
	}
	
	public void initialize(int intervalTime)
	{
		this.interval = intervalTime;
		
		logger.info("Agent status monitor thread initialized...");
		startagentStatusMonitorThread();
		initialized = true;
		logger.info("Agent status monitor thread initialized finish...");
	}
	
	private void startagentStatusMonitorThread()
	{
		logger.info("Agent status monitor thread start...");
		agentStatusMonitorThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while(!stopped)
					{
						//get the free space of UDP installation partition
						findVolumeSpace();

						// interval is in seconds, so 30 gives a 30000 ms pause; an interrupt or
						// cancel(true) during the sleep ends the loop through the
						// InterruptedException branch.
						Thread.sleep(interval * 1000);
					} //while(!stopped)

				}
				catch(InterruptedException e)
				{
					logger.info("Agent status monitor thread stop...");
				} //process run time exception
				catch (Throwable e)
				{
					//Report the catch all error
					logger.error("Agent status monitor thread failed...");
				}
			}
		});
		agentStatusMonitorThread.setDaemon(true);
		agentStatusMonitorFuture = CommonService.getInstance().getUtilTheadPool().submit(agentStatusMonitorThread);
	}
	
	public void destroy()
	{
		if (initialized)
		{
			logger.info("Agent status monitor thread");
			stopped = true;
			agentStatusMonitorThread.interrupt();
			if (agentStatusMonitorFuture != null)
				agentStatusMonitorFuture.cancel(true);
		}
	}
	
	/*
	 * Get the Volume from udp installed path
	 * and calculate the free space of that volume
	 */
	private void findVolumeSpace() 
	{
		String REGISTRY_INSTALLPATH = CommonRegistryKey.getD2DRegistryRoot()
				+ "\\InstallPath";
		WindowsRegistry registry = new WindowsRegistry();
		try
		{
			int handle = 0;
			String installPath = "";
			String installVol = "";

			handle = registry.openKey(REGISTRY_INSTALLPATH);
			try
			{
				installPath = registry.getValue(handle, "Path");
			}
			finally
			{
				registry.closeKey(handle);
			}

			if (installPath == null || installPath.isEmpty())
			{
				logger.error("Unable to retrieve the install path");
				return;
			}

			// Keeps the drive letter and colon, so "C:\Program Files\X" gives "C:"; a path shorter
			// than two characters throws, and the catch below logs it.
			installVol = installPath.substring(0, 2);

			synchronized(this)
			{
				//Get the free space of the volume
				File file = new File(installVol);
				// Integer division truncates the byte count to whole megabytes: 5,369,757,696
				// bytes gives 5121.
				freeSpace = file.getFreeSpace()/1024/1024;
			}

		} catch (Exception e)
		{
			logger.info("Error while retrieving the installpath of udp");
		}
	}
	
	public double getFreeSpace()
	{
		return freeSpace;
	}

}
