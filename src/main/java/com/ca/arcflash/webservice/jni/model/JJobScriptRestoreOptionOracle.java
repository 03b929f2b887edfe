/*
 * Collects the options for one Oracle database restore: the target and its credentials, file-type
 * selections, recovery settings, and optional per-PDB, tablespace, data-file and table selections.
 * Yes/no choices are held as ints, and counts sit as separate numbers beside the lists they
 * describe, with no accessor checking or linking any of them. The PDB list holds
 * JJobScriptRestoreOptionPDBOracle objects, which carry their own tablespace and table lists of
 * the same element types used here. Every field starts at 0 or null until a setter runs.
 */
package com.ca.arcflash.webservice.jni.model;

import com.ca.arcflash.common.EncryptAttribute;
import com.ca.arcflash.common.NotPrintAttribute;

import java.util.List;

public class JJobScriptRestoreOptionOracle {
	

	/**
	 * Every b-prefixed field in this class is an int, not a boolean; the setters accept any int
	 * and nothing here interprets it.
	 */
	private int bDbRestoreSetupTypeRAC;
	private int bDbRestoreDestNew;
	private String pwszDbRestorePath;
	private String pwszDbName;
	private String pwszDbUsername;
	/**
	 * Annotated with both NotPrintAttribute and EncryptAttribute; it is the only field in the
	 * class that carries either.
	 */
	@NotPrintAttribute
	@EncryptAttribute
	private String pwszDbPassword;	
	private int bIsFullRestore;
	/**
	 * Kept as a raw string that is neither parsed nor validated. It is separate from
	 * pwszDbRecoveryUntilTimestamp below, which is also a string.
	 */
	private String pwszPointInTime;
	
	private int bDbFileTypeControlfile;	
	private int bDbFileTypeArchivelog;	
	private int bDbFileTypeSPfile;
	
	private int bDbRecoveryAll;
	private int bDbRecoveryUntilLogEnd;	
	/**
	 * Held in a signed 64-bit long with no range check.
	 */
	private long ullDbRecoverySCN;	
	private int nDbRecoveryThread;
	private String pwszDbRecoveryUntilTimestamp; 
	private int bDbIsWindows; 
	private int bispdbRestore;
	/**
	 * Set independently of pstpdbInfoList, and nothing here keeps it equal to the list's size, so
	 * the two need setting together.
	 */
	private long ulpdbInfoCount;
	
	
	
	/**
	 * Declared without an access modifier, so code in the same package can read or replace it
	 * directly, besides using its accessors.
	 */
	List<JJobScriptRestoreOptionPDBOracle> pstpdbInfoList;  
	
	/**
	 * Each count field here pairs with the list declared after it, but the two are set separately.
	 * Setting a three-element tablespace list leaves nStDbFileTypeTableSpaceItems at 0 until
	 * setnStDbFileTypeTableSpaceItems(3) is called.
	 */
	private int nStDbFileTypeTableSpaceItems;		
	private List<JJobScriptRestoreOracleFileTypeTblSpace> pstDbFileTypeTableSpaceList;	
	private int nStDbFileTypeDataFileItems;	
	private List<JJobScriptRestoreOracleFileTypeData>  pstDbFileTypeDataFileList; 		
	private int nStDbTableInfoItems;		
	private List<JJobScriptRestoreOracleTblInfo>  pStDbTableInfoList;
	/**
	 * Accessor names keep the field's lowercase prefix, so bean introspection derives property
	 * names such as bDbRestoreSetupTypeRAC exactly as the fields are spelled.
	 */
	public int getbDbRestoreSetupTypeRAC() {
		return bDbRestoreSetupTypeRAC;
	}
	public void setbDbRestoreSetupTypeRAC(int bDbRestoreSetupTypeRAC) {
		this.bDbRestoreSetupTypeRAC = bDbRestoreSetupTypeRAC;
	}
	public int getbDbRestoreDestNew() {
		return bDbRestoreDestNew;
	}
	public void setbDbRestoreDestNew(int bDbRestoreDestNew) {
		this.bDbRestoreDestNew = bDbRestoreDestNew;
	}
	public String getPwszDbRestorePath() {
		return pwszDbRestorePath;
	}
	public void setPwszDbRestorePath(String pwszDbRestorePath) {
		this.pwszDbRestorePath = pwszDbRestorePath;
	}
	public String getPwszDbName() {
		return pwszDbName;
	}
	public void setPwszDbName(String pwszDbName) {
		this.pwszDbName = pwszDbName;
	}
	public String getPwszDbUsername() {
		return pwszDbUsername;
	}
	public void setPwszDbUsername(String pwszDbUsername) {
		this.pwszDbUsername = pwszDbUsername;
	}
	/**
	 * Returns the value exactly as held in the field; this class itself does nothing with the
	 * annotations on it.
	 */
	public String getPwszDbPassword() {
		return pwszDbPassword;
	}
	public void setPwszDbPassword(String pwszDbPassword) {
		this.pwszDbPassword = pwszDbPassword;
	}
	public int getbIsFullRestore() {
		return bIsFullRestore;
	}
	public void setbIsFullRestore(int bIsFullRestore) {
		this.bIsFullRestore = bIsFullRestore;
	}
	public String getPwszPointInTime() {
		return pwszPointInTime;
	}
	public void setPwszPointInTime(String pwszPointInTime) {
		this.pwszPointInTime = pwszPointInTime;
	}
	public int getbDbFileTypeControlfile() {
		return bDbFileTypeControlfile;
	}
	public void setbDbFileTypeControlfile(int bDbFileTypeControlfile) {
		this.bDbFileTypeControlfile = bDbFileTypeControlfile;
	}
	public int getbDbFileTypeArchivelog() {
		return bDbFileTypeArchivelog;
	}
	public void setbDbFileTypeArchivelog(int bDbFileTypeArchivelog) {
		this.bDbFileTypeArchivelog = bDbFileTypeArchivelog;
	}
	public int getbDbFileTypeSPfile() {
		return bDbFileTypeSPfile;
	}
	public void setbDbFileTypeSPfile(int bDbFileTypeSPfile) {
		this.bDbFileTypeSPfile = bDbFileTypeSPfile;
	}
	 
	public int getbDbRecoveryAll() {
		return bDbRecoveryAll;
	}
	public void setbDbRecoveryAll(int bDbRecoveryAll) {
		this.bDbRecoveryAll = bDbRecoveryAll;
	}
	public int getbDbRecoveryUntilLogEnd() {
		return bDbRecoveryUntilLogEnd;
	}
	public void setbDbRecoveryUntilLogEnd(int bDbRecoveryUntilLogEnd) {
		this.bDbRecoveryUntilLogEnd = bDbRecoveryUntilLogEnd;
	}
	public long getUllDbRecoverySCN() {
		return ullDbRecoverySCN;
	}
	public void setUllDbRecoverySCN(long ullDbRecoverySCN) {
		this.ullDbRecoverySCN = ullDbRecoverySCN;
	}
	public int getnDbRecoveryThread() {
		return nDbRecoveryThread;
	}
	public void setnDbRecoveryThread(int nDbRecoveryThread) {
		this.nDbRecoveryThread = nDbRecoveryThread;
	}
	public String getPwszDbRecoveryUntilTimestamp() {
		return pwszDbRecoveryUntilTimestamp;
	}
	public void setPwszDbRecoveryUntilTimestamp(String pwszDbRecoveryUntilTimestamp) {
		this.pwszDbRecoveryUntilTimestamp = pwszDbRecoveryUntilTimestamp;
	}
	public int getnStDbFileTypeTableSpaceItems() {
		return nStDbFileTypeTableSpaceItems;
	}
	public void setnStDbFileTypeTableSpaceItems(int nStDbFileTypeTableSpaceItems) {
		this.nStDbFileTypeTableSpaceItems = nStDbFileTypeTableSpaceItems;
	}
	/**
	 * Returns the list object itself, so a change a caller makes to it is visible through this
	 * model.
	 */
	public List<JJobScriptRestoreOracleFileTypeTblSpace> getPstDbFileTypeTableSpaceList() {
		return pstDbFileTypeTableSpaceList;
	}
	public void setPstDbFileTypeTableSpaceList(
			List<JJobScriptRestoreOracleFileTypeTblSpace> pstDbFileTypeTableSpaceList) {
		this.pstDbFileTypeTableSpaceList = pstDbFileTypeTableSpaceList;
	}
	public int getnStDbFileTypeDataFileItems() {
		return nStDbFileTypeDataFileItems;
	}
	public void setnStDbFileTypeDataFileItems(int nStDbFileTypeDataFileItems) {
		this.nStDbFileTypeDataFileItems = nStDbFileTypeDataFileItems;
	}
	public List<JJobScriptRestoreOracleFileTypeData> getPstDbFileTypeDataFileList() {
		return pstDbFileTypeDataFileList;
	}
	public void setPstDbFileTypeDataFileList(
			List<JJobScriptRestoreOracleFileTypeData> pstDbFileTypeDataFileList) {
		this.pstDbFileTypeDataFileList = pstDbFileTypeDataFileList;
	}
	public int getnStDbTableInfoItems() {
		return nStDbTableInfoItems;
	}
	public void setnStDbTableInfoItems(int nStDbTableInfoItems) {
		this.nStDbTableInfoItems = nStDbTableInfoItems;
	}
	public List<JJobScriptRestoreOracleTblInfo> getpStDbTableInfoList() {
		return pStDbTableInfoList;
	}
	public void setpStDbTableInfoList(
			List<JJobScriptRestoreOracleTblInfo> pStDbTableInfoList) {
		this.pStDbTableInfoList = pStDbTableInfoList;
	}
	public int getbDbIsWindows() {
		return bDbIsWindows;
	}
	public void setbDbIsWindows(int bDbIsWindows) {
		this.bDbIsWindows = bDbIsWindows;
	}
	/**
	 * Named getBispdbRestore with a capital B, unlike the getb... accessors for the other int
	 * flags.
	 */
	public int getBispdbRestore() {
		return bispdbRestore;
	}
	public void setBispdbRestore(int bispdbRestore) {
		this.bispdbRestore = bispdbRestore;
	}
	public long getUlpdbInfoCount() {
		return ulpdbInfoCount;
	}
	public void setUlpdbInfoCount(long ulpdbInfoCount) {
		this.ulpdbInfoCount = ulpdbInfoCount;
	}
	public List<JJobScriptRestoreOptionPDBOracle> getPstpdbInfoList() {
		return pstpdbInfoList;
	}
	public void setPstpdbInfoList(List<JJobScriptRestoreOptionPDBOracle> pstpdbInfoList) {
		this.pstpdbInfoList = pstpdbInfoList;
	}
 
	
 
	
	
}
