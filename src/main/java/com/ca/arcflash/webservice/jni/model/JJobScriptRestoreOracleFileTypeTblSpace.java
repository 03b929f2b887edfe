/*
 * Carries one tablespace name string for a restore; it stays null until the setter stores a value.
 */
package com.ca.arcflash.webservice.jni.model;

public class JJobScriptRestoreOracleFileTypeTblSpace {
	private String pwszDbTablespaceName;

	public String getPwszDbTablespaceName() {
		return pwszDbTablespaceName;
	}

	public void setPwszDbTablespaceName(String pwszDbTablespaceName) {
		this.pwszDbTablespaceName = pwszDbTablespaceName;
	}
}
