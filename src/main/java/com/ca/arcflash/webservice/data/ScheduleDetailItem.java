package com.ca.arcflash.webservice.data;

/**
 * A backup of a type repeated every interval minutes between a start and an end time of a day.
 */
public class ScheduleDetailItem {
	private DayTime startTime;
	private DayTime endTime;
	private int interval;
	private int jobType;

	public DayTime getStartTime() {
		return startTime;
	}

	public void setStartTime(DayTime startTime) {
		this.startTime = startTime;
	}

	public DayTime getEndTime() {
		return endTime;
	}

	public void setEndTime(DayTime endTime) {
		this.endTime = endTime;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}
}
