/*
 * Pairs an existing table name with a new table name for a restore; both strings start null and
 * the setters store values without checks.
 */
package com.ca.arcflash.webservice.jni.model;

public class JJobScriptRestoreOracleTblInfo {
	private String pwszDbTableName;
	private String pwszDbNewTableName;
	public String getPwszDbTableName() {
		return pwszDbTableName;
	}
	public void setPwszDbTableName(String pwszDbTableName) {
		this.pwszDbTableName = pwszDbTableName;
	}
	public String getPwszDbNewTableName() {
		return pwszDbNewTableName;
	}
	public void setPwszDbNewTableName(String pwszDbNewTableName) {
		this.pwszDbNewTableName = pwszDbNewTableName;
	}
}
