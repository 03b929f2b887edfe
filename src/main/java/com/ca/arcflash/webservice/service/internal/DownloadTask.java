/*
 * Holds one download task as a JAXB record that writes to a Task element. The job id, path, UUID,
 * status, restore flag, start time and expired time become attributes. The parameter and job-task
 * objects become nested elements, because field access binds unannotated fields as elements. Tasks
 * sort by UUID through compareTo.
 */
package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.DownloadStatus;
import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;
import com.ca.arcflash.webservice.data.restore.SpogJobTask;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Task")
@XmlAccessorType(XmlAccessType.FIELD)
public class DownloadTask implements Serializable,Comparable<DownloadTask>{
	private static final long serialVersionUID = 1L;
	@XmlAttribute(name="id")
	private long jobId;
	@XmlAttribute(name="path")
	private String restoreJobPath;
	/**
	 * This field has no annotation, yet field access still binds it, as a child element named
	 * param rather than an attribute.
	 */
	private DownloadTaskParam param;
	@XmlAttribute(name="taskUUID")
	private String taskUUID;
	@XmlAttribute(name="status")
	private DownloadStatus status;
	@XmlAttribute(name = "needRestore")
	private boolean needRestore;
	@XmlAttribute(name = "startTime")
	private long taskStartTime;
	@XmlAttribute(name = "duration")
	private long taskExpiredTime;
	/**
	 * This is bound the same way as param, as an unannotated child element, here named spogTask.
	 */
	private SpogJobTask spogTask;

	
	public long getTaskStartTime() {
		return taskStartTime;
	}
	public void setTaskStartTime(long taskStartTime) {
		this.taskStartTime = taskStartTime;
	}
	public long getTaskExpiredTime() {
		return taskExpiredTime;
	}
	public void setTaskExpiredTime(long taskExpiredTime) {
		this.taskExpiredTime = taskExpiredTime;
	}
	public boolean isNeedRestore() {
		return needRestore;
	}
	public void setNeedRestore(boolean needRestore) {
		this.needRestore = needRestore;
	}
	public long getJobId() {
		return jobId;
	}
	public void setJobId(long jobId) {
		this.jobId = jobId;
	}
	public String getRestoreJobPath() {
		return restoreJobPath;
	}
	public void setRestoreJobPath(String restoreJobPath) {
		this.restoreJobPath = restoreJobPath;
	}
	public DownloadTaskParam getParam() {
		return param;
	}
	public void setParam(DownloadTaskParam param) {
		this.param = param;
	}
	public String getTaskUUID() {
		return taskUUID;
	}
	public void setTaskUUID(String taskUUID) {
		this.taskUUID = taskUUID;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}
	public SpogJobTask getSpogTask() {
		return spogTask;
	}
	public void setSpogTask(SpogJobTask task) {
		this.spogTask = task;
	}
	@Override
	public int compareTo(DownloadTask o) {
		// A null argument makes this task sort after it.
		if(o==null){
			return 1;
		}
		// Tasks are ordered by lexical String comparison of the UUIDs; for example, a UUID
		// starting "1f" sorts before one starting "a0", since digits precede letters.
		return this.taskUUID.compareTo(o.taskUUID);
	}
}
