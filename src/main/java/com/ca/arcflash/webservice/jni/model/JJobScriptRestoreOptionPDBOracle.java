/*
 * Holds the options for one entry of JJobScriptRestoreOptionOracle's pstpdbInfoList: a name and
 * credentials, a port, recovery settings, and its own tablespace and table-info selections. It
 * uses the same list element types as the parent class, so the same item objects fit at either
 * level. Like the parent, it stores yes/no choices as ints and keeps counts beside their lists,
 * with no checks and no link between a count and its list.
 */
package com.ca.arcflash.webservice.jni.model;

import com.ca.arcflash.common.EncryptAttribute;
import com.ca.arcflash.common.NotPrintAttribute;

import java.util.List;

public class JJobScriptRestoreOptionPDBOracle {
 
	private String pwszpdbName;
	private String pwszPdbUsername;	
	
	
	/**
	 * Carries the same NotPrintAttribute and EncryptAttribute pair as the parent's database
	 * password, and is the only annotated field in this class.
	 */
	@NotPrintAttribute
	@EncryptAttribute
	private String pwszPdbPassword;
	
	/**
	 * A long with no range check, so any value, including 0 or a negative number, is stored as
	 * given.
	 */
	private long pdbServPortNumber;
	
	private int bIsFullPdbRestore;
	private int bPdbRecoveryAll;
	
	private long ullPdbRecoverySCN;
	/**
	 * Has no matching field in JJobScriptRestoreOptionOracle. Both classes hold SCN, thread and
	 * timestamp recovery values, but only this one holds an UntilSeq value.
	 */
	private long ullPdbRecoveryUntilSeq;		
	private int ulPdbRecoveryThread;
	
	private String pwszPdbRecoveryUntilTimestamp;
	
	/**
	 * Count and list have independent setters. A two-entry tablespace list leaves this count at 0
	 * until setUlStPdbTableSpaceItemsCount(2) is called, and the table-info count and list below
	 * behave the same way.
	 */
	private int ulStPdbTableSpaceItemsCount;
	private  List<JJobScriptRestoreOracleFileTypeTblSpace> pstPdbTableSpaceList;	
	private int ulStPdbTableInfoItemsCount;	
	private  List<JJobScriptRestoreOracleTblInfo> pStPdbTableInfoList; 
	public String getPwszpdbName() {
		return pwszpdbName;
	}
	public void setPwszpdbName(String pwszpdbName) {
		this.pwszpdbName = pwszpdbName;
	}
	public String getPwszPdbUsername() {
		return pwszPdbUsername;
	}
	public void setPwszPdbUsername(String pwszPdbUsername) {
		this.pwszPdbUsername = pwszPdbUsername;
	}
	public String getPwszPdbPassword() {
		return pwszPdbPassword;
	}
	public void setPwszPdbPassword(String pwszPdbPassword) {
		this.pwszPdbPassword = pwszPdbPassword;
	}
	public long getPdbServPortNumber() {
		return pdbServPortNumber;
	}
	public void setPdbServPortNumber(long pdbServPortNumber) {
		this.pdbServPortNumber = pdbServPortNumber;
	}
	public int getbIsFullPdbRestore() {
		return bIsFullPdbRestore;
	}
	public void setbIsFullPdbRestore(int bIsFullPdbRestore) {
		this.bIsFullPdbRestore = bIsFullPdbRestore;
	}
	public int getbPdbRecoveryAll() {
		return bPdbRecoveryAll;
	}
	public void setbPdbRecoveryAll(int bPdbRecoveryAll) {
		this.bPdbRecoveryAll = bPdbRecoveryAll;
	}
	public long getUllPdbRecoverySCN() {
		return ullPdbRecoverySCN;
	}
	public void setUllPdbRecoverySCN(long ullPdbRecoverySCN) {
		this.ullPdbRecoverySCN = ullPdbRecoverySCN;
	}
	public long getUllPdbRecoveryUntilSeq() {
		return ullPdbRecoveryUntilSeq;
	}
	public void setUllPdbRecoveryUntilSeq(long ullPdbRecoveryUntilSeq) {
		this.ullPdbRecoveryUntilSeq = ullPdbRecoveryUntilSeq;
	}
	public int getUlPdbRecoveryThread() {
		return ulPdbRecoveryThread;
	}
	public void setUlPdbRecoveryThread(int ulPdbRecoveryThread) {
		this.ulPdbRecoveryThread = ulPdbRecoveryThread;
	}
	public String getPwszPdbRecoveryUntilTimestamp() {
		return pwszPdbRecoveryUntilTimestamp;
	}
	public void setPwszPdbRecoveryUntilTimestamp(
			String pwszPdbRecoveryUntilTimestamp) {
		this.pwszPdbRecoveryUntilTimestamp = pwszPdbRecoveryUntilTimestamp;
	}
	public int getUlStPdbTableSpaceItemsCount() {
		return ulStPdbTableSpaceItemsCount;
	}
	public void setUlStPdbTableSpaceItemsCount(int ulStPdbTableSpaceItemsCount) {
		this.ulStPdbTableSpaceItemsCount = ulStPdbTableSpaceItemsCount;
	}
	public List<JJobScriptRestoreOracleFileTypeTblSpace> getPstPdbTableSpaceList() {
		return pstPdbTableSpaceList;
	}
	public void setPstPdbTableSpaceList(
			List<JJobScriptRestoreOracleFileTypeTblSpace> pstPdbTableSpaceList) {
		this.pstPdbTableSpaceList = pstPdbTableSpaceList;
	}
	public int getUlStPdbTableInfoItemsCount() {
		return ulStPdbTableInfoItemsCount;
	}
	public void setUlStPdbTableInfoItemsCount(int ulStPdbTableInfoItemsCount) {
		this.ulStPdbTableInfoItemsCount = ulStPdbTableInfoItemsCount;
	}
	public List<JJobScriptRestoreOracleTblInfo> getpStPdbTableInfoList() {
		return pStPdbTableInfoList;
	}
	public void setpStPdbTableInfoList(List<JJobScriptRestoreOracleTblInfo> pStPdbTableInfoList) {
		this.pStPdbTableInfoList = pStPdbTableInfoList;
	}
 
	 
			
	
}
