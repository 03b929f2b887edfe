package com.ca.arcflash.webservice.replication;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Attached_Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.VgInfo;
import com.arcserve.nutanixmanager.internal.v2.objects.Vg_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Virtual_Disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_disk;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.failover.FailoverMessage;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.ReplicaRoot;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.HAService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class NutanixReplicationCommand extends BaseReplicationCommand{
	private static final Logger log;
    /**
     * Must be set before any method here is called; every Nutanix call goes through it.
     */
    N2P_Export nutanixMgr = null;
    public static final String NUTANIX_PARAMETER_PATH;
	
	/**
	 * Builds or reuses the Nutanix volume group for this job and sets the resulting D2D file list,
	 * with disk keys, on param. Returns the volume group UUID, or null when creating a group,
	 * attaching it, or finding its device index fails. Disks whose D2D file is missing are removed
	 * from the caller's set, so later steps see only the remaining disks.
	 */
	private String prepareVolumeGroup(HybridJob param,SortedSet<Disk> disks,SessionInfo sessInfo,
			String vmUUID,String containerUUID,String vmName,String hotAddUUID,String lastVgUuid,ReplicaRoot nutanixReplicaRoot,ReplicationJobScript.TransportMode transportMode,String proxyIqn,String clusterDataIp)
    {
		// A fresh UUID serves the CreateNew and CreateFromSnapshot paths; the Reuse path replaces
		// it with lastVgUuid.
		String volumeGroupUUID=UUID.randomUUID().toString();
		List<HybridJob.D2DFile> d2dFiles = new ArrayList<HybridJob.D2DFile>();
		List<Long> diskSizeList = new ArrayList<Long>();
		Iterator<Disk> i = disks.iterator();
		while (i.hasNext()) {
			Disk d=i.next();
			String d2dFileName = "disk" + d.getSignature() + ".D2D";			
			if (!d2dFileExist(sessInfo, d2dFileName)) {
				log.warn(String.format("%s doesn't exist. skip it", d2dFileName));
				i.remove();
				continue;
			}
			
			HybridJob.D2DFile d2d = new HybridJob.D2DFile();
			if (d.isBootVolume()) {
				d2d.setOSDisk(true);
			} else {
				d2d.setOSDisk(false);
			}
			d2d.setDiskName(d2dFileName);
			long diskSize = d.getSize();
			// Disk sizes are rounded up to a whole MiB, e.g. 1,500,000 bytes becomes 2,097,152 (2
			// MiB); exact multiples are kept as they are.
			if (diskSize % (1024 * 1024) == 0) {
				diskSizeList.add(diskSize);
			} else {
				diskSize = diskSize + 1024 * 1024 - diskSize % (1024 * 1024);
				diskSizeList.add(diskSize);
			}

			d2d.setDiskSize(diskSize);
			d2dFiles.add(d2d);
		}
		
		 // Check whether we should create a new volume group.
        // If yes, it is a create new or create from snapshot
        String lastSessUUID = null;
        NutanixSnapshotModel snapshotModel = getLastConvertedSession(param.getNodeUUID(), vmUUID, false);
        VolumeGroupPolicy policy = VolumeGroupPolicy.CreateNew;

        String snapshotUUID = null;
        
        if (snapshotModel != null) {
            lastSessUUID = snapshotModel.getSessionGuid();
            snapshotUUID = snapshotModel.getSnapshotUUID();
        }
        
        log.info("The last converted session is " +lastSessUUID);
        log.info("The latest session snapshot is "+ snapshotUUID);
        log.info("The last volume group uuid is " + lastVgUuid);
       
        if (StringUtil.isEmptyOrNull(lastVgUuid)) {
            // There is no volume group before, need to create one
            if (StringUtil.isEmptyOrNull(snapshotUUID)) {
                // Create a new volume group
                policy = VolumeGroupPolicy.CreateNew;
            } else {
                // Create a volume group from the latest snapshot
                policy = VolumeGroupPolicy.CreateFromSnapshot;
            }
        } else {
            // There are several conditions
            // 1: The last volume group belongs to the latest session.
            // Just reuse the last volume group
            // 2: There is no snapshot for the latest session,
            // create a new volume group
            // 3: There is snapshot for the latest session, create the volume group 
            // from snapshot
            ErrorResponse response = nutanixMgr.getVolumeGroupConfiguration(lastVgUuid);
            VgInfo vg = (VgInfo) response.getResult();
            if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
                log.error("Failed to get volume group configuration, " + response.getErrorVal().getErrorMsg());
                String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() },
                        2L,
                        param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
                        new String[] { msg, "", "", "", "" }, param.getNodeUUID());
            }
            String sessGuid = (String) vg.getProperties().get("SessionGUID");

            // Reuse applies only when the existing group's SessionGUID property matches this job's
            // end session; otherwise the group is replaced.
            if (sessGuid.equalsIgnoreCase(param.getEndSessGuid())) {
                policy = VolumeGroupPolicy.Reuse;
            } else {
                if (StringUtil.isEmptyOrNull(snapshotUUID)) {
                    policy = VolumeGroupPolicy.CreateNew;
                } else {
                    policy = VolumeGroupPolicy.CreateFromSnapshot;
                }
            }
        }		
		
        String volumeGroupName = String.format("ARCSERVE_VSB_%s_%s", vmName,sessInfo.getSessionName());
        // The description is "<session guid>/false/<node uuid>/<millis>", e.g.
        // "g1/false/n1/1700000000000".
        String description = String.format("%s/%s/%s/%s", sessInfo.getSessionGuid(), Boolean.toString(false),param.getNodeUUID(), System.currentTimeMillis());
        ErrorResponse response = null;
        String msg=null;
        
        // remove the old volume group group if it is not reusable
        if (policy != VolumeGroupPolicy.Reuse && !StringUtil.isEmptyOrNull(lastVgUuid)) {
            response = nutanixMgr.DeleteVolumeGroup(lastVgUuid);
            if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
                log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
                msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() },
                        2L,
                        param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
                        new String[] { msg, "", "", "", "" }, param.getNodeUUID());
            }
        }
        
        if (policy == VolumeGroupPolicy.CreateNew) {
            log.info("Create a new volume group.");
            response = nutanixMgr.createVolumeGroup(volumeGroupName, volumeGroupUUID, diskSizeList, containerUUID,description);
            if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            	msg= ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() },
                        2L,
                        param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
                        new String[] { msg, "", "", "", "" }, param.getNodeUUID());
				return null;
            }
        } else if (policy == VolumeGroupPolicy.Reuse) {
            log.info("Reuse the volume group, volume group uuid is "+ lastVgUuid);
            volumeGroupUUID = lastVgUuid;
        } else 
        {
            log.info(String.format("Create the volume group from snapshot %s, uuid = %s, name = %s, description = %s",
                    snapshotUUID,volumeGroupUUID,volumeGroupName,description));
            // Create an empty volume group
            response = nutanixMgr.createVolumeGroup(volumeGroupName, volumeGroupUUID, new ArrayList<Long>(), containerUUID,description);
            if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            	msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() },
                        2L,
                        param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
                        new String[] { msg, "", "", "", "" }, param.getNodeUUID());
				return null;
            }
            log.info(String.format("Revert to snapshot %s, name is %s", snapshotUUID, snapshotModel.getSessionName()));
            msg = FailoverMessage.getResource("FAILOVER_PROCESS_VMWARE_REVERT_SNAPSHOT_BEGIN", snapshotModel.getSessionName(), vmName);
            HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_VMWARE_REVERT_SNAPSHOT_BEGIN", new String[] { snapshotModel.getSessionName(), vmName },
                    0L, param.getJobID(),
                    1075445765L, MessageIDEnum.MsgID_failover_process_vmware_revert_snapshot_begin, new String[] { msg, "", "",
                            "", "" }, param.getNodeUUID());
            // A failed revert is logged but does not stop the group from being filled.
            response = nutanixMgr.restoreVmToSnapshot(snapshotUUID, vmUUID, true);
            if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            	 msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() },
                        2L,
                        param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
                        new String[] { msg, "", "", "", "" }, param.getNodeUUID());
            }
            
            ErrorResponse resp = nutanixMgr.getVMByUUID_V2(vmUUID);
            Vm vsbVM = (Vm) resp.getResult();

            if (resp.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
                msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", resp.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { resp.getErrorVal().getErrorMsg() },
                        2L,
                        param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
                        new String[] { msg, "", "", "", "" }, param.getNodeUUID());
            }

            List<Vm_disk> vm_disks = vsbVM.getVm_disk_info();
            
            // Create the data disks
            for (Disk d : disks) {
				// Must round exactly like the first loop, because the size comparison with the
				// snapshot VM disk below needs the same value.
				long diskSize = d.getSize();
				if (diskSize % (1024 * 1024) != 0) {
					diskSize = diskSize + 1024 * 1024 - diskSize % (1024 * 1024);
				}
				
				String d2dFileName = "disk" + d.getSignature() + ".D2D";				
				
				// Check whether we could find the disk in the last converted session
				DiskDestination diskDest = null;				
				// snapshotModel is non-null here: CreateFromSnapshot is only chosen when
				// snapshotUUID is set, and that comes only from a non-null snapshotModel.
				for (DiskDestination dd: snapshotModel.getDiskDestinations()) {					
					// The stored disk signature is compared, ignoring case, with the full
					// "disk<signature>.D2D" file name built above.
					if (dd.getDisk().getSignature().equalsIgnoreCase(d2dFileName)) {
						diskDest = dd;
						break;
					}
				}
				
				Virtual_Disk vd = null;
				
				if (diskDest != null) {					
					// Get the nutanix vm's disk and check its uuid and size
					for (Vm_disk vmd : vm_disks) {				
						if (vmd.isIs_cdrom()) {
							continue;
						}
						
						if (vmd.getSource_disk_address().getVmdisk_uuid().equalsIgnoreCase(diskDest.getDisk().getVmDiskUUID())
								&& vmd.getSize() == diskSize) {
							// Use DO-WHILE-BREAK to retry GetVirtualDisk API
                            int breakFromLoop = 0;
                            // Retries every 5 seconds while the virtual disk lookup returns null.
                            // With the GetVirtualDiskBreak switch at its default of 0, the loop
                            // only ends once a disk is returned; a nonzero switch stops it after
                            // the first failed retry, leaving vd null.
                            do {
                                vd = (Virtual_Disk) nutanixMgr.getVirtualDisk(vmd.getDisk_address().getVmdisk_uuid()).getResult();
                                if (vd == null) {
                                    try {
                                        Thread.sleep(5000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    log.warn("Retry to get virutal disk " + vmd.getDisk_address().getVmdisk_uuid() + "...");
                                    // Make it not breakable by default.
                                    breakFromLoop = FlashSwitch.getSwitchIntFromReg("GetVirtualDiskBreak", 0,
                                            FlashSwitchDefine.VSB_REG_ROOT);
                                }
                            } while (vd == null && breakFromLoop == 0);

                            // Only the first non-CD-ROM disk whose source UUID and size both match
                            // is used, whether or not its virtual disk was found.
                            break;
						}
					}
					
					// A null vd, from no matching disk or a stopped retry, falls back to a new
					// empty disk at the same disk number.
					if (vd != null) {
						log.info("Find disk "+ d2dFileName + ", create the disk from snapshot disk. Source disk is " + vd.getUuid());
						log.info(String.format("Map disk %s to index %d", d2dFileName, d.getDiskNumber()));
						
						// Restore the volume group disk from the snapshot disk's file path
						nutanixMgr.cloneDiskstoVolumeGroup(vd.getStorage_container_uuid(), volumeGroupUUID, vd.getNutanix_nfsfile_path());
					} else {
						// No disk found, we have to create a new disk
						log.warn("Do not find disk "+ d2dFileName + ", create a new disk. Index is " + d.getDiskNumber());
						nutanixMgr.addNewDiskToVgByIndex(volumeGroupUUID, diskSize, containerUUID, d.getDiskNumber());
					}					
				} else {
					log.warn("Do not find disk "+ d2dFileName + ", create a new disk.");
					nutanixMgr.addNewDiskToVgByIndex(volumeGroupUUID, diskSize, containerUUID, d.getDiskNumber());
				}
			}			
        }
        
        // Get the volume group info
        ErrorResponse vgInfo = nutanixMgr.getVolumeGroupConfiguration(volumeGroupUUID);
        VgInfo vg = (VgInfo) vgInfo.getResult();

        if (vgInfo.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", vgInfo.getErrorVal().getErrorMsg());
            HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { vgInfo.getErrorVal().getErrorMsg() },
                    2L,
                    param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
                    new String[] { msg, "", "", "", "" }, param.getNodeUUID());
        }
        
        // Disk keys are assigned by position, so the D2D file order must match the volume group's
        // disk list order. Files past the shorter of the two lists get no key.
        int diskNums = Math.min(d2dFiles.size(), vg.getDisk_list().size());        
        // Start to attach the vg to vm
		if (transportMode == ReplicationJobScript.TransportMode.ISCSI) {
			// Attach disks to vm with iscsi
			String diskAddress[] = new String[0];

			diskAddress = attachVgToVmIscsi(volumeGroupUUID, proxyIqn, clusterDataIp, param.getJobID(),
					param.getNodeUUID(), param.getJobType());
			if (diskAddress == null) {
				log.info("Failed to retrieve the diskaddress.");
				return null;
			}
			// attachVgToVmIscsi returns an empty array on any Nutanix API error. Both null and
			// empty mean failure.
			if (diskAddress.length == 0) {
				return null;
			}
			for (int i1 = 0; i1 < diskNums; i1++) {
				d2dFiles.get(i1).setDiskKey(diskAddress[i1]);
			}			
		}
		
		if (transportMode == ReplicationJobScript.TransportMode.HotAdd) {
			// Detect the disk device index
			long deviceIndex = -1;
			// The group is not attached a second time to a hot-add VM that already lists it.
			boolean alreadyAttached = false;
			if (vg != null) {
				List<Attached_Vm> vms = vg.getAttachedVmList();
				if (vms != null) {
					// Check whether this volume group has been attached to the
					// hot-add vm
					for (Attached_Vm vm : vms) {
						if (vm != null) {
							String attachedVmID = vm.getVm_uuid();
							if (attachedVmID != null && attachedVmID.equalsIgnoreCase(hotAddUUID)) {
								alreadyAttached = true;
								log.info("The volue group has realdy been attached. Skip attaching.");
								break;
							}
						}
					}
				}
			}
			
			// Do not attach the volume group to the vm twice
			if (!alreadyAttached) {
				ErrorResponse attach = nutanixMgr.attachVmToVolumeGrp(hotAddUUID, volumeGroupUUID);

				if (attach.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", attach.getErrorVal().getErrorMsg());
					HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { attach.getErrorVal().getErrorMsg() },
							2L,
							param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, param.getNodeUUID());
					return null;
				}
			}

			// Check the disk index
			ErrorResponse getVm = nutanixMgr.getVMByUUID_V2(hotAddUUID);
			Vm vm = (Vm) getVm.getResult();

			if (getVm.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
				msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", getVm.getErrorVal().getErrorMsg());
				HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { getVm.getErrorVal().getErrorMsg() },
						2L,
						param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
						new String[] { msg, "", "", "", "" }, param.getNodeUUID());
			}
			List<Vm_disk> diskInfos = vm.getVm_disk_info();
			// Every disk of this group on the hot-add VM shares one device index; the last
			// matching disk's value is kept.
			for (Vm_disk vmd : diskInfos) {
				String vgUUID = vmd.getDisk_address().getVolume_group_uuid();
				if (vgUUID != null && vgUUID.equalsIgnoreCase(volumeGroupUUID)) {
					deviceIndex = vmd.getDisk_address().getDevice_index();
				}
			}

			// -1 means no disk of this group was found on the hot-add VM.
			if (deviceIndex == -1) {
				log.error("Failed to find the disk index.");
				return null;
			}

			// Keys take the form "Target<device index>Lun<vg disk index>", e.g. device index 2 and
			// disk index 1 give "Target2Lun1".
			for (int i1 = 0; i1 < diskNums; i1++) {
				d2dFiles.get(i1).setDiskKey(
						String.format("Target%dLun%d", deviceIndex, ((Vg_disk) vg.getDisk_list().get(i1)).getIndex()));
			}			
		}
	
		//Set d2dFiles to param
		param.setD2DFiles(d2dFiles);
		return volumeGroupUUID;
    }	
	
	/**
	 * Writes param as XML under NUTANIX_PARAMETER_PATH and returns that path, or null on any
	 * exception. The returned path joins the folder and file name with no separator, so
	 * NUTANIX_PARAMETER_PATH has to end with one.
	 */
	public String saveUploadScript(HybridJob param){
		
        FileOutputStream fos = null;
        try {
            File nutanixParamLocation = new File(NUTANIX_PARAMETER_PATH);           
            if (!nutanixParamLocation.exists()) {
            	nutanixParamLocation.mkdirs();
            }
            
            // Node "srv1", session 5 and job 42 give "UploadToNutanix_srv1_5_42.xml".
            String xmlName = String.format("UploadToNutanix_%s_%s_%s.xml", param.getNodeName(), param.getEndSessNum(), param.getJobID());
             
            fos = new FileOutputStream(new File(nutanixParamLocation, xmlName));
            JAXB.marshal(param, fos);
            fos.close();
            log.info("Save to xml file " + NUTANIX_PARAMETER_PATH + xmlName);
            return NUTANIX_PARAMETER_PATH +xmlName;
        } catch (Exception e) {
            log.error( "Fail to upload script.", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
        
	}
	
	/**
	 * Makes the volume group's disks visible to the proxy over iSCSI and returns the discovered
	 * disk addresses. Any Nutanix API error returns an empty array; otherwise the result of
	 * discoverIscsiTarget is returned as is.
	 */
	public String[] attachVgToVmIscsi(String volumeGroupUUID, String proxyIqn,String clusterDataIp,long jobID,
			String nodeUUID, int jobType){
		String volIqn = "";
		String[] res = new String[0];//Return array with zero elements if any error happens
		NativeFacade nativeFacade = HAService.getInstance()
				.getNativeFacade();
		ErrorResponse responseVgInfo = nutanixMgr.getVolumeGroupConfiguration(volumeGroupUUID);
		if (responseVgInfo.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
			String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
					responseVgInfo.getErrorVal().getErrorMsg());
			HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
					new String[] { responseVgInfo.getErrorVal().getErrorMsg() },
					2L, jobID,
					1075445765L,
					MessageIDEnum.MsgID_replication_ret_msg, new String[] {
							msg, "", "", "", "" }, nodeUUID);
			return res;
		}
		
		// The disk count read here tells discovery how many LUNs to expect on the target.
		List<Vg_disk> disks = ((VgInfo)responseVgInfo.getResult()).getDisk_list();
		
		// Get the volume iqn
		ErrorResponse getIqnInfo = nutanixMgr.getIQNofVolumeGroup(volumeGroupUUID);
		if (getIqnInfo.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
			String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
					getIqnInfo.getErrorVal().getErrorMsg());
			HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
					new String[] { getIqnInfo.getErrorVal().getErrorMsg() },
					2L, jobID,
					1075445765L,
					MessageIDEnum.MsgID_replication_ret_msg, new String[] {
							msg, "", "", "", "" }, nodeUUID);
			return res;
		}
		volIqn = (String) getIqnInfo.getResult();

		// Attach proxy iqn initiator to the volume group
		ErrorResponse attachClient2VG = nutanixMgr.attachIsciClientToVolGrp(volumeGroupUUID, proxyIqn);
		if (attachClient2VG.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
			String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
					attachClient2VG.getErrorVal().getErrorMsg());
			HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
					new String[] { attachClient2VG.getErrorVal().getErrorMsg() },
					2L, jobID,
					1075445765L,
					MessageIDEnum.MsgID_replication_ret_msg, new String[] {
							msg, "", "", "", "" }, nodeUUID);
			return res;
		}
		
		return nativeFacade.discoverIscsiTarget(clusterDataIp, volIqn, disks.size(),
				jobID, nodeUUID, jobType);		
	}

    /**
     * Chosen by prepareVolumeGroup. Reuse keeps the last group because it already belongs to this
     * job's end session. CreateFromSnapshot rebuilds disks from the last converted session's
     * snapshot. CreateNew starts with empty disks of the rounded sizes.
     */
    private enum VolumeGroupPolicy
    {
        CreateNew,
        CreateFromSnapshot,
        Reuse
    }
}
