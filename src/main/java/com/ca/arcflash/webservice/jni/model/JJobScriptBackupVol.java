/*
 * Two int codes for one volume: file system and session method. This class neither checks nor
 * converts them.
 */
package com.ca.arcflash.webservice.jni.model;

/** A volume in an engine job script. */
public class JJobScriptBackupVol {
	private int ulFileSystem;
	private int ulSessionMethod;

	public int getUlFileSystem() {
		return ulFileSystem;
	}

	public void setUlFileSystem(int ulFileSystem) {
		this.ulFileSystem = ulFileSystem;
	}

	public int getUlSessionMethod() {
		return ulSessionMethod;
	}

	public void setUlSessionMethod(int ulSessionMethod) {
		this.ulSessionMethod = ulSessionMethod;
	}
}
