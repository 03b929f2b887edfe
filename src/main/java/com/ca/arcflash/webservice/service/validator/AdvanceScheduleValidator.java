/*
 * Rejects an advanced schedule with a ServiceException carrying the day number when a day lies
 * outside 1 to 7, or when one of its items has a bad time range or, in a repeating schedule, an
 * interval below 1. Each day and then each of its items is checked in turn, and valid checks the
 * bounds of a single time.
 */
package com.ca.arcflash.webservice.service.validator;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Checks an advanced schedule: days 1 (Sunday) to 7, times of the day, a start before the end
 * (00:00 ends the day), an interval of at least a minute where the items repeat.
 */
public class AdvanceScheduleValidator {

	public static void validateAdvanceSchedule(AdvanceSchedule schedule, boolean repeated, boolean throttle) throws ServiceException {
		// A schedule with no day list passes unchecked, and so does a day with no item list.
		if (schedule.getDailyScheduleDetailItems() == null)
			return;
		for (DailyScheduleDetailItem day : schedule.getDailyScheduleDetailItems()) {
			if (day.getDayofWeek() < 1 || day.getDayofWeek() > 7)
				throw new ServiceException(FlashServiceErrorCode.Common_InvalidSchedule, new Object[] { day.getDayofWeek() });
			if (day.getScheduleDetailItems() == null)
				continue;
			for (ScheduleDetailItem item : day.getScheduleDetailItems()) {
				DayTime start = item.getStartTime(), end = item.getEndTime();
				// An end of 00:00 passes with any start, so 22:00 to 00:00 is accepted, while
				// 09:00 to 08:00 fails because the start is not before the end.
				if (!valid(start) || !valid(end) || (!end.equals(DayTime.BEGINNING_OF_DAY) && !start.before(end))
						|| (repeated && item.getInterval() < 1))
					throw new ServiceException(FlashServiceErrorCode.Common_InvalidSchedule, new Object[] { day.getDayofWeek() });
			}
		}
	}

	private static boolean valid(DayTime time) {
		return time != null && time.getHour() >= 0 && time.getHour() < 24 && time.getMinute() >= 0 && time.getMinute() < 60;
	}
}
