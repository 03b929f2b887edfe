package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A restore of an Oracle database items.
 */
public class OracleDatabaseRestoreJob extends ExtendRestoreJob {
}
