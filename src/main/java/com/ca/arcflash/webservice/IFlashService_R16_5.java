package com.ca.arcflash.webservice;

import com.ca.arcflash.ha.model.VCMD2DBackupInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.webservice.data.VersionInfo;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;

import javax.jws.WebService;

/**
 * The web service of another agent, such as the monitor server of a standby VM.
 */
@WebService
public interface IFlashService_R16_5 {
	VersionInfo getLiteVersionInfo(boolean includeDetails);

	/** Starts the conversion server (HATransCloudServer) on the cloud proxy. */
	void startHATransCloudServer();

	/** The path on the cloud proxy of a cloud disk attached to it. */
	String getDiskPathforCloudDisk(FlashCloudDisk cloudDisk) throws Exception;

	/** Keeps the bootable session (its snapshots) of a node for its failover. */
	int configBootableSession(String afGuid, VMSnapshotsInfo snapshot);

	/** Keeps a node's repository entry (XML of its production server root). */
	void reportProductionServerRoot(String afGuid, String productionServerRoot);

	/** Starts watching the heartbeat of a node's VM. */
	void monitorVMForHA(String afGuid);

	/** Where the node backs up: its destination's name at the data store and its policy. */
	VCMD2DBackupInfo getVCMD2DBackupInfo(String afGuid);

	/** Signs the session in. */
	void validateUser(String username, String password, String domain);
}
