/*
 * Bean returned for an instant VHD job: an integer error code, the job's UUID and the list of VHDs
 * built, one InstantVHDInfo each. The list is null until set rather than empty.
 */
package com.ca.arcflash.instantvm;

import java.util.List;

/** Outcome of an instant VHD job. */
public class InstantVHDResult {
	private int errCode;
	private String jobUUID;
	private List<InstantVHDInfo> vhdList;

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public List<InstantVHDInfo> getVhdList() {
		return vhdList;
	}

	public void setVhdList(List<InstantVHDInfo> vhdList) {
		this.vhdList = vhdList;
	}
}
