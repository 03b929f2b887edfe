package com.ca.arcflash.webservice.data.job.rps;

import java.util.Observer;

/**
 * A job that follows another: it hears of the other's end and says whether it must run after it.
 */
public interface IJobDependency extends Observer {

	boolean needRun(JobDependencySource source);
}
