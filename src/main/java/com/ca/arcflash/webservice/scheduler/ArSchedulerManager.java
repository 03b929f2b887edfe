/*
 * Keeps one Quartz schedule per assured-recovery task and fires ArScheduledJob for it in each
 * weekly time window of that task's AdvanceSchedule. The singleton builds and starts its own
 * Quartz scheduler, sizing the thread pool from the registry. It then reloads saved per-node
 * policy files through addScheduler. Two shared maps record each task's current schedule and the
 * nodes that use it. addScheduler and removeScheduler keep these maps in step with Quartz:
 * triggers are built when a task first appears or its schedule changes, and removed when the
 * task's last node goes.
 */
package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNodeJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryTestInfo;
import com.ca.arcflash.service.WinRegistry;
import com.ca.arcflash.service.schedule.trigger.DSTWeeklyTrigger;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.service.AssuredRecoveryService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.StdSchedulerFactory;

public class ArSchedulerManager {

	/**
	 * Stays null if creating or starting the scheduler fails in the constructor; the failure is
	 * only logged.
	 */
	private Scheduler quartzScheduler;
	
	/**
	 * Maps a task UUID to the schedule whose triggers are currently registered in Quartz.
	 * reSchedule compares the new schedule against this entry.
	 */
	private Map<String, AdvanceSchedule> schedulers = new Hashtable<String, AdvanceSchedule>();
	private Map<String, Map<String, String>> nodes = new Hashtable<String, Map<String,String>>(); //Map<TaskUUID, Map<NodeUUID, DataStoreUUID>>
	private static final Logger logger = Logger.getLogger(ArSchedulerManager.class);
	/**
	 * Created eagerly when the class loads, so the constructor's Quartz start and policy reload
	 * run on first use of the class.
	 */
	private static ArSchedulerManager instance = new ArSchedulerManager();
	private final static String GroupName = "AR_SCHEDULED_JOB_GROUP";
	private final static String JobNameFormat = "AR_SCHEDULER_%s";
	private final static String TriggerNameFormat = "AR_TRIGGER_%s_%d";
	
	/**
	 * The scheduler is created before loadFromLocalPolicy because reloading policies goes through
	 * addScheduler, which registers jobs in quartzScheduler.
	 */
	private ArSchedulerManager(){
		
		try {
			quartzScheduler = new StdSchedulerFactory(getProperties()).getScheduler();
			quartzScheduler.start();
		} catch (SchedulerException e) {
			logger.error(String.format("Fail to create quartz scheduler for AR jobs: %s.", e.getMessage()));
		}
		
		loadFromLocalPolicy();
	}
	
	private Properties getProperties() {
		
		Properties properties = SchedularManager.getJobTemplateProperties("ArQuartzScheduler"); 
		// The pool size bounds how many AR jobs can run at the same time.
		properties.setProperty("org.quartz.threadPool.threadCount", String.valueOf(getMaxScheduledARJobs()));
		return properties;
	}
	
	private int getMaxScheduledARJobs() {
		
		// Default used when the registry value is absent, empty, not a number, or not above zero.
		// For example, "0" or "abc" both give 20.
		int maxScheduledArJobs = 20;
		
		try{
			// -2147483646 is HKEY_LOCAL_MACHINE
			String max = WinRegistry.readString(-2147483646, CommonRegistryKey.getRPSRegistryRoot(), "maxScheduledArJobs");
			if(max != null && !max.isEmpty()){
				int temp = Integer.parseInt(max);
				if(temp > 0){
					maxScheduledArJobs = temp;
				}
			}
		}
		catch(Exception e){
			logger.error(String.format("Fail to get maxScheduledArJobs from registry: %s", e.getMessage()));
		}
		
		logger.info(String.format("maxScheduledArJobs = %s", maxScheduledArJobs));
		return maxScheduledArJobs;
	}
	
	public static ArSchedulerManager getInstance(){
		
		return instance;
	}
	
	public synchronized void addScheduler(String taskUUID, AdvanceSchedule scheduler, String nodeUUID, String dataStoreUUID){
		
		// Hashtable rejects null keys and values, so null arguments are ignored here rather than
		// stored.
		if(taskUUID == null || scheduler == null || nodeUUID == null || dataStoreUUID == null){
			return;
		}
		
		// The previous schedule is read before it is overwritten, so reSchedule can tell a new
		// task from a changed one.
		AdvanceSchedule preScheduler = schedulers.get(taskUUID);
		schedulers.put(taskUUID, scheduler);
		
		Map<String, String> nodesSet = nodes.get(taskUUID);
		if(nodesSet == null){
			nodesSet = new Hashtable<String, String>();
			nodes.put(taskUUID, nodesSet);
		}
		// A node registered again under the same task just has its datastore replaced; the task
		// keeps one set of triggers.
		nodesSet.put(nodeUUID, dataStoreUUID);
		reSchedule(preScheduler, scheduler, taskUUID);
	}
	
	private void reSchedule(AdvanceSchedule preScheduler, AdvanceSchedule currentScheduler, String taskUUID){
		
		if(preScheduler == null){ //new scheduler
			startScheduler(currentScheduler, taskUUID);
			return;
		}
			
		//The scheduler is the same. Needn't re-schedule.
		if(SchedularManager.getInstance().isSchedulerSame(preScheduler, currentScheduler)){
			logger.info("The scheduler is not changed. Needn't reschedule the trigger.");
			return;
		}
		
		//The trigger is changed. Stop the old scheduler.
		logger.info("The scheduler is changed, re-schedule AR job.");
		stopScheduler(preScheduler, taskUUID);
		
		//start the new scheduler
		startScheduler(currentScheduler, taskUUID);
	}
	
	private void startScheduler(AdvanceSchedule scheduler, String taskUUID){
		
		logger.info("Start a new scheduler.");
		
		List<DailyScheduleDetailItem> dailySchedulers = scheduler.getDailyScheduleDetailItems();
		if(dailySchedulers == null || dailySchedulers.size() == 0){
			logger.warn("No daily schedulers defined. skip scheduling AR jobs.");
			return;
		}
		
		String jobName = String.format(JobNameFormat, taskUUID);
		// All triggers for a task point at this one job, which carries the task UUID for
		// ArScheduledJob to read.
		JobDetailImpl jobDetail = (JobDetailImpl) JobBuilder.newJob(ArScheduledJob.class)
									.withIdentity(jobName, GroupName).build();
		jobDetail.getJobDataMap().put("AR_TASK_UUID", taskUUID);
		// A durable job can be stored by addJob before any trigger exists; Quartz rejects
		// non-durable jobs added without triggers.
		jobDetail.setDurability(true);
		
		int triggerNumber = 0;
		jobDetail.setDurability(true);
		try {
			// With replace set to false, the call fails if the task's job is still stored, so the
			// old job must have been deleted by stopScheduler first.
			quartzScheduler.addJob(jobDetail, false);
		} catch (SchedulerException e1) {
			// The schedule entry is dropped so that a later addScheduler for this task is treated
			// as new and tries again.
			schedulers.remove(taskUUID);
			logger.error(String.format("Fail to addJob to scheduler for task %s. error: %s.", taskUUID, e1.getMessage()));
			return;
		}
		
		for(DailyScheduleDetailItem dailySchedule : dailySchedulers){
			
			ArrayList<ScheduleDetailItem> scheduleDetailItems = dailySchedule.getScheduleDetailItems();
			if(scheduleDetailItems == null){
				continue;
			}
			
			for(ScheduleDetailItem scheduleDetailItem : scheduleDetailItems){
				
				// Each start/end pair on a weekday becomes its own weekly trigger for that day.
				DSTWeeklyTrigger trigger = new DSTWeeklyTrigger(
						scheduleDetailItem.getStartTime().getHour(),
						scheduleDetailItem.getStartTime().getMinute(),
						scheduleDetailItem.getEndTime().getHour(),
						scheduleDetailItem.getEndTime().getMinute(),
						dailySchedule.getDayofWeek());
				
				// Triggers are numbered 0, 1, 2… across all days, so stopScheduler can rebuild
				// their keys from the schedule alone.
				String triggerName = String.format(TriggerNameFormat, taskUUID, triggerNumber);
				trigger.setName(triggerName);
				triggerNumber ++;
				trigger.setGroup(GroupName);
				trigger.setJobName(jobDetail.getName());
				trigger.setJobGroup(jobDetail.getGroup());
				try {
					quartzScheduler.scheduleJob(trigger);
					trigger.getKey();
				} catch (SchedulerException e) {
					logger.error(String.format("Fail to start AR scheduler for task %s. error: %s.", taskUUID, e.getMessage()));
				}
			}
		}
	}
	
	private void stopScheduler(AdvanceSchedule scheduler, String taskUUID){
		
		logger.info("Stop scheduler.");
		
		// The count starts at 1, so the loop below tries indices 0 through the item count. For
		// example, items of 3 and 2 give 6 and unschedule _0 to _5, one past the five triggers
		// created.
		int triggerNumber = 1;
		List<DailyScheduleDetailItem> dailySchedulers = scheduler.getDailyScheduleDetailItems();
		if(dailySchedulers != null){
			for(DailyScheduleDetailItem dailySchedule : dailySchedulers){
				
				ArrayList<ScheduleDetailItem> scheduleDetailItems = dailySchedule.getScheduleDetailItems();
				if(scheduleDetailItems == null){
					continue;
				}
				
				triggerNumber += scheduleDetailItems.size();
			}
		}
		
		// Trigger keys are rebuilt from the old schedule, so it must be the same schedule that
		// startScheduler used for this task.
		for(int i=0; i < triggerNumber; i++){
			
			try {
				String triggerName = String.format(TriggerNameFormat, taskUUID, i);
				quartzScheduler.unscheduleJob(new TriggerKey(triggerName, GroupName));
			} catch (SchedulerException e) {
				logger.error(String.format("Fail to start AR scheduler for task %s. error: %s.", taskUUID, e.getMessage()));
			}
		}
		
		String jobName = String.format(JobNameFormat, taskUUID);
		try{
			quartzScheduler.deleteJob(new JobKey(jobName, GroupName));
		}
		catch (SchedulerException e) {
			logger.error(String.format("Fail to delete scheduled job for task %s. error: %s.", taskUUID, e.getMessage()));
		}
	}
	
	public synchronized Map<String, String> getNodes(String taskUUID){
		
		Hashtable<String, String> ret = (Hashtable<String, String>)nodes.get(taskUUID);
		if(ret == null){
			return new Hashtable<String, String>();
		}
		
		// Callers receive a copy, so they can iterate it without holding this object's lock. The
		// cast holds because addScheduler creates every inner map as a Hashtable.
		return (Hashtable<String, String>)ret.clone();
	}
	
	public synchronized void removeScheduler(String taskUUID, String nodeUUID){
		
		if(taskUUID == null || nodeUUID == null){
			return;
		}
		
		AdvanceSchedule preScheduler = schedulers.get(taskUUID);
		
		Map<String, String> nodesSet = nodes.get(taskUUID);
		// A task with no node set left has its schedule entry dropped outright.
		if(nodesSet == null || nodesSet.isEmpty()){
			nodes.remove(taskUUID);
			schedulers.remove(taskUUID);
		}
		else{
			nodesSet.remove(nodeUUID);
			// The task's triggers are removed only when its last node goes. For example, with
			// nodes A and B, removing A keeps the schedule; removing B then stops it.
			if(nodesSet.isEmpty()){
				nodes.remove(taskUUID);
				schedulers.remove(taskUUID);
			}
		}
		
		AdvanceSchedule currentScheduler = schedulers.get(taskUUID);
		// Quartz is touched only when a schedule existed before this call and is now gone.
		if(preScheduler != null && currentScheduler == null){ //The scheduler for the task is removed.
			stopScheduler(preScheduler, taskUUID);
		}
	}
	
	private synchronized void loadFromLocalPolicy(){
		
		File location = new File(AssuredRecoveryService.SCHEDULER_AR_CONFIG_PATH);
		if(!location.exists()){
			// The folder is created so that listFiles below returns an empty array rather than
			// null on first start.
			location.mkdirs();
		}
		
		FilenameFilter filter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				// Only files whose names end with this suffix are read as policies.
				if(!name.endsWith("}-AssuredRecovery-Job.xml")){
					return false;
				}
				
				return true;
			}
		};
				
		JAXBContext ctx = null;
		try {
			ctx = JAXBContext.newInstance(AssuredRecoveryNodeJobScript.class);
		} catch (JAXBException e) {
			logger.error(String.format("Fail to create JAXBContext instance: %s.", e.getMessage()));
		}
		
		if(ctx == null){
			return;
		}
		
		for(File file : location.listFiles(filter)){
			
			AssuredRecoveryNodeJobScript jobScript = null;
			try {
				jobScript = (AssuredRecoveryNodeJobScript)ctx.createUnmarshaller().unmarshal(file);
			} catch (JAXBException e) {
				logger.error(String.format("Fail to unmarshaller AR policy file %s. error: %s.", file.getName(), e.getMessage()));
			} 
			
			if(jobScript == null){
				continue;
			}
			
			String nodeUUID = jobScript.getNodeInfo().getNodeUUID();
			for(AssuredRecoveryTestInfo testInfo : jobScript.getArTestInfos()){
				
				// Each test entry of a node's policy registers that node under its task, so
				// several nodes' files can share one task schedule.
				addScheduler(testInfo.getTaskUUID(), testInfo.getAdvanceSchedule(), nodeUUID, testInfo.getSessionInfo().getRpsDatastoreUUID());
			}
		}
	}
	
	private synchronized void stopSchedulers(){
		
		// stopScheduler does not modify the schedulers map, so iterating its key set here is not
		// disturbed.
		for(String taskUUID : schedulers.keySet()){
			stopScheduler(schedulers.get(taskUUID), taskUUID);
		}
	}
	
	/**
	 * Triggers and jobs are removed before the Quartz scheduler is shut down, and the maps are
	 * cleared afterwards.
	 */
	public synchronized void shutdown(){
		
		stopSchedulers();
		try {
			quartzScheduler.shutdown();
		} catch (SchedulerException e) {
			logger.info(String.format("Fail to shutdown quartz scheduler for AR job: %s.", e.getMessage()));
		}
		
		schedulers.clear();
		nodes.clear();
	}
	
	/**
	 * Answers whether now falls inside one of the schedule's windows. A missing schedule, or one
	 * with no items on any day, counts as always in range.
	 */
	public boolean isInTimeRange(AdvanceSchedule advSchedule){
		
		if(advSchedule == null){
			return true;
		}
		
		List<DailyScheduleDetailItem> dailySchedules = advSchedule.getDailyScheduleDetailItems();
		if(dailySchedules == null || dailySchedules.size() == 0){
			return true;
		}
		
		boolean hasSchedule = false;
		for(DailyScheduleDetailItem dailySchedule : dailySchedules){
			ArrayList<ScheduleDetailItem> scheduleDetailItems = dailySchedule.getScheduleDetailItems();
			if(scheduleDetailItems == null || scheduleDetailItems.size() <= 0){
				continue;
			}
			
			hasSchedule = true;
			Calendar now = Calendar.getInstance();
			int day = now.get(Calendar.DAY_OF_WEEK);
			// The schedule's day value is compared directly with Calendar.DAY_OF_WEEK, so both
			// must use the same numbering, with Sunday as 1.
			if(day != dailySchedule.getDayofWeek()){
				continue;
			}
			
			for(ScheduleDetailItem scheduleDetailItem : scheduleDetailItems){
				
				int hour = now.get(Calendar.HOUR_OF_DAY);
				int minute = now.get(Calendar.MINUTE);
				
				DayTime dayTime = new DayTime(hour, minute);
				DayTime endTime = scheduleDetailItem.getEndTime();
				// An end of 00:00 means the window runs to midnight. For example, a 22:00–00:00
				// window at 23:30 is after its start and before END_OF_DAY, so it matches.
				if(endTime.equals(DayTime.BEGINNING_OF_DAY)){
					endTime = DayTime.END_OF_DAY;
				}
				
				// The start time is inclusive and the end time is exclusive.
				if(dayTime.equals(scheduleDetailItem.getStartTime()) || (dayTime.after(scheduleDetailItem.getStartTime()) && dayTime.before(endTime))){
					return true;
				}
			}
		}
		
		// When at least one day had items but none matched now, the time is out of range.
		if(hasSchedule){
			return false;
		}
		else{
			return true;
		}
	}
}
