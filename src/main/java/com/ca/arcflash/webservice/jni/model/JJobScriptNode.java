/*
 * A bean pairing an int with a list of volumes.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.List;

/** A node in an engine job script. */
public class JJobScriptNode {
	/**
	 * The field starts with a capital letter, so bean introspection names the property NVolumeApp.
	 */
	private int NVolumeApp;
	/**
	 * The list is kept as passed, not copied.
	 */
	private List<JJobScriptBackupVol> PBackupVolumeList;

	public int getNVolumeApp() {
		return NVolumeApp;
	}

	public void setNVolumeApp(int NVolumeApp) {
		this.NVolumeApp = NVolumeApp;
	}

	public List<JJobScriptBackupVol> getPBackupVolumeList() {
		return PBackupVolumeList;
	}

	public void setPBackupVolumeList(List<JJobScriptBackupVol> PBackupVolumeList) {
		this.PBackupVolumeList = PBackupVolumeList;
	}
}
