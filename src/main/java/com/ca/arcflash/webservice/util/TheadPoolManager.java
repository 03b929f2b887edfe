/*
 * Hands out one cached thread pool per name, made on first request, whose daemon threads carry the
 * pool's name and do not keep the JVM alive.
 */
package com.ca.arcflash.webservice.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named thread pools of daemon threads, made on first use.
 */
public class TheadPoolManager {
	private static final Map<String, ExecutorService> pools = new ConcurrentHashMap<String, ExecutorService>();

	public static ExecutorService getThreadPool(String name) {
		// computeIfAbsent makes callers that ask for a new name at the same time share one pool.
		return pools.computeIfAbsent(name, key -> Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, key);
			thread.setDaemon(true);
			return thread;
		}));
	}
}
