package com.ca.arcflash.webservice.data;

/**
 * Where a download task stands: its files are being prepared, are ready to fetch, failed, or
 * were cleaned up after the task expired.
 */
public enum DownloadStatus {
	PREPARING, READY, ERROR, EXPIRED
}
