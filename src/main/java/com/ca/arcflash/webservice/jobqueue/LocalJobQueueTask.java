package com.ca.arcflash.webservice.jobqueue;

import com.ca.arcflash.webservice.scheduler.BaseJob;

/**
 * A job waiting in, then running from, a LocalJobQueue. Its create time orders the waiting tasks;
 * tasks of the same job identification are the same task.
 */
public abstract class LocalJobQueueTask<J extends BaseJob> implements Runnable {
	protected final J job;
	private final long createTime = System.nanoTime();
	private LocalJobQueue<J> queue;

	public LocalJobQueueTask(J job) {
		this.job = job;
	}

	/** Runs the job on the queue's thread. */
	protected abstract void runJob();

	@Override
	public void run() {
		queue.addJobToRunningQueue(job);
		try {
			runJob();
		} finally {
			queue.removeJobFromRunningQueue(job);
		}
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setQueue(LocalJobQueue<J> queue) {
		this.queue = queue;
	}

	public String getTaskIndentification() {
		return job.getJobIndentification();
	}

	public boolean isSameWith(LocalJobQueueTask<J> other) {
		return other != null && getTaskIndentification().equals(other.getTaskIndentification());
	}

	@Override
	public String toString() {
		return getTaskIndentification();
	}
}
