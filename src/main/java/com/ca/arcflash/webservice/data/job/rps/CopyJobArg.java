package com.ca.arcflash.webservice.data.job.rps;

import com.ca.arcflash.webservice.data.restore.CopyJob;

/**
 * A copy job launched by the recovery point server.
 */
public class CopyJobArg extends BaseJobArg {
	private CopyJob jobScript;


	public CopyJob getJobScript() {
		return jobScript;
	}

	public void setJobScript(CopyJob jobScript) {
		this.jobScript = jobScript;
	}
}
