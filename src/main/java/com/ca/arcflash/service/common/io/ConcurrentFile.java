/*
 * Guards one file with a read-write lock: input streams share the read lock, an output stream
 * holds the write lock alone, and each stream frees its lock in close, so an unclosed stream
 * blocks writers for good. The lock only works among callers sharing this instance, which
 * ConcurrentFileManager gives one per path.
 */
package com.ca.arcflash.service.common.io;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A file that many threads read and write: a stream holds the read or write lock until it is
 * closed (a second close does nothing). A writer creates the parent folder.
 */
public class ConcurrentFile {
	private final Path path;
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	ConcurrentFile(Path path) {
		this.path = path;
	}

	public boolean isExist() {
		return Files.exists(path);
	}

	public InputStream getInputStream() throws IOException {
		Lock read = lock.readLock();
		read.lock();
		try {
			return new FilterInputStream(Files.newInputStream(path)) {
				private boolean closed;

				@Override
				public void close() throws IOException {
					if (closed)
						return;
					closed = true;
					// Close on the opening thread: ReentrantReadWriteLock throws
					// IllegalMonitorStateException when another thread releases a hold.
					try {
						super.close();
					} finally {
						read.unlock();
					}
				}
			};
		} catch (IOException | RuntimeException e) {
			// Opening failed, so no stream will close and free the lock; release it here.
			read.unlock();
			throw e;
		}
	}

	public OutputStream getOutputStream() throws IOException {
		Lock write = lock.writeLock();
		// A thread still holding a read stream of this file waits here forever, as the lock can't
		// be upgraded.
		write.lock();
		try {
			Files.createDirectories(path.getParent());
			return new FilterOutputStream(Files.newOutputStream(path)) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// FilterOutputStream's own version writes byte by byte; this passes the whole
					// block on.
					out.write(b, off, len);
				}

				private boolean closed;

				@Override
				public void close() throws IOException {
					if (closed)
						return;
					closed = true;
					try {
						super.close();
					} finally {
						write.unlock();
					}
				}
			};
		} catch (IOException | RuntimeException e) {
			write.unlock();
			throw e;
		}
	}
}
