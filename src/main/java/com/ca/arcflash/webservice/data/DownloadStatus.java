package com.ca.arcflash.webservice.data;

/**
 * Where a download task stands: its files are being prepared, are ready to fetch or being fetched, failed, or
 * were cleaned up after the task expired.
 */
public enum DownloadStatus {
	PREPARING, READY, BUSY, IDLE, ERROR, EXPIRED
}
