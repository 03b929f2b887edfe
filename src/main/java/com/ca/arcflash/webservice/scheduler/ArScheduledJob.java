package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.service.AssuredRecoveryService;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/** The scheduled start of an assured recovery task: its test for each node of the task. */
public class ArScheduledJob implements Job {
	@Override
	public void execute(JobExecutionContext context) {
		String taskUUID = context.getMergedJobDataMap().getString("AR_TASK_UUID");
		for (Map.Entry<String, String> node : ArSchedulerManager.getInstance().getNodes(taskUUID).entrySet())
			AssuredRecoveryService.getInstance().startScheduledTest(taskUUID, node.getKey(), node.getValue());
	}
}
