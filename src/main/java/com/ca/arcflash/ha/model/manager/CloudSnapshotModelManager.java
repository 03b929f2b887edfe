/*
 * Holds a model of VM snapshot sessions that is stored in cloud storage as XML under a prefix and
 * the key snapshotinfo. The constructor loads it at once: a NoSuchKey error leaves an empty model,
 * and any other error is thrown from the constructor. Callers can re-chain each session's parent
 * SID in set order, list the sessions as VMSnapshotsInfo, find which session a root device belongs
 * to, and upload the model back. Most methods synchronize on the instance; the accessors and
 * isVMSnapshotXmlExistsInStorage do not.
 */
package com.ca.arcflash.ha.model.manager;

import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.model.compute.CloudBlockDeviceMapping;
import com.ca.arcflash.ha.model.CloudDiskSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotSessionInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.utils.VCMCloudManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.xml.bind.JAXB;

public class CloudSnapshotModelManager {
	private ICloudStorage iStorage = null;
	private String snapshotPrefix;
	/**
	 * This key names the object in storage. The temp XML name is derived from it once, so changing
	 * snapshotXmlFile later renames only the local temp file, not the uploaded key.
	 */
	private String snapshotKeyName = "snapshotinfo";
	private String snapshotXmlFile = snapshotKeyName + ".xml";

	private CloudSnapshotInfo snapshotInfo = new CloudSnapshotInfo();

	public CloudSnapshotModelManager(ICloudStorage iStorage,
			String snapshotPrefix) throws Exception {
		this.iStorage = iStorage;
		this.snapshotPrefix = snapshotPrefix;

		initialize();
	}

	private synchronized void initialize() throws Exception {
		try {
			getVMSnapshotXmlFromStorage();
		} catch (CloudComputeException ce) {
			throw ce;
		} catch (Exception e) {
			throw e;
		}
	}

	private synchronized boolean getVMSnapshotXmlFromStorage() throws Exception {
		try {
			InputStream snapshotxml = VCMCloudManager.getFileFromStorage(
					iStorage, snapshotPrefix, snapshotKeyName, null);

			// A successful read replaces the whole held model rather than merging into it.
			CloudSnapshotInfo snapshotInfo = JAXB.unmarshal(snapshotxml,
					CloudSnapshotInfo.class);
			this.setSnapshotInfo(snapshotInfo);
			return true;
		} catch (CloudComputeException ce) {
			// Only a missing key counts as no XML and returns false, keeping the current model;
			// every other cloud error is rethrown.
			if (ce.getErrorCode().compareToIgnoreCase("NoSuchKey") == 0) {
				return false;
			}
			throw ce;
		}
	}

	/**
	 * Walks the sessions in set order and sets each parent to the previous session's VM SID. For
	 * SIDs a, b, c this gives parents null, a, b. The result is always true.
	 */
	public synchronized boolean recomposeVMSnapshotParentSid() {
		if (snapshotInfo.getVmSnapshots().isEmpty()) {
			return true;
		}

		boolean isFirstSnapshot = true;
		String lastVmSid = null;
		for (CloudSnapshotSessionInfo sessionInfo : snapshotInfo
				.getVmSnapshots()) {
			if (isFirstSnapshot) {
				sessionInfo.setParentVmSid(null);
				isFirstSnapshot = false;
			} else
				sessionInfo.setParentVmSid(lastVmSid);

			lastVmSid = sessionInfo.getVmSid();
		}

		return true;
	}

	public synchronized boolean saveVMSnapshotToStorage() throws Exception {
		String tempFolder = System.getProperty("java.io.tmpdir");
		// The file is created inside the temp directory, with or without a trailing separator. If
		// marshalling or upload throws, the delete is skipped.
		File xmlFile = new File(tempFolder, snapshotXmlFile);
		JAXB.marshal(snapshotInfo, xmlFile);
		// The object is uploaded under snapshotKeyName, whatever the local file is called.
		VCMCloudManager.uploadToCloud(iStorage, snapshotPrefix,
				xmlFile.getPath(), snapshotKeyName);
		xmlFile.delete();
		return true;
	}

	public String getSnapshotXmlFile() {
		return snapshotXmlFile;
	}

	public void setSnapshotXmlFile(String snapshotXmlFile) {
		this.snapshotXmlFile = snapshotXmlFile;
	}

	public CloudSnapshotInfo getSnapshotInfo() {
		return snapshotInfo;
	}

	public void setSnapshotInfo(CloudSnapshotInfo snapshotInfo) {
		this.snapshotInfo = snapshotInfo;
	}

	public synchronized VMSnapshotsInfo[] getVMSnapshot() {
		SortedSet<CloudSnapshotSessionInfo> cloudVMSnapshots = snapshotInfo
				.getVmSnapshots();
		// Empty or missing sessions yield an empty array rather than null.
		if (null == cloudVMSnapshots || cloudVMSnapshots.isEmpty()) {
			return new VMSnapshotsInfo[0];
		}

		List<VMSnapshotsInfo> vmSnapshots = new ArrayList<VMSnapshotsInfo>();
		for (CloudSnapshotSessionInfo sessInfo : cloudVMSnapshots) {
			VMSnapshotsInfo vmSnapshot = new VMSnapshotsInfo();
			vmSnapshot.setSessionName(sessInfo.getSessionName());
			vmSnapshot.setSessionGuid(sessInfo.getSessionGUID());
			vmSnapshot.setDesc(sessInfo.getSnapshotDesc());
			vmSnapshot.setTimestamp(sessInfo.getTimeStamp());
			vmSnapshot.setSnapGuid(sessInfo.getSessionSnapshotGuid());
			vmSnapshot.setBootableSnapGuid(sessInfo
					.getSessionBootableSnapshotGuid());

			vmSnapshots.add(vmSnapshot);
		}

		VMSnapshotsInfo[] vmSnapshotArray = new VMSnapshotsInfo[vmSnapshots
				.size()];
		return vmSnapshots.toArray(vmSnapshotArray);
	}

	/**
	 * Two passes. First, the root volume ID is compared with the disks of the last session only.
	 * If that fails, every session is scanned, and the root's snapshot ID is compared with each
	 * disk's bootable snapshot ID and then with its snapshot ID. Either kind of match returns that
	 * session's bootable snapshot GUID, and the first match in set order wins.
	 */
	public synchronized String getVMCurrentRunningSnapshot(
			CloudBlockDeviceMapping rootDevice) {
		if (null == rootDevice)
			return null;
		if (snapshotInfo.getVmSnapshots().isEmpty())
			return null;

		// Check the last cloud vm snapshot session first
		CloudSnapshotSessionInfo lastSess = snapshotInfo.getVmSnapshots()
				.last();
		for (CloudDiskSnapshotInfo lastSnapshot : lastSess.getDiskSnapshots()) {
			if (rootDevice.getVolumeId().equalsIgnoreCase(
					lastSnapshot.getVolumeId())) {
				return lastSess.getSessionBootableSnapshotGuid();
			}
		}
		for (CloudSnapshotSessionInfo cloudSessInfo : snapshotInfo
				.getVmSnapshots()) {
			for (CloudDiskSnapshotInfo cloudSnapshot : cloudSessInfo
					.getDiskSnapshots()) {
				if (rootDevice.getSnapshotId().equalsIgnoreCase(
						cloudSnapshot.getbootableSnapshotId())) {
					return cloudSessInfo.getSessionBootableSnapshotGuid();
				} else if (rootDevice.getSnapshotId().equalsIgnoreCase(
						cloudSnapshot.getSnapshotId())) {
					return cloudSessInfo.getSessionBootableSnapshotGuid();
				}
			}
		}
		
		return null;
	}

	public boolean isVMSnapshotXmlExistsInStorage()
	{
		boolean isExist = false;
		try
		{
			// A successful check also reloads the held model from storage, replacing any unsaved
			// changes.
			isExist = getVMSnapshotXmlFromStorage();
		}catch(Exception ce)
		{
			// treated as not existing
		}
		return isExist;
	}
}
