package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.CommonService;

import java.util.Date;
import java.util.Observable;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A job of the agent run by the scheduler: the plan and node it is for, its engine job ID and
 * status. Observers hear of its end.
 */
public abstract class BaseJob extends Observable implements Job {
	protected String planGlobalGuid;
	protected String nodeUUID;
	protected String nodeName;
	protected String name;
	protected boolean isManual;
	protected long shrmemid;
	protected long scheduledTime;
	protected Date actualScheduleTime;
	protected long jobStatus;

	/** Reads the plan, node and job name from the job's data; the scheduled time is the fire time. */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getMergedJobDataMap();
		planGlobalGuid = data.getString("planGlobalGuid");
		nodeUUID = data.getString("nodeUUID");
		name = data.containsKey("jobName") ? data.getString("jobName") : context.getJobDetail().getKey().getName();
		scheduledTime = context.getScheduledFireTime() == null ? System.currentTimeMillis() : context.getScheduledFireTime().getTime();
	}

	protected abstract long getDefaultJobType();

	protected NativeFacade getNativeFacade() {
		return CommonService.getInstance().getNativeFacade();
	}

	/** Takes a new job ID from the engine. */
	public void initShrmemid() {
		shrmemid = getNativeFacade().getNextJobID();
	}

	public String getJobIndentification() {
		return nodeUUID;
	}

	public long getJobID() {
		return shrmemid;
	}

	public long getJobType() {
		return getDefaultJobType();
	}

	public long getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	public boolean isManual() {
		return isManual;
	}

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getJobName() {
		return name;
	}

	public void setJobName(String name) {
		this.name = name;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public Date getActualScheduleTime() {
		return actualScheduleTime;
	}

	public void setActualScheduleTime(Date actualScheduleTime) {
		this.actualScheduleTime = actualScheduleTime;
	}
}
