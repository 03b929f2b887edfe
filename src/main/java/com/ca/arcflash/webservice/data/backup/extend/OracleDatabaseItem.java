/*
 * Holds one Oracle database's backup settings as plain bean properties: its name, user, password
 * and connection string, a run of int values named bDb… and the like, and a channel count. Each
 * getter returns its field as set and each setter stores its argument unchanged, checking neither
 * range nor null, so code reading these values must cope with 0, negative or null.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import com.ca.arcflash.common.NotPrintAttribute;

public class OracleDatabaseItem {
    private String pwszDbName;  
    private String pwszDbUsername;  
    /**
     * Only the password carries NotPrintAttribute, yet its getter still returns the stored value
     * as is.
     */
    @NotPrintAttribute
    private String pwszDbPassword; 
	/**
	 * These fields are int, not boolean, and take any int; nothing here limits them to 0 and 1.
	 */
	private int bDbFileTypeDatabase;
	private int bDbFileTypeControlfile;
	private int bDbFileTypeArchivelog;
	private int bDbFileTypeTablespace;
	private int bDbFileTypeDatafile;
	private int bDbFileTypeSPfile;
    /**
     * No bound is checked, so a channel count of 0 or below is stored as given.
     */
    private int ulDbNumOfChannels;  
    private int bDeleteArchivePostBackUp;  
    private int bEnableBCT;  
    private int bDbIsWindows;  
    private int bDbToValidate;  
    /**
     * Kept apart from the name; nothing here builds one from the other.
     */
    private String pwszDbConnectionString;
    
    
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
	public String getPwszDbPassword() {
		return pwszDbPassword;
	}
	public void setPwszDbPassword(String pwszDbPassword) {
		this.pwszDbPassword = pwszDbPassword;
	}
	/**
	 * By the JavaBeans naming rules, getbDbFileTypeDatabase gives the property
	 * bDbFileTypeDatabase, the field's own name, and the other getb… methods match their fields
	 * the same way; renamed to getBDbFileTypeDatabase it would give BDbFileTypeDatabase, because
	 * two leading capitals are kept.
	 */
	public int getbDbFileTypeDatabase() {
		return bDbFileTypeDatabase;
	}
	public void setbDbFileTypeDatabase(int bDbFileTypeDatabase) {
		this.bDbFileTypeDatabase = bDbFileTypeDatabase;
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
	public int getbDbFileTypeTablespace() {
		return bDbFileTypeTablespace;
	}
	public void setbDbFileTypeTablespace(int bDbFileTypeTablespace) {
		this.bDbFileTypeTablespace = bDbFileTypeTablespace;
	}
	public int getbDbFileTypeDatafile() {
		return bDbFileTypeDatafile;
	}
	public void setbDbFileTypeDatafile(int bDbFileTypeDatafile) {
		this.bDbFileTypeDatafile = bDbFileTypeDatafile;
	}
	public int getbDbFileTypeSPfile() {
		return bDbFileTypeSPfile;
	}
	public void setbDbFileTypeSPfile(int bDbFileTypeSPfile) {
		this.bDbFileTypeSPfile = bDbFileTypeSPfile;
	}
	public int getUlDbNumOfChannels() {
		return ulDbNumOfChannels;
	}
	public void setUlDbNumOfChannels(int ulDbNumOfChannels) {
		this.ulDbNumOfChannels = ulDbNumOfChannels;
	}
	public int getbDeleteArchivePostBackUp() {
		return bDeleteArchivePostBackUp;
	}
	public void setbDeleteArchivePostBackUp(int bDeleteArchivePostBackUp) {
		this.bDeleteArchivePostBackUp = bDeleteArchivePostBackUp;
	}
	public int getbEnableBCT() {
		return bEnableBCT;
	}
	public void setbEnableBCT(int bEnableBCT) {
		this.bEnableBCT = bEnableBCT;
	}
	public int getbDbIsWindows() {
		return bDbIsWindows;
	}
	public void setbDbIsWindows(int bDbIsWindows) {
		this.bDbIsWindows = bDbIsWindows;
	}
	public int getbDbToValidate() {
		return bDbToValidate;
	}
	public void setbDbToValidate(int bDbToValidate) {
		this.bDbToValidate = bDbToValidate;
	}
	public String getPwszDbConnectionString() {
		return pwszDbConnectionString;
	}
	public void setPwszDbConnectionString(String pwszDbConnectionString) {
		this.pwszDbConnectionString = pwszDbConnectionString;
	}
    
}
