/*
 * Replicates a node's backup sessions into a standby VM on a Nutanix AHV cluster, keeping
 * per-session and bootable snapshots there. doReplication finds or creates the VM, records it in
 * repository.xml and hands batches of sessions to replicateSessions. For each converted session
 * that method prepares a volume group, writes a HybridJob XML file, runs the native upload,
 * attaches the disks and snapshots the VM, then clones the group for driver injection, adds
 * network adapters, takes a bootable snapshot and prunes old snapshots. All steps share the
 * nutanixMgr connection and nutanixSnapshotMgr, so connectNutanix must run first; doReplication's
 * finally disconnects and clears nutanixMgr.
 */
package com.ca.arcflash.webservice.replication;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Attached_Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Boot;
import com.arcserve.nutanixmanager.internal.v2.objects.Clone_config;
import com.arcserve.nutanixmanager.internal.v2.objects.Disk_addressV2;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.Storage_container;
import com.arcserve.nutanixmanager.internal.v2.objects.VgInfo;
import com.arcserve.nutanixmanager.internal.v2.objects.Vg_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Virtual_Disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_diskV2;
import com.arcserve.nutanixmanager.internal.v2.params.RequestOfAttachDisks;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.FailoverMessage;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.ADRConfigureUtil;
import com.ca.arcflash.failover.model.BootVolume;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.failover.model.DiskExtent;
import com.ca.arcflash.failover.model.Volume;
import com.ca.arcflash.ha.model.DiskInfo;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.ReplicaRoot;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.model.manager.NutanixSnapshotManager;
import com.ca.arcflash.ha.modelWebService.MonitorWebServiceErrorCode;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.DiskModel;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.jobscript.replication.VMStorage;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Supplies the Nutanix-specific doReplication and getGuidsOfReplicatedSessions for the replication
 * framework. Helpers called here without a definition in this class, such as getJobContext,
 * connectToRemote, getNextSessionsToReplicate, compareSessionSizeWithStorageSize and the smart
 * copy flag accessors, come from BaseReplicationCommand. Instance state is shared between calls,
 * so one instance is expected to drive one job at a time: nutanixMgr and nutanixSnapshotMgr are
 * set up by connectNutanix and used by every helper that talks to the cluster.
 */
public class NutanixReplicationCommand extends BaseReplicationCommand
{
    private static final long serialVersionUID = 594215283216689L;

    private static final Logger log = Logger.getLogger(NutanixReplicationCommand.class);

    /**
     * Connection to the cluster, created lazily by connectNutanix. doReplication's finally block
     * disconnects it and sets it back to null, so the next job run opens a fresh connection. Every
     * helper below dereferences it without a null check, so they may only run while doReplication
     * holds a live connection.
     */
    N2P_Export nutanixMgr = null;
    
    /**
     * Snapshot bookkeeping for the standby VM, built by connectNutanix around the nutanixMgr
     * present at that moment. It answers snapshot counts, lookups by session guid, the last volume
     * group for a node and deletion of the oldest snapshot.
     */
    NutanixSnapshotManager nutanixSnapshotMgr = null;
    
    /**
     * Folder for the HybridJob XML files written by saveUploadScript; it ends with a backslash so
     * a file name can be appended directly, and saveUploadScript creates it when missing.
     */
    public static final String NUTANIX_PARAMETER_PATH = CommonUtil.D2DInstallPath + "Configuration\\UploadToNutanix\\";
    
    /**
     * Filled with node name, end session number and job ID, in that order. Example: node "web01",
     * end session 5, job 100 gives "UploadToNutanix_web01_5_100.xml". Because none of these change
     * between the upload and the driver injection of one session, both writes target the same
     * file.
     */
    public static final String UPLOAD_TO_NUTANIX_PARAMETER_FILE_NAME = "UploadToNutanix_%s_%s_%s.xml";
    
    /**
     * Names for volume groups: VM name then session name. The Bootable form is used for the clone
     * made by createBootableDisk, the plain form for the group prepared by prepareVolumeGroup.
     */
    public static final String VOLUME_GROUP_NAME_FORMAT_BOOTABLE = "ARCSERVE_VSB_%s_%s_Bootable";
    public static final String VOLUME_GROUP_NAME_FORMAT_SESSION = "ARCSERVE_VSB_%s_%s";
    /**
     * Snapshot names built by takeSnapshot from session name and session guid; for example session
     * "S0000000005" with guid "ABC" gives "S0000000005_ABC" or, for the bootable snapshot,
     * "S0000000005_ABC_Bootable".
     */
    public static final String SNAPSHOT_NAME_FORMAT = "%s_%s";
    public static final String SNAPSHOT_NAME_FORMAT_BOOTABLE = "%s_%s_Bootable";
    /**
     * Disk key for hot-add transport: the device index of the volume group on the hot-add VM, then
     * the disk's index inside the group. Device index 2 and disk index 1 give "Target2Lun1".
     */
    public static final String DISK_KEY_FORMAT = "Target%dLun%d";
    /**
     * Volume group description: session guid, bootable flag as "true" or "false", node UUID and
     * the current time in milliseconds, separated by slashes.
     */
    public static final String VOLUME_GROUP_DESCRIPTION_FORMAT = "%s/%s/%s/%s";

    /**
     * Per-iteration folder under the install BIN directory, filled with a fresh random UUID in
     * replicateSessions and created with mkdirs before driver injection.
     */
    public static final String SERVICE_BIN_FOLDER = CommonUtil.D2DInstallPath + "BIN\\%s\\";
    
    /**
     * Return value of the native upload that replicateSessions treats as a cancellation: it
     * returns 2 at once instead of mapping the result to failure.
     */
    public static final long NUTANIX_UPLOAD_CANCELLED = 0x6A10000B;

    
    public static final String SCSI_DRIVER_FILE = "vioscsi.inf";  // Binary for SCSI controller driver
    public static final String ADAPTER_DRIVER_FILE = "netkvm.inf";  // Binary for Network adapter driver
    
    /**
     * VM description: node guid then a second part. At creation the second part is empty, giving
     * "<guid>_"; takeSnapshot later sets it to the snapshot name. doReplication only reuses an
     * existing VM quietly when this description contains the node guid.
     */
    public static final String NUTANIX_VM_DESCRIPTION_FORMAT = "%s_%s";
	public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Opens the cluster connection and the snapshot manager on first use and reuses them
     * afterwards. Exceptions from opening the connection propagate; doReplication catches them,
     * logs an activity entry, sends an alert and returns 1.
     */
    public void connectNutanix(NutanixAHVDestination destination) throws Exception
    {
        if(nutanixMgr == null)
        {
            nutanixMgr =  N2P_Export.getNutanixManagerConnection(destination.getAddress(),  
                    destination.getUsername(),
                    destination.getPassword(),
                    destination.getProtocol(),
                    destination.getPort()
                    );
        }
        
        if(nutanixSnapshotMgr == null)
        {
            nutanixSnapshotMgr = new NutanixSnapshotManager(nutanixMgr);
        }
    }

    /**
     * Returns the guids of backup sessions already represented on the standby VM: all sessions in
     * the destination's order up to and including the session of the last converted bootable
     * snapshot. Example: sessions S1, S2, S3 with the last bootable snapshot belonging to S2 give
     * [S1, S2]. An empty array comes back when no VM UUID is recorded, no stored snapshot matches,
     * the last guid is empty, or that guid is not among the listed sessions.
     */
    @Override
	String[] getGuidsOfReplicatedSessions(ReplicationJobScript jobscript)
			throws Exception {
		NutanixReplicaRoot replicaRoot = getReplicaRootFromRepository(jobscript.getAFGuid());
		String vmUUID = null;
		if (replicaRoot != null) {
			vmUUID = replicaRoot.getVmuuid();
		}
		if (StringUtil.isEmptyOrNull(vmUUID)) {
			return new String[0];
		}
		// Only the first replication destination is used and it is cast to the Nutanix type; the
		// list must hold at least one NutanixAHVDestination.
		NutanixAHVDestination destination = (NutanixAHVDestination)jobscript.getReplicationDestination().get(0);
		connectNutanix(destination);

		// true selects bootable snapshots, so only sessions that finished driver injection count
		// as replicated here.
		NutanixSnapshotModel snapshotModel = getLastConvertedSession(
				jobscript.getAFGuid(), vmUUID, true);

		if (null == snapshotModel) {
			log.info("snapshot model is null");
			return new String[0];
		}

		log.info(String.format("Snapshot Model is %s",
				snapshotModel.getSessionGuid()));

		String lastGuid = snapshotModel.getSessionGuid();
		if (StringUtil.isEmptyOrNull(lastGuid)) {
			return new String[0];
		}
		BackupDestinationInfo backupDestinationInfo = null;
		SessionInfo[] sessions = new SessionInfo[0];
		// Failures here are only logged. backupDestinationInfo may then be null, and sessions stays
		// empty, so the method ends up returning an empty array.
		try {

			backupDestinationInfo = getBackupDestinationInfo(jobscript, false, -1L);
		} catch (Exception e) {
			log.error(
					"Error getting backup configuration." + e.getMessage(), e);
		}
		try {
			sessions = getSessionsFromBackupDestnation(
					jobscript.getAFGuid(), backupDestinationInfo);
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);

		}
		// Collect session guids up to and including the last converted session
		boolean find = false;
		List<String> guids = new ArrayList<String>();
		for (SessionInfo s : sessions) {
			guids.add(s.sessionGuid);
			if (s.sessionGuid.equals(lastGuid)) {
				find = true;
				break;
			}
		}
		if (find) {
			return guids.toArray(new String[0]);
		}
		return new String[0];
	}

    /**
     * Reads this node's replica root from repository.xml. Returns null when there is no production
     * root, no replica root, or any exception occurs, including a replica root of another type
     * failing the cast; the exception is only logged.
     */
    private NutanixReplicaRoot getReplicaRootFromRepository(String afGuid) 
    {
        ProductionServerRoot prodRoot = null;
        NutanixReplicaRoot replicaRoot = null;
        String rPath = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";

        try
        {
            prodRoot = RepositoryUtil.getInstance(rPath).getProductionServerRoot(afGuid);
            if(null != prodRoot)
            {
                replicaRoot = (NutanixReplicaRoot)prodRoot.getReplicaRoot();
            }
        }
        catch(Exception e)
        {
            log.error("Failed to get the getReplicaRoot:" + e.getMessage());
        }

        return replicaRoot;
    }
    
    /**
     * Stores the replica root on this node's production root and saves repository.xml.
     * Synchronized on the instance so its read-modify-write does not interleave with
     * saveVMUUIDToRepository. Any exception, including the one from a node with no production
     * root, is logged and swallowed, so callers get no signal of whether the save happened.
     */
    private synchronized void setReplicaRootToRepository(String afGuid, NutanixReplicaRoot replicaRoot) 
    {
        ProductionServerRoot prodRoot = null;
        String rPath = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";

        try
        {
            prodRoot = RepositoryUtil.getInstance(rPath).getProductionServerRoot(afGuid);
            prodRoot.setReplicaRoot(replicaRoot);
            RepositoryUtil.getInstance(rPath).saveProductionServerRoot(prodRoot);
        }
        catch(Exception e)
        {
            log.error("Failed to get the getReplicaRoot:" + e.getMessage(), e);
        }
    }


	
	/**
	 * Runs one replication job and returns its status: 2 when cancelled, -1 when the first pass
	 * finds no sessions, 0 when a later pass finds none, 6 when the merge check stops the job, and
	 * 1 for failures. Order matters: connect, validate the destination, find or create the VM,
	 * then loop over session batches. The finally block always records throughput and drops the
	 * connection, whichever return path is taken.
	 */
	@Override
	protected int doReplication(ReplicationJobScript jobScript,
			com.ca.arcflash.jobscript.replication.ReplicationDestination replicationDestinaiton,
			BackupDestinationInfo backupDestinationInfo) {
		String afguid = jobScript.getAFGuid();
		// The cap comes from HACommon for this node and is set before any session work, so the
		// base class sees it for the whole run.
		setMaxSnapshotCount(HACommon.getMaxSnapshotCountForNutanix(afguid));
		log.info("AFGUID: " + afguid);
		if (StringUtil.isEmptyOrNull(afguid)) {
			log.error("afGUid is null");
			return 1;
		}
		CommonService commonService = CommonService.getInstance();
		// Per-node monitor shared with the rest of the service; every cancellation check and phase
		// change in this class is done while holding its lock.
		RepJobMonitor jm = commonService.getRepJobMonitorInternal(afguid);
		jm.setRepJobStartTime(System.currentTimeMillis());
		long jobID = jm.getId();
		try {
			setJobMonitorSnapshotCount(afguid);
			String msg = "";
			String messageId = "";
			String[] messageParams = new String[0];
			long logLevel = 0L;
			// Cancellation is checked before any cluster work so a cancelled job returns 2 without
			// connecting.
			synchronized (jm) {
				if (isVirtualStandbyCancelled(jm)) {
					return 2;
				}
				jm.setRepPhase(11);
			}
			MessageIDEnum msgIDEnum;
			NutanixAHVDestination dest = (NutanixAHVDestination) jobScript
					.getReplicationDestination().get(0);
			try {
				connectNutanix(dest);
			} catch (Exception e) {
				log.error("Unable to connect Nutanix server "
						+ dest.getAddress() + ". " + e.getLocalizedMessage());
				msg = ReplicationMessage.getResource(
						"REPLICATION_FAIL_CONNECT_NUTANIX", new String[] {
								dest.getAddress(),
								HostNameUtil.getLocalHostName(),
								e.getLocalizedMessage() });
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_FAIL_CONNECT_NUTANIX",
						new String[] { dest.getAddress(),
								HostNameUtil.getLocalHostName(),
								e.getLocalizedMessage() },
						2L,
						jobID,
						1075445765L,
						MessageIDEnum.MsgID_replication_fail_connect_nutanix,
						new String[] { msg, "", "", "", "" }, afguid);
				HAService
						.getInstance()
						.sendAlertMail(
								"REPLICATION_FAIL_CONNECT_NUTANIX",
								new String[] { dest.getAddress(),
										HostNameUtil.getLocalHostName(),
										e.getLocalizedMessage() }, afguid,
								jobID, AlertType.VMHostNotReachable,dest.getAddress());
				return 1;
			}

			// Destination validation failures are reported inside validatePlatformDestination;
			// here the job only stops with 1.
			if (!validatePlatformDestination(afguid, jobID, jobScript, null)) {
				return 1;
			}
			
			// Decides between reusing and creating the VM. A new VM is needed when no UUID is
			// stored, when the lookup by UUID yields no VM, or when the lookup throws; in the last
			// two cases the old UUID is dropped.
			NutanixReplicaRoot replicaRoot = getReplicaRootFromRepository(jobScript.getAFGuid());
			String vmuuid = null;
			if (replicaRoot != null)
				vmuuid = replicaRoot.getVmuuid();
			boolean needCreateVM = false;
			if (StringUtil.isEmptyOrNull(vmuuid)) {
				needCreateVM = true;
			} else {
				try {
					ErrorResponse<Vm> rst = nutanixMgr
							.getVMByUUID_V2(vmuuid);
					Vm vm = rst.getResult();
					if (vm == null) {
						needCreateVM = true;
						vmuuid = null;
					} else {
						// A job script deployed again names no VM: the replica root keeps the name.
						if (StringUtil.isEmptyOrNull(dest.getVirtualMachineDisplayName()))
							dest.setVirtualMachineDisplayName(replicaRoot.getVmname());
						// The check-VM activity message is written whenever the stored VM is
						// found, before the name and description test.
						msg = FailoverMessage.getResource(
								"FAILOVER_Process_HYPERV_Check_VM",
								new String[] { jobScript.getNodeName() });
						HACommon.addActivityLogByAFGuid(
								"FAILOVER_Process_HYPERV_Check_VM",
								new String[] { jobScript.getNodeName() },
								0L,
								jobID,
								1075445765L,
								MessageIDEnum.MsgID_failover_process_hyperv_check_vm,
								new String[] { msg, "", "", "", "" }, afguid);
						// Only a VM whose name matches case-insensitively and whose description
						// contains the node guid gets the power check. When either test fails the
						// stored VM is still used without that check.
						if (vm.getName().equalsIgnoreCase(
								dest.getVirtualMachineDisplayName())
								&& vm.getDescription().contains(afguid)) {
							log.info("VM is exist on Nutanix, we will reuse it.");
							// A reused VM must be powered off
							if(vm.getPower_state().equalsIgnoreCase("on")){
								msg = ReplicationMessage.getMonitorServiceErrorString(MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF,"");
								HACommon.addActivityLogByAFGuid("REPLICATION_MONITORSERVICE_ERROR_"+MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF,new String[]{}, 2L,
										jobID, 1075445765L, MessageIDEnum.getEnumByReplcationMonServiceErrCode(MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF),new String[]{msg,"","","",""},afguid);
								HAService.getInstance().sendAlertMail("REPLICATION_MONITORSERVICE_ERROR_"+MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF, new String[]{}, afguid, jobID, AlertType.ConversionFailed,msg);
								return 1;
							}
						}
					}
				} catch (Exception e) {
					log.error("Failed to get vm information, create a new vm");
					needCreateVM = true;
				}
			}
			if (needCreateVM) {
				log.info("VM is not exist on Nutanix, create it.");				
				
				// Example: prefix "VSB_" and agent name "web01*" give "VSB_web01_" after replacing
				// the invalid characters, and stripping trailing underscores leaves "VSB_web01". A
				// name made only of invalid characters ends up empty.
				String vmName = jobScript.getVmNamePrefix() + jobScript.getAgentVMName(); 
				vmName = vmName.trim();
				// Get rid of invalid characters: '"*,?[]
				vmName = vmName.replaceAll("['\"*,?\\[\\]]", "_"); 
				// Get rid of ending underscore
				while (vmName.endsWith("_")) vmName = vmName.substring(0, vmName.length() - 1);
				dest.setVirtualMachineDisplayName(vmName);
				
				// A failed listing is written to the activity log but does not stop the job; the
				// loop below then walks whatever result the response holds.
				ErrorResponse<List<Vm>> listvm_rtn = nutanixMgr.getVms();
				if (listvm_rtn.getErrorVal().getErrorID() != ErrorType.Ok
						.getValue()) {
					log.error("Failed to get list of virtual machines, "
							+ listvm_rtn.getErrorVal().getErrorMsg());
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
							new String[] { listvm_rtn.getErrorVal()
									.getErrorMsg() });
					HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG",
							new String[] { listvm_rtn.getErrorVal()
									.getErrorMsg() },
							2L,
							jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, afguid);

				}
				List<Vm> vms = listvm_rtn.getResult();
				// On a case-insensitive name clash the VM name gets the current time in
				// milliseconds in parentheses, such as "VSB_web01(<millis>)"; only the first clash
				// is handled, and the new name is not checked again.
				for (Vm v : vms) {
					if (v.getName().equalsIgnoreCase(vmName)) {
						log.info("Find a duplicate vm, add a timestamp to the vsb vm.");
						String name = vmName;
						name += "(" + String.valueOf(System.currentTimeMillis())
								+ ")";
						dest.setVirtualMachineDisplayName(name);
						break;
					}
				}
				
				// Get Nutanix AHV version to determine if it support UEFI
				boolean checkUEFIBoot = false;
				// The version decides two things below: whether a UEFI source can be converted,
				// and whether the VM gets explicit boot settings. A failed query is logged and the
				// result, possibly null, is still used.
				ErrorResponse<String> resultObject_AHV_version = nutanixMgr.getAHVVersion("");
				if (resultObject_AHV_version.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
					log.error(resultObject_AHV_version.getErrorVal().getErrorMsg());
				}			
				String Nutanix_AHV_Version = resultObject_AHV_version.getResult();								
				// Example: "5.10" gives major 5 and minor 10; a missing version counts as 0.0. A string
				// without two dot-separated numeric parts throws and the outer catch returns 1.
				int major_release = 0;
				// With a null version both parts stay 0, so a UEFI source is rejected below and no
				// Boot object is set.
				int minor_release = 0;
				if (Nutanix_AHV_Version != null) {
					String[] arrayparts = Nutanix_AHV_Version.split("\\.");
					major_release = Integer.parseInt(arrayparts[0]);
					minor_release = Integer.parseInt(arrayparts[1]);
				}
				log.info("Nutanix AHV Version = " + Nutanix_AHV_Version);
				ADRConfigure adrConfigInfo = null;
				// Without an ADR configuration the source counts as BIOS (checkUEFIBoot stays
				// false), so the version gate below cannot reject it.
				adrConfigInfo = HACommon.getADRConfiguration(jobScript.getAFGuid(), backupDestinationInfo);
				if (adrConfigInfo == null) {
					log.error("The adrConfigInfo is not found for sourceVM " + jobScript.getAgentVMName() + " - " + jobScript.getAFGuid().toString());
				} else {
					log.info("The adrConfigInfo is found for sourceVM " + jobScript.getAgentVMName() + " - " + jobScript.getAFGuid().toString());
					checkUEFIBoot = adrConfigInfo.isUEFI();
					log.info("Is the SourveVM UEFI boot - " + checkUEFIBoot);
				}
				// UEFI boot is supported on Nutanix AHV 5.11 onward only
				if (checkUEFIBoot && ((major_release < 5) || ((major_release == 5) && (minor_release < 11)))) {
					log.error("Destination Nutanix AHV does not support the source machine boot from UEFI.");
					String uefiError = "UEFI VMs are not supported on the AHV Version - " + Nutanix_AHV_Version;
					log.error(uefiError);
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", uefiError);
					HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG",
							new String[] { uefiError }, 
							2L,
							jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, afguid);

					return 1;
				}				
			
				Vm vm = new Vm();
				vm.setDescription(String.format(NUTANIX_VM_DESCRIPTION_FORMAT, afguid,""));
				vm.setName(dest.getVirtualMachineDisplayName());
				vm.setMemory_mb(dest.getMemoryInMB());
				vm.setNum_cores_per_vcpu(1L); // Each socket has 1 vcpu
				// Example: version "5.10" leaves Boot unset, "5.11" and "6.5" set it, and a major
				// number of 2000 or more also leaves it unset. A UEFI source on a version below
				// 5.11 never reaches here because the gate above returned 1.
				vm.setNum_vcpus(dest.getCpu());
				// The boot settings are only set on AHV 5.11 and later
				if ((major_release > 5) && (major_release < 2000) || ((major_release == 5) && (minor_release >= 11))) {
					Boot vm_boot = new Boot();
					vm_boot.setBoot_uefi_boot(checkUEFIBoot);
					vm.setBoot(vm_boot);
					
				}
				// The VM is created with no disks; disks are attached per session by
				// replicateSessions. An empty UUID means creation failed and the job stops with 1.
				ErrorResponse<String> rst = nutanixMgr.createVSBVM(vm);
				vmuuid = rst.getResult();
				if (StringUtil.isEmptyOrNull(vmuuid)) {
					log.error("Failed to create nutanix vm."
							+ rst.getErrorVal().getErrorMsg());
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
							new String[] { rst.getErrorVal().getErrorMsg() });
					HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
							new String[] { rst.getErrorVal().getErrorMsg() },
							2L,
							jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, afguid);
					return 1;
				}

				msg = ReplicationMessage.getResource("REPLICATION_CREATE_VM",
						new String[] { dest.getVirtualMachineDisplayName() });
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_CREATE_VM",
						new String[] { dest.getVirtualMachineDisplayName() },
						0L,
						jobID,
						1075445765L,
						MessageIDEnum.MsgID_replication_create_vm,
						new String[] { msg, "", "", "", "" }, 
						jobScript.getAFGuid());
				VirtualMachineInfo vmInfo = new VirtualMachineInfo();
				vmInfo.setVmGUID(vmuuid);
				vmInfo.setVmName(dest.getVirtualMachineDisplayName());				
				// Records the new VM's UUID and name right away, with no session guid, snapshot or
				// deletion, so a later run finds the VM even if this run fails before any
				// snapshot.
				saveVMUUIDToRepository(vmInfo, jobScript.getAFGuid(), jobScript,
						null, null,null);
			} else {
				msg = ReplicationMessage
						.getResource("REPLICATION_FIND_EXISTING_VM",
								new String[] { dest
										.getVirtualMachineDisplayName() });
				HACommon.addActivityLogByAFGuid("REPLICATION_FIND_EXISTING_VM",
						new String[] { dest.getVirtualMachineDisplayName() },
						0L,
						jobID,
						1075445765L,
						MessageIDEnum.MsgID_replication_find_existing_vm,
						new String[] { msg, "", "", "", "" },
						jobScript.getAFGuid());
				if (replicaRoot != null) {
					ErrorResponse<List<Snapshot_Info>> rst = nutanixMgr.getSnapshots(vmuuid);
					if (rst.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
						log.error("Failed to get the snapshots information, "+ rst.getErrorVal().getErrorMsg());
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
								new String[] { rst.getErrorVal().getErrorMsg() });
						HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
								new String[] { rst.getErrorVal().getErrorMsg() },
								2L,
								jobID,
								1075445765L,
								MessageIDEnum.MsgID_replication_ret_msg,
								new String[] { msg, "", "", "", "" }, afguid);
					}
					// For an existing VM the stored snapshot list is brought in line with the
					// snapshots the cluster still reports, so later lookups never pick a snapshot
					// that was removed outside this job.
					List<Snapshot_Info> snaps = rst.getResult();
					SortedSet<NutanixSnapshotModel> snapModels = replicaRoot.getSnapshots();
					Iterator<NutanixSnapshotModel> itor = snapModels.iterator();
					// Drop stored snapshots that no longer exist on the VM
					while (itor.hasNext()) {
						NutanixSnapshotModel ns = itor.next();
						boolean bFind = false;

						for (Snapshot_Info s : snaps) {
							if (ns.getSnapshotUUID().equalsIgnoreCase(
									s.getUuid())) {
								bFind = true;
								break;
							}
						}
						if (!bFind) {
							itor.remove();
						}
					}
					// The pruned replica root is written back before any session is converted.
					setReplicaRootToRepository(jobScript.getAFGuid(), replicaRoot);
				}
			}			
			// Identifies the standby VM for replicateSessions and for every repository update made
			// during the batches.
			VirtualMachineInfo vmInfo = new VirtualMachineInfo();
			vmInfo.setVmGUID(vmuuid);
			vmInfo.setVmName(dest.getVirtualMachineDisplayName());
			SessionInfo[] sessions = null;
			int replicateTime = 0;
			String lastSessionName = null;
			BaseReplicationJobContext jobContext = getJobContext(jobID);
			boolean isFirst = true;
			// Each pass fetches the next batch after the last session of the previous batch and
			// converts it. The loop ends only by return: no more sessions, an error, a merge stop
			// or cancellation.
			do {
				synchronized (jm) {
					if (this.isVirtualStandbyCancelled(jm)) {
						return 2;
					}
				}
				replicateTime++;
				// From the second pass on, the search continues after the last session name of the
				// previous batch, so a batch is never converted twice in one run.
				if (replicateTime > 1) {
					lastSessionName = sessions[(sessions.length - 1)]
							.getSessionName();
					sessions = null;
				}
				try {		
					sessions = getNextSessionsToReplicate(jobScript, true, lastSessionName, true, jobContext, backupDestinationInfo);
					if ((sessions == null) || (sessions.length == 0)) {
						// An empty first batch means nothing was ever available, reported as -1
						// with a no-backup-session entry; an empty later batch means all work is
						// done, so 0.
						if (replicateTime == 1) {
							addActivityLog(jobScript.getAFGuid(), 0L,
									MessageIDEnum.MsgID_replication_no_backup_session,
									"REPLICATION_NO_BACKUP_SESSION");
							return -1;
						}
						return 0;
					}
				} catch (Exception e) {
					log.error("Unable to get next sessions.", e);
					logLevel=1L;
					msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
					if ((e instanceof NotFullMachineBackupSessionException)) {
						logLevel=2L;
						msg = ReplicationMessage.getResource("AFRES_AFREPC_16387");
						messageId = "AFRES_AFREPC_16387";
						msgIDEnum  = MessageIDEnum.getEnumByReplcationErrCode(String.valueOf(16387L));
					} else {
						msg = ReplicationMessage.getResource("REPLICATION_GET_NEXT_SESSION");
						messageId = "REPLICATION_GET_NEXT_SESSION";
						
						msgIDEnum  = MessageIDEnum.MsgID_replication_get_next_session;
						
					}
					HACommon.addActivityLogByAFGuid(messageId, new String[] { }, logLevel, jobID, 1075445765L, msgIDEnum, new String[] {msg, "", "", "", ""}, jobScript.getAFGuid());
					
					// Once a pass has completed, an error getting further sessions ends the job
					// with 0 after the first activity entry, instead of also writing the generic
					// failure message, sending an alert and returning 1.
					if (replicateTime > 1) {
						return 0;
					}					
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",new String[] { e.getMessage() });
					HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { e.getMessage() }, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {msg,"", "", "", "" }, jobScript.getAFGuid());
					HAService.getInstance().sendAlertMail("REPLICATION_RET_MSG", new String[] { e.getMessage() }, jobScript.getAFGuid(),jobID, AlertType.ConversionFailed,msg);
					return 1;
				}
				//If vsb doesn't support HA, we need to check if any session merge occurred.
				if(isVSBWithoutHASupport() && !jobScript.getBackupToRPS()){
					// Only without HA support and without a recovery point server is the session
					// merge check run; a positive result stops the job with 6.
					if(checkIfSessionMerging(jobScript,sessions,jobID))
						return 6;
				}
				try {
					msg = "";
					msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
					// One session is logged by name; several are logged as a range from the first
					// to the last name in the batch.
					if (sessions.length == 1) {
						msg = ReplicationMessage.getResource(
								"REPLICATION_SESSION", new String[] { sessions[0]
										.getSessionName() });
						messageId = "REPLICATION_SESSION";
						messageParams = new String[] { sessions[0].getSessionName() };
						msgIDEnum  = MessageIDEnum.MsgID_replication_session;
					} else {
						msg = ReplicationMessage.getResource(
								"REPLICATION_SESSIONS",
								new String[] { sessions[0].getSessionName(),
										sessions[(sessions.length - 1)]
												.getSessionName() });
						messageId = "REPLICATION_SESSIONS";
						messageParams = new String[] { sessions[0].getSessionName(),
										sessions[(sessions.length - 1)].getSessionName() };
						msgIDEnum =  MessageIDEnum.MsgID_replication_sessions;
					}
					HACommon.addActivityLogByAFGuid(messageId, messageParams,
							0L, jobID,
							1075445765L, msgIDEnum,
							new String[] { msg, "", "", "", "" },
							jobScript.getAFGuid());
					// isFirst lets replicateSessions use smart copy only in the first batch; it
					// becomes false after a successful batch.
					int ret = replicateSessions(sessions, jobScript, jobID, backupDestinationInfo,
							vmInfo, isFirst);
					// A cancellation result of 2 is passed up without extra messages; any other
					// nonzero result gets the unexpected-failure activity entry and alert.
					if (ret!=0) {
						if (ret==2)
							return ret;
						log.error("replicateSessions return error! return code: "+ret);
						msg = ReplicationMessage.getResource(
								"REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED",
								new String[] {jobScript.getNodeName(),
										dest.getAddress() });
						HACommon.addActivityLogByAFGuid(
								"REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED",
								new String[] {jobScript.getNodeName(),
										dest.getAddress() },
								2L,
								jobID,
								1075445765L,
								MessageIDEnum.MsgID_replication_conver_nutanix_fail_unexpected,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
						HAService.getInstance().sendAlertMail("REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED", new String[] {jobScript.getNodeName(), dest.getAddress() }, jobScript.getAFGuid(),jobID, AlertType.ConversionFailed,msg);
						return ret;
					}					
					
					isFirst=false;
				} catch (Exception e) {
					log.error("Catch replicateSessions error!", e);
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
							new String[] { e.getLocalizedMessage() });
					HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
							new String[] { e.getLocalizedMessage() },
							2L,
							jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
					msg = ReplicationMessage.getResource(
							"REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED",
							new String[] {jobScript.getNodeName(),
									dest.getAddress() });
					HACommon.addActivityLogByAFGuid(
							"REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED",
							new String[] {jobScript.getNodeName(),
									dest.getAddress() },
							2L,
							jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_conver_nutanix_fail_unexpected,
							new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
					HAService.getInstance().sendAlertMail("REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED", new String[] {jobScript.getNodeName(), dest.getAddress() }, jobScript.getAFGuid(),jobID, AlertType.ConversionFailed,msg);
					return 1;
				}
			} while (true);
		}

		catch (Throwable e) {
			// Any Throwable from the steps above, including runtime errors in cluster calls, ends
			// the job with 1.
			log.error(e.getMessage(), e);
			return 1;
		}

		finally {
			// Runs on every exit path. Setting nutanixMgr to null after the disconnect makes the
			// next connectNutanix open a new connection.
			calculateThroughput(jm, jobScript.getAFGuid());
			try {
				if (nutanixMgr != null)
					nutanixMgr.disconnectAHV();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			nutanixMgr = null;
		}
	}


	/**
	 * Finds the stored snapshot model for the latest conversion of the wanted kind. It walks the
	 * cluster's snapshots in the order of the returned set and returns the first stored model
	 * whose UUID matches and whose bootable flag equals isBootable. Returns null when either set
	 * is empty or no replica root can be read.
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
				if(ns.getSnapshotUUID().equalsIgnoreCase(s.getUuid()) && ns.isBootable()==isBootable){
					return ns;
				}
			}
		}
		
		return null;
		
	}
	
	/**
	 * Cuts the path just before the last "VStore" and its preceding separator. Example:
	 * "X:\dest\VStore\S0000000005" gives "X:\dest". When "VStore" is absent, or starts the path so
	 * the index is 0, the input is returned unchanged with a warning.
	 */
	private String getSessionRootPath(String sessionFolder){
		int idx = sessionFolder.lastIndexOf("VStore");
		if(idx>0){
			return sessionFolder.substring(0,idx-1);
		}else{
			log.warn("Failed to get session root");
			return sessionFolder;
		}
	}

	/**
	 * Chooses the VirtIO driver folder from the OS version, the server flag and the bitness in
	 * param, then stores two INF files on param: the SCSI driver first, then the network adapter
	 * driver. Example: osVer "6.3", server, 64-bit gives "<root>\Windows Server 2012
	 * R2\amd64\vioscsi.inf". Versions other than 6.1, 6.2, 6.3 and 10.0 use the root folder.
	 * param.isX86 must already be set, which replicateSessions does just before calling this.
	 */
	private void setInfFilePath(HybridJob param, NutanixAHVDestination dest, String osVer, boolean isServer){
		String virtualIODriverFolder = dest.getVirtualIODriverPath();
		if(StringUtil.isEmptyOrNull(virtualIODriverFolder))
		{
			virtualIODriverFolder = HAService.DEFAULT_NUTANIX_VIRTIO_DRIVER_PATH;
			log.info("The folder that contain the Nutanix VirtIO Drivers files is not set. Use the default path " + HAService.DEFAULT_NUTANIX_VIRTIO_DRIVER_PATH);
		}
		// A trailing backslash is added so subfolder names can be appended directly.
		if(!virtualIODriverFolder.endsWith("\\"))
		{
			virtualIODriverFolder += "\\";
		}
		
		// Unknown OS versions fall back to the driver root folder itself
		String driverPath = virtualIODriverFolder;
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
		virtioscsi.setFile(driverPath + SCSI_DRIVER_FILE);
		List<HybridJob.InfFile> infs = new ArrayList<HybridJob.InfFile>();
		infs.add(virtioscsi);
	
		HybridJob.InfFile netkvm = new HybridJob.InfFile();
		netkvm.setFile(driverPath + ADAPTER_DRIVER_FILE);
		infs.add(netkvm);
		
		param.setInfFiles(infs);
	}
	
	/**
	 * Returns a map with a single entry keyed by the destination's storage container UUID, holding
	 * capacity and free bytes parsed from the container's usage stats. Example: stats "1000" and
	 * "400" give total 1000 and free 400. On an error response the message goes to the activity
	 * log and null is returned, which replicateSessions treats as failure.
	 */
	private HashMap<String, DiskInfo> getAllStorageFreeSize(String afGuid,NutanixAHVDestination dest, long jobID){
		HashMap<String, DiskInfo> storageFreeSizeGroup = new HashMap<String, DiskInfo>();
		
		ErrorResponse response = nutanixMgr.getStorageContainer(dest.getStorageContainerUUID());
		Storage_container container = (Storage_container)response.getResult();
		if(response != null && response.getResult() != null)
		{
			DiskInfo diskInfo = new DiskInfo();
			diskInfo.setDiskName(container.getStorage_container_uuid());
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


	/**
	 * Converts one batch of sessions and returns 0, 1 or 2 (cancelled). Sessions are locked for
	 * the whole batch; inside, each iteration converts either a merged range (smart copy) or one
	 * session, and advances i to the next unconverted session. Work order per session: volume
	 * group, upload, attach, session snapshot, detach, bootable clone with driver injection,
	 * attach, network, bootable snapshot, pruning, cleanup. The finally block deletes leftover
	 * volume groups, removes script files and unlocks the sessions even on failure.
	 */
	private int replicateSessions( SessionInfo sessions[], ReplicationJobScript jobScript, long jobID, BackupDestinationInfo backupDestinationInfo, 
	  VirtualMachineInfo vmInfo, boolean isFirst ) throws Exception {
		HybridJob param = new HybridJob();
		// One upper-case UUID is stored both on the job script and on param, so the native calls
		// and the XML file refer to the same job.
		String jobUUID = UUID.randomUUID()
						.toString()
						.toUpperCase();
		jobScript.setJobUUID( jobUUID );
		NativeFacade nativeFacade = HAService.getInstance()
							.getNativeFacade();
		NutanixAHVDestination dest = (NutanixAHVDestination)jobScript.getReplicationDestination()
													.get( 0 );
		ReplicationJobScript.TransportMode transMode = jobScript.getTransportMode();
		String proxyIqn = "";
		String clusterDataIp = "";
		param.setJobID( jobID );
		param.setJobUUID( jobUUID );
		param.setNodeName( jobScript.getNodeName() );
		param.setNodeUUID( jobScript.getAFGuid() );
		// The data store root is the backup destination with a trailing backslash; the password,
		// empty when null, is stored encrypted.
		param.setDataStoreRoot( (new StringBuilder())
						.append( backupDestinationInfo.getBackupDestination() )
						.append( "\\" )
						.toString() );
		param.setDataStoreUser( backupDestinationInfo.getNetConnUserName() );
		String password = backupDestinationInfo.getNetConnPwd() != null ? backupDestinationInfo.getNetConnPwd() : "";
		param.setDataStorePwd( nativeFacade.EncryptDNSPassword( password ) );
		param.setJobType( 40 );
		param.setTimeoutForAttachVolumeGroup( dest.getTimeoutForAttachVolumeGroup() );
		String msgs = ReplicationMessage.getResource( "REPLICATION_VSB_NUTANIX_TRANSPORTMODE", new Object[] {
						transMode.toString()
					} );
		HACommon.addActivityLogByAFGuid( "REPLICATION_VSB_NUTANIX_TRANSPORTMODE", new String[] {
						transMode.toString()
					}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_vsb_nutanix_transportmode, new String[] {
						msgs, "", "", "", ""
					}, param.getNodeUUID() );
		// iSCSI transport needs the proxy's initiator IQN and the cluster data IP; an empty IQN
		// ends the batch with 1 before any session is locked.
		if ( transMode == ReplicationJobScript.TransportMode.ISCSI ) {
			proxyIqn = nativeFacade.getProxyIqn( param.getJobID(), param.getNodeUUID(), param.getJobType() );
			if ( "".equals( proxyIqn ) )
				return 1;
			com.arcserve.nutanixmanager.ErrorResponse clusterDataIPInfo = nutanixMgr.getClusterDataIp();
			if ( clusterDataIPInfo.getErrorVal()
							.getErrorID() != ErrorType.Ok.getValue() ) {
				String msg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
								clusterDataIPInfo.getErrorVal()
										.getErrorMsg()
							} );
				HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
								clusterDataIPInfo.getErrorVal()
										.getErrorMsg()
							}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
								msg, "", "", "", ""
							}, param.getNodeUUID() );
				return 1;
			}
			clusterDataIp = (String)clusterDataIPInfo.getResult();
		}
		// Smart copy merges several sessions into one conversion. forceSmartCopy merges the whole
		// batch; otherwise isSmartCopy merges up to a synthetic session from the base class.
		boolean isSmartCopy = getSmartCopyFlag();
		boolean forceSmartCopy = HAService.getInstance()
						.isNextReplicationForcedToMergeAllSessions( jobScript.getAFGuid() );
		if ( !forceSmartCopy )
			forceSmartCopy = HAService.getInstance()
							.isIncrmentalBackupComplete( jobScript );
		log.info( (new StringBuilder())
						.append( "SmartCopy flag is " )
						.append( isSmartCopy )
						.toString() );
		log.info( (new StringBuilder())
						.append( "forceSmartCopy flag is " )
						.append( forceSmartCopy )
						.toString() );
		// With one session or any batch after the first, both modes are off and sessions are
		// converted one by one.
		if ( sessions.length == 1 || !isFirst ) {
			forceSmartCopy = false;
			isSmartCopy = false;
		}
		long toTransferSize = 0L;
		List nextSessions = new LinkedList();
		// Builds the queue shown in the monitor and its total size. Example: S1..S4 of sizes 10,
		// 20, 30, 40 with synthetic session S2 give S2, S3, S4 and 90; without smart copy all four
		// and 100; with forceSmartCopy only S4 and 40. When the synthetic session is not found the
		// smart copy queue stays empty.
		if ( !forceSmartCopy ) {
			if ( isSmartCopy ) {
				String nextStart = getSmartCopySynthetizeSession();
				boolean add = false;
				for ( int start = 0; start < sessions.length; start++ )
					if ( sessions[start].getSessionName()
									.equals( nextStart ) ) {
						nextSessions.add( sessions[start].getSessionName() );
						toTransferSize += sessions[start].getSessionDataSize();
						add = true;
					} else if ( add ) {
						nextSessions.add( sessions[start].getSessionName() );
						toTransferSize += sessions[start].getSessionDataSize();
					}

			} else {
				SessionInfo infos[] = sessions;
				int length = infos.length;
				for ( int index = 0; index < length; index++ ) {
					SessionInfo session = infos[index];
					nextSessions.add( session.getSessionName() );
					toTransferSize += session.getSessionDataSize();
				}

			}
		} else {
			nextSessions.add( sessions[sessions.length - 1].getSessionName() );
			toTransferSize = sessions[sessions.length - 1].getSessionDataSize();
		}
		param.setBackupDescType( jobScript.getBackupDestType() );
		RepJobMonitor jobMonitor = CommonService.getInstance()
						.getRepJobMonitorInternal( jobScript.getAFGuid() );
		synchronized ( jobMonitor ) {
			jobMonitor.setTargetMachine( dest.getAddress() );
		}
		long ret = 0L;
		long lockHandle = 0L;
		boolean isForRemoteVCM = ManualConversionUtility.isVSBWithoutHASupport( jobScript );
		List resultCodeList = new ArrayList();
		SessionInfo start = sessions[0];
		SessionInfo end = sessions[sessions.length - 1];
		boolean isCreateSessionSnapshot = false;
		String sessGuid = "";
		ArrayList scriptPaths = new ArrayList();
		String vgUUID = null;
		StringBuilder clonedVgUUID = new StringBuilder();
		String path = null;
		try {
			log.info( String.format( "Begin to lock sessions from %s to %s", new Object[] {
							start.sessionName, end.sessionName
						} ) );
			connectToRemote( backupDestinationInfo, jobScript.getAFGuid(), jobID );
			// Locks the sessions from the first to the last session number under the destination
			// root; the first entry of resultCodeList, when present, reports merge activity.
			lockHandle = HAService.getInstance()
						.HALockD2DSessions( getSessionRootPath( sessions[0].getSessionFolder() ), convertSessionNameToSessionNumber( start.sessionName ), convertSessionNameToSessionNumber( end.sessionName ), isForRemoteVCM, resultCodeList );
			if ( resultCodeList.size() >= 1 ) {
				int resultCode = ( (Integer)resultCodeList.get( 0 ) ).intValue();
				// This result code means some of the sessions are being merged
				if ( resultCode == 0xf0000001 ) {
					String message = ( new StringBuilder() )
					  .append( "Some sessions of node " )
					  .append( jobScript.getAFGuid() )
					  .append( " are being merged." )
					  .toString();
					log.info( message );
				}
			}
			String resultMsg = "";
			// A zero handle means the lock failed. The return still runs the finally block, which
			// unlocks handle 0 and cleans nothing else, since no group exists yet.
			if ( lockHandle == 0L ) {
				log.error( "Failed to lock." );
				resultMsg = ReplicationMessage.getResource( "REPLICATION_FAILED_LOCK_SESSIONS", new String[] {
								start.sessionName, end.sessionName
							} );
				String errorMsg = String.format( "Failed to lock the sessions: from session [%s] to session [%s]", new Object[] {
								start.sessionName, end.sessionName
							} );
				HACommon.addActivityLogByAFGuid( "REPLICATION_FAILED_LOCK_SESSIONS", new String[] {
								start.sessionName, end.sessionName
							}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_failed_lock_sessions, new String[] {
								resultMsg, "", "", "", ""
							}, jobScript.getAFGuid() );
				HAService.getInstance()
							.sendAlertMail( "REPLICATION_FAILED_LOCK_SESSIONS", new String[] {
										start.sessionName, end.sessionName
									}, jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, resultMsg );
				log.error( errorMsg );
				return 1;
			}
			// Expected conversions for the progress display: 1 for a forced merge, the plan's
			// standby snapshot count for smart copy, otherwise the batch size.
			synchronized ( jobMonitor ) {
				if ( forceSmartCopy )
					jobMonitor.setTotalSessionNumbers( 1 );
				else
				if ( isSmartCopy )
					jobMonitor.setTotalSessionNumbers( jobScript.getStandbySnapshots() );
				else
					jobMonitor.setTotalSessionNumbers( sessions.length );
			}
			// i indexes the next session to convert; each pass sets next and the loop moves i
			// there, ending when it reaches sessions.length or on any break.
			int i = 0;
			do {
				if ( i >= sessions.length )
					break;
				// The node's last volume group is read again each pass, so a group deleted at the
				// end of the previous pass is not offered for reuse.
				String lastVgUUID = nutanixSnapshotMgr.getVolumeGroup( jobScript.getAFGuid() );
				synchronized ( jobMonitor ) {
					if ( isVirtualStandbyCancelled( jobMonitor ) ) {
						ret = 2L;
						break;
					}
				}
				int next = 0;
				StringBuilder smartCopySessions = new StringBuilder();
				// Forced merge converts start to end in a single pass; next equals sessions.length
				// so the loop ends after it.
				if ( forceSmartCopy ) {
					log.info( String.format( "SmartCopy is enabled, start session: %s, end session: %s", new Object[] {
									start.getSessionName(), end.getSessionName()
								} ) );
					param.setStartSessNum( convertSessionNameToSessionNumber( start.getSessionName() ) );
					param.setStartSessGuid( start.getSessionGuid() );
					param.setEndSessNum( convertSessionNameToSessionNumber( end.getSessionName() ) );
					param.setEndSessGuid( end.getSessionGuid() );
					param.setSmartCopy( true );
					sessGuid = end.sessionGuid;
					next = sessions.length;
					for ( int j = 0; j < sessions.length; j++ )
						smartCopySessions.append( (new StringBuilder(String.valueOf(sessions[j].getSessionName())))
										.append(" ")
									.toString() );

				} else {
					int currentSnapshotCount = nutanixSnapshotMgr.getSnapshotCount( jobScript.getAFGuid(), vmInfo.getVmGUID() );
					int maxSnapshot = jobScript.getStandbySnapshots();
					int sessionCount = sessions.length;
					log.info( "----------------------------------------------------" );
					log.info( String.format( "Current snapshot count in VM\t%d", new Object[] {
									Integer.valueOf( currentSnapshotCount )
								} ) );
					log.info( String.format( "Max snapshot count in plan\t\t%d", new Object[] {
									Integer.valueOf( maxSnapshot )
								} ) );
					log.info( String.format( "Session count\t\t\t\t\t%d", new Object[] {
									Integer.valueOf( sessionCount )
								} ) );
					log.info( "----------------------------------------------------" );
					start = sessions[0];
					// First pass of smart copy: merge from sessions[0] through the synthetic
					// session, then clear isSmartCopy so the rest go one by one. Example: S1..S4
					// with synthetic S2 gives endNum 1, next 2, then S3 and S4 singly. If the
					// synthetic session is missing, endNum stays 0 and only S1 is converted in the
					// merged step.
					if ( isSmartCopy ) {
						log.info( "For non-smartcopy case, if max snapshot number is smaller than session's count, we need first run a smartcopy case, then run non-smartcopy for left sessions." );
						String endSession = getSmartCopySynthetizeSession();
						int endNum = 0;
						int to = 0;
						do {
							if ( to >= sessions.length )
								break;
							if ( sessions[to].getSessionName()
											.equals( endSession ) ) {
								endNum = to;
								break;
							}
							to++;
						} while ( true );
						end = sessions[endNum];
						log.info( String.format( "Do smartcopy from session %s to %s.", new Object[] {
										sessions[0].getSessionName(), sessions[endNum].getSessionName()
									} ) );
						param.setStartSessNum( convertSessionNameToSessionNumber( start.getSessionName() ) );
						param.setStartSessGuid( start.getSessionGuid() );
						param.setEndSessNum( convertSessionNameToSessionNumber( end.getSessionName() ) );
						param.setEndSessGuid( end.getSessionGuid() );
						sessGuid = end.sessionGuid;
						param.setSmartCopy( true );
						next = endNum + 1;
						int j = 0;
						do {
							if ( j > endNum )
								break;
							smartCopySessions.append( (new StringBuilder(String.valueOf(sessions[j].getSessionName())))
											.append(" ")
											.toString() );
							j++;
						} while ( true );
						isSmartCopy = false;
					} else {
						// A single session is described by its end number and guid only; start
						// number 0 and a null start guid mark that no range is merged.
						end = sessions[i];
						param.setStartSessNum( 0 );
						param.setStartSessGuid( null );
						param.setEndSessNum( convertSessionNameToSessionNumber( end.getSessionName() ) );
						param.setEndSessGuid( end.getSessionGuid() );
						param.setSmartCopy( false );
						next = i + 1;
					}
				}
				// The backup destination is reconnected each pass before reading the session's ADR
				// configuration.
				connectToRemote( backupDestinationInfo, jobScript.getAFGuid(), jobID );
				ADRConfigure adrConfigure = HACommon.getAdrConfigure( end );
				Disk bootDisk = ADRConfigureUtil.getBootDisk( adrConfigure );
				// A boot disk of type 2 is reported with the dynamic-disk message and stops the
				// batch with 1.
				if ( bootDisk.getDiskType() == 2 ) {
					resultMsg = ReplicationMessage.getResource( "REPLICATION_SYSTEM_OR_BOOT_VOLUME_ON_DYNAMIC_DISK", end.sessionName );
					HACommon.addActivityLogByAFGuid( "REPLICATION_SYSTEM_OR_BOOT_VOLUME_ON_DYNAMIC_DISK", new String[] {
									end.sessionName
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_boot_volume_on_dynamic_disk, new String[] {
									resultMsg, "", "", "", ""
								}, jobScript.getAFGuid() );
					ret = 1L;
					break;
				}
				// Sessions converted for MSP manual conversion use a per-session password;
				// otherwise the plan's encrypted session password is decrypted. Either way it is
				// stored re-encrypted on param.
				String sessPwd = null;
				boolean isMSPManualConversion = ManualConversionUtility.isVSBOnMSP( jobScript );
				if ( isMSPManualConversion ) {
					sessPwd = HACommon.getMspArSessionPassword( jobScript.getAFGuid(), backupDestinationInfo.getBackupDestination(), end.getSessionName() );
				} else {
					String sessionPassword = jobScript.getSessionPassword();
					sessPwd = WSJNI.AFDecryptString( sessionPassword );
				}
				param.setSessPwd( nativeFacade.EncryptDNSPassword( sessPwd ) );
				HashMap freeStorageGroup = getAllStorageFreeSize( jobScript.getAFGuid(), dest, jobID );
				if ( freeStorageGroup != null ) {
					StringBuilder freeSizeMB = new StringBuilder();
					StringBuilder sessionSizeMB = new StringBuilder();
					List diskDestinations = new ArrayList();
					Disk d;
					DiskDestination dd;
					// Every disk of the source machine is mapped to the destination's single
					// storage container for the size check below.
					for ( Iterator iterator = adrConfigure.getDisks()
									.iterator(); iterator.hasNext();  ) {
						d = (Disk)iterator.next();
						dd = new DiskDestination();
						DiskModel disk = new DiskModel();
						disk.setSignature( d.getSignature() );
						VMStorage storage = new VMStorage();
						storage.setName( dest.getStorageContainerUUID() );
						dd.setDisk( disk );
						dd.setStorage( storage );
						diskDestinations.add( dd );
					}

					dest.setDiskDestinations( diskDestinations );
					// compareSessionSizeWithStorageSize fills freeSizeMB and sessionSizeMB, which
					// are then used in the failure message and alert.
					if ( !compareSessionSizeWithStorageSize( jobScript, backupDestinationInfo, dest, end, jobID, freeStorageGroup, freeSizeMB, sessionSizeMB ) ) {
						log.error( "Session Size > storage Size, replication Exit! " );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_CHECK_DESTINATIONSIZE_ERROR", new String[] {
						end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString()
						} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_CHECK_DESTINATIONSIZE_ERROR", new String[] {
						end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString()
						}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_check_destinationsize_error, new String[] {
						resultMsg, "", "", "", ""
						}, jobScript.getAFGuid() );
						HAService.getInstance()
						.sendAlertMail( "REPLICATION_CHECK_DESTINATIONSIZE_ERROR", new String[] {
						end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString()
						}, jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, resultMsg );
						ret = 1L;
						break;
					}
					param.setX86( adrConfigure.isX86() );
					BootVolume boot = adrConfigure.getBootvolume();
					String windowsDir = boot.getWindowsDir();
					// Example: "C:\Windows\system32" gives "C:\Windows"; the path must contain
					// "\system32".
					windowsDir = windowsDir.substring( 0, windowsDir.lastIndexOf( "\\system32" ) );
					param.setWindowsFolder( windowsDir );
					param.setOsExtOffset( getBootVolumeOffset( adrConfigure ) );
					HeartBeatJobScript heartbeatJobScript = HAService.getInstance()
									.getHeartBeatJobScript( jobScript.getAFGuid() );
					String proxyPwd = heartbeatJobScript.getHeartBeatMonitorPassword();
					param.setProxyPwd( nativeFacade.EncryptDNSPassword( proxyPwd ) );
					param.setProxyUser( heartbeatJobScript.getHeartBeatMonitorUserName() );
					param.setConvertType( 0 );
					// The server flag passed on is productType != 1; it picks the server or
					// desktop driver folders.
					setInfFilePath( param, dest, adrConfigure.getOSVersion(), adrConfigure.getProductType() != 1 );
					ProductionServerRoot prodRoot = null;
					String xml = (new StringBuilder( String.valueOf( CommonUtil.D2DInstallPath)))
					  .append( "Configuration\\repository.xml" )
					  .toString();
					prodRoot = RepositoryUtil.getInstance( xml )
										.getProductionServerRoot( jobScript.getAFGuid() );
					// prepareVolumeGroup fills param's D2D file list with disk keys and returns
					// the group UUID, or null on failure.
					vgUUID = prepareVolumeGroup( param, adrConfigure.getDisks(), end, vmInfo.getVmGUID(), dest.getStorageContainerUUID(), vmInfo.getVmName(), dest.getHotaddUUID(), lastVgUUID, prodRoot.getReplicaRoot(), transMode, proxyIqn, clusterDataIp );
					if ( vgUUID == null ) {
						log.error( "Failed to create volume group." );
						ret = 1L;
						break;
					}
					log.info( String.format( "Volume group uuid is %s", new Object[] {
									vgUUID
								} ) );
					param.setVolumeGroupUUID( vgUUID );
					param.setTransportMode( transMode.toString() );
					// The path is kept in scriptPaths so clean can delete it later; it is also
					// handed to the native upload and driver injection.
					path = saveUploadScript( param );
					scriptPaths.add( path );
					// The monitor drops the head of the queue and subtracts the end session's
					// size. Example: queue S2, S3, S4 totalling 90 with S2 of size 20 becomes S3,
					// S4 and 70.
					if ( param.isSmartCopy() ) {
						synchronized ( jobMonitor ) {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START", new String[] {
											start.getSessionName(), end.getSessionName(), jobScript.getNodeName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START", new String[] {
											start.getSessionName(), end.getSessionName(), jobScript.getNodeName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_start, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							jobMonitor.setRepJobID( (new StringBuilder(String.valueOf(end.getSessionGuid())))
												.append("_")
												.append(jobID)
											.toString() );
							jobMonitor.setRepSessionName( smartCopySessions.toString()
												.trim() );
							jobMonitor.setRepSessionBackupTime( end.getBackupTime() );
							jobMonitor.setRepTotalSize( 0L );
							jobMonitor.resetTransferredSize();
							jobMonitor.setRepStartTime( System.currentTimeMillis() );
							jobMonitor.setRepStartNanoTime( System.nanoTime() );
							nextSessions.remove( 0 );
							toTransferSize -= end.sessionDataSize;
							jobMonitor.setToRepSessions( (String[])nextSessions.toArray( new String[0] ) );
							jobMonitor.setToRepSessionsSize( toTransferSize );
						}
					} else {
						synchronized ( jobMonitor ) {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_START", new String[] {
											end.getSessionName(), jobScript.getNodeName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_START", new String[] {
											end.getSessionName(), jobScript.getNodeName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_start, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							jobMonitor.setRepJobID( (new StringBuilder(String.valueOf(sessions[i].getSessionGuid())))
												.append("_")
												.append(jobID)
											.toString() );
							jobMonitor.setRepSessionName( sessions[i].getSessionName() );
							jobMonitor.setRepSessionBackupTime( sessions[i].getBackupTime() );
							jobMonitor.setRepTotalSize( 0L );
							jobMonitor.resetTransferredSize();
							jobMonitor.setRepStartTime( System.currentTimeMillis() );
							jobMonitor.setRepStartNanoTime( System.nanoTime() );
							nextSessions.remove( 0 );
							toTransferSize -= sessions[i].sessionDataSize;
							jobMonitor.setToRepSessions( (String[])nextSessions.toArray( new String[0] ) );
							jobMonitor.setToRepSessionsSize( toTransferSize );
						}
					}
					setJobMonitorSnapshotCount( jobScript.getAFGuid() );
					synchronized ( jobMonitor ) {
						if ( isVirtualStandbyCancelled( jobMonitor ) ) {
							ret = 2L;
							break;
						}
					}
					NutanixSnapshotModel snapshot = null;
					StringBuilder snapshotUUID = new StringBuilder();
					// A session snapshot already present for this session guid means an earlier
					// run finished the upload, so upload, attach and session snapshot are skipped
					// and the flow goes straight to the bootable phase.
					String snapUUID = nutanixSnapshotMgr.getSnapshot( vmInfo.getVmGUID(), end.getSessionGuid(), false );
					if ( !StringUtil.isEmptyOrNull( snapUUID ) ) {
						log.info( String.format( "The session %s is converted before, skip converting, do driver injection directly.", new Object[] {
										end.getSessionName()
									} ) );
					} else {
						synchronized ( jobMonitor ) {
							jobMonitor.setRepPhase( 3 );
						}
						// The native upload reads its settings from the XML file at path.
						ret = nativeFacade.startVsbToNutanix( jobScript.getAFGuid(), 40, jobID, jobUUID, path );
						if ( ret == NUTANIX_UPLOAD_CANCELLED )
							return 2;
						if ( ret != 0L ) {
							log.error( (new StringBuilder())
											.append( "Failed to upload disk file. Return Code:" )
											.append( ret )
											.toString() );
							ret = 1L;
							break;
						}
						// All current disks are detached first so the VM only holds this session's
						// volume group disks when the session snapshot is taken.
						com.arcserve.nutanixmanager.ErrorResponse vmResponse = nutanixMgr.detachAllDisksFromVm( vmInfo.getVmGUID() );
						if ( vmResponse.getErrorVal()
										.getErrorID() != ErrorType.Ok.getValue() ) {
							log.error( (new StringBuilder())
											.append( "Failed to detach disks from vm, " )
											.append( vmResponse.getErrorVal()
													.getErrorMsg() )
											.toString() );
							resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										} );
							HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							ret = 1L;
							break;
						}
						vmResponse = attachDisksToVM( vmInfo.getVmGUID(), vgUUID );
						if ( vmResponse.getErrorVal()
										.getErrorID() != ErrorType.Ok.getValue() ) {
							log.error( "Failed to attach disks to vm." );
							resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										} );
							HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							ret = 1L;
							break;
						}
						snapshot = takeSnapshot( param, vmInfo, jobScript, end.getSessionName(), end.getSessionGuid(), false, snapshotUUID, dest );
						if ( snapshot == null ) {
							log.error( "Failed to create snapshot" );
							ret = 1L;
							break;
						}
						if ( param.isSmartCopy() ) {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH", new String[] {
											start.getSessionName(), end.getSessionName(), vmInfo.getVmName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH", new String[] {
											start.getSessionName(), end.getSessionName(), vmInfo.getVmName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_finish, new String[] {
											resultMsg, "", "", "", ""
										}, jobScript.getAFGuid() );
						} else {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_FINISH", new String[] {
											sessions[i].getSessionName(), vmInfo.getVmName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_FINISH", new String[] {
											sessions[i].getSessionName(), vmInfo.getVmName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_finish, new String[] {
											resultMsg, "", "", "", ""
										}, jobScript.getAFGuid() );
						}
					}
					// Both branches reach here, so the VM is left without disks before the
					// bootable clone is attached.
					com.arcserve.nutanixmanager.ErrorResponse vmResponse = nutanixMgr.detachAllDisksFromVm( vmInfo.getVmGUID() );
					if ( vmResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to detach disks from vm, " )
										.append( vmResponse.getErrorVal()
												.getErrorMsg() )
										.toString() );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
												.getErrorMsg()
									} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										vmResponse.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
						ret = 1L;
						break;
					}
					synchronized ( jobMonitor ) {
						if ( isVirtualStandbyCancelled( jobMonitor ) ) {
							ret = 2L;
							break;
						}
						jobMonitor.setRepPhase( 12 );
					}
					// Each pass gets its own bin folder so driver injection files from different
					// sessions do not mix.
					String binUUID = UUID.randomUUID()
											.toString();
					param.setServiceBinFolder( String.format( SERVICE_BIN_FOLDER, new Object[] {
													binUUID
												} ) );
					File binUUIDFolder = new File( param.getServiceBinFolder() );
					binUUIDFolder.mkdirs();
					resultMsg = FailoverMessage.getResource( "FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
									} );
					HACommon.addActivityLogByAFGuid( "FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
								}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_begin_configure_bootable_session, new String[] {
													resultMsg, "", "", "", ""
											}, jobScript.getAFGuid() );
					// On return clonedVgUUID holds the bootable clone, even when injection fails,
					// so the finally block can remove it.
					ret = createBootableDisk( param, vmInfo.getVmName(), vmInfo.getVmGUID(), end, jobID, path, nativeFacade, adrConfigure, dest, clonedVgUUID, transMode, proxyIqn, clusterDataIp );
					if ( ret != 0L ) {
						log.error( (new StringBuilder())
														.append( "Failed to do driver injection. Return Code:" )
														.append( ret )
													.toString() );
						ret = 1L;
						break;
					}
					resultMsg = FailoverMessage.getResource( "FAILOVER_PROCESS_FINISH_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
													} );
					HACommon.addActivityLogByAFGuid( "FAILOVER_PROCESS_FINISH_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
													}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_begin_configure_bootable_session, new String[] {
													resultMsg, "", "", "", ""
											}, jobScript.getAFGuid() );
					vmResponse = attachDisksToVM( vmInfo.getVmGUID(), clonedVgUUID.toString() );
					if ( vmResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( "Failed to attach disks to vm." );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
												vmResponse.getErrorVal()
														.getErrorMsg()
											} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
												vmResponse.getErrorVal()
														.getErrorMsg()
											}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
												resultMsg, "", "", "", ""
											}, param.getNodeUUID() );
						ret = 1L;
						break;
					}
					log.info( "configure network adapter..." );
					FailoverJobScript failoverJobScript = HAService.getInstance()
											.getFailoverJobScript( jobScript.getAFGuid() );
					// A null response from adding adapters counts as success.
					vmResponse = HAService.getInstance()
											.addNutanixNetworkAdapters( nutanixMgr, jobID, vmInfo.getVmGUID(), failoverJobScript, adrConfigure );
					if ( vmResponse != null && vmResponse.getErrorVal()
												.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( "Failed to add network adapters to vm." );
						resultMsg = FailoverMessage.getResource( "FAILOVER_Error_HYPERV_Add_NetWorkAdapter", new Object[] {
										vmInfo.getVmName()
							} );
						HACommon.addActivityLogByAFGuid( "FAILOVER_Error_HYPERV_Add_NetWorkAdapter", new String[] {
										vmInfo.getVmName()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_error_hyperv_add_networkadapter, new String[] {
										resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
													.getErrorMsg()
							} );
						if ( !StringUtil.isEmptyOrNull( resultMsg ) ) {
							HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
												resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
						}
						ret = 1L;
						break;
					}
					resultMsg = FailoverMessage.getResource( "FAILOVER_Process_HYPERV_Configure_Network", new Object[] {
									param.getNodeName()
								} );
					HACommon.addActivityLogByAFGuid( "FAILOVER_Process_HYPERV_Configure_Network", new String[] {
									param.getNodeName()
									}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_hyperv_configure_network, new String[] {
									resultMsg, "", "", "", ""
									}, jobScript.getAFGuid() );
					snapshot = takeSnapshot( param, vmInfo, jobScript, end.getSessionName(), end.getSessionGuid(), true, snapshotUUID, dest );
					if ( snapshot == null ) {
						log.error( "Failed to create bootable snapshot" );
						ret = 1L;
						break;
					}
					// Deletes the oldest snapshot while the count exceeds the plan's standby
					// snapshot limit, re-reading the count after each deletion and removing the
					// matching record from the repository. Example: count 4 and limit 3 give one
					// deletion.
					int snapshotCount = nutanixSnapshotMgr.getSnapshotCount( jobScript.getAFGuid(), vmInfo.getVmGUID() );
					do {
						if ( snapshotCount <= jobScript.getStandbySnapshots() )
							break;
						StringBuilder deletedSessionGuid = new StringBuilder();
						nutanixSnapshotMgr.deleteOldestSnapshot( jobScript.getAFGuid(), vmInfo.getVmGUID(), deletedSessionGuid );
						log.info( String.format( "The snapshot count is %d, the standby snapshot number is %d, delete the oldest snapshot.", new Object[] {
										Integer.valueOf( snapshotCount ), Integer.valueOf( jobScript.getStandbySnapshots() )
								} ) );
						snapshotCount = nutanixSnapshotMgr.getSnapshotCount( jobScript.getAFGuid(), vmInfo.getVmGUID() );
						saveVMUUIDToRepository( vmInfo, jobScript.getAFGuid(), jobScript, sessions[sessions.length - 1].getSessionGuid(), null, deletedSessionGuid.toString() );
					} while ( true );
					// Every failure path above breaks, so ret is 0 here; the block records the
					// session and removes this pass's volume groups.
					if ( ret == 0L ) {
						saveVMUUIDToRepository( vmInfo, jobScript.getAFGuid(), jobScript, sessions[sessions.length - 1].getSessionGuid(), null, null );
						// The bootable clone is first detached from the hot-add VM or from the
						// proxy's iSCSI initiator and then deleted. A detach failure returns 1 at
						// once; clearing the builder afterwards stops the finally block from
						// cleaning the clone again.
						if ( !StringUtil.isEmptyOrNull( clonedVgUUID.toString() ) ) {
							if ( transMode == ReplicationJobScript.TransportMode.HotAdd ) {
								vmResponse = nutanixMgr.detachVmToVolumeGrp( dest.getHotaddUUID(), clonedVgUUID.toString() );
								if ( vmResponse.getErrorVal()
												.getErrorID() != ErrorType.Ok.getValue() ) {
									log.error( (new StringBuilder())
													.append( "Failed to detach vm to volume group, " )
													.append( vmResponse.getErrorVal()
													.getErrorMsg() )
											.toString() );
									resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											vmResponse.getErrorVal()
												.getErrorMsg()
									} );
									HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
									return 1;
								}
							} else {
								ErrorResponse detachClientFromVGInfo = nutanixMgr.detachIsciClientToVolGrp( clonedVgUUID.toString(), proxyIqn );
								if ( detachClientFromVGInfo.getErrorVal()
												.getErrorID() != ErrorType.Ok.getValue() ) {
									log.error( (new StringBuilder())
													.append( "Failed to detach iSCSI client to volume group, " )
													.append( detachClientFromVGInfo.getErrorVal()
													.getErrorMsg() )
											.toString() );
									resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											detachClientFromVGInfo.getErrorVal()
												.getErrorMsg()
									} );
									HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											detachClientFromVGInfo.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
									return 1;
								}
							}
							vmResponse = nutanixMgr.DeleteVolumeGroup( clonedVgUUID.toString() );
							if ( vmResponse.getErrorVal()
											.getErrorID() != ErrorType.Ok.getValue() ) {
								log.error( (new StringBuilder())
												.append( "Failed to delete volume group, " )
												.append( vmResponse.getErrorVal()
												.getErrorMsg() )
										.toString() );
								resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								} );
								HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										resultMsg, "", "", "", ""
								}, param.getNodeUUID() );
							}
							clonedVgUUID.setLength( 0 );
						}
						// The session's group is deleted and vgUUID cleared, so the finally block
						// does not try again and the next pass creates or restores a new one.
						if ( !StringUtil.isEmptyOrNull( vgUUID ) ) {
							vmResponse = nutanixMgr.DeleteVolumeGroup( vgUUID );
							if ( vmResponse.getErrorVal()
											.getErrorID() != ErrorType.Ok.getValue() ) {
								log.error( (new StringBuilder())
												.append( "Failed to delete volume group, " )
												.append( vmResponse.getErrorVal()
												.getErrorMsg() )
										.toString() );
								resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								} );
								HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										resultMsg, "", "", "", ""
								}, param.getNodeUUID() );
							}
							vgUUID = null;
						}
						// After the session is on the VM, its bitmap is deleted and the conversion
						// is recorded in the datastore and the conversion history; a history
						// update error is only logged.
						nativeFacade.DeleteSessionBitmap( backupDestinationInfo.getBackupDestination(), end.getSessionName() );
						saveConversionHistoryToDatastore( backupDestinationInfo.getBackupDestination(), end );

						try {
							ConversionHistoryUtil.getDefaultConversionHistory()
												.updateLastConversion( jobScript.getAFGuid(), vmInfo.getVmGUID(), backupDestinationInfo.getBackupDestination(), end.getSessionName() );
						} catch ( Exception e ) {
							log.error( "Update conversion history error. ", e );
						}
						HAService.getInstance()
								.clearIncrementalBackupComplete( jobScript );
					}
					i = next;
				} else {
					log.error( "Failed to get storage free space." );
					ret = 1L;
					break;
				}
			} while ( true );
			if ( ret == 2L ) {
				log.warn( (new StringBuilder())
								.append( "VSB to Nutanix job is cancelled. Job ID = " )
								.append( jobID )
								.toString() );
			} else if ( ret != 0L ) {
				log.error( "Failed to convert sessions." );
			}
		} 
		catch ( Throwable e ) {
			log.error( e.getMessage(), e );
			return 1;
		} 
		finally {
			// Runs on every exit. A clone left over from a failure is detached first; unless the
			// manual-check switch is set, remaining volume groups are deleted.
			setSmartCopyFlag( false );
			if ( !StringUtil.isEmptyOrNull( clonedVgUUID.toString() ) ) {
				if ( transMode == ReplicationJobScript.TransportMode.HotAdd ) {
					com.arcserve.nutanixmanager.ErrorResponse detachVmResponse = nutanixMgr.detachVmToVolumeGrp( dest.getHotaddUUID(), clonedVgUUID.toString() );
					if ( detachVmResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to detach vm to volume group, " )
										.append( detachVmResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String detachVmMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										detachVmResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										detachVmResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										detachVmMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				} else {
					com.arcserve.nutanixmanager.ErrorResponse detachIscsiResponse = nutanixMgr.detachIsciClientToVolGrp( clonedVgUUID.toString(), proxyIqn );
					if ( detachIscsiResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to detach iSCSI client to volume group, " )
										.append( detachIscsiResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String detachIscsiMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										detachIscsiResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										detachIscsiResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										detachIscsiMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				}
			}
			// A non-zero switch keeps the volume groups for manual checking
			int manualCheck = FlashSwitch.getSwitchIntFromReg( "VSBToNutanixWaitForManualCheck", 0, FlashSwitchDefine.VSB_REG_ROOT );
			if ( manualCheck == 0 ) {
				// The session's volume group is deleted only after a successful batch; after a
				// failure it stays on the cluster.
				if ( ret == 0L && !StringUtil.isEmptyOrNull( vgUUID ) ) {
					com.arcserve.nutanixmanager.ErrorResponse deleteVgResponse = nutanixMgr.DeleteVolumeGroup( vgUUID );
					if ( deleteVgResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to delete volume group, " )
										.append( deleteVgResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String deleteVgMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										deleteVgResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										deleteVgResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										deleteVgMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				}
				if ( !StringUtil.isEmptyOrNull( clonedVgUUID.toString() ) ) {
					com.arcserve.nutanixmanager.ErrorResponse deleteClonedVgResponse = nutanixMgr.DeleteVolumeGroup( clonedVgUUID.toString() );
					if ( deleteClonedVgResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to delete volume group, " )
										.append( deleteClonedVgResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String deleteClonedVgMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										deleteClonedVgResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										deleteClonedVgResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										deleteClonedVgMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				}
			}
			// clean removes the XML files; the sessions are then unlocked after reconnecting, and
			// closeRemoteConnect runs even if the unlock throws.
			clean( dest, sessGuid, scriptPaths, isCreateSessionSnapshot, jobScript.getNodeName(), jobID );
			try {
				connectToRemote( backupDestinationInfo, jobScript.getAFGuid(), jobID );
				HAService.getInstance()
							.HAUnlockD2DSessions( lockHandle );
				lockHandle = 0L;
			} 
			catch ( Exception ex ) {
				log.warn( (new StringBuilder())
							.append( "Failed to connect to configuration destination " )
							.append( backupDestinationInfo.getBackupDestination() )
							.toString(), ex );
			} 
			finally {
				closeRemoteConnect( backupDestinationInfo );
			}
		}
		// ret is 0, 1 or 2 at this point; failures inside the loop were mapped to 1.
		return (int)ret;
	}


    /**
     * Takes a session or bootable snapshot of the standby VM and returns its model, or null when
     * the cluster returns no snapshot UUID. Before the snapshot the VM description is set to node
     * guid plus snapshot name, and memory and CPU are refreshed from the destination. Afterwards
     * the snapshot's disk list is mapped back to param's D2D files by device index, and the model
     * is saved to the repository; a save error is logged and ignored. snapshotUUID receives the
     * new UUID.
     */
    private NutanixSnapshotModel takeSnapshot(HybridJob param, VirtualMachineInfo vmInfo, ReplicationJobScript jobScript, String sessName, String sessGuid, boolean isBootable, StringBuilder snapshotUUID, NutanixAHVDestination dest) {
        String snapshotName = isBootable ? String.format(SNAPSHOT_NAME_FORMAT_BOOTABLE, sessName, sessGuid) : String.format(SNAPSHOT_NAME_FORMAT, sessName, sessGuid);

        // update the vm
        ErrorResponse response = nutanixMgr.getVMByUUID_V2(vmInfo.getVmGUID());
        Vm vm = (Vm) response.getResult();
        if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
            String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
                    response.getErrorVal().getErrorMsg());

            HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg()}, 2L, param.getJobID(), 1075445765L,
                    MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, param.getNodeUUID());
        }

        // The description carries the snapshot name, so the VM shows which session its current
        // state came from.
        vm.setDescription(String.format(NUTANIX_VM_DESCRIPTION_FORMAT, param.getNodeUUID(), snapshotName));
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

        // The caller's builder is cleared and refilled with the new UUID.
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
        // Each non-CD-ROM disk's device index selects the D2D file at the same position, so
        // param's D2D list must be ordered by device index. The signature stored is the D2D file
        // name such as "disk<signature>.D2D", which prepareVolumeGroup later matches when
        // restoring from this snapshot.
        for (Vm_diskV2 v2d : snapInfo.getVm_create_spec().getVm_disks()) {
            if (v2d.isIs_cdrom()) {
                continue;
            }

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
            saveVMUUIDToRepository(vmInfo, param.getNodeUUID(), jobScript, sessGuid, nutanixSnapshot, null);
        } catch(Exception e) {
            // keep moving if save repository failed.
            log.error("Failed to save vm disk information.", e);
        }

        return nutanixSnapshot;
    }

    /**
     * Builds one SCSI disk entry per disk of the volume group, each referencing the group UUID and
     * the disk's vmdisk UUID through a clone config, and attaches them to the VM in a single
     * request. The cluster's response is returned so callers can check its error ID.
     */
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
     * Finds the boot volume's ID by matching GUID paths, then scans the extents of all disks; the
     * offset of the last matching extent wins. Returns 0 when no volume or extent matches.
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
     * Updates the job script, then writes VM name, UUID and replica time into the node's replica
     * root, optionally adding a snapshot, removing one by session guid, and setting the latest
     * replicated session. Only the replica root is passed on: setReplicaRootToRepository loads the
     * stored production root again and attaches it. Synchronized so concurrent snapshot updates do
     * not overwrite each other; any error is logged and rethrown.
     */
    private synchronized boolean saveVMUUIDToRepository(VirtualMachineInfo vmInfo, String afguid, ReplicationJobScript jobScript,
                                                        String latestSessGuid, NutanixSnapshotModel snapshot, String deletedSessGuid) throws Exception{
        HAService.getInstance().updateRepJobScript(jobScript);

        ProductionServerRoot prodRoot = null;

        final String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
        try {
            prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afguid);
        } catch (Exception e) {
            // whatever, just keep moving
        }

        try{

           if (prodRoot == null) {
                prodRoot = new ProductionServerRoot();
            }

            NutanixReplicaRoot replicaRoot = null;
            if (prodRoot.getReplicaRoot() == null) {
                replicaRoot = new NutanixReplicaRoot();
            } else {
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
     * Makes the bootable copy of a session: clones the session's volume group under a Bootable
     * name, points the proxy at the clone instead of the original, writes disk keys for the clone
     * into param and runs native driver injection. Returns 0 on success, 1 on cluster errors, or
     * the native result. The clone's UUID is appended to clonedVolumeGroupUUID right after it is
     * described, so the caller removes it even when later steps fail.
     */
    private long createBootableDisk(HybridJob param, String vmName, String vmUuid, SessionInfo sessInfo, long jobID, String path, NativeFacade nativeFacade, ADRConfigure adrConfigure, NutanixAHVDestination dest, StringBuilder clonedVolumeGroupUUID, ReplicationJobScript.TransportMode transportMode, String proxyIqn, String clusterDataIp) {
        param.setConvertType(1);

        String msg = null;
        // clone the volume group
        String newVolumeGroupUUID = UUID.randomUUID().toString();
        // Example: VM "VSB_web01" and session "S0000000005" give
        // "ARCSERVE_VSB_VSB_web01_S0000000005_Bootable".
        String volumeGroupName = String.format(VOLUME_GROUP_NAME_FORMAT_BOOTABLE, vmName, sessInfo.getSessionName());
        String description = String.format(VOLUME_GROUP_DESCRIPTION_FORMAT, sessInfo.getSessionGuid(), Boolean.toString(true), param.getNodeUUID(), System.currentTimeMillis());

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

        // From here on the caller owns cleanup of the clone through this builder.
        clonedVolumeGroupUUID.append(newVolumeGroupUUID);
        List<HybridJob.D2DFile> d2dFiles = param.getD2DFiles();
        VgInfo vg = (VgInfo)nutanixMgr.getVolumeGroupConfiguration(newVolumeGroupUUID).getResult();
        if (transportMode == ReplicationJobScript.TransportMode.HotAdd) {
            long deviceIndex = -1;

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
            // The hot-add VM is read again after attaching, since the clone's device index is only
            // known then; the last disk whose group UUID matches sets it.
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

            // Keys pair the device index with each group disk's index in list order. Example:
            // device index 3 and disk indexes 0 and 1 give "Target3Lun0" and "Target3Lun1".
            // param's D2D list must hold at least as many entries as the group has disks.
            for (int i = 0; i < vg.getDisk_list().size(); i++) {
                d2dFiles.get(i).setDiskKey(String.format(DISK_KEY_FORMAT, deviceIndex, vg.getDisk_list().get(i).getIndex()));
            }
        }
        else {
            // For iSCSI the proxy initiator leaves the original group first; the clone is then
            // attached and discovered, and its disk addresses are used as keys in list order.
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

            if(diskAddress.length == 0) {
                return 1;
            }

            for (int i = 0; i < vg.getDisk_list().size(); i++) {
                d2dFiles.get(i).setDiskKey(diskAddress[i]);
            }
        }

        param.setD2DFiles(d2dFiles);
        param.setTransportMode(transportMode.toString());

        // Same node name, end session number and job ID as the upload, so this overwrites the XML
        // file at path, which the injection call below reads.
        saveUploadScript(param);
        FailoverJobScript jobScript = HAService.getInstance().getFailoverJobScript(param.getNodeUUID());
        // The helper script for the VM is prepared in the per-pass bin folder before injection.
        String scriptPath = HAService.getInstance().PrepareInstantVMHelperScript(jobScript, null, adrConfigure, param.getServiceBinFolder());
        log.info("Instant VM Helper script is saved to " + scriptPath);
        return nativeFacade.DoRVCMInjectServiceForNutanix(param.getNodeUUID(), 40, jobID, param.getJobUUID(), path, param.getServiceBinFolder(), adrConfigure.isX86(), scriptPath);
    }

    /**
     * Deletes the XML files unless the manual-check switch is set; volume groups are handled in
     * replicateSessions' finally, not here.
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
     * Checks for a D2D file in the session folder, adding a backslash when the folder lacks one.
     * Returns false for a null session or empty name, and true when a SecurityException prevents
     * the check.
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
	
	/**
	 * Prepares the volume group the native upload writes into and returns its UUID, or null on
	 * failure. It builds param's D2D list from disks whose files exist, chooses a policy (create
	 * new, restore from the last session snapshot, or reuse the group of the same end session),
	 * removes a non-reusable old group, fills the group, attaches it to the proxy by iSCSI or
	 * hot-add, and sets disk keys. Disks without a D2D file are removed from the passed set
	 * through its iterator.
	 */
	private String prepareVolumeGroup(HybridJob param,SortedSet<Disk> disks,SessionInfo sessInfo,
			String vmUUID,String containerUUID,String vmName,String hotAddUUID,String lastVgUuid,ReplicaRoot nutanixReplicaRoot,ReplicationJobScript.TransportMode transportMode,String proxyIqn,String clusterDataIp)
    {
		String volumeGroupUUID=UUID.randomUUID().toString();
		List<HybridJob.D2DFile> d2dFiles = new ArrayList<HybridJob.D2DFile>();
		List<Long> diskSizeList = new ArrayList<Long>();
		Iterator<Disk> i = disks.iterator();
		while (i.hasNext()) {
			Disk d=i.next();
			// D2D file names are "disk" plus the disk signature plus ".D2D"; takeSnapshot stores
			// the same name as the disk signature.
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
			// Sizes are rounded up to a whole MiB. Example: 1,500,000 bytes leaves remainder
			// 451,424, so 1,500,000 + 1,048,576 - 451,424 = 2,097,152.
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
       
        // Without an earlier group: a session snapshot means restore from it, otherwise create
        // new. With one: its SessionGUID property equal to this end session means reuse; otherwise
        // the same snapshot rule applies.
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
            // The group's SessionGUID property decides reuse; it must be present on every group
            // this code creates.
            String sessGuid = (String) vg.getProperties().get("SessionGUID");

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
		
        String volumeGroupName = String.format(VOLUME_GROUP_NAME_FORMAT_SESSION, vmName,sessInfo.getSessionName());
        String description = String.format(VOLUME_GROUP_DESCRIPTION_FORMAT, sessInfo.getSessionGuid(), Boolean.toString(false),param.getNodeUUID(), System.currentTimeMillis());
        ErrorResponse response = null;
        String msg=null;
        
        // remove the old volume group group if it is not reusable
        if (policy != VolumeGroupPolicy.Reuse && !StringUtil.isEmptyOrNull(lastVgUuid)) {
            // A failed delete of the old group is reported but does not stop preparing the new
            // one.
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
            // Restoring creates an empty group, reverts the VM to the snapshot and copies each
            // matching disk from the restored VM into the group, so the upload only needs the
            // changes since that session.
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
				// Each disk is matched to the snapshot's recorded destination by D2D file name,
				// then to a VM disk whose source vmdisk UUID and rounded size both match.
				long diskSize = d.getSize();
				if (diskSize % (1024 * 1024) != 0) {
					diskSize = diskSize + 1024 * 1024 - diskSize % (1024 * 1024);
				}
				
				String d2dFileName = "disk" + d.getSignature() + ".D2D";				
				
				// Check whether we could find the disk in the last converted session
				DiskDestination diskDest = null;				
				for (DiskDestination dd: snapshotModel.getDiskDestinations()) {					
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
                            // getVirtualDisk is retried every five seconds until it returns a
                            // disk; the loop only gives up early when the GetVirtualDiskBreak
                            // switch is nonzero.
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

                            break;
						}
					}
					
					// A found virtual disk is cloned into the group from its NFS file path;
					// otherwise an empty disk of the rounded size is added at the source disk's
					// number.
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
        
        // Only as many keys are set as both the D2D list and the group's disks allow.
        int diskNums = Math.min(d2dFiles.size(), vg.getDisk_list().size());        
        // Start to attach the vg to vm
		if (transportMode == ReplicationJobScript.TransportMode.ISCSI) {
			// Attach disks to vm with iscsi
			String diskAddress[] = new String[0];

			// iSCSI keys come from the native discovery of the group's target; null and an empty
			// array both fail preparation.
			diskAddress = attachVgToVmIscsi(volumeGroupUUID, proxyIqn, clusterDataIp, param.getJobID(),
					param.getNodeUUID(), param.getJobType());
			if (diskAddress == null) {
				log.info("Failed to retrieve the diskaddress.");
				return null;
			}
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
			// A reused group may already be attached to the hot-add VM; attaching it twice is
			// avoided by checking the attached VM list.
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
			// The device index is read from the hot-add VM's disk list by matching the group UUID;
			// without a match the group cannot be addressed and preparation fails.
			Vm vm = (Vm) getVm.getResult();

			if (getVm.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
				msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", getVm.getErrorVal().getErrorMsg());
				HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { getVm.getErrorVal().getErrorMsg() },
						2L,
						param.getJobID(), 1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
						new String[] { msg, "", "", "", "" }, param.getNodeUUID());
			}
			List<Vm_disk> diskInfos = vm.getVm_disk_info();
			for (Vm_disk vmd : diskInfos) {
				String vgUUID = vmd.getDisk_address().getVolume_group_uuid();
				if (vgUUID != null && vgUUID.equalsIgnoreCase(volumeGroupUUID)) {
					deviceIndex = vmd.getDisk_address().getDevice_index();
				}
			}

			if (deviceIndex == -1) {
				log.error("Failed to find the disk index.");
				return null;
			}

			// Same key format as createBootableDisk: device index of the group, then each group
			// disk's index in list order.
			for (int i1 = 0; i1 < diskNums; i1++) {
				d2dFiles.get(i1).setDiskKey(
						String.format(DISK_KEY_FORMAT, deviceIndex, ((Vg_disk) vg.getDisk_list().get(i1)).getIndex()));
			}			
		}
	
		//Set d2dFiles to param
		param.setD2DFiles(d2dFiles);
		return volumeGroupUUID;
    }	
	
	/**
	 * Marshals param with JAXB into the parameter folder and returns the full path, or null after
	 * logging any failure. The folder is created on first use, and an existing file of the same
	 * name is overwritten. The close in finally has no effect after the close in the try block.
	 */
	public String saveUploadScript(HybridJob param){
		
        FileOutputStream fos = null;
        try {
            File nutanixParamLocation = new File(NUTANIX_PARAMETER_PATH);           
            if (!nutanixParamLocation.exists()) {
            	nutanixParamLocation.mkdirs();
            }
            
            String xmlName = String.format(UPLOAD_TO_NUTANIX_PARAMETER_FILE_NAME, param.getNodeName(), param.getEndSessNum(), param.getJobID());
             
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
	 * Lets the proxy reach a volume group over iSCSI: reads the group's disks and target IQN, adds
	 * the proxy initiator to the group, then asks the native layer to discover the target with the
	 * expected disk count. Any cluster error is written to the activity log and returns an empty
	 * array; callers treat empty and null results as failure.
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
     * Outcome of prepareVolumeGroup's choice: a fresh group of empty disks, a group filled from
     * the last session snapshot's disks, or the existing group of the same end session.
     */
    private enum VolumeGroupPolicy
    {
        CreateNew,
        CreateFromSnapshot,
        Reuse
    }
}
