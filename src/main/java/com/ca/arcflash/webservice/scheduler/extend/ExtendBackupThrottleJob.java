package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ThrottleItem;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.ExtendBackupNode;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.ExtendBackupService;
import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;

import java.util.Calendar;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Fired at the start of each throttle time range of a plan: pushes the throttle in force now to
 * the plan's running jobs.
 */
public abstract class ExtendBackupThrottleJob implements Job {
	private static final Logger logger = Logger.getLogger(ExtendBackupThrottleJob.class);
	protected String planGlobalGuid;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		planGlobalGuid = context.getMergedJobDataMap().getString("planGlobalGuid");
	}

	/**
	 * The plan's flat throttle for the standard data format; else the value of today's first
	 * throttle range that holds the current time ([start, end), an end of 00:00 meaning 24:00), or 0.
	 */
	protected long getCurrentThrottling(BackupConfiguration configuration) {
		if (configuration.getBackupDataFormat() == 0)
			return configuration.getThrottling();
		if (configuration.getAdvanceSchedule() == null || configuration.getAdvanceSchedule().getDailyScheduleDetailItems() == null)
			return 0L;
		Calendar calendar = Calendar.getInstance();
		DayTime now = new DayTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		for (DailyScheduleDetailItem day : configuration.getAdvanceSchedule().getDailyScheduleDetailItems()) {
			if (day.getDayofWeek() != calendar.get(Calendar.DAY_OF_WEEK) || day.getThrottleItems() == null)
				continue;
			for (ThrottleItem item : day.getThrottleItems())
				if (ExtendServiceUtil.isInTimeRange(now, item))
					return item.getThrottleValue();
		}
		return 0L;
	}

	/** Sets the throttle that the plan's schedule gives now on the running jobs of each of its nodes. */
	protected void pushThrottling(ExtendBackupService service) {
		BaseBackupConfig config = service.getBaseBackupConfig(planGlobalGuid);
		if (config == null) {
			logger.error("No plan " + planGlobalGuid);
			return;
		}
		long throttling = ExtendServiceUtil.getCurrentThrottling(config);
		for (ExtendBackupNode node : service.getBackupNodeList(config))
			try {
				CommonService.getInstance().updateThrottling4AllJobs(node.getNodeUUID(), throttling);
			} catch (ServiceException e) {
				logger.error("Failed to update the throttle of node " + node.getNodeUUID(), e);
			}
	}
}
