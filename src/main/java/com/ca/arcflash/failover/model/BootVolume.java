package com.ca.arcflash.failover.model;

/** The boot volume and its Windows folder. */
public class BootVolume extends Volume {
	private String windowsDir;

	public String getWindowsDir() {
		return windowsDir;
	}

	public void setWindowsDir(String windowsDir) {
		this.windowsDir = windowsDir;
	}
}
