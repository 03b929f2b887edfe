/*
 * Maps a JSON object with top-level Status and Accounts keys onto an int and a list of account
 * entries; keys not declared here are skipped instead of failing the parse.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

//'Status' at first level. 
@JsonIgnoreProperties(ignoreUnknown=true) 
public class JOneDriveAllAccountsDataRoot {
	@JsonProperty("Status")
 	private int status; 
 	/**
 	 * If the Accounts key is missing, this list stays null rather than empty.
 	 */
 	@JsonProperty("Accounts")
 	private List<JOneDriveAccountData> accounts; 
		
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<JOneDriveAccountData> getAccounts() {
		return accounts;
	}
	public void setAccounts(List<JOneDriveAccountData> accountsList) {
		this.accounts = accountsList;
	}
}
