package com.ca.arcflash.webservice.service.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock a remote folder, held while a job connects to it.
 */
public class RemoteFolderConnCache {
	private static final RemoteFolderConnCache instance = new RemoteFolderConnCache();
	private final Map<String, Lock> locks = new ConcurrentHashMap<String, Lock>();

	public static RemoteFolderConnCache getInstance() {
		return instance;
	}

	/** The folder's lock; null for no folder. */
	public Lock getLockByPath(String path) {
		return path == null ? null : locks.computeIfAbsent(path.toLowerCase(), key -> new ReentrantLock());
	}
}
