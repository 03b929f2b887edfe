/*
 * A bean for one backup job as handed to the engine. It holds scalar job settings, the destination
 * and its login, and two node lists: JJobScriptNode entries, each with a volume list, and
 * JJobScriptVSphereNode entries, each wrapping one VM. Every field is set and read only through
 * getters and setters, with no checks. Lists are kept as passed, so later changes to them show
 * through.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.ArrayList;

/**
 * The engine's job script: what a backup job backs up, where to, and how.
 */
public class JJobScript {
	/**
	 * The id is a long, while usJobType and usJobMethod are ints. JJobMonitor keeps its type and
	 * method as longs, so moving values between the two narrows them.
	 */
	private long ulJobID;
	private int usJobType;
	private int usJobMethod;
	private String pwszComments;
	private long dwThrottlingByKB;
	private String vmInstanceUUID;
	private String pwszNodeName;
	private String pwszPlanGUID;
	private String destinationPath;
	private String pwszDestUserName;
	/**
	 * Kept as a plain String exactly as set.
	 */
	private String pwszDestPassword;
	private int periodRetentionFlag;
	/**
	 * A long whose unit this class does not fix. Nothing here converts or checks it.
	 */
	private long actualScheduleTime;
	private String rpsSID;
	/**
	 * The accessors are getRPSDataStoreName and setRPSDataStoreName, so bean introspection names
	 * this property RPSDataStoreName, not rpsDataStoreName.
	 */
	private String rpsDataStoreName;
	/**
	 * Bean introspection names this property PAFNodeList, after its accessors.
	 */
	private ArrayList<JJobScriptNode> pAFNodeList;
	/**
	 * The accessors begin getp and setp, so bean introspection names this property
	 * pVSphereNodeList.
	 */
	private ArrayList<JJobScriptVSphereNode> pVSphereNodeList;
	/**
	 * A separate value from vmInstanceUUID. Setting one does not set the other.
	 */
	private String launcherInstanceUUID;

	public long getUlJobID() {
		return ulJobID;
	}

	public void setUlJobID(long ulJobID) {
		this.ulJobID = ulJobID;
	}

	public int getUsJobType() {
		return usJobType;
	}

	public void setUsJobType(int usJobType) {
		this.usJobType = usJobType;
	}

	public int getUsJobMethod() {
		return usJobMethod;
	}

	public void setUsJobMethod(int usJobMethod) {
		this.usJobMethod = usJobMethod;
	}

	public String getPwszComments() {
		return pwszComments;
	}

	public void setPwszComments(String pwszComments) {
		this.pwszComments = pwszComments;
	}

	public long getDwThrottlingByKB() {
		return dwThrottlingByKB;
	}

	public void setDwThrottlingByKB(long dwThrottlingByKB) {
		this.dwThrottlingByKB = dwThrottlingByKB;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public String getPwszNodeName() {
		return pwszNodeName;
	}

	public void setPwszNodeName(String pwszNodeName) {
		this.pwszNodeName = pwszNodeName;
	}

	public String getPwszPlanGUID() {
		return pwszPlanGUID;
	}

	public void setPwszPlanGUID(String pwszPlanGUID) {
		this.pwszPlanGUID = pwszPlanGUID;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public String getPwszDestUserName() {
		return pwszDestUserName;
	}

	public void setPwszDestUserName(String pwszDestUserName) {
		this.pwszDestUserName = pwszDestUserName;
	}

	public String getPwszDestPassword() {
		return pwszDestPassword;
	}

	public void setPwszDestPassword(String pwszDestPassword) {
		this.pwszDestPassword = pwszDestPassword;
	}

	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public long getActualScheduleTime() {
		return actualScheduleTime;
	}

	public void setActualScheduleTime(long actualScheduleTime) {
		this.actualScheduleTime = actualScheduleTime;
	}

	public String getRpsSID() {
		return rpsSID;
	}

	public void setRpsSID(String rpsSID) {
		this.rpsSID = rpsSID;
	}

	public String getRPSDataStoreName() {
		return rpsDataStoreName;
	}

	public void setRPSDataStoreName(String rpsDataStoreName) {
		this.rpsDataStoreName = rpsDataStoreName;
	}

	public ArrayList<JJobScriptNode> getPAFNodeList() {
		return pAFNodeList;
	}

	public void setPAFNodeList(ArrayList<JJobScriptNode> pAFNodeList) {
		this.pAFNodeList = pAFNodeList;
	}

	public ArrayList<JJobScriptVSphereNode> getpVSphereNodeList() {
		return pVSphereNodeList;
	}

	public void setpVSphereNodeList(ArrayList<JJobScriptVSphereNode> pVSphereNodeList) {
		this.pVSphereNodeList = pVSphereNodeList;
	}

	public String getLauncherInstanceUUID() {
		return launcherInstanceUUID;
	}

	public void setLauncherInstanceUUID(String launcherInstanceUUID) {
		this.launcherInstanceUUID = launcherInstanceUUID;
	}
}
