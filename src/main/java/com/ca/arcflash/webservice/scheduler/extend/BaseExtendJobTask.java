/*
 * Passes both flags unchanged to the job's run. It catches any Throwable, Errors included, and
 * logs it with the node, so the failure does not reach the pool thread.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import org.apache.log4j.Logger;

/**
 * Runs one node's backup job on a pool thread.
 */
public class BaseExtendJobTask<T extends ExtendBackupJob> implements Runnable {
	private static final Logger logger = Logger.getLogger(BaseExtendJobTask.class);
	private final T job;
	private final boolean submitToRPS;
	private final boolean launchByRPS;

	public BaseExtendJobTask(T job, boolean submitToRPS, boolean launchByRPS) {
		this.job = job;
		this.submitToRPS = submitToRPS;
		this.launchByRPS = launchByRPS;
	}

	@Override
	public void run() {
		try {
			// The job submits to the recovery point server only when submitToRPS is set and
			// launchByRPS is not; otherwise it runs here.
			job.run(submitToRPS, launchByRPS);
		} catch (Throwable t) {
			logger.error("The backup job of node " + job.getNodeUUID() + " failed", t);
		}
	}
}
