/*
 * Bean describing where an instant VM node's backup session lives and how to reach it: the
 * destination with a user name and password, the session number and UUID, a session password, an
 * RPS flag and a datastore UUID.
 */
package com.ca.arcflash.instantvm;

/** The backup session an instant VM node is made from. */
public class SessionInfo {
	/**
	 * Primitive, so it reads false until set; the getter uses the boolean is-prefix.
	 */
	private boolean RPSSession;
	private String backupDestination;
	private String userName;
	private String password;
	/**
	 * Held as text rather than as a number, so any formatting such as leading zeros is kept as
	 * given.
	 */
	private String sessionNum;
	private String sessionUUID;
	private String sessionPassword;
	private String rpsDatastoreUUID;

	public boolean isRPSSession() {
		return RPSSession;
	}

	public void setRPSSession(boolean RPSSession) {
		this.RPSSession = RPSSession;
	}

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionNum() {
		return sessionNum;
	}

	public void setSessionNum(String sessionNum) {
		this.sessionNum = sessionNum;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}

	public String getSessionPassword() {
		return sessionPassword;
	}

	public void setSessionPassword(String sessionPassword) {
		this.sessionPassword = sessionPassword;
	}

	public String getRpsDatastoreUUID() {
		return rpsDatastoreUUID;
	}

	public void setRpsDatastoreUUID(String rpsDatastoreUUID) {
		this.rpsDatastoreUUID = rpsDatastoreUUID;
	}
}
