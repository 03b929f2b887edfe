package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A backup of a node of an Oracle database plan; the plan's backups run elsewhere, so the agent runs none itself.
 */
public abstract class OracleDatabaseBackupJob extends ExtendBackupJob {
}
