/*
 * A bean naming one VM by name and UUID, with an int type code. The three fields are set and read
 * with no checks.
 */
package com.ca.arcflash.webservice.jni.model;

/** A VM in an engine job script. */
public class JJobScriptBackupVM {
	private String vmName;
	private String vmUUID;
	private int vmType;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmUUID() {
		return vmUUID;
	}

	public void setVmUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}

	public int getVmType() {
		return vmType;
	}

	public void setVmType(int vmType) {
		this.vmType = vmType;
	}
}
