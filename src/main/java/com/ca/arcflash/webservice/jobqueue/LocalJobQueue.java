/*
 * Runs jobs on a fixed-size thread pool whose waiting tasks sit in a priority queue, and keeps a
 * separate list of jobs counted as running. addJobToWaitingQueue attaches the task to this queue
 * and checks it against the waiting tasks with isSameWith. A duplicate is either updated through
 * overridable hooks or dropped, unless its identification is already in the running list. Callers
 * add and remove running jobs explicitly; every access to the running list locks on the list
 * itself. validateRunningCount reports whether that list has reached the limit.
 */
package com.ca.arcflash.webservice.jobqueue;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.NativeFacadeImpl;
import com.ca.arcflash.webservice.scheduler.BaseJob;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class LocalJobQueue<J extends BaseJob>{

	public static final String QUEUE_NAME = "com.ca.arcflash.webservice.jobqueue.LocalJobQueue.queuename";
	public static final String MAX_JOB_LIMIT = "com.ca.arcflash.webservice.jobqueue.LocalJobQueue.maxjoblimit";
	public static final int DEFAULT_MAX_JOB_LIMIT = 4;
	private static final Logger logger = Logger.getLogger(LocalJobQueue.class);
	protected static final NativeFacade nativeFacade = new NativeFacadeImpl();
	ThreadPoolExecutor poolExcutor;
	protected Queue<J> runningQueue;
	
	int maxJobs = DEFAULT_MAX_JOB_LIMIT;
	protected String queueName;	
	public static final int JOBQUEUE_PRIORITY = 0;
	
	public LocalJobQueue( Properties properties ) {
		// With no name property set, the name is built from the runtime class and this instance's
		// hash code.
		queueName = properties.getProperty(QUEUE_NAME, getClass().toString() + "@" + hashCode());
		try {
			// A non-numeric limit makes Integer.valueOf throw; the catch logs it and falls back to
			// 4.
			maxJobs = Integer.valueOf(properties.getProperty(MAX_JOB_LIMIT, 
					String.valueOf(DEFAULT_MAX_JOB_LIMIT)));
		}catch (Throwable e) {
			logger.error(e.getMessage(), e);
			maxJobs = DEFAULT_MAX_JOB_LIMIT;
		}
		initJobQueue();
	}
	
	public LocalJobQueue( int jobLimit, String jobQueueName ) {
		maxJobs = jobLimit;
		queueName = jobQueueName;
		initJobQueue();
	}
	
	protected void initJobQueue(){
		// The running list is a plain LinkedList, so each access to it must synchronize on the
		// list.
		runningQueue =  new LinkedList<J>();
		// Core and maximum size are both the job limit, so at most maxJobs tasks run at once and
		// the rest wait in the priority queue. A limit below 1 makes the constructors fail.
		poolExcutor = new ThreadPoolExecutor(this.maxJobs, this.maxJobs, 0L, TimeUnit.MILLISECONDS, createPriorityQueue(maxJobs));
	}
	
	/**
	 * Every Runnable put on this queue must be a LocalJobQueueTask, or the comparator throws
	 * ClassCastException.
	 */
	protected PriorityBlockingQueue<Runnable> createPriorityQueue(int maxJob){
		return new PriorityBlockingQueue<>(
				maxJob, new Comparator<Runnable>() {
					@Override
					public int compare(Runnable o1, Runnable o2) {
						long time1 = ((LocalJobQueueTask)o1).getCreateTime();
						long time2 = ((LocalJobQueueTask)o2).getCreateTime();
						if (time1 == time2) {
							// same create time: compare hash codes to tell different instances apart
							return o1.hashCode() == o2.hashCode() ? 0 : (o1.hashCode() > o2.hashCode() ? 1 : -1);
						}
						// A later create time sorts first. For times 100 and 200, compare returns
						// 1 for 100, so the task created at 200 is taken first.
						return time1 > time2 ? -1 : 1;
					}
					
				}
		);
	}
	
	public void destroy(){
		// shutdown still runs the tasks already waiting but refuses new submissions.
		poolExcutor.shutdown();
	}
	
	protected int getMaxJobCount()
	{
		return maxJobs;
	}	
		
	protected int getCurrentRunningJobCount()
	{
		int runningJobCount = 0;
		synchronized(runningQueue)
		{
			runningJobCount = runningQueue.size();
		}
		logger.info("The current running job count:" + runningJobCount + "/" + getMaxJobCount());
		
		return runningJobCount;
	}
	
	public void addToRunningQueue(J job)
	{
		synchronized(runningQueue)
		{
			if( job != null)
			{
				String msg = StringUtil.enFormat("Add the job in the job queue. JobClass[%s]", job.getClass());
				logger.info(msg);
				runningQueue.add(job);
			}
		}
	}
	
	/**
	 * Matches on each waiting task's toString, not on isSameWith.
	 */
	public boolean isJobWaiting(String taskIndentification) {
		BlockingQueue<Runnable> waitQueue = poolExcutor.getQueue();
		for (Runnable r : waitQueue) {
			if (r.toString().equals(taskIndentification)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns -1 only for a null task and 0 otherwise, whether the task was queued, merged or
	 * dropped.
	 */
	public int addJobToWaitingQueue(LocalJobQueueTask<J> task){
		if (task == null) {
			logger.warn("Invalid input Task is null");
			return -1;
		}
		// The task is linked to this queue before it can reach a worker thread.
		task.setQueue(this);
		
		// The pool is resized to getMaxJobCount on every submission, so a subclass that overrides
		// it changes the pool size at run time.
		poolExcutor.setCorePoolSize(getMaxJobCount());
		poolExcutor.setMaximumPoolSize(getMaxJobCount());

		// in waiting queue
		BlockingQueue<Runnable> waitingQueue = poolExcutor.getQueue();
		logger.info(StringUtil.enFormat("The current job count at [%s] running :[%d], waiting: [%d]", 
				queueName, runningQueue.size(), waitingQueue.size()));
		
		for (Runnable r : waitingQueue) {
			LocalJobQueueTask<J> taskInQ = (LocalJobQueueTask<J>)r;
			if (task.isSameWith(taskInQ)) { // same job
				// A duplicate whose job is already running is skipped, and the search goes on. If
				// no other duplicate waits, the new task is queued.
				if (isJobRunning(taskInQ.getTaskIndentification()))
				{
					continue;
				}else{
					if (isNeedtoUpdateJob(taskInQ, task)) {
						UpdateJob(taskInQ, task);
						logger.info(StringUtil.enFormat("Update Job:[%s],with new job[%s]", taskInQ.getTaskIndentification(),
								task.getTaskIndentification()));
					}else{
						logger.info(StringUtil.enFormat("There is alread a job[%s] in waiting queue, the new job [%s] will be not added to queue", 
								taskInQ.getTaskIndentification(),task.getTaskIndentification()));
					}
					return 0;
				}
			}
		}
		
		// If fewer than maxJobs threads exist, the task starts on a new thread; otherwise it waits
		// in the priority queue.
		poolExcutor.execute(task);
		return 0;
	}
	
	

	/**
	 * The default returns false, so a duplicate waiting task is kept and the new one is dropped.
	 */
	protected boolean isNeedtoUpdateJob(LocalJobQueueTask<J> oldTask, LocalJobQueueTask<J> newTask)
	{
		return false;		
	}
	
	protected boolean UpdateJob(LocalJobQueueTask<J> taskInQ, 	LocalJobQueueTask<J> newTask)
	{
		return true;
	}
	
	protected boolean isJobRunning(String jobIndentification)
	{
		synchronized(runningQueue)
		{
			for(J job : runningQueue)
			{
				// Compares each running job's identification to the given value, so the lookup
				// depends on both sides using the same identification format.
				if(job.getJobIndentification().equals(jobIndentification))
				{
					return true;
				}
			}
		}
		logRunningJobQuueInfo();
		return false;
	}

	/**
	 * Returns a copy, so the caller can iterate it while workers take tasks from the live queue.
	 * On failure it returns an empty list.
	 */
	public ArrayList<Runnable> getQueuesForReadOnly() {
		ArrayList<Runnable> result = new ArrayList<Runnable>();
		try {
			result.addAll(poolExcutor.getQueue());
		} catch (Exception ex) {
			logger.error("Failed to get queues for read", ex);
		}
		return result;
	}
	
	public void removeWaitingJob(TaskFilter<LocalJobQueueTask<J>> filter) {
		// Iterates the snapshot, so removals from the live queue inside the loop do not disturb
		// this iteration. A null filter removes nothing.
		ArrayList<Runnable> waitQueue = getQueuesForReadOnly();
		for (Runnable r : waitQueue) {
			LocalJobQueueTask<J> tempTask = (LocalJobQueueTask<J>)r;
			if (filter != null && filter.isMatch(tempTask)) {
				removeWaitingJob(tempTask, filter);
			}
			
		}
	}

	/**
	 * The filter is checked against the given task and must not be null. Returns false only when
	 * the live queue no longer holds the match; true covers both a removal and no match at all.
	 */
	public boolean removeWaitingJob(LocalJobQueueTask<J> task, TaskFilter<LocalJobQueueTask<J>> filter)
	{
		BlockingQueue<Runnable> waitQueue = poolExcutor.getQueue();
		for (Runnable r : waitQueue) {
			LocalJobQueueTask<J> tempTask = (LocalJobQueueTask<J>)r;
			if (tempTask.isSameWith(task)) {
				if (filter.isMatch(task)) {
					if (waitQueue.remove(r)) {
						logger.info("Remove a waiting job, job:" + tempTask.toString());
						return true;
					} else {
						logger.info("Job have already cancled or moved to running queue");
						return false;
					}
				}
			}
		}
		
		return true;
	}

	public void removeJobFromRunningQueue(J job)
	{
		if(job != null)
		{
			synchronized(runningQueue)
			{
				String msg = StringUtil.enFormat("Remove the job in the job queue.[%s]", job.toString());
				logger.info(msg);
				// LinkedList.remove uses equals and removes only the first match.
				runningQueue.remove(job);
			}
			
		}
	}

	public int validateRunningCount()
	{
		int result = 0;
				
		int currentRunningJobs = getCurrentRunningJobCount();
		int maxJobCount = getMaxJobCount();
		
		logger.info("currentRunningJobs " + currentRunningJobs + " maxJobCount " + maxJobCount);
		
		// Returns 1 when the running list has reached the limit, otherwise 0. With 4 running and a
		// limit of 4 the result is 1.
		result = currentRunningJobs >= maxJobCount ? 1 : 0;
		
		return result;
	}
	
	public void logRunningJobQuueInfo()
	{
		synchronized(runningQueue)
		{

			Iterator<J> iterator = runningQueue.iterator();
			
			while(iterator.hasNext())
			{
				J anotherJob = iterator.next();
				
				logger.info(StringUtil.enFormat("Job %s is running", anotherJob.getJobIndentification()));
			}

		}
	}
	
	/**
	 * Adds the job like addToRunningQueue, but logs at debug level after releasing the lock.
	 */
	public void addJobToRunningQueue(J job) {
		synchronized (runningQueue) {
			if (job != null) {
				runningQueue.add(job);
			}
		}
		if (job != null) {
			logger.debug(StringUtil.enFormat("Add job[%s] to running Queue", job.getJobIndentification()));
		}
	}
}
