package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A restore of an Exchange Online items.
 */
public class Office365RestoreJob extends ExtendRestoreJob {
}
