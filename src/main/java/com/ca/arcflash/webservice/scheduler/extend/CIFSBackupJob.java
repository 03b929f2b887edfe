package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A backup of a node of a CIFS share plan; the plan's backups run elsewhere, so the agent runs none itself.
 */
public abstract class CIFSBackupJob extends ExtendBackupJob {
}
