/*
 * Gathers the agent's export, archive, archive deletion, preferences and backup settings into one
 * object. There are only getters here, so a new instance returns null from each. The archive and
 * archive-deletion settings share the ArchiveConfiguration type but are separate fields.
 */
package com.ca.arcflash.webservice.data.backup;

import com.ca.arcflash.webservice.data.PreferencesConfiguration;
import com.ca.arcflash.webservice.data.archive.ArchiveConfiguration;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;

/**
 * All settings of the agent.
 */
public class D2DConfiguration {
	private ScheduledExportConfiguration scheduledExportConfiguration;
	private ArchiveConfiguration archiveConfiguration;
	private ArchiveConfiguration archiveDelConfiguration;
	private PreferencesConfiguration preferencesConfiguration;
	private BackupConfiguration backupConfiguration;

	public ScheduledExportConfiguration getScheduledExportConfiguration() {
		return scheduledExportConfiguration;
	}

	public ArchiveConfiguration getArchiveConfiguration() {
		return archiveConfiguration;
	}

	public ArchiveConfiguration getArchiveDelConfiguration() {
		return archiveDelConfiguration;
	}

	public PreferencesConfiguration getPreferencesConfiguration() {
		return preferencesConfiguration;
	}

	public BackupConfiguration getBackupConfiguration() {
		return backupConfiguration;
	}
}
