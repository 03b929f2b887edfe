/*
 * Holds one long data-file number for a restore, which is 0 until set.
 */
package com.ca.arcflash.webservice.jni.model;

public class JJobScriptRestoreOracleFileTypeData {
	private long nDbDatafileNo;

	public long getnDbDatafileNo() {
		return nDbDatafileNo;
	}

	public void setnDbDatafileNo(long nDbDatafileNo) {
		this.nDbDatafileNo = nDbDatafileNo;
	}
}
