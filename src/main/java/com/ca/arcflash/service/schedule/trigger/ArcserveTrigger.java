package com.ca.arcflash.service.schedule.trigger;

import org.quartz.TriggerKey;
import org.quartz.impl.triggers.DailyTimeIntervalTriggerImpl;

/**
 * A trigger of an advanced schedule: on some days of the week, every few minutes between a start
 * and an end time.
 */
public class ArcserveTrigger extends DailyTimeIntervalTriggerImpl {
	private static final long serialVersionUID = 1L;

	public void setTriggerKey(TriggerKey key) {
		setKey(key);
	}
}
