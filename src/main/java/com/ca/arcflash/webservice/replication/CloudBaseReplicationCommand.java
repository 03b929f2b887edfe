/*
 * Abstract base for cloud replication commands that declares the cloud-specific hooks subclasses
 * must supply. These hooks cover session discovery and replication, saving and loading virtual
 * machine and server roots from the repository, and cloud connection info. The one concrete method
 * fetches the next sessions to replicate and guarantees callers an array rather than null.
 */
package com.ca.arcflash.webservice.replication;

import com.arcserve.cloud.ICloudStorage;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.ReplicaRoot;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;

import org.apache.log4j.Logger;

public abstract class CloudBaseReplicationCommand extends
		BaseReplicationCommand {

	private static final long serialVersionUID = 594213216659L;

	private static final Logger log = Logger.getLogger(CloudBaseReplicationCommand.class);

	public CloudBaseReplicationCommand() {
		super();
	}

	@Override
    public abstract String[] getGuidsOfReplicatedSessions(ReplicationJobScript jobScript) throws Exception;

	@Override
	protected abstract int doReplication(ReplicationJobScript jobScript,
			com.ca.arcflash.jobscript.replication.ReplicationDestination destination, BackupDestinationInfo bdi);

	/**
	 * These hooks have no access modifier, so only subclasses in this package can implement them.
	 */
	abstract boolean saveVMUUIDToRepository(VirtualMachineInfo resultInfo,
			String vmUuid, ReplicationJobScript jobScript,
			String replicaPropertiesFullPath) throws Exception;

	abstract void updateReplicationAndFailoverScript(String vmUuid,
			String failoverJobScriptPath, String replicationJobScriptPath);

	abstract VCMCloudManager.CloudInfo getCloudInfo(String afGuid,
			com.ca.arcflash.jobscript.replication.ReplicationDestination destination);

	protected abstract VirtualMachineInfo loadVMFromRepository(
			ReplicationJobScript jobScript, ICloudStorage cloudStorage,
			boolean includeAFStatus) throws Exception;

	protected abstract ProductionServerRoot loadProductionServerRootFromRepository(
			ReplicationJobScript jobScript) throws Exception;

	protected abstract ReplicaRoot loadReplicaRootFromRepository(ReplicationJobScript jobScript) throws Exception;

	protected abstract boolean isForceMergeAllSessions(ReplicationJobScript jobScript);

	/**
	 * Delegates to the inherited getNextSessionsToReplicate with both boolean flags set to true. A
	 * null or empty result is logged and replaced by an empty array, so callers can test length
	 * alone without a null check.
	 */
	public SessionInfo[] getNextReplicatedSessions(ReplicationJobScript jobScript, String lastSessionName, BaseReplicationJobContext jobContext, BackupDestinationInfo bdi) throws Exception {

		SessionInfo[] sessions = null ;

		sessions = getNextSessionsToReplicate(jobScript, true, lastSessionName, true, jobContext, bdi);

		if(sessions == null || sessions.length==0){
			log.info("Empty session array return from getNextSessionsToReplicate. No session to replicate. Replication job quit.");
			return new SessionInfo[0];
		}

		return sessions;
	}
}
