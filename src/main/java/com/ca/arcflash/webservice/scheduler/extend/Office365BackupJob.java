package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A backup of a node of an Exchange Online plan; the plan's backups run elsewhere, so the agent runs none itself.
 */
public abstract class Office365BackupJob extends ExtendBackupJob {
}
