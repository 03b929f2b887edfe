/*
 * Holds the e-mail alert settings and the update settings side by side. The class has getters
 * only, so a new instance returns null from both.
 */
package com.ca.arcflash.webservice.data;

import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.update.AutoUpdateSettings;

/**
 * The agent's preferences: e-mail alerts and updates.
 */
public class PreferencesConfiguration {
	private BackupEmail emailAlerts;

	public BackupEmail getEmailAlerts() {
		return emailAlerts;
	}
	private AutoUpdateSettings updateSettings;

	public AutoUpdateSettings getupdateSettings() {
		return updateSettings;
	}
}
