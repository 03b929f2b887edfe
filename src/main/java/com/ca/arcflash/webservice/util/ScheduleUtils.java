package com.ca.arcflash.webservice.util;

import java.util.Date;
import java.util.UUID;

import org.quartz.impl.triggers.SimpleTriggerImpl;

/**
 * Triggers of the agent's scheduled jobs.
 */
public class ScheduleUtils {

	/** A trigger that fires now, then repeatCount more times every repeatInterval milliseconds. */
	public static SimpleTriggerImpl makeImmediateTrigger(int repeatCount, long repeatInterval) {
		return new SimpleTriggerImpl(UUID.randomUUID().toString(), null, new Date(), null, repeatCount, repeatInterval);
	}
}
