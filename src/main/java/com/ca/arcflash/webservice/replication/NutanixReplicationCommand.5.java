package com.ca.arcflash.webservice.replication;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Clone_config;
import com.arcserve.nutanixmanager.internal.v2.objects.Disk_addressV2;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.VgInfo;
import com.arcserve.nutanixmanager.internal.v2.objects.Vg_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_diskV2;
import com.arcserve.nutanixmanager.internal.v2.params.RequestOfAttachDisks;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.failover.model.DiskExtent;
import com.ca.arcflash.failover.model.Volume;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.DiskModel;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.HAService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Replication command for Nutanix AHV targets. Through nutanixMgr it snapshots the standby VM and
 * clones volume groups for bootable disks, and it keeps snapshot records for each node in
 * repository.xml.
 */
public class NutanixReplicationCommand extends BaseReplicationCommand {
    private static final Logger log;

    N2P_Export nutanixMgr = null;

    /**
     * Pushes memory, CPU and a description from the destination onto the standby VM, then
     * snapshots it. Returns null only when no snapshot UUID comes back. On success snapshotUUID
     * holds just the new UUID.
     */
    private NutanixSnapshotModel takeSnapshot(HybridJob param, VirtualMachineInfo vmInfo, ReplicationJobScript jobScript, String sessName, String sessGuid, boolean isBootable, StringBuilder snapshotUUID, NutanixAHVDestination dest) {
        // For example, session "S5" with guid "g1" gives "S5_g1_Bootable" when bootable and
        // "S5_g1" otherwise.
        String snapshotName = isBootable ? String.format("%s_%s_Bootable", sessName, sessGuid) : String.format("%s_%s", sessName, sessGuid);

        // update the vm
        ErrorResponse response = nutanixMgr.getVMByUUID_V2(vmInfo.getVmGUID());
        Vm vm = (Vm) response.getResult();
        // A failed lookup is only written to the activity log; the method goes on with the
        // response's result.
        if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                    response.getErrorVal().getErrorMsg());

            HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg()}, 2L, param.getJobID(), 1075445765L,
                    MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
        }

        vm.setDescription(String.format("%s_%s", param.getNodeUUID(), snapshotName));
        vm.setMemory_mb(dest.getMemoryInMB());
        vm.setNum_vcpus(dest.getCpu());
        nutanixMgr.updateVSBVM(vmInfo.getVmGUID(), vm);
        String uuid = (String) nutanixMgr.createVMSanpshot(vmInfo.getVmGUID(), snapshotName).getResult();

        if (uuid == null) {
            log.error("Failed to take snapshot for vm " + vmInfo.getVmName());
            if (isBootable) {
                String msg = ReplicationMessage.getResource("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL", new String[] { snapshotName });
                HACommon.addActivityLogByAFGuid("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL", new String[] { snapshotName},
                        2L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_create_bootableshapshot_fail, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
            }
            else {
                String msg = ReplicationMessage.getResource("REPLICATION_FAILED_TAKE_SNAPSHOT", vmInfo.getVmName(), snapshotName);

                HACommon.addActivityLogByAFGuid("REPLICATION_FAILED_TAKE_SNAPSHOT", new String[] { vmInfo.getVmName(),
                        snapshotName }, 2L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_failed_take_snapshot, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
            }
            return null;
        }
        else {
            if (isBootable) {
                String msg = ReplicationMessage.getResource("REPLICATION_CREATE_BOOTABLESHAPSHOT_SUCCESS", new String[] { snapshotName });
                HACommon.addActivityLogByAFGuid("REPLICATION_CREATE_BOOTABLESHAPSHOT_SUCCESS", new String[] { snapshotName },
                        0L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_take_shapshot, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
            } else {
                String msg = ReplicationMessage.getResource("REPLICATION_TAKE_SHAPSHOT", snapshotName);
                HACommon.addActivityLogByAFGuid("REPLICATION_TAKE_SHAPSHOT", new String[] { snapshotName },
                        0L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_take_shapshot, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
            }
        }

        // The builder is cleared first, so a reused builder holds only this snapshot's UUID.
        snapshotUUID.setLength(0);
        snapshotUUID.append(uuid);

        ErrorResponse res = nutanixMgr.getSnapshot(uuid);
        Snapshot_Info snapInfo = (Snapshot_Info) res.getResult();
        if (res.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                    res.getErrorVal().getErrorMsg());
            HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { res.getErrorVal().getErrorMsg()}, 2L, param.getJobID(), 1075445765L,
                    MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
        }

        NutanixSnapshotModel nutanixSnapshot = new NutanixSnapshotModel();
        nutanixSnapshot.setBootable(isBootable);
        nutanixSnapshot.setSessionGuid(sessGuid);
        nutanixSnapshot.setSnapshotUUID(uuid);
        nutanixSnapshot.setTimeStamp(snapInfo.getCreated_time());
        nutanixSnapshot.setSessionName(sessName);

        List<DiskDestination> diskDestinations = new ArrayList<DiskDestination>();
        for (Vm_diskV2 v2d : snapInfo.getVm_create_spec().getVm_disks()) {
            // CD-ROM entries have no D2D file behind them, so they get no disk mapping.
            if (v2d.isIs_cdrom()) {
                continue;
            }

            // The device index doubles as the position in the D2D file list, so the list must be
            // ordered by device index from 0.
            int index = Integer.parseInt(v2d.getDisk_address().getDevice_index());
            DiskDestination diskDest = new DiskDestination();
            DiskModel diskModel = new DiskModel();
            diskModel.setDiskNumber(index);
            diskModel.setSize(param.getD2DFiles().get(index).getDiskSize());
            diskModel.setSignature(param.getD2DFiles().get(index).getDiskName());
            diskModel.setVmDiskUUID(v2d.getClone_config().getDisk_address().getVmdisk_uuid());
            diskDest.setDisk(diskModel);
            diskDestinations.add(diskDest);

            log.info("Map vm disk " + param.getD2DFiles().get(index).getDiskName() + " to uuid "
                    + v2d.getClone_config().getDisk_address().getVmdisk_uuid());
        }
        nutanixSnapshot.setDiskDestinations(diskDestinations);


        try {
            // The new session becomes the latest replicated one, and no snapshot is removed.
            saveVMUUIDToRepository(vmInfo, param.getNodeUUID(), jobScript, sessGuid, nutanixSnapshot, null);
        } catch(Exception e) {
            // keep moving if save repository failed.
            log.error("Failed to save vm disk information.", e);
        }

        return nutanixSnapshot;
    }

    private ErrorResponse<Boolean> attachDisksToVM(String vmUUID, String vgUUID) {
        RequestOfAttachDisks requestOfAttachDisks = new RequestOfAttachDisks();
        requestOfAttachDisks.setUuid(vmUUID);
        ArrayList disks = new ArrayList();

        VgInfo vgInfo = (VgInfo) nutanixMgr.getVolumeGroupConfiguration(vgUUID).getResult();
        for (Vg_disk d : vgInfo.getDisk_list()) {
            Vm_diskV2 disk = new Vm_diskV2();
            disk.setIs_cdrom(false);
            disk.setIs_empty(false);
            disk.setIs_scsi_passthrough(true);
            disk.setIs_thin_provisioned(true);
            disk.setCreate_config(null);
            Disk_addressV2 addr = new Disk_addressV2();
            addr.setVolume_group_uuid(vgUUID);
            addr.setDevice_bus("SCSI");
            addr.setVmdisk_uuid(d.getVmdisk_uuid());
            Clone_config clone = new Clone_config();
            clone.setDisk_address(addr);
            disk.setClone_config(clone);
            disks.add(disk);
        }
        requestOfAttachDisks.setVmDisks(disks);
        return nutanixMgr.attachDisksToVm(vmUUID, requestOfAttachDisks);
    }

    /**
     * Finds the boot volume's ID by its GUID path and returns the offset of an extent on that
     * volume. If several extents match, the last one scanned wins. The result is 0 when nothing
     * matches.
     */
    private long getBootVolumeOffset(ADRConfigure adrConfig) {
        long offset = 0;

        String bootVolumeName = adrConfig.getBootvolume().getGuidPath();
        String bootVolumeID = null;
        for (Volume v : adrConfig.getVolumes()) {
            if (v.getGuidPath().equals(bootVolumeName)) {
                bootVolumeID = v.getVolumeID();
                break;
            }
        }

        for (Disk d : adrConfig.getDisks()) {
            for(DiskExtent ex : d.getDiskExtents()) {
                if (ex.getVolumeID().equalsIgnoreCase(bootVolumeID)) {
                    offset = ex.getOffset();
                }
            }
        }

        return offset;
    }

    /**
     * Pushes the job script to HAService before touching the repository. Then it adds the
     * snapshot, removes the one for deletedSessGuid, and sets the latest session, in that order.
     * Calls on the same instance are serialized.
     */
    private synchronized boolean saveVMUUIDToRepository(VirtualMachineInfo vmInfo, String afguid, ReplicationJobScript jobScript,
                                                        String latestSessGuid, NutanixSnapshotModel snapshot, String deletedSessGuid) throws Exception{
        HAService.getInstance().updateRepJobScript(jobScript);

        ProductionServerRoot prodRoot = null;

        // The path is joined with a backslash, so D2DInstallPath must end in a separator.
        final String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
        try {
            prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afguid);
        } catch (Exception e) {
            // whatever, just keep moving
        }

        try{

           // If reading fails or no entry exists, a fresh root is built. The saved entry then
           // holds only this call's data.
           if (prodRoot == null) {
                prodRoot = new ProductionServerRoot();
            }

            NutanixReplicaRoot replicaRoot = null;
            if (prodRoot.getReplicaRoot() == null) {
                replicaRoot = new NutanixReplicaRoot();
            } else {
                // Assumes an existing replica root is a NutanixReplicaRoot; any other type throws
                // ClassCastException, which is logged and rethrown below.
                replicaRoot = (NutanixReplicaRoot) prodRoot.getReplicaRoot();
            }

            prodRoot.setProductionServerAFUID(afguid);
            prodRoot.setProductionServerHostname(getHostNameByUUId(afguid));
            replicaRoot.setVmname(vmInfo.getVmName());
            replicaRoot.setVmuuid(vmInfo.getVmGUID());
            replicaRoot.setReplicaTime(jobScript.getReplicateTime());

            // add snapshot information in replica root
            if (snapshot != null) {
                replicaRoot.addSnapshot(snapshot);
            }

            // delete the snapshot from replica root
            if (StringUtil.isEmptyOrNull(deletedSessGuid) == false) {
                replicaRoot.deleteSnapshot(deletedSessGuid);
            }

            if (latestSessGuid != null) {
                replicaRoot.setLatestReplicatedSession(latestSessGuid);
            }

            setReplicaRootToRepository(afguid, replicaRoot);

            return true;
        }
        catch(Exception e){
            log.error(e.getMessage(), e);
            throw e;
        }
    }


    /**
     * Clones the source volume group, exposes the clone to the proxy by hot-add or iSCSI, and
     * gives each D2D file the disk key of its clone disk. It then runs native injection. Any
     * failure before injection returns 1; otherwise the native call's result is returned.
     */
    private long createBootableDisk(HybridJob param, String vmName, String vmUuid, SessionInfo sessInfo, long jobID, String path, NativeFacade nativeFacade, ADRConfigure adrConfigure, NutanixAHVDestination dest, StringBuilder clonedVolumeGroupUUID, ReplicationJobScript.TransportMode transportMode, String proxyIqn, String clusterDataIp) {
        param.setConvertType(1);

        String msg = null;
        // clone the volume group
        String newVolumeGroupUUID = UUID.randomUUID().toString();
        String volumeGroupName = String.format("ARCSERVE_VSB_%s_%s_Bootable", vmName, sessInfo.getSessionName());
        // Gives "<sessGuid>/true/<nodeUUID>/<epoch ms>", which marks the clone as the bootable
        // copy of that session.
        String description = String.format("%s/%s/%s/%s", sessInfo.getSessionGuid(), Boolean.toString(true), param.getNodeUUID(), System.currentTimeMillis());

        ErrorResponse response = nutanixMgr.cloneVolumeGroup(param.getVolumeGroupUUID(), volumeGroupName, newVolumeGroupUUID);
        if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
            msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                    response.getErrorVal().getErrorMsg());
            HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() }, 2L, jobID, 1075445765L,
                    MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
            return 1;
        }

        // update the description for the cloned volume group.
        nutanixMgr.updateVolumeGroup(newVolumeGroupUUID, description);

        // Appended only once the clone exists, so the caller can find the clone even when a later
        // step returns 1. The builder is appended to, not cleared.
        clonedVolumeGroupUUID.append(newVolumeGroupUUID);
        List<HybridJob.D2DFile> d2dFiles = param.getD2DFiles();
        VgInfo vg = (VgInfo)nutanixMgr.getVolumeGroupConfiguration(newVolumeGroupUUID).getResult();
        if (transportMode == ReplicationJobScript.TransportMode.HotAdd) {
            long deviceIndex = -1;

            // The source group is detached from the hot-add proxy before the clone is attached, so
            // the proxy holds only the clone's disks.
            ErrorResponse detach = nutanixMgr.detachVmToVolumeGrp(dest.getHotaddUUID(), param.getVolumeGroupUUID());
            if (detach.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
                log.error("Failed to detach vm to volume group, " + detach.getErrorVal().getErrorMsg());
                msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                        detach.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { detach.getErrorVal().getErrorMsg() }, 2L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
                return 1;
            }

            response = nutanixMgr.attachVmToVolumeGrp(dest.getHotaddUUID(), newVolumeGroupUUID);
            if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
                log.error("Failed to attach vm to volume group, " + response.getErrorVal().getErrorMsg());
                msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                        response.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() }, 2L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
                return 1;
            }

            // retrieve the hotadd vm to find the device index of the cloned volume group
            ErrorResponse getVm = nutanixMgr.getVMByUUID_V2(dest.getHotaddUUID());
            Vm vm = (Vm) getVm.getResult();
            if (getVm.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
                log.error("Failed to get the vm, " + getVm.getErrorVal().getErrorMsg());
                msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                        getVm.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { getVm.getErrorVal().getErrorMsg() }, 2L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
                return 1;
            }
            List<Vm_disk> diskInfos = vm.getVm_disk_info();

            // Every disk of the cloned group carries its device index, and the last match is kept.
            // If nothing matches, the -1 sentinel stays.
            for (Vm_disk vmd : diskInfos) {
               String vgUUID = vmd.getDisk_address().getVolume_group_uuid();
               if (vgUUID != null && vgUUID.equalsIgnoreCase(newVolumeGroupUUID)) {
                   deviceIndex = vmd.getDisk_address().getDevice_index();
               }
            }

            if (deviceIndex == -1) {
                log.error("Failed to find the disk index.");
                return 1;
            }

            for (int i = 0; i < vg.getDisk_list().size(); i++) {
                // For example, device index 2 and volume group disk index 0 give "Target2Lun0".
                // This relies on the D2D file list and the group's disk list being in the same
                // order. A group with more disks than D2D files throws IndexOutOfBoundsException.
                d2dFiles.get(i).setDiskKey(String.format("Target%dLun%d", deviceIndex, vg.getDisk_list().get(i).getIndex()));
            }
        }
        else {
            // The source group's iSCSI client is detached before the clone is attached to the same
            // proxy IQN.
            ErrorResponse detachClientFromVGInfo = nutanixMgr.detachIsciClientToVolGrp(param.getVolumeGroupUUID(), proxyIqn);
            if (detachClientFromVGInfo.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
                msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                                                        detachClientFromVGInfo.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { detachClientFromVGInfo.getErrorVal().getErrorMsg() }, 2L, param.getJobID(), 1075445765L,
                        MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
                return 1;
            }

            String diskAddress[] = new String[]{};

            diskAddress = attachVgToVmIscsi(newVolumeGroupUUID, proxyIqn, clusterDataIp, param.getJobID(), param.getNodeUUID(), param.getJobType());

            if(diskAddress == null) {
                log.info("Failed to retrieve the diskaddress.");
                return 1;
            }

            // An empty address list counts as failure, like null, but nothing is logged.
            if(diskAddress.length == 0) {
                return 1;
            }

            for (int i = 0; i < vg.getDisk_list().size(); i++) {
                // The address array must be at least as long as the group's disk list; the i-th
                // address goes to the i-th D2D file.
                d2dFiles.get(i).setDiskKey(diskAddress[i]);
            }
        }

        // The disk keys and transport mode must be set on param before saveUploadScript, so that
        // the saved script carries them.
        param.setD2DFiles(d2dFiles);
        param.setTransportMode(transportMode.toString());

        saveUploadScript(param);
        FailoverJobScript jobScript = HAService.getInstance().getFailoverJobScript(param.getNodeUUID());
        String scriptPath = HAService.getInstance().PrepareInstantVMHelperScript(jobScript, null, adrConfigure, param.getServiceBinFolder());
        log.info("Instant VM Helper script is saved to " + scriptPath);
        return nativeFacade.DoRVCMInjectServiceForNutanix(param.getNodeUUID(), 40, jobID, param.getJobUUID(), path, param.getServiceBinFolder(), adrConfigure.isX86(), scriptPath);
    }

    /**
     * Only the script files are deleted. A nonzero VSBToNutanixWaitForManualCheck value keeps
     * them; when the value is absent, the default 0 applies.
     */
    private void clean(NutanixAHVDestination dest, String sessGuid, ArrayList<String> scriptFiles, boolean isCreateSessionSnapshot, String source, long jobID) {

        int manualCheck = FlashSwitch.getSwitchIntFromReg("VSBToNutanixWaitForManualCheck", 0, FlashSwitchDefine.VSB_REG_ROOT);
        if (manualCheck == 0) {
            // leave the env for manual check if VSBToNutanixWaitForManualCheck is enabled, otherwise clear everything.
            log.info("Clean env");
            log.info("Delete snapshot, isCreateSessionSnapshot is " + isCreateSessionSnapshot);
            for(String p : scriptFiles) {
                log.info("Deleting script file " + p);
                File toBeDelete = new File(p);
                toBeDelete.delete();
            }
        } else {
            log.info("Switch [VSBToNutanixWaitForManualCheck] for manually check is enabled. Skip to clean env.");
        }
    }

    /**
     * Returns false for a null session or empty file name. A trailing backslash is added to the
     * session folder when missing. A SecurityException counts as the file existing.
     */
    private boolean d2dFileExist(SessionInfo session, String d2dFile) {
        if(session != null && !StringUtil.isEmptyOrNull(d2dFile)) {
            String folder = session.getSessionFolder();
            if(folder != null && !folder.endsWith("\\")) {
                folder += "\\";
            }
            String fullPath = folder + d2dFile;
            try {
                File f = new File(fullPath);
                if(f.exists()) {
                    return true;
                } else {
                    return false;
                }
            } catch(SecurityException e) {
                log.warn("Fail to check if D2D file eixsts for security exception is thrown. Assume it exists.", e);
                return true;
            }
        } else {
            return false;
        }
    }
}
