package com.ca.arcflash.service.common.io;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one ConcurrentFile per path, so that all readers and writers of a file share its lock.
 */
public class ConcurrentFileManager {
	private static final ConcurrentFileManager instance = new ConcurrentFileManager();
	private final Map<Path, ConcurrentFile> files = new HashMap<Path, ConcurrentFile>();

	public static ConcurrentFileManager getInstance() {
		return instance;
	}

	public synchronized ConcurrentFile getFile(Path path) {
		return files.computeIfAbsent(path.toAbsolutePath().normalize(), ConcurrentFile::new);
	}
}
