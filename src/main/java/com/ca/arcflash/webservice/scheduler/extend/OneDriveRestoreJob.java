package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A restore of a OneDrive items.
 */
public class OneDriveRestoreJob extends ExtendRestoreJob {
}
