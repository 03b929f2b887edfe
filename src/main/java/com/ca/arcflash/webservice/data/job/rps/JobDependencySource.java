package com.ca.arcflash.webservice.data.job.rps;

/**
 * The job that another depends on: the plan it ran for.
 */
public class JobDependencySource {
	private String planGlobalGuid;

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}
}
