package com.ca.arcflash.webservice.jobqueue;

/**
 * Picks the tasks an operation applies to.
 */
public interface TaskFilter<T> {

	boolean isMatch(T task);
}
