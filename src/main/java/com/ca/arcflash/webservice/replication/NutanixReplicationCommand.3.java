package com.ca.arcflash.webservice.replication;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.Storage_container;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.ha.model.DiskInfo;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.manager.NutanixSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.webservice.service.HAService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

import org.apache.log4j.Logger;

public class NutanixReplicationCommand extends BaseReplicationCommand {
	private static final Logger log;
	N2P_Export nutanixMgr = null;
	NutanixSnapshotManager nutanixSnapshotMgr = null;

	/**
	 * Returns null when the manager lists no snapshots, the replica root is missing, the file
	 * holds no snapshots, or nothing matches.
	 */
	private NutanixSnapshotModel getLastConvertedSession(String afguid, String vmUUID, boolean isBootable){
		SortedSet<Snapshot_Info> snapshots = null;
		if(isBootable){
			snapshots = nutanixSnapshotMgr.getBootableSnapshots(afguid, vmUUID);
		}else{
			snapshots = nutanixSnapshotMgr.getSessionSnapshots(afguid, vmUUID);
		}
		if(snapshots==null || snapshots.size()==0){
			return null;
		}
		
		NutanixReplicaRoot nutanixReplicaRoot = getReplicaRootFromRepository(afguid);
		if(nutanixReplicaRoot==null){
			return null;
		}
		
		SortedSet<NutanixSnapshotModel> snapshotsInFile = nutanixReplicaRoot.getSnapshots();
		if(snapshotsInFile==null || snapshotsInFile.size()==0){
			return null;
		}
		
		for(Snapshot_Info s:snapshots){
			for(NutanixSnapshotModel ns:snapshotsInFile){
				// A session counts only if the repository record matches both the snapshot UUID
				// (case-insensitive) and the bootable flag. The outer loop follows the manager's
				// sort order, so the first snapshot in that order with a match wins.
				if(ns.getSnapshotUUID().equalsIgnoreCase(s.getUuid()) && ns.isBootable()==isBootable){
					return ns;
				}
			}
		}
		
		return null;
		
	}
	
	private String getSessionRootPath(String sessionFolder){
		int idx = sessionFolder.lastIndexOf("VStore");
		if(idx>0){
			// The idx-1 drops the separator before "VStore". For example, "D:\dest\VStore\S01"
			// gives "D:\dest". If "VStore" is absent or at position 0, the folder is returned
			// unchanged.
			String sessionRootPath = sessionFolder.substring(0,idx-1);
			return sessionRootPath;
		}else{
			log.warn("Failed to get session root");
			return sessionFolder;
		}
	}

	private void setInfFilePath(HybridJob param, NutanixAHVDestination dest, String osVer, boolean isServer){
		String virtualIODriverFolder = dest.getVirtualIODriverPath();
		if(StringUtil.isEmptyOrNull(virtualIODriverFolder))
		{
			virtualIODriverFolder = HAService.DEFAULT_NUTANIX_VIRTIO_DRIVER_PATH;
			log.info("The folder that contain the Nutanix VirtIO Drivers files is not set. Use the default path " + HAService.DEFAULT_NUTANIX_VIRTIO_DRIVER_PATH);
		}
		// A trailing backslash is needed so the OS subfolder and .inf names below join into a
		// valid path.
		if(!virtualIODriverFolder.endsWith("\\"))
		{
			virtualIODriverFolder += "\\";
		}
		
		// Unknown OS versions fall back to the driver root folder itself
		String driverPath = virtualIODriverFolder;
		// osVer must match exactly, so "6.1" matches but "6.1.7601" falls through to the root
		// folder. The architecture subfolder comes from param.isX86().
		if ( isServer )
		{
			if ( osVer.equals("6.1") )
			{
				driverPath = virtualIODriverFolder + "Windows Server 2008 R2\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
			else if ( osVer.equals("6.2") )
			{
				driverPath = virtualIODriverFolder + "Windows Server 2012\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
			else if ( osVer.equals("6.3") )
			{
				driverPath = virtualIODriverFolder + "Windows Server 2012 R2\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
			else if ( osVer.equals("10.0") )
			{
				driverPath = virtualIODriverFolder + "Windows Server 2016\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
		}
		else
		{
			if ( osVer.equals("6.1") )
			{
				driverPath = virtualIODriverFolder + "Windows 7\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
			else if ( osVer.equals("6.2") )
			{
				driverPath = virtualIODriverFolder + "Windows 8\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
			else if ( osVer.equals("6.3") )
			{
				driverPath = virtualIODriverFolder + "Windows 8.1\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
			else if ( osVer.equals("10.0") )
			{
				driverPath = virtualIODriverFolder + "Windows 10\\" + ( param.isX86() ? "x86\\" : "amd64\\" );
			}
		}
		
		HybridJob.InfFile virtioscsi = new HybridJob.InfFile();
		virtioscsi.setFile(driverPath + "vioscsi.inf");
		// This replaces any earlier list on param, keeping vioscsi first and netkvm second.
		List<HybridJob.InfFile> infs = new ArrayList<HybridJob.InfFile>();
		infs.add(virtioscsi);
	
		HybridJob.InfFile netkvm = new HybridJob.InfFile();
		netkvm.setFile(driverPath + "netkvm.inf");
		infs.add(netkvm);
		
		param.setInfFiles(infs);
	}
	
	/**
	 * On success the map holds one entry, keyed by the storage container UUID. On failure it logs
	 * the error to the activity log and returns null.
	 */
	private HashMap<String, DiskInfo> getAllStorageFreeSize(String afGuid,NutanixAHVDestination dest, long jobID){
		HashMap<String, DiskInfo> storageFreeSizeGroup = new HashMap<String, DiskInfo>();
		
		ErrorResponse response = nutanixMgr.getStorageContainer(dest.getStorageContainerUUID());
		Storage_container container = (Storage_container)response.getResult();
		if(response != null && response.getResult() != null)
		{
			DiskInfo diskInfo = new DiskInfo();
			diskInfo.setDiskName(container.getStorage_container_uuid());
			// The usage stats hold the byte counts as strings. Long.parseLong throws
			// NumberFormatException if a key is missing or the value is not numeric.
			long totalSize = Long.parseLong((String)container.getUsage_stats().get("storage.capacity_bytes"));
			long freeSize = Long.parseLong((String)container.getUsage_stats().get("storage.free_bytes"));
			diskInfo.setTotalSize(totalSize);
			diskInfo.setFreeSize(freeSize);
			storageFreeSizeGroup.put(container.getStorage_container_uuid(), diskInfo);
			return storageFreeSizeGroup;
		}
		else
		{
			String params[] = new String[1];
			params[0] = response.getErrorVal().getErrorMsg();
			String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", params);
			HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", params, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {msg, "", "", "", ""}, afGuid);
			return null;
		}
	}
}
