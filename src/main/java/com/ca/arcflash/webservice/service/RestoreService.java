package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.data.restore.RestoreJob;
import com.ca.arcflash.webservice.data.restore.SpogJobTask;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs restore jobs in the background.
 */
public class RestoreService extends BaseService {
	private static final RestoreService instance = new RestoreService();
	private final AtomicLong nextJobId = new AtomicLong(System.currentTimeMillis());

	public static RestoreService getInstance() {
		return instance;
	}

	/**
	 * Starts the job and returns its id; spogTask, if any, names the download task waiting for it.
	 */
	public long submitRestoreJob(RestoreJob job, SpogJobTask spogTask) throws ServiceException {
		com.ca.arcflash.webservice.scheduler.RestoreJob restore = new com.ca.arcflash.webservice.scheduler.RestoreJob(
				nextJobId.incrementAndGet(), job, spogTask);
		try {
			CommonService.getInstance().getUtilTheadPool().execute(restore);
		} catch (RejectedExecutionException e) {
			throw generateInternalErrorAxisFault();
		}
		return restore.getJobId();
	}
}
