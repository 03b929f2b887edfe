package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A restore of a CIFS share items.
 */
public class CIFSRestoreJob extends ExtendRestoreJob {
}
