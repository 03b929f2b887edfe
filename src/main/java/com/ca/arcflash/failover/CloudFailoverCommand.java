/*
 * Abstract base for cloud failover commands, layered on PreFailoverCommand. Each cloud subclass
 * supplies its driver folder name, cloud info lookup, driver-injection preparation, and an
 * executeFailover entry taking a job ID string, job script, session GUID and auto-failover flag.
 * configureBootableSession is redeclared abstract, so every concrete subclass must implement it.
 */
package com.ca.arcflash.failover;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.Virtualization;

import org.apache.log4j.Logger;

public abstract class CloudFailoverCommand extends PreFailoverCommand {
	private static final long serialVersionUID = 5884972284235557358L;

	private static final Logger log = Logger.getLogger( CloudFailoverCommand.class );

	protected abstract String cloudDriverFolderName();
	
	protected abstract VCMCloudManager.CloudInfo getCloudInfo(String AFGuid, Virtualization virtualization);
	
	protected abstract int prepareForDriverInject(String driverPath);
	
	public abstract int executeFailover(String jobID,
			FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover)
			throws Exception;
	
	@Override
	public abstract int configureBootableSession(String job,
			FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession, long jobID) throws Exception;
}
