package com.ca.arcflash.webservice.virtualstandby;

import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNodeJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.replication.BackupDestinationInfo;

import org.apache.log4j.Logger;

/**
 * Virtual standby into the vendor's own cloud service. This agent has no client of that service,
 * so its conversions fail and it reports no converted session.
 */
public class ArcserveCloudVirtualStandbyCommand extends BaseVirtualStandbyCommand {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ArcserveCloudVirtualStandbyCommand.class);

	@Override
	String[] getGuidsOfReplicatedSessions(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting) {
		return new String[0];
	}

	@Override
	protected int doReplication(VirtualStandbyNodeJobScript jobScript, ReplicationDestination replicationDestinaiton, BackupDestinationInfo backupDestinationInfo,
			VirtualStandbyPolicySetting vsbSetting) {
		log.error("No client of the cloud service to convert " + jobScript.getAFGuid() + " into");
		return 1;
	}
}
