package com.ca.arcflash.webservice.data.job.rps;

import com.ca.arcflash.webservice.data.restore.RestoreJob;

/**
 * A restore job launched by the recovery point server.
 */
public class RestoreJobArg extends BaseJobArg {
	private RestoreJob jobScript;


	public RestoreJob getJobScript() {
		return jobScript;
	}

	public void setJobScript(RestoreJob jobScript) {
		this.jobScript = jobScript;
	}
}
