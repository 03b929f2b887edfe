/*
 * Replicates a node's backup sessions into a standby VM on a Nutanix AHV cluster, keeping one pair
 * of snapshots per converted session. doReplication connects, finds or creates the standby VM
 * recorded in repository.xml, then pulls batches of sessions and hands each batch to
 * replicateSessions. For each session, or for one smart-copy range, replicateSessions prepares a
 * volume group on the hot-add VM and writes a HybridJob XML for the native upload. It then
 * attaches the uploaded disks to the standby VM and takes a plain snapshot. After that it clones
 * the group for driver injection, reattaches, adds a NIC, takes a bootable snapshot and prunes old
 * snapshots. The nutanixMgr and nutanixSnapshotMgr fields are shared by every helper, so
 * connectNutanix must run first; doReplication's finally disconnects and clears them.
 */
package com.ca.arcflash.webservice.virtualstandby;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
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
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_nic;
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
import com.ca.arcflash.jobscript.failover.NutanixAdapterV2;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.DiskModel;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.VMStorage;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.virtualstandby.webservice.data.VSBProxyNodeInfo;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNodeJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.replication.BackupDestinationInfo;
import com.ca.arcflash.webservice.replication.BaseReplicationCommand;
import com.ca.arcflash.webservice.replication.BaseReplicationJobContext;
import com.ca.arcflash.webservice.replication.ConversionHistoryUtil;
import com.ca.arcflash.webservice.replication.ManualConversionUtility;
import com.ca.arcflash.webservice.replication.ReplicationMessage;
import com.ca.arcflash.webservice.replication.SessionInfo;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VirtualStandByService;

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
 * Supplies the Nutanix-specific steps for the base standby command: doReplication drives a job and
 * getGuidsOfReplicatedSessions reports which backup sessions the last bootable snapshot already
 * covers.
 */
public class NutanixVirtualStandbyCommand extends BaseVirtualStandbyCommand 
{
	private static final long serialVersionUID = 8159390086262129646L;
	
	/**
	 * Chosen per conversion pass in prepareVolumeGroup. CreateNew makes blank disks sized from the
	 * backup. CreateFromSnapshot reverts the standby VM to the last session snapshot and clones
	 * its disks into an empty group. Reuse keeps the previous group when its SessionGUID property
	 * matches the end session.
	 */
	private static enum VolumeGroupPolicy{CreateNew, CreateFromSnapshot, Reuse};
	private static final Logger log = Logger.getLogger(NutanixVirtualStandbyCommand.class);
	/**
	 * Cluster connection used by every helper. It stays null until connectNutanix runs, and
	 * doReplication's finally nulls it again, so each job and each getGuidsOfReplicatedSessions
	 * call opens its own connection.
	 */
	N2P_Export nutanixMgr = null;
	/**
	 * Built from whatever nutanixMgr holds when connectNutanix first sees it null. It is cleared
	 * together with nutanixMgr, so the two always refer to the same connection.
	 */
	NutanixSnapshotManager nutanixSnapshotMgr = null;
	
	/**
	 * Folder that receives the HybridJob XML files read by the native upload and injection calls;
	 * created on demand by saveUploadScript.
	 */
	public static final String NUTANIX_PARAMETER_PATH = CommonUtil.D2DInstallPath + "Configuration\\UploadToNutanix\\";
	/**
	 * Filled with node name, end session number and job ID, for example
	 * "UploadToNutanix_node1_12_345.xml". A second save for the same node, session and job writes
	 * the same file, which createBootableDisk relies on when it rewrites the parameters.
	 */
	public static final String UPLOAD_TO_NUTANIX_PARAMETER_FILE_NAME = "UploadToNutanix_%s_%s_%s.xml";
	/**
	 * Name for the cloned group used for driver injection: standby VM name, then session name,
	 * then the Bootable suffix.
	 */
	public static final String VOLUME_GROUP_NAME_FORMAT_BOOTABLE = "ARCSERVE_VSB_%s_%s_Bootable";
	/**
	 * Name for the upload volume group: standby VM name followed by session name.
	 */
	public static final String VOLUME_GROUP_NAME_FORMAT_SESSION = "ARCSERVE_VSB_%s_%s";
	/**
	 * Snapshot name as session name and session GUID. takeSnapshot also uses this pattern to build
	 * the VM description "nodeUUID_snapshotName".
	 */
	public static final String SNAPSHOT_NAME_FORMAT = "%s_%s";
	/**
	 * Same as the plain snapshot name but marks the snapshot taken after driver injection and
	 * network setup.
	 */
	public static final String SNAPSHOT_NAME_FORMAT_BOOTABLE = "%s_%s_Bootable";
	/**
	 * Filled with the hot-add VM's device index for the group and the disk's index inside the
	 * group. Device index 1 and disk index 0 give "Target1Lun0".
	 */
	public static final String DISK_KEY_FORMAT = "Target%dLun%d";
	/**
	 * Volume group description: session GUID, bootable flag as "true" or "false", node UUID and
	 * the creation time in milliseconds, separated by slashes.
	 */
	public static final String VOLUME_GROUP_DESCRIPTION_FORMAT = "%s/%s/%s/%s";
	/**
	 * A random UUID is substituted per conversion pass, so each driver injection gets its own
	 * folder under BIN.
	 */
	public static final String SERVICE_BIN_FOLDER = CommonUtil.D2DInstallPath + "BIN\\%s\\";
	/**
	 * Return value of startVsbToNutanix that replicateSessions treats as a user cancel and turns
	 * into return code 2.
	 */
	public static final long NUTANIX_UPLOAD_CANCELLED = 1779433483L;
	/**
	 * SCSI driver INF, appended to the OS-specific driver folder chosen by setInfFilePath.
	 */
	public static final String SCSI_DRIVER_FILE = "vioscsi.inf";
	/**
	 * Network adapter driver INF, appended to the same folder as the SCSI driver.
	 */
	public static final String ADAPTER_DRIVER_FILE = "netkvm.inf";
	/**
	 * Filled at VM creation with the node GUID and an empty second part, giving "afGuid_".
	 * doReplication later checks that an existing VM's description contains that GUID.
	 */
	public static final String NUTANIX_VM_DESCRIPTION_FORMAT = "%s_%s";
	public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";
	
    /**
     * Creates the connection and the snapshot manager only when missing. An existing connection is
     * reused even if dest names a different server. A failed connection throws to the caller and
     * leaves both fields unchanged.
     */
    public void connectNutanix(NutanixAHVDestination dest) throws Exception
    {

    	if (nutanixMgr == null)
    	{
	    	nutanixMgr = N2P_Export.getNutanixManagerConnection(dest.getAddress(), dest.getUsername(), dest.getPassword(), dest.getProtocol(), dest.getPort());
    	}
    	
    	if (nutanixSnapshotMgr == null)
    	{
    		nutanixSnapshotMgr = new NutanixSnapshotManager(nutanixMgr);
    	}
    	
    }

	/**
	 * Synchronized on this command so that concurrent writers of the same repository file from
	 * this instance do not interleave. It replaces the node's replica root and saves the whole
	 * production-server root. Any failure, including a node with no stored root, is only logged.
	 */
	private synchronized void setReplicaRootToRepository(String afGuid, NutanixReplicaRoot replicaRoot)
	{
		ProductionServerRoot prodRoot = null;
		String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
		try
		{
			prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afGuid);
			prodRoot.setReplicaRoot(replicaRoot);
			RepositoryUtil.getInstance(xml).saveProductionServerRoot(prodRoot);
		}
		catch(Exception e)
		{
			log.error("Failed to get the getReplicaRoot:" + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the node has no stored root, no replica root, or the lookup fails. The
	 * cast requires that the stored replica root was written as a NutanixReplicaRoot, which
	 * saveVMUUIDToRepository does.
	 */
	private NutanixReplicaRoot getReplicaRootFromRepository(String afGuid)
	{
		ProductionServerRoot prodRoot = null;
		NutanixReplicaRoot replicaRoot = null;

		String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
		try
		{
			prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afGuid);
			if (prodRoot != null)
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
	 * Return codes: 0 means every batch was converted or nothing remained after the first batch. 1
	 * means failure, 2 means cancel, -1 means no session to convert on the first pass, and 6 means
	 * sessions are being merged. The finally block runs for every path, so throughput is always
	 * computed and the cluster connection is always dropped.
	 */
	@Override
	protected int doReplication(VirtualStandbyNodeJobScript jobScript,
		ReplicationDestination replicationDestinaiton,
		BackupDestinationInfo backupDestinationInfo,
		VirtualStandbyPolicySetting vsbSetting) {
		String afGuid = jobScript.getAFGuid();
		
		// Per-node snapshot limit from HACommon, stored on the base command before any work
		// starts.
		int maxSnapshostCount = HACommon.getMaxSnapshotCountForNutanix(afGuid);
		this.setMaxSnapshotCount(maxSnapshostCount);
		
		log.info("AFGUID: " + afGuid);
		if (StringUtil.isEmptyOrNull(afGuid))
		{
			log.error("afGUid is null");
			return 1;
		}
		
		// The monitor is shared with other threads that read job progress. Every check of the
		// cancel flag and every phase change is done while holding its lock.
		RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(afGuid);
		jobMonitor.setRepJobStartTime(System.currentTimeMillis());
		long jobID = jobMonitor.getId();
		
		try{
			setJobMonitorSnapshotCount(afGuid);
			String msg = "";
			String messageId = "";
			String[] messageParams = new String[0];
	
			// A cancel raised before the job even connects ends it with code 2 and no activity log
			// entry.
			synchronized (jobMonitor) 
			{
				if(isVirtualStandbyCancelled(jobMonitor)) return 2;
						
				jobMonitor.setRepPhase(11);
			}
			
			// Only the first replication destination of the policy is used throughout the job.
			NutanixAHVDestination dest = (NutanixAHVDestination) vsbSetting.getReplicationDestination().get(0);

			try
			{
				// On connect failure the job logs a level-2 activity entry, sends a
				// host-unreachable alert and returns 1 without touching the repository.
				connectNutanix(dest);
			}
			catch(Exception e)
			{
				log.error("Unable to connect Nutanix server " + dest.getAddress() + ". " + e.getLocalizedMessage());
				msg = ReplicationMessage.getResource("REPLICATION_FAIL_CONNECT_NUTANIX", dest.getAddress(), HostNameUtil.getLocalHostName(), e.getLocalizedMessage());
				messageId = "REPLICATION_FAIL_CONNECT_NUTANIX";
				messageParams = new String[]{dest.getAddress(), HostNameUtil.getLocalHostName(), e.getLocalizedMessage()};
				HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_CONNECT_NUTANIX", new String[]{dest.getAddress(), HostNameUtil.getLocalHostName(), e.getLocalizedMessage()}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_fail_connect_nutanix, new String[]{msg, "", "", "", ""}, afGuid);
				VirtualStandByService.getInstance().sendAlertMail(afGuid, jobID, AlertType.VMHostNotReachable, dest.getAddress());		
				return 1;
			}
			
			if (!validatePlatformDestination(afGuid, jobID, jobScript, vsbSetting))
			{
				return 1;
			}
			
			// The VM UUID stored by an earlier run decides whether the standby VM is looked up or
			// created.
			NutanixReplicaRoot replicaRoot = getReplicaRootFromRepository(jobScript.getAFGuid());
			String vmUUID = null;
			if (replicaRoot != null)
			{
				vmUUID = replicaRoot.getVmuuid();
			}
			
			boolean needCreateVM = false;
			if (StringUtil.isEmptyOrNull(vmUUID))
			{
				needCreateVM = true;
			}
			else
			{
				//check vm on the nutanix server
				//if vm is not exist on the nutanix server, create it
				try
				{
					// A null result, or any exception from the lookup, leads to a new VM; in the
					// null case the stale UUID is dropped.
					ErrorResponse<Vm> response = nutanixMgr.getVMByUUID_V2(vmUUID);
					Vm vm = response.getResult();
					if (vm == null)
					{
						needCreateVM = true;
						vmUUID = null;
					}
					else
					{
						// A node's script read again from file names no VM: the replica root keeps the name.
						if (StringUtil.isEmptyOrNull(dest.getVirtualMachineDisplayName()))
							dest.setVirtualMachineDisplayName(replicaRoot.getVmname());
						msg = FailoverMessage.getResource("FAILOVER_Process_HYPERV_Check_VM", jobScript.getVsbNode().getNodeName());
						HACommon.addActivityLogByAFGuid("FAILOVER_Process_HYPERV_Check_VM", new String[]{jobScript.getVsbNode().getNodeName()} ,0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_hyperv_check_vm , new String[]{msg, "", "", "", ""}, afGuid);
						messageId = "FAILOVER_Process_HYPERV_Check_VM";
						messageParams = new String[]{jobScript.getVsbNode().getNodeName()};
						// Reuse goes ahead even when the name or description differ. Only an
						// existing VM whose name matches, whose description holds this node's GUID
						// and whose power state is "on" stops the job with code 1.
						if (vm.getName().equalsIgnoreCase(dest.getVirtualMachineDisplayName()))
						{
							if (vm.getDescription().contains(afGuid))
							{
								//if vm is exist and poweron, do not start the conversion
								log.info("VM is exist on Nutanix, we will reuse it.");
								if (vm.getPower_state().equalsIgnoreCase("on"))
								{
									msg = ReplicationMessage.getMonitorServiceErrorString(MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF, "");
									HACommon.addActivityLogByAFGuid(
										"REPLICATION_MONITORSERVICE_ERROR_PREX" 
										+ MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF, 
										new String[]{}, 
										2L, 
										jobID, 
										1075445765L, 
										MessageIDEnum.getEnumByReplcationMonServiceErrCode(MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF), 
										new String[]{msg, "", "", "", ""}, afGuid);		
									messageId = "REPLICATION_MONITORSERVICE_ERROR_PREX" + MonitorWebServiceErrorCode.Repository_Session_SnapShot_VM_POWEROFF;
									messageParams = new String[]{};
									VirtualStandByService.getInstance().sendAlertMail(afGuid, jobID, AlertType.ConversionFailed, msg);
									return 1;
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					//we will create vm, if exception is thrown
                    log.error("Failed to get vm information, create a new vm");
                    needCreateVM = true;
				}
			}
			
			if (needCreateVM)
			{
				log.info("VM is not exist on Nutanix, create it.");

				//create a VM for vsb
				//remove some special characters
				String vmName = vsbSetting.getVmNamePrefix();
				vmName = vmName.trim();
				vmName = vmName.replaceAll("['\"*,?\\[\\]]", "_");
				while(vmName.endsWith("_"))
				{
					vmName = vmName.substring(0, vmName.length()-1);
				}

				dest.setVirtualMachineDisplayName(vmName);

				//if vm name is duplicated, add a timestamp to VM name
				List<Vm> vms = nutanixMgr.getVms().getResult();

				for(Vm v : vms)
				{
					if (v.getName().equalsIgnoreCase(vmName))
					{
						log.info("Find a duplicate vm, add a timestamp to the vsb vm.");
						String name = vmName;

						name += "(" + String.valueOf(System.currentTimeMillis()) + ")";
						dest.setVirtualMachineDisplayName(name);
						break;
					}
				}

				ErrorResponse<String> resultObjectAhvVersion = nutanixMgr.getAHVVersion("");
				if (resultObjectAhvVersion.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
				{
					log.error(resultObjectAhvVersion.getErrorVal().getErrorMsg());
				}
				String ahvVersion = resultObjectAhvVersion.getResult();
				// Expects at least "major.minor". For example, "5.10.1" gives major 5 and minor
				// 10. An error from the version call is only logged, and a missing version counts as 0.0.
				int majorVersion = 0;
				int minorVersion = 0;
				if (ahvVersion != null)
				{
					String[] versions = ahvVersion.split("\\.");
					majorVersion = Integer.parseInt(versions[0]);
					minorVersion = Integer.parseInt(versions[1]);
				}
				log.info("Nutanix AHV Version = " + ahvVersion);
				
				//get boot type of source machine
				boolean checkUEFIBoot = false;
				// Without an ADR configuration the source counts as BIOS boot, so the UEFI version
				// check below cannot fail.
				ADRConfigure adrConfigInfo = HACommon.getADRConfiguration(jobScript.getAFGuid(), backupDestinationInfo);
				if(adrConfigInfo == null)
				{
					log.error("vsb - The adrConfigInfo is not found for sourceVM "+jobScript.getVsbNode().getNodeVMName().toString() + " - " + jobScript.getAFGuid().toString());
				}
				else
				{
					log.info("vsb - The adrConfigInfo is found for sourceVM "+jobScript.getVsbNode().getNodeVMName().toString() + " - " + jobScript.getAFGuid().toString());
					checkUEFIBoot = adrConfigInfo.isUEFI();
					log.info("vsb - Is the SourveVM UEFI boot - " + checkUEFIBoot);
				}
				
				// UEFI sources need AHV 5.11 or later. With version "5.10.2" and a UEFI source the
				// job fails with code 1; with "5.11" it proceeds.
				if (checkUEFIBoot && (majorVersion < 5 || (majorVersion == 5 && minorVersion < 11)))
				{
					//The destination Nutanix Host doesn't support UEFI VMs
					log.error("Destination Nutanix AHV does not support the source machine boot from UEFI.");
					String uefiError = "UEFI VMs are not supported on the AHV Version - " + ahvVersion;
					log.error(uefiError);
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", uefiError);
					HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG", 
							new String[]{uefiError}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							afGuid);
					return 1;
				}
				
				// The new VM gets one core per vCPU, the vCPU count and memory from the
				// destination, and the GUID-based description the reuse check looks for.
				Vm vmConfig = new Vm();
				vmConfig.setDescription(String.format(NUTANIX_VM_DESCRIPTION_FORMAT, afGuid, ""));
				vmConfig.setName(dest.getVirtualMachineDisplayName());
				vmConfig.setMemory_mb(dest.getMemoryInMB());
				vmConfig.setNum_cores_per_vcpu(1L);
				vmConfig.setNum_vcpus(dest.getCpu());
				// A Boot block is sent only for major versions from 6 up to 1999, or for 5.11 and
				// later. For 5.10 no Boot block is sent, which is only reached with a BIOS source
				// because of the check above.
				if ((majorVersion > 5 && majorVersion < 2000) || (majorVersion == 5 && minorVersion >= 11))
				{
					Boot newboot = new Boot();
					newboot.setBoot_uefi_boot(checkUEFIBoot);
					
					vmConfig.setBoot(newboot);
				}
				
				ErrorResponse<String> response = nutanixMgr.createVSBVM(vmConfig);
				vmUUID = response.getResult();
				// An empty UUID from createVSBVM is the failure signal; the cluster's error text
				// goes into the activity log and the job returns 1.
				if (StringUtil.isEmptyOrNull(vmUUID))
				{
					log.error("Failed to create nutanix vm." + response.getErrorVal().getErrorMsg());
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
					HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG", 
							new String[]{response.getErrorVal().getErrorMsg()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							afGuid);
					
					return 1;
				}
				else
				{
					msg = ReplicationMessage.getResource("REPLICATION_CREATE_VM", dest.getVirtualMachineDisplayName());
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_CREATE_VM", 
						new String[]{dest.getVirtualMachineDisplayName()}, 
						0L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_replication_create_vm, 
						new String[]{msg, "", "", "", ""}, 
						jobScript.getAFGuid());
					
					VirtualMachineInfo vmInfo = new VirtualMachineInfo();
					vmInfo.setVmGUID(vmUUID);
					vmInfo.setVmName(dest.getVirtualMachineDisplayName());
					
					// Records the new VM's UUID and name right away, with no session or snapshot
					// yet, so a later run finds and reuses it.
					saveVMUUIDToRepository(vmInfo, jobScript.getAFGuid(), vsbSetting.getReplicateTime(), null, null, null);
				}
			}
			else
			{
				msg = ReplicationMessage.getResource("REPLICATION_FIND_EXISTING_VM", dest.getVirtualMachineDisplayName());
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_FIND_EXISTING_VM", 
					new String[]{dest.getVirtualMachineDisplayName()}, 
					0L, 
					jobID, 
					1075445765L, 
					MessageIDEnum.MsgID_replication_find_existing_vm, 
					new String[]{msg, "", "", "", ""}, 
					jobScript.getAFGuid());
				
				// Drops repository snapshot records whose UUID no longer exists on the cluster,
				// then saves the trimmed list. Later decisions such as volume group policy and
				// snapshot pruning therefore see only real snapshots.
				if (replicaRoot != null)
				{
					List<Snapshot_Info> snaps = nutanixMgr.getSnapshots(vmUUID).getResult();
					SortedSet<NutanixSnapshotModel> snapModels = replicaRoot.getSnapshots();
					Iterator<NutanixSnapshotModel> itor = snapModels.iterator();
					while(itor.hasNext())
					{
						
						NutanixSnapshotModel ns = itor.next();
						boolean bFind = false;
						for(Snapshot_Info s : snaps)
						{
							if (ns.getSnapshotUUID().equalsIgnoreCase(s.getUuid()))
							{
								bFind = true;
								break;
							}
						}
						
						if (!bFind)
						{
							itor.remove();
						}
					}
					
					setReplicaRootToRepository(jobScript.getAFGuid(), replicaRoot);
				}
			}
			
			// Identifies the standby VM for the rest of the job in both the create and the reuse
			// branch.
			VirtualMachineInfo vmInfo = new VirtualMachineInfo();
			vmInfo.setVmGUID(vmUUID);
			vmInfo.setVmName(dest.getVirtualMachineDisplayName());			
		
			SessionInfo[] sessions = null;
			int replicateTime = 0;
			String lastSessionName = null;
			BaseReplicationJobContext jobContext = getJobContext(jobID);
			boolean isFirst = true;
			// Each pass asks for the sessions after the last one handed over in the previous pass.
			// The loop ends by return: when no sessions remain, on failure, on cancel or on merge.
			while (true)
			{
				synchronized (jobMonitor) 
				{
					if(isVirtualStandbyCancelled(jobMonitor))
					{
						return 2;
					}
				}
				replicateTime++;
				if(replicateTime>1)
				{
					// From the second pass on, sessions still holds the previous non-empty batch,
					// because an empty or failed batch returns before reaching here.
					SessionInfo lastSession = sessions[sessions.length-1];
					lastSessionName = lastSession.getSessionName();
					sessions = null;					
				}
				try
				{
					sessions = getNextSessionsToReplicate(jobScript, vsbSetting, true, lastSessionName, true, jobContext, backupDestinationInfo);
					if (sessions == null || sessions.length ==0)
					{
						// No sessions on the first pass means nothing was ever backed up, which
						// yields -1. On a later pass it means everything has been converted, which
						// yields 0.
						if(replicateTime==1) 
						{
							addActivityLog(jobScript.getAFGuid(), 0L, MessageIDEnum.MsgID_replication_no_backup_session , "REPLICATION_NO_BACKUP_SESSION");
							return -1;
						}
						else
						{
							//replicate full sessions
							return 0;
						}
					}
				}
				catch(Exception e)
				{
					log.error("Unable to get next sessions.",e);
	
					// A non-full-machine session gets a level-2 log with its own message; other
					// failures get a level-1 log. After earlier batches succeeded, the job still
					// returns 0.
					long logLevel = 1L;
					MessageIDEnum msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
					if (e instanceof BaseReplicationCommand.NotFullMachineBackupSessionException)
					{
						logLevel = 2L;
						msg = ReplicationMessage.getResource("AFRES_AFREPC_16387");
						messageId = "AFRES_AFREPC_16387";
						msgIDEnum = MessageIDEnum.getEnumByReplcationErrCode(String.valueOf(16387L));
					}
					else
					{
						msg = ReplicationMessage.getResource("REPLICATION_GET_NEXT_SESSION");
						messageId = "REPLICATION_GET_NEXT_SESSION";
						msgIDEnum = MessageIDEnum.MsgID_replication_get_next_session;
					}
					HACommon.addActivityLogByAFGuid(messageId, new String[]{}, logLevel, jobID, 1075445765L, msgIDEnum, new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());
					
					if (replicateTime > 1)
					{
						//replicate sessions (full + incremental)
						return 0;
					}
					else
					{
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", e.getMessage());
						HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG", 
							new String[]{e.getMessage()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							jobScript.getAFGuid());
						
						
						VirtualStandByService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
						return 1;
					}
				}
				
				// The merge check runs only for standby without HA support when backups do not go
				// to an RPS; a merge in progress ends the job with code 6.
				if (isVSBWithoutHASupport() && !isBackupToRps(jobScript))
				{
					if (checkIfSessionMerging(jobScript.getAFGuid(), sessions, jobID))
					{
						return 6;
					}
				}		
				
				try
				{
					String mess = "";
					String messId = "";
					String[] messParams = new String[]{};
					MessageIDEnum msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
					// One session is logged by name; a batch is logged as a first-to-last range.
					if(sessions.length == 1)
					{
						mess = ReplicationMessage.getResource("REPLICATION_SESSION",sessions[0].getSessionName());
						messId = "REPLICATION_SESSION";
						messParams = new String[]{sessions[0].getSessionName()};
						msgIDEnum = MessageIDEnum.MsgID_replication_session;
					}
					else 
					{
						mess = ReplicationMessage.getResource("REPLICATION_SESSIONS",sessions[0].getSessionName(),sessions[sessions.length-1].getSessionName());
						messId = "REPLICATION_SESSIONS";
						messParams = new String[]{sessions[0].getSessionName(), sessions[sessions.length-1].getSessionName()};
						msgIDEnum = MessageIDEnum.MsgID_replication_sessions;
					}
					HACommon.addActivityLogByAFGuid(messId, messParams, 0L, jobID, 1075445765L, msgIDEnum, new String[]{mess, "", "", "", ""}, jobScript.getAFGuid());
					// isFirst is true only for the first batch, and replicateSessions turns smart
					// copy off for every later batch.
					int ret = replicateSessions(sessions, jobScript, vsbSetting, jobID, backupDestinationInfo, vmInfo, isFirst);
					if (ret != 0)
					{
						// A cancel inside replicateSessions returns 2 without the failure log and
						// alert that other non-zero codes get.
						if (ret == 2)
						{
							return ret;
						}
						
						log.error("replicateSessions return error! return code: " + ret);
						msg = ReplicationMessage.getResource("REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED", jobScript.getVsbNode().getNodeName(), dest.getAddress());
						HACommon.addActivityLogByAFGuid(
							"REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED", 
							new String[]{jobScript.getVsbNode().getNodeName(), dest.getAddress()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_conver_nutanix_fail_unexpected, 
							new String[]{msg, "", "", "", ""}, 
							jobScript.getAFGuid());
						
						VirtualStandByService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
						return ret;
					}					
					isFirst = false;
				}
				catch(Exception e)
				{
					log.error("Catch replicateSessions error!", e);
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", e.getLocalizedMessage());
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_RET_MSG", 
						new String[]{e.getLocalizedMessage()}, 
						2L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_replication_ret_msg, 
						new String[]{msg, "", "", "", ""}, 
						jobScript.getAFGuid());
					
					
					msg = ReplicationMessage.getResource("REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED", jobScript.getVsbNode().getNodeName(), dest.getAddress());
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_CONVER_NUTANIX_FAIL_UNEXPECTED", 
						new String[]{jobScript.getVsbNode().getNodeName(), dest.getAddress()}, 
						2L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_replication_conver_nutanix_fail_unexpected, 
						new String[]{msg, "", "", "", ""}, 
						jobScript.getAFGuid());
					
					VirtualStandByService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
					return 1;
				}
			}
		}catch(Throwable e){
			log.error(e.getMessage(), e);
			return 1;
		}
		finally{
			calculateThroughput(jobMonitor,jobScript.getAFGuid());
			try
			{
				if (nutanixMgr != null)
				{
					nutanixMgr.disconnectAHV();
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
			// Clearing both fields forces the next job or query to reconnect instead of using a
			// disconnected manager.
			nutanixMgr = null;
			nutanixSnapshotMgr = null;
		}
	}
	
	/**
	 * Reads the flag from the first policy setting of the script; a missing script or settings
	 * list counts as not backing up to an RPS.
	 */
	private boolean isBackupToRps(VirtualStandbyNodeJobScript jobscript)
	{
		if (jobscript != null && jobscript.getVirtualStandbyPolicySettings() != null)
		{
			return jobscript.getVirtualStandbyPolicySettings().get(0).getBackupToRPS();
		}
		return false;
	}

	/**
	 * Strips the "VStore" part and the separator before it. "X:\dest\node\VStore\S0000000005"
	 * gives "X:\dest\node". When "VStore" is absent or at index 0 the folder is returned
	 * unchanged.
	 */
	private String getSessionRootPath(String sessionFolder)
	{
		int index = sessionFolder.lastIndexOf("VStore");
		if (index > 0)
		{
			return sessionFolder.substring(0, index - 1);
		}
		else
		{
			log.warn("Failed to get session root");
			return sessionFolder;
		}
	}

	/**
	 * The folder comes from the destination, or the default when unset, and always ends with a
	 * backslash. An OS subfolder and an architecture folder are then added. An OS version outside
	 * 6.1, 6.2, 6.3 and 10.0 leaves the base folder, so both INF files are then looked up directly
	 * in it.
	 */
	private void setInfFilePath(HybridJob param, NutanixAHVDestination dest, String osVer, boolean isServer)
	{
		String virtualIODriverFolder = dest.getVirtualIODriverPath();
        if (StringUtil.isEmptyOrNull(virtualIODriverFolder))
        {
            virtualIODriverFolder = HAService.DEFAULT_NUTANIX_VIRTIO_DRIVER_PATH;
            log.info("The folder that contain the Nutanix VirtIO Drivers files is not set. Use the default path " + HAService.DEFAULT_NUTANIX_VIRTIO_DRIVER_PATH);
        }
        
        if (!virtualIODriverFolder.endsWith("\\"))
        {
        	virtualIODriverFolder = virtualIODriverFolder + "\\";
        }
        
        // For a 64-bit server with version "6.3" the SCSI driver path becomes base + "Windows
        // Server 2012 R2\amd64\vioscsi.inf"; a workstation with the same version uses the "Windows
        // 8.1" folder instead.
        if (isServer)
        {
            if (osVer.equals("6.1"))
            {
            	virtualIODriverFolder += "Windows Server 2008 R2\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
            else if (osVer.equals("6.2"))
            {
            	virtualIODriverFolder += "Windows Server 2012\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
            else if (osVer.equals("6.3"))
            {
            	virtualIODriverFolder += "Windows Server 2012 R2\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
            else if (osVer.equals("10.0")) // Windows Server 2016 and later OS version will be the same: 10.0
            {
            	virtualIODriverFolder += "Windows Server 2016\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
        }
        else
        {
            if (osVer.equals("6.1"))
            {
            	virtualIODriverFolder += "Windows 7\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
            else if (osVer.equals("6.2"))
            {
            	virtualIODriverFolder += "Windows 8\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
            else if (osVer.equals("6.3"))
            {
            	virtualIODriverFolder += "Windows 8.1\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
            else if (osVer.equals("10.0")) // Windows 10 and later OS version will be the same: 10.0
            {
            	virtualIODriverFolder += "Windows 10\\" + (param.isX86() ? "x86\\" : "amd64\\");
            }
        }

		HybridJob.InfFile inf1 = new HybridJob.InfFile();
		inf1.setFile(virtualIODriverFolder + SCSI_DRIVER_FILE);
		List<HybridJob.InfFile> infFiles = new ArrayList<HybridJob.InfFile>();
		infFiles.add(inf1);

		HybridJob.InfFile inf2 = new HybridJob.InfFile();
		inf2.setFile(virtualIODriverFolder + ADAPTER_DRIVER_FILE);
		infFiles.add(inf2);

		param.setInfFiles(infFiles);
	}

	/**
	 * Converts one batch and returns 0, 1 for failure or 2 for cancel. The sessions stay locked
	 * from the first to the last of the batch for the whole call. Each pass of the inner loop
	 * uploads one session or one smart-copy range and produces both snapshots. Cleanup of volume
	 * groups, script files and the lock happens in finally, so failures must break out of the loop
	 * rather than return early wherever cleanup matters.
	 */
	private int replicateSessions(SessionInfo[] sessions, VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting, long jobID,
			BackupDestinationInfo backupDestinationInfo, VirtualMachineInfo vmInfo, boolean isFirst) throws Exception
	{
		HybridJob param = new HybridJob();

		// A fresh job UUID per batch, stored both in the policy setting and in the HybridJob
		// parameters.
		String jobUUID = UUID.randomUUID().toString().toUpperCase();
		vsbSetting.setJobUUID(jobUUID);
		NativeFacade nativeFacade = HAService.getInstance().getNativeFacade();

		NutanixAHVDestination dest = (NutanixAHVDestination)vsbSetting.getReplicationDestination().get(0);
		param.setJobID(jobID);
		param.setJobUUID(jobUUID);
		param.setNodeName(jobScript.getVsbNode().getNodeName());
		param.setNodeUUID(jobScript.getAFGuid());
		param.setDataStoreRoot(backupDestinationInfo.getBackupDestination() + "\\");
		param.setDataStoreUser(backupDestinationInfo.getNetConnUserName());
		// A null share password is sent as an empty string; every password handed to native code
		// is first passed through EncryptDNSPassword.
		String password = backupDestinationInfo.getNetConnPwd() == null ?  "" : backupDestinationInfo.getNetConnPwd();
		param.setDataStorePwd(nativeFacade.EncryptDNSPassword(password));
		param.setJobType(40);
		param.setTimeoutForAttachVolumeGroup(dest.getTimeoutForAttachVolumeGroup());
		
		boolean isSmartCopy = getSmartCopyFlag();
		
		//if all sessions are forced to be merged, only one replication with smart copy is done
		boolean forceSmartCopy = VirtualStandByService.getInstance().isNextReplicationForcedToMergeAllSessions(jobScript.getAFGuid());
		if(!forceSmartCopy)
		{
			//if any incremental backup is complete, only one replication with smart copy is done
			forceSmartCopy = VirtualStandByService.getInstance().isIncrmentalBackupComplete(jobScript.getAFGuid(), vsbSetting); 
		}
     
		log.info("SmartCopy flag is " + isSmartCopy);
		log.info("forceSmartCopy flag is " + forceSmartCopy);
		
		// Smart copy only makes sense for the first batch with more than one session, so both
		// flags are cleared otherwise.
		if (sessions.length == 1 || !isFirst)
		{
			forceSmartCopy = false;
			isSmartCopy = false;
		}

		long toTransferSize = 0L;
		List<String> nextSessions = new LinkedList<String>();
		// nextSessions and toTransferSize feed the monitor's pending-sessions display; each
		// conversion pass later removes its head entry and subtracts its size.
		if(!forceSmartCopy)
		{
			if(isSmartCopy)
			{
				// Only sessions from the synthesize session onward are listed. With S1..S5 and
				// synthesize session S3 the list is [S3, S4, S5]; if the name is not found, the
				// list stays empty.
				String nextStart = getSmartCopySynthetizeSession();
				boolean add = false;
				for (int start = 0; start < sessions.length; start++)
				{
					if(sessions[start].getSessionName().equals(nextStart))
					{
						nextSessions.add(sessions[start].getSessionName());
						toTransferSize +=sessions[start].getSessionDataSize();
						add = true;
					}
					else
					{
						if(add)
						{
							nextSessions.add(sessions[start].getSessionName());
							toTransferSize += sessions[start].getSessionDataSize();
						}
					}
				}
			}
			else
			{
				for(SessionInfo session: sessions)
				{
					nextSessions.add(session.getSessionName());
					toTransferSize +=session.getSessionDataSize();
				}
			}
		}
		else
		{
			// Forced smart copy shows only the newest session as pending, since one pass covers
			// the whole range.
			nextSessions.add(sessions[sessions.length-1].getSessionName());
			toTransferSize = sessions[sessions.length-1].getSessionDataSize();
		}
		
		param.setBackupDescType(vsbSetting.getBackupDestType());
		RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());

		synchronized (jobMonitor)
		{
			jobMonitor.setTargetMachine(dest.getAddress());
		}

		long ret = 0L;
		long lockHandle = 0;
		boolean isForRemoteVCM = ManualConversionUtility.isVSBWithoutHASupport(vsbSetting);
		List<Integer> resultCodeList = new ArrayList<Integer>();
		SessionInfo start = sessions[0];
		SessionInfo end = sessions[sessions.length-1];
		
		boolean isCreateSessionSnapshot = false;
		String sessPwd, sessGuid = "";
		String msg = null;
		ArrayList<String> scriptPaths = new ArrayList<String>();
		String path;
		String vgUUID = null;
		StringBuilder clonedVgUUID = new StringBuilder();
		ErrorResponse<Boolean> response;
		try
		{
			log.info(String.format("Begin to lock sessions from %s to %s", start.getSessionName(), end.getSessionName()));
			connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);
			// The lock covers session numbers from the first to the last of the batch under the
			// session root. A zero handle means the lock failed, and the batch returns 1 with an
			// alert.
			lockHandle = HAService.getInstance().HALockD2DSessions(
					getSessionRootPath(sessions[0].getSessionFolder()),
					convertSessionNameToSessionNumber(start.getSessionName()),
					convertSessionNameToSessionNumber(end.getSessionName()),
					isForRemoteVCM,
					resultCodeList);

			if (resultCodeList.size() >=1)
			{
                int resultCode = resultCodeList.get(0);
                // This result code is only logged as a merge notice; whether the lock succeeded is
                // decided by the handle check below.
                if (resultCode == -268435455)
                {
                	String message = "Some sessions of node " + jobScript.getAFGuid() + " are being merged.";
                	log.info(message);
                }
			}

			if (lockHandle == 0)
			{
				log.error("Failed to lock.");
				msg = ReplicationMessage.getResource("REPLICATION_FAILED_LOCK_SESSIONS", start.getSessionName(), end.getSessionName());
				String errorMsg = String.format("Failed to lock the sessions: from session [%s] to session [%s]", start.getSessionName(), end.getSessionName());
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_FAILED_LOCK_SESSIONS",
						new String[]{start.getSessionName(), end.getSessionName()},
						2L,
						jobID,
						1075445765L,
						MessageIDEnum.MsgID_replication_failed_lock_sessions,
						new String[]{msg, "", "", "", ""},
						jobScript.getAFGuid());

				VirtualStandByService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);

				log.error(errorMsg);
				return 1;
			}

			// The progress total is 1 for forced smart copy, the standby snapshot count for smart
			// copy, and otherwise one step per session.
			synchronized (jobMonitor) 
			{
				if (forceSmartCopy)
				{
					jobMonitor.setTotalSessionNumbers(1);
				}
				else if (isSmartCopy)
				{
					jobMonitor.setTotalSessionNumbers(vsbSetting.getStandbySnapshots());
				}
				else
				{
					jobMonitor.setTotalSessionNumbers(sessions.length);
				}
			}
				
			// i moves to next at the end of each pass. Forced smart copy sets next to the batch
			// length, so there is a single pass. Smart copy covers index 0 through the synthesize
			// session first, then one session per pass. With 5 sessions and the synthesize session
			// at index 2, the passes cover 0..2, then 3, then 4.
			for (int i = 0; i < sessions.length; )
			{
				// The group left by the previous pass, or by an earlier job, is what
				// prepareVolumeGroup may reuse or must delete.
				String lastVgUUID = nutanixSnapshotMgr.getVolumeGroup(jobScript.getAFGuid());

				synchronized (jobMonitor) 
				{
					if(isVirtualStandbyCancelled(jobMonitor))
					{
        					ret = 2L;
        					break;
					}
				}

				int next = 0;
				StringBuilder smartCopySessions = new StringBuilder();
				if (forceSmartCopy)
				{
					//ignore the smart copy settings, do SmartCopy
					log.info(String.format("SmartCopy is enabled, start session: %s, end session: %s", start.getSessionName(), end.getSessionName()));

					param.setStartSessNum(convertSessionNameToSessionNumber(start.getSessionName()));
					param.setStartSessGuid(start.getSessionGuid());
					param.setEndSessNum(convertSessionNameToSessionNumber(end.getSessionName()));
					param.setEndSessGuid(end.getSessionGuid());
					param.setSmartCopy(true);
					sessGuid = end.getSessionGuid();

					// next is set past the end so the loop ends after this single pass, with start
					// and end still spanning the whole batch.
					next = sessions.length;
					for (int j = 0; j < sessions.length; j++)
					{
						smartCopySessions.append(sessions[j].getSessionName() + " ");
					}
				}
				else
				{
					int currentSnapshotCount = nutanixSnapshotMgr.getSnapshotCount(jobScript.getAFGuid(), vmInfo.getVmGUID());
					int maxSnapshot = vsbSetting.getStandbySnapshots();
					int sessionCount = sessions.length;
					log.info("----------------------------------------------------");
					log.info(String.format("Current snapshot count in VM\t%d", currentSnapshotCount));
					log.info(String.format("Max snapshot count in plan\t\t%d", maxSnapshot));
					log.info(String.format("Session count\t\t\t\t\t%d", sessionCount));
					log.info("----------------------------------------------------");					
					start = sessions[0];
					if (isSmartCopy)
					{
						log.info("For non-smartcopy case, if max snapshot number is smaller than session's count, we need first run a smartcopy case, then run non-smartcopy for left sessions.");
						String endSession = getSmartCopySynthetizeSession();
						// If the synthesize session is not in the batch, endNum stays 0 and the
						// smart copy covers only the first session.
						int endNum = 0;
						for (int to = 0; to < sessions.length; to++)
						{
							if (sessions[to].getSessionName().equals(endSession))
							{
								endNum = to;
								break;
							}
						}
	
						end = sessions[endNum];
						log.info(String.format("Do smartcopy from session %s to %s.", sessions[0].getSessionName(), sessions[endNum].getSessionName()));
						param.setStartSessNum(convertSessionNameToSessionNumber(start.getSessionName()));
						param.setStartSessGuid(start.getSessionGuid());
						param.setEndSessNum(convertSessionNameToSessionNumber(end.getSessionName()));
						param.setEndSessGuid(end.getSessionGuid());
						sessGuid = end.getSessionGuid();
						param.setSmartCopy(true);
	
						next = endNum + 1;
						for (int j = 0; j <= endNum; j++)
						{
							smartCopySessions.append(sessions[j].getSessionName() + " ");
						}
	
						// Cleared so that every later pass of this loop converts one session at a
						// time.
						isSmartCopy = false;
					}
					else
					{
						end = sessions[i];
						// A start number of 0 with no start GUID asks the native job for a
						// single-session conversion up to the end session.
						param.setStartSessNum(0);
						param.setStartSessGuid(null);
						param.setEndSessNum(convertSessionNameToSessionNumber(end.getSessionName()));
						param.setEndSessGuid(end.getSessionGuid());
						param.setSmartCopy(false);

						next = i + 1;
					}
				}

				// Reconnects to the backup destination before reading the end session's ADR
				// configuration from it.
				connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);	
				//get boot disk
				ADRConfigure adrConfigure = HACommon.getAdrConfigure(end);
				Disk bootDisk = ADRConfigureUtil.getBootDisk(adrConfigure);
				// A boot disk of type 2, which the message reports as a dynamic disk, stops the
				// batch with code 1.
				if(bootDisk.getDiskType()==2)
				{
					msg = ReplicationMessage.getResource("REPLICATION_SYSTEM_OR_BOOT_VOLUME_ON_DYNAMIC_DISK");
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_SYSTEM_OR_BOOT_VOLUME_ON_DYNAMIC_DISK", 
						new String[]{}, 
						2L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_replication_boot_volume_on_dynamic_disk, 
						new String[]{msg, "", "", "", ""}, 
						jobScript.getAFGuid());
					ret = 1L;
					break;
				}
				
				// for MSP manual conversion 
				boolean isMSPManualConversion = ManualConversionUtility.isVSBOnMSP(vsbSetting);
				// MSP manual conversion reads the end session's own password from the destination;
				// other jobs use the plan's session password.
				if (isMSPManualConversion)
				{
					sessPwd = HACommon.getMspArSessionPassword(jobScript.getAFGuid(), backupDestinationInfo.getBackupDestination(), end.getSessionName());
					param.setSessPwd(nativeFacade.EncryptDNSPassword(sessPwd));
				}
				else
				{
					// for normal case
					sessPwd = vsbSetting.getSessionPassword();
					param.setSessPwd(nativeFacade.EncryptDNSPassword(sessPwd));
				}
				
				HashMap<String, DiskInfo> freeStorageGroup = getAllStorageFreeSize(jobScript.getAFGuid(), dest, jobID);
				if (freeStorageGroup != null)
				{
                    StringBuilder freeSizeMB = new StringBuilder();
                    StringBuilder sessionSizeMB = new StringBuilder();
                    List<DiskDestination> diskDestinations = new ArrayList<DiskDestination>();
                    // Every source disk is mapped to the single storage container of the
                    // destination, so the size check compares the whole session against that
                    // container's free space.
                    for (Disk d : adrConfigure.getDisks())
                    {
                        DiskDestination dd = new DiskDestination();
                        DiskModel disk = new DiskModel();
                        disk.setSignature(d.getSignature());
                        VMStorage storage = new VMStorage();
                        storage.setName(dest.getStorageContainerUUID());
                        dd.setDisk(disk);
                        dd.setStorage(storage);
                        diskDestinations.add(dd);
                    }
                    dest.setDiskDestinations(diskDestinations);
					// On failure, sessionSizeMB and freeSizeMB hold the sizes the check computed,
					// and they go into the activity message.
					if(!compareSessionSizeWithStorageSize(jobScript, vsbSetting, backupDestinationInfo, dest, end, jobID, freeStorageGroup, freeSizeMB, sessionSizeMB))
					{
						log.error("Session Size > storage Size, replication Exit! ");
						msg = ReplicationMessage.getResource("REPLICATION_CHECK_DESTINATIONSIZE_ERROR", end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString());
						HACommon.addActivityLogByAFGuid("REPLICATION_CHECK_DESTINATIONSIZE_ERROR", new String[]{end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString()}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_check_destinationsize_error, new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());
						VirtualStandByService.getInstance().sendAlertMail(jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
						ret = 1L;
						break;
					}
				}
				else
				{
					log.error("Failed to get storage free space.");
					ret = 1L;
					break;
				}								

				//Get x86 flag and window directory
				param.setX86(adrConfigure.isX86());
				BootVolume boot = adrConfigure.getBootvolume();
				String windowsDir = boot.getWindowsDir();
				// Cuts the path at its last "\system32", so "C:\Windows\system32" becomes
				// "C:\Windows". The match is case-sensitive, and the path must contain it.
				windowsDir = windowsDir.substring(0, windowsDir.lastIndexOf("\\system32"));
				param.setWindowsFolder(windowsDir);

				//get system volume offset
				param.setOsExtOffset(getBootVolumeOffset(adrConfigure));
				
				//get password of proxy server
				VSBProxyNodeInfo vsbProxy = vsbSetting.getVsbProxyInfo().getVsbMasterProxyNodeInfo();				
				param.setProxyPwd(nativeFacade.EncryptDNSPassword(vsbProxy.getPassword()));
				param.setProxyUser(vsbProxy.getProxyServeruserName());
				
				//Set convert type - normal
				param.setConvertType(0);
				
				//set vioscsi driver and net driver.
				setInfFilePath(param, dest, adrConfigure.getOSVersion(), adrConfigure.getProductType() != 1);
				
				//update or create volume group on nutanix server. generate d2d files, disk key and volume group uuid for the D2D disks
				ProductionServerRoot prodRoot = null;
				String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
				prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(jobScript.getAFGuid());
				// Also fills param's D2D file list and disk keys, which the upload script and
				// later snapshots depend on.
				vgUUID = prepareVolumeGroup(param, adrConfigure.getDisks(), end, vmInfo.getVmGUID(), dest.getStorageContainerUUID(), vmInfo.getVmName(), dest.getHotaddUUID(), lastVgUUID, prodRoot.getReplicaRoot());
				
				if (vgUUID == null)
				{
					log.error("Failed to create volume group.");
					ret = 1L;
					break;
				}
				log.info(String.format("Volume group uuid is %s", vgUUID));				
				param.setVolumeGroupUUID(vgUUID);
				
				//generate xml file for uploading
				path = saveUploadScript(param);
				scriptPaths.add(path);
				
				// The monitor's job ID, session name and backup time are set under its lock. The
				// head of the pending list is removed and its size subtracted, keeping the display
				// to sessions not yet started.
				if (param.isSmartCopy())
				{
					synchronized (jobMonitor)
					{
						msg = ReplicationMessage.getResource("VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START", start.getSessionName(), end.getSessionName(), jobScript.getVsbNode().getNodeName());
						HACommon.addActivityLogByAFGuid(
							"VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START", 
							new String[]{start.getSessionName(), end.getSessionName(), jobScript.getVsbNode().getNodeName()}, 
							0L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_start, 
							new String[]{msg, "", "", "", ""}, 
							param.getNodeUUID());
						jobMonitor.setRepJobID(end.getSessionGuid() + "_" + jobID);
						jobMonitor.setRepSessionName(smartCopySessions.toString().trim());
						jobMonitor.setRepSessionBackupTime(end.getBackupTime()); 
						jobMonitor.setRepTotalSize(0L);
						jobMonitor.resetTransferredSize();
						jobMonitor.setRepStartTime(System.currentTimeMillis());
						jobMonitor.setRepStartNanoTime(System.nanoTime());
						
						nextSessions.remove(0);
						toTransferSize -=end.getSessionDataSize();
						jobMonitor.setToRepSessions(nextSessions.toArray(new String[0]));
						jobMonitor.setToRepSessionsSize(toTransferSize);
					}
				}
				else
				{
					synchronized (jobMonitor)
					{
						msg = ReplicationMessage.getResource("VIRTUAL_CONVERSION_PROVISION_POINT_START", end.getSessionName(), jobScript.getVsbNode().getNodeName());
						HACommon.addActivityLogByAFGuid(
							"VIRTUAL_CONVERSION_PROVISION_POINT_START", 
							new String[]{end.getSessionName(), jobScript.getVsbNode().getNodeName()}, 
							0L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_virtual_conversion_provision_point_start, 
							new String[]{msg, "", "", "", ""}, 
							param.getNodeUUID());
						jobMonitor.setRepJobID(sessions[i].getSessionGuid() + "_" + jobID);
						jobMonitor.setRepSessionName(sessions[i].getSessionName());
						jobMonitor.setRepSessionBackupTime(sessions[i].getBackupTime());
						jobMonitor.setRepTotalSize(0L);
						jobMonitor.resetTransferredSize();
						jobMonitor.setRepStartTime(System.currentTimeMillis());
						jobMonitor.setRepStartNanoTime(System.nanoTime());
						
						nextSessions.remove(0);
						toTransferSize -=sessions[i].getSessionDataSize();
						jobMonitor.setToRepSessions(nextSessions.toArray(new String[0]));
						jobMonitor.setToRepSessionsSize(toTransferSize);
					}
				}
					
				// Refreshes the snapshot count shown on the monitor before the long-running
				// upload.
				setJobMonitorSnapshotCount(jobScript.getAFGuid());
					
				synchronized (jobMonitor) 
				{
					if(isVirtualStandbyCancelled(jobMonitor))
					{
        					ret = 2L;
        					break;
					}
				}
				
				
				NutanixSnapshotModel snapshot = null;
				StringBuilder snapshotUUID = new StringBuilder();

				//if a session snapshot already exists for this session, skip converting it
				String snapUUID = nutanixSnapshotMgr.getSnapshot(vmInfo.getVmGUID(), end.getSessionGuid(), false);
				if (!StringUtil.isEmptyOrNull(snapUUID))
				{
					log.info(String.format("The session %s is converted before, skip converting, do driver injection directly.", end.getSessionName()));
				}
				else
				{
					synchronized (jobMonitor) 
					{
		                jobMonitor.setRepPhase(3);
					}
					
					// 1 upload disk
					ret = nativeFacade.startVsbToNutanix(jobScript.getAFGuid(), 40, jobID, jobUUID, path);
					
					if (ret == NUTANIX_UPLOAD_CANCELLED)
					{
						return 2;
					}
					else if (ret != 0)
					{
						log.error("Failed to upload disk file. Return Code:" + ret);
						ret = 1L;
						break;
					}
					
					
					// 2. detach all disks
					response = nutanixMgr.detachAllDisksFromVm(vmInfo.getVmGUID());
					if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
					{
						log.error("Failed to detach disks from vm, " + response.getErrorVal().getErrorMsg());
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
						HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG", 
							new String[]{response.getErrorVal().getErrorMsg()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							param.getNodeUUID());
						ret = 1L;
						break;
					}
					
					// 3. add the disks to vm
					response = attachDisksToVM(vmInfo.getVmGUID(), vgUUID);
					if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
					{
						log.error("Failed to attach disks to vm.");
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
						HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG", 
							new String[]{response.getErrorVal().getErrorMsg()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							param.getNodeUUID());
						ret = 1L;
						break;
					}
					
					// 4. take snapshot						
					snapshot = takeSnapshot(param, vmInfo, jobScript.getAFGuid(), end.getSessionName(), end.getSessionGuid(), false, snapshotUUID, dest);
					if (snapshot == null)
					{
						log.error("Failed to create snapshot");
						ret = 1L;
						break;
					}
	
					if (param.isSmartCopy())
					{
						msg = ReplicationMessage.getResource("VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH", start.getSessionName(), end.getSessionName(), vmInfo.getVmName());
						HACommon.addActivityLogByAFGuid(
							"VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH", 
							new String[]{start.getSessionName(), end.getSessionName(), vmInfo.getVmName()}, 
							0L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_finish, 
							new String[]{msg, "", "", "", ""}, 
							jobScript.getAFGuid());
					}
					else
					{
						msg = ReplicationMessage.getResource("VIRTUAL_CONVERSION_PROVISION_POINT_FINISH", sessions[i].getSessionName(), vmInfo.getVmName());
						HACommon.addActivityLogByAFGuid(
							"VIRTUAL_CONVERSION_PROVISION_POINT_FINISH", 
							new String[]{sessions[i].getSessionName(), vmInfo.getVmName()}, 
							0L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_virtual_conversion_provision_point_finish, 
							new String[]{msg, "", "", "", ""}, 
							jobScript.getAFGuid());
					}		
				}
				
				// 5 detach all disks, the vm is not powered off
				response = nutanixMgr.detachAllDisksFromVm(vmInfo.getVmGUID());
				if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
				{
					log.error("Failed to detach disks from vm, " + response.getErrorVal().getErrorMsg());
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_RET_MSG", 
						new String[]{response.getErrorVal().getErrorMsg()}, 
						2L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_replication_ret_msg, 
						new String[]{msg, "", "", "", ""}, 
						param.getNodeUUID());
					ret = 1L;
					break;
				}

				synchronized (jobMonitor)
				{
					if (isVirtualStandbyCancelled(jobMonitor))
					{
						ret = 2L;
						break;
					}

					jobMonitor.setRepPhase(12);
				}
				
				// A unique folder per pass, handed to both the helper script and the native
				// injection call.
				String binUUID = UUID.randomUUID().toString();
				param.setServiceBinFolder(String.format(SERVICE_BIN_FOLDER, binUUID));
				File binUUIDFolder = new File(param.getServiceBinFolder());
				binUUIDFolder.mkdirs();
				
				// 6 inject driver
				msg = FailoverMessage.getResource("FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION", end.getSessionName(),param.getNodeName());
				HACommon.addActivityLogByAFGuid(
					"FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION", 
					new String[]{end.getSessionName(),param.getNodeName()}, 
					0L, 
					jobID, 
					1075445765L, 
					MessageIDEnum.MsgID_failover_process_begin_configure_bootable_session,
					new String[]{msg, "", "", "", ""}, 
					jobScript.getAFGuid());

				// clonedVgUUID is filled as soon as the clone exists, so the finally block can
				// detach and delete it even if injection fails.
				ret = createBootableDisk(jobScript.getAFGuid(), param, vmInfo.getVmName(), vmInfo.getVmGUID(), end, jobID, path, nativeFacade, adrConfigure, dest, clonedVgUUID, vsbSetting.getTaskUUID());
				if (ret != 0)
				{
					log.error("Failed to do driver injection. Return Code:" + ret);
					ret = 1L;
					break;
				}
				
				msg = FailoverMessage.getResource("FAILOVER_PROCESS_FINISH_CONFIGURE_BOOTABLE_SESSION", end.getSessionName(),param.getNodeName());
				HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_FINISH_CONFIGURE_BOOTABLE_SESSION", new String[]{end.getSessionName(),param.getNodeName()}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_begin_configure_bootable_session, new String[]{msg, "", "", "", ""}, jobScript.getAFGuid());

				// 7 attach the disks to vm again
				response = attachDisksToVM(vmInfo.getVmGUID(), clonedVgUUID.toString());
				if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
				{
					log.error("Failed to attach disks to vm.");
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_RET_MSG", 
						new String[]{response.getErrorVal().getErrorMsg()}, 
						2L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_replication_ret_msg, 
						new String[]{msg, "", "", "", ""}, 
						param.getNodeUUID());
					ret = 1L;
					break;
				}
				
				// 8 configure network adapter
				log.info("configure network adapter...");
				// A null response means the destination lists no adapters and counts as success.
				response = addNutanixNetworkAdapters(nutanixMgr, jobID, vmInfo.getVmGUID(), vsbSetting, adrConfigure);
				if (response != null && response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
				{
					log.error("Failed to add network adapters to vm.");
					msg = FailoverMessage.getResource("FAILOVER_Error_HYPERV_Add_NetWorkAdapter", vmInfo.getVmName());
					HACommon.addActivityLogByAFGuid(
						"FAILOVER_Error_HYPERV_Add_NetWorkAdapter", 
						new String[]{vmInfo.getVmName()}, 
						2L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_failover_error_hyperv_add_networkadapter , 
						new String[]{msg, "", "", "", ""}, 
						param.getNodeUUID());
					
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
					if (!StringUtil.isEmptyOrNull(msg))
					{
						HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG",
							new String[]{response.getErrorVal().getErrorMsg()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							param.getNodeUUID());
					}
					
					ret = 1L;
					break;
				}
				
				msg = FailoverMessage.getResource("FAILOVER_Process_HYPERV_Configure_Network", param.getNodeName());
				HACommon.addActivityLogByAFGuid(
					"FAILOVER_Process_HYPERV_Configure_Network", 
					new String[]{param.getNodeName()}, 
					0L, 
					jobID, 
					1075445765L, 
					MessageIDEnum.MsgID_failover_process_hyperv_configure_network, 
					new String[]{msg, "", "", "", ""}, 
					jobScript.getAFGuid());
				
				// 9 take secondary snapshot				
				snapshot = takeSnapshot(param, vmInfo, jobScript.getAFGuid(), end.getSessionName(), end.getSessionGuid(), true, snapshotUUID, dest);
				if (snapshot == null)
				{
					log.error("Failed to create bootable snapshot");
					ret = 1L;
					break;
				}
				
				// 10 delete old snapshot only if old snapshot count > standby snapshots
				int snapshotCount = nutanixSnapshotMgr.getSnapshotCount(jobScript.getAFGuid(), vmInfo.getVmGUID());
				while (snapshotCount > jobScript.getVirtualStandbyPolicySettings().get(0).getStandbySnapshots())
				{
					StringBuilder deletedSessionGuid = new StringBuilder();
					nutanixSnapshotMgr.deleteOldestSnapshot(jobScript.getAFGuid(), vmInfo.getVmGUID(), deletedSessionGuid);
					log.info(String.format("The snapshot count is %d, the standby snapshot number is %d, delete the oldest snapshot.",
						snapshotCount, jobScript.getVirtualStandbyPolicySettings().get(0).getStandbySnapshots()));
					snapshotCount = nutanixSnapshotMgr.getSnapshotCount(jobScript.getAFGuid(), vmInfo.getVmGUID());
					
					saveVMUUIDToRepository(vmInfo, jobScript.getAFGuid(), jobScript.getVirtualStandbyPolicySettings().get(0).getReplicateTime(), sessions[sessions.length-1].getSessionGuid(), null, deletedSessionGuid.toString());
				}
				
				// Reached with ret 0 only after all steps of the pass succeeded. The clone and the
				// upload group are removed, and the local variables are reset, so the finally
				// block does not act on them again.
				if (ret == 0)
				{
					//update repository after the session is converted
					saveVMUUIDToRepository(vmInfo, jobScript.getAFGuid(), jobScript.getVirtualStandbyPolicySettings().get(0).getReplicateTime(), sessions[sessions.length-1].getSessionGuid(), null, null);
					
					if (!StringUtil.isEmptyOrNull(clonedVgUUID.toString()))
					{
						//detach the volume group
						response = nutanixMgr.detachVmToVolumeGrp(dest.getHotaddUUID(), clonedVgUUID.toString());
						if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
						{
							log.error("Failed to detach disks from vm, " + response.getErrorVal().getErrorMsg());
						}
						
						response = nutanixMgr.DeleteVolumeGroup(clonedVgUUID.toString());
						if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
						{
							log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
							msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
							HACommon.addActivityLogByAFGuid(
								"REPLICATION_RET_MSG", 
								new String[]{response.getErrorVal().getErrorMsg()}, 
								2L, 
								jobID, 
								1075445765L, 
								MessageIDEnum.MsgID_replication_ret_msg, 
								new String[]{msg, "", "", "", ""}, 
								param.getNodeUUID());
						}
						clonedVgUUID.setLength(0);
					}

					//delete volume group
					if (!StringUtil.isEmptyOrNull(vgUUID))
					{
						response = nutanixMgr.DeleteVolumeGroup(vgUUID);
						if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
						{
							log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
							msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
							HACommon.addActivityLogByAFGuid(
								"REPLICATION_RET_MSG", 
								new String[]{response.getErrorVal().getErrorMsg()}, 
								2L, 
								jobID, 
								1075445765L, 
								MessageIDEnum.MsgID_replication_ret_msg, 
								new String[]{msg, "", "", "", ""}, 
								param.getNodeUUID());
						}
						vgUUID = null;
					}

					// Removes the session bitmap and records the session as last converted, both
					// in the datastore and in the conversion history; a history update error is
					// only logged.
					nativeFacade.DeleteSessionBitmap(backupDestinationInfo.getBackupDestination(), end.getSessionName());

					//Save last conversion information to datastore
					saveConversionHistoryToDatastore(backupDestinationInfo.getBackupDestination(), end);
					try
					{
						ConversionHistoryUtil.getDefaultConversionHistory().updateLastConversion(jobScript.getAFGuid(), vmInfo.getVmGUID(), backupDestinationInfo.getBackupDestination(), end.getSessionName());
					}
					catch (Exception e)
					{
						log.error("Update conversion history error. ", e);
					}
					
					VirtualStandByService.getInstance().clearIncrementalBackupComplete(jobScript.getAFGuid(), vsbSetting);
				}
				
				// Moves to the first session not covered by this pass.
				i = next;
			}
	
			if (ret == 2)
			{
				log.warn("VSB to Nutanix job is cancelled. Job ID = " + jobID);
			}
			else if (ret != 0)
			{
				log.error("Failed to convert sessions.");
			}
		}
		catch (Throwable e)
		{
			log.error(e.getMessage(), e);
			ret = 1L;
			return 1;
		}
		finally
		{
			// Smart copy is one-shot per batch, so the flag is cleared whatever the outcome.
			setSmartCopyFlag(false);
			if (!StringUtil.isEmptyOrNull(clonedVgUUID.toString()))
			{
				//detach the volume group
				response = nutanixMgr.detachVmToVolumeGrp(dest.getHotaddUUID(), clonedVgUUID.toString());
				if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
				{
					log.error("Failed to detach volume group, " + response.getErrorVal().getErrorMsg());
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_RET_MSG", 
						new String[]{response.getErrorVal().getErrorMsg()}, 
						2L, 
						jobID, 
						1075445765L, 
						MessageIDEnum.MsgID_replication_ret_msg, 
						new String[]{msg, "", "", "", ""}, 
						param.getNodeUUID());
				}
			}
				
			// A non-zero value of this registry switch keeps both volume groups on the cluster for
			// inspection; clean also skips script deletion under the same switch.
			int manualCheck = FlashSwitch.getSwitchIntFromReg("VSBToNutanixWaitForManualCheck", 0, FlashSwitchDefine.VSB_REG_ROOT);
			if (manualCheck == 0)
			{
				//delete volume group
				if (ret == 0 && !StringUtil.isEmptyOrNull(vgUUID))
				{
					response = nutanixMgr.DeleteVolumeGroup(vgUUID);
					if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
					{
						log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
						HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG", 
							new String[]{response.getErrorVal().getErrorMsg()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							param.getNodeUUID());
					}
				}
									
				if (!StringUtil.isEmptyOrNull(clonedVgUUID.toString()))
				{
					response = nutanixMgr.DeleteVolumeGroup(clonedVgUUID.toString());
					if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
					{
						log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
						HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG", 
							new String[]{response.getErrorVal().getErrorMsg()}, 
							2L, 
							jobID, 
							1075445765L, 
							MessageIDEnum.MsgID_replication_ret_msg, 
							new String[]{msg, "", "", "", ""}, 
							param.getNodeUUID());
					}
				}
			}
			
			clean(dest, sessGuid, scriptPaths, isCreateSessionSnapshot, jobScript.getVsbNode().getNodeName(), jobID);
			
			try
			{				
				// The unlock needs the destination connection, so it reconnects first;
				// closeRemoteConnect runs whether or not the unlock succeeded.
				connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);
				HAService.getInstance().HAUnlockD2DSessions(lockHandle);
				lockHandle = 0;
			}
			catch (Exception e)
			{
				log.warn("Failed to connect to configuration destination " + backupDestinationInfo.getBackupDestination(), e);
			}
			finally			
			{
				closeRemoteConnect(backupDestinationInfo);
			}
		}
		
		return (int)ret;
	}

	/**
	 * Finds the volume ID whose GUID path matches the boot volume, then scans every extent of
	 * every disk. The last matching extent wins, and 0 is returned when none matches.
	 */
	private long getBootVolumeOffset(ADRConfigure adrConfig)
	{
		long offset = 0L;

		String bootVolumeName = adrConfig.getBootvolume().getGuidPath();
		String bootVolumeID = null;
		List<Volume> volumes = adrConfig.getVolumes();
		for (Volume v : volumes)
		{
			if (v.getGuidPath().equals(bootVolumeName))
			{
				bootVolumeID = v.getVolumeID();
				break;
			}
		}

		SortedSet<Disk> disks = adrConfig.getDisks();
		for (Disk d : disks)
		{
			for (DiskExtent ex : d.getDiskExtents())
			{
				if (ex.getVolumeID().equalsIgnoreCase(bootVolumeID))
				{
					offset = ex.getOffset();
				}
			}
		}

		return offset;
	}

	/**
	 * Existing NICs are removed only when the destination lists adapters, and results of the
	 * removals are not checked. With no adapters, nothing is added and null is returned.
	 * Otherwise the added list holds one NIC on the fixed network UUID, with an IP requested.
	 */
	public ErrorResponse<Boolean> addNutanixNetworkAdapters( N2P_Export nutanixMgr, long jobID,
			String vmGuid, VirtualStandbyPolicySetting vsbSetting, ADRConfigure adrConfigure)
	{
		NutanixAHVDestination replicationDestination = (NutanixAHVDestination)vsbSetting.getReplicationDestination().get(0);
		if(replicationDestination.getNetworkAdapters() != null && !replicationDestination.getNetworkAdapters().isEmpty())
		{
			Vm vm = nutanixMgr.getVMByUUID_V2(vmGuid).getResult();
			for (Vm_nic nic : vm.getVm_nics()) 
			{
				nutanixMgr.deleteNICFromVM(vmGuid,nic.getMac_address());
			}
		}
				
		if (replicationDestination.getNetworkAdapters() == null || replicationDestination.getNetworkAdapters().isEmpty())
		{
			return null;
		}

		List<Vm_nic> nics = new ArrayList<Vm_nic>();
		Vm_nic nic = new Vm_nic();
		// Only the first listed adapter is used; it must be a NutanixAdapterV2, whose network UUID
		// the new NIC joins.
		nic.setNetwork_uuid(((NutanixAdapterV2) replicationDestination.getNetworkAdapters().get(0)).getNetworkUUID());
		nic.setRequest_ip(true);
		nics.add(nic);

		return nutanixMgr.addNICsToVM(vmGuid, nics);
	}
	
	/**
	 * Builds one request entry per disk in the group, each a thin-provisioned SCSI passthrough
	 * disk cloned from the group disk's address, and returns the cluster's answer unchanged.
	 */
	private ErrorResponse<Boolean> attachDisksToVM(String vmUUID, String vgUUID)
	{
		RequestOfAttachDisks requestOfAttachDisks = new RequestOfAttachDisks();
		requestOfAttachDisks.setUuid(vmUUID);
		ArrayList<Vm_diskV2> disks = new ArrayList<Vm_diskV2>();
		VgInfo vgInfo = nutanixMgr.getVolumeGroupConfiguration(vgUUID).getResult();
		for (Vg_disk d : vgInfo.getDisk_list())
		{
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
	 * Joins the session folder and the file name with one backslash. A null session or empty name
	 * gives false. A SecurityException during the check counts as the file existing.
	 */
	private boolean d2dFileExist(SessionInfo session, String d2dFile)
	{
		boolean isExist = true;
		if((session == null) || StringUtil.isEmptyOrNull(d2dFile))
		{
			return false;
		}
		
		String folder = session.getSessionFolder();
		if((folder != null) && !folder.endsWith("\\"))
		{
			folder += "\\";
		}
		String fullPath = folder + d2dFile;
		try
		{
			File f = new File(fullPath);
			if(!f.exists())
			{
				isExist = false;
			}
		}	
		catch(SecurityException e)
		{
			// Cannot evaluate if the file exists or not.
			log.warn("Fail to check if D2D file eixsts for security exception is thrown. Assume it exists.", e);
		}
		return isExist;
	}
	
	/**
	 * Returns a map with a single entry keyed by the container UUID, with total and free bytes
	 * parsed from the container's usage statistics. Null means the container lookup failed, and
	 * the cluster's error text has been logged.
	 */
	private HashMap<String,DiskInfo> getAllStorageFreeSize(String afGuid, NutanixAHVDestination dest, long jobID)
	{
		HashMap<String, DiskInfo> storageFreeSizeGroup = new HashMap<String,DiskInfo>();
		{
	    	ErrorResponse<Storage_container> response = nutanixMgr.getStorageContainer(dest.getStorageContainerUUID());
	    	Storage_container container = response.getResult();
	    	if(response!=null && response.getResult()!=null)
	    	{
				long totalSize,freeSize;
				DiskInfo diskInfo = new DiskInfo();
				diskInfo.setDiskName(container.getStorage_container_uuid());
				totalSize = Long.parseLong(container.getUsage_stats().get("storage.capacity_bytes"));
				freeSize = Long.parseLong(container.getUsage_stats().get("storage.free_bytes"));
	
				diskInfo.setTotalSize(totalSize);
				diskInfo.setFreeSize(freeSize);
				storageFreeSizeGroup.put(container.getStorage_container_uuid(), diskInfo);
	    	
				return 	storageFreeSizeGroup;
	    	}
	    	else
	    	{
	    		
                String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
                HACommon.addActivityLogByAFGuid(
                	"REPLICATION_RET_MSG", 
                	new String[]{response.getErrorVal().getErrorMsg()}, 
                	2L, 
                	jobID, 
                	1075445765L, 
                	MessageIDEnum.MsgID_replication_ret_msg, 
                	new String[]{msg, "", "", "", ""}, 
                	afGuid);
                
                return null;
	    	}
		}
	}
	
	/**
	 * Builds the D2D file list from the backup disks and picks a VolumeGroupPolicy. It then
	 * creates, reuses or clones the group and attaches it to the hot-add VM. Finally it derives
	 * each D2D file's disk key from the VM's device index and the group's disk indices. It returns
	 * the group UUID, or null on failure.
	 */
	private String prepareVolumeGroup(HybridJob param, SortedSet<Disk> disks, SessionInfo sessInfo, String vmUUID, String containerUUID, String vmName, String hotAddUUID, String lastVgUuid, ReplicaRoot replicaRoot)
	{
		HAService.getInstance().getNativeFacade();
		String volumeGroupUUID = UUID.randomUUID().toString();

		List<HybridJob.D2DFile> d2dFiles = new ArrayList<HybridJob.D2DFile>();
		List<Long> diskSizeList = new ArrayList<Long>();
		Iterator<Disk> i = disks.iterator();
		while (i.hasNext())
		{
			Disk d = i.next();
			String d2dFileName = "disk" + d.getSignature() + ".D2D";
			
			// A disk with no D2D file in the session is removed from the passed set, so the later
			// disk loops in this method skip it too.
			if (!d2dFileExist(sessInfo, d2dFileName))
			{
				log.warn(String.format("%s doesn't exist. skip it", d2dFileName));
				i.remove();
				continue;
			}

			HybridJob.D2DFile d2d = new HybridJob.D2DFile();
			if (d.isBootVolume())
			{
				d2d.setOSDisk(true);
			}
			else
			{
				d2d.setOSDisk(false);
			}

			d2d.setDiskName(d2dFileName);

			//round the disk size up to a multiple of 1 MB
			long diskSize = d.getSize();
			if (diskSize % 1048576 == 0)
			{
				diskSizeList.add(diskSize);
			}
			else
			{
				diskSize = diskSize + 1048576 - diskSize % 1048576;
				diskSizeList.add(diskSize);
			}
			d2d.setDiskSize(diskSize);
			d2dFiles.add(d2d);			
		}

		// The newest session snapshot known to both the cluster and the repository, if any, is the
		// source for CreateFromSnapshot.
		NutanixSnapshotModel snapshotModel = getLastConvertedSession(param.getNodeUUID(), vmUUID, false);
		VolumeGroupPolicy policy = VolumeGroupPolicy.CreateNew;
		String lastSessUUID = null, snapshotUUID = null;
		if (snapshotModel != null)
		{
			lastSessUUID = snapshotModel.getSessionGuid();
			snapshotUUID = snapshotModel.getSnapshotUUID();
		}
		log.info(new StringBuilder().append("The last converted session is ").append(lastSessUUID).toString());
		log.info(new StringBuilder().append("The latest session snapshot is ").append(snapshotUUID).toString());
		log.info(new StringBuilder().append("The last volume group uuid is ").append(lastVgUuid).toString());
		
		// With no previous group, the choice depends only on whether a session snapshot exists.
		// With a previous group, it is reused when its SessionGUID property equals the end session
		// GUID; otherwise the same snapshot test decides.
		if (StringUtil.isEmptyOrNull(lastVgUuid))
		{
			//first to create volume group
			if (StringUtil.isEmptyOrNull(snapshotUUID))
			{
				//no session snapshot, so we have to create the volume group
				policy = VolumeGroupPolicy.CreateNew;
			}
			else
			{
				//create volume group from snapshot
				policy = VolumeGroupPolicy.CreateFromSnapshot;
			}
		}
		else
		{
			//reuse the volume group only if it belongs to the same session
			VgInfo vg = nutanixMgr.getVolumeGroupConfiguration(lastVgUuid).getResult();
			String sessGuid =  (String)vg.getProperties().get("SessionGUID");
			if (sessGuid.equalsIgnoreCase(param.getEndSessGuid()))
			{
				//use the existing volume group
				policy = VolumeGroupPolicy.Reuse;
			}
			else
			{
				if (StringUtil.isEmptyOrNull(snapshotUUID))
				{
					//no session snapshot, so we have to create a new volume group
					policy = VolumeGroupPolicy.CreateNew;
				}
				else
				{
					//create volume group from snapshot
					policy = VolumeGroupPolicy.CreateFromSnapshot;
				}
			}
		}

		String volumeGroupName = String.format(VOLUME_GROUP_NAME_FORMAT_SESSION, vmName, sessInfo.getSessionName());
		String description = String.format(VOLUME_GROUP_DESCRIPTION_FORMAT, sessInfo.getSessionGuid(), Boolean.toString(false), param.getNodeUUID(), System.currentTimeMillis());
		
		ErrorResponse<Boolean> response = null;
		String msg = null;

		// A previous group that is not reused is deleted first; a delete failure is logged but
		// does not stop the new group from being created.
		if (policy != VolumeGroupPolicy.Reuse)
		{
			if (!StringUtil.isEmptyOrNull(lastVgUuid))
			{
				response = nutanixMgr.DeleteVolumeGroup(lastVgUuid);
				if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
				{
					log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
					HACommon.addActivityLogByAFGuid(
						"REPLICATION_RET_MSG", 
						new String[]{response.getErrorVal().getErrorMsg()}, 
						2L, 
						param.getJobID(), 
						1075445765L, 
						MessageIDEnum.MsgID_replication_ret_msg, 
						new String[]{msg, "", "", "", ""}, 
						param.getNodeUUID());
				}
			}
		}
		
		if (policy == VolumeGroupPolicy.CreateNew)
		{
			log.info("Create a new volume group.");
			response = nutanixMgr.createVolumeGroup(volumeGroupName, volumeGroupUUID, diskSizeList, containerUUID, description);
			
			if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
			{
				msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_RET_MSG", 
					new String[]{response.getErrorVal().getErrorMsg()}, 
					2L, 
					param.getJobID(), 
					1075445765L, 
					MessageIDEnum.MsgID_replication_ret_msg, 
					new String[]{msg, "", "", "", ""}, 
					param.getNodeUUID());
				return null;
			}
		}
		else if (policy == VolumeGroupPolicy.Reuse)
		{
			log.info("Reuse the volume group, volume group uuid is " + lastVgUuid);
			volumeGroupUUID = lastVgUuid;
		}
		else
		{
			//create volume group from snapshot.
			log.info(String.format("Create the volume group from snapshot %s, uuid = %s, name = %s, description = %s", snapshotUUID, volumeGroupUUID, volumeGroupName, description));
			// The group starts empty, and its disks are added one by one after the standby VM is
			// reverted to the snapshot.
			response = nutanixMgr.createVolumeGroup(volumeGroupName, volumeGroupUUID, new ArrayList<Long>(), containerUUID, description);

			if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
			{
				msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_RET_MSG", 
					new String[]{response.getErrorVal().getErrorMsg()}, 
					2L, 
					param.getJobID(), 
					1075445765L, 
					MessageIDEnum.MsgID_replication_ret_msg, 
					new String[]{msg, "", "", "", ""}, 
					param.getNodeUUID());
				return null;
			}

			log.info(String.format("Revert to snapshot %s, name is %s", snapshotUUID, snapshotModel.getSessionName()));
			msg = FailoverMessage.getResource("FAILOVER_PROCESS_VMWARE_REVERT_SNAPSHOT_BEGIN", snapshotModel.getSessionName(), vmName);
			HACommon.addActivityLogByAFGuid(
				"FAILOVER_PROCESS_VMWARE_REVERT_SNAPSHOT_BEGIN", 
				new String[]{snapshotModel.getSessionName(), vmName}, 
				0L, 
				param.getJobID(), 
				1075445765L, 
				MessageIDEnum.MsgID_failover_process_vmware_revert_snapshot_begin, 
				new String[]{msg, "", "", "", ""}, 
				param.getNodeUUID());
			
			// The revert is what makes the VM's disk list match the snapshot, so that disks can be
			// looked up below by source disk UUID.
			nutanixMgr.restoreVmToSnapshot(snapshotUUID, vmUUID, true);
			
			Vm vsbVM = nutanixMgr.getVMByUUID_V2(vmUUID).getResult();
			List<Vm_disk> vm_disks = vsbVM.getVm_disk_info();

			for (Disk d : disks)
			{
				long diskSize = d.getSize();
				if (diskSize % 1048576 != 0)
				{
					diskSize = diskSize + 1048576 - diskSize % 1048576;
				}
				
				String d2dFileName = "disk" + d.getSignature() + ".D2D";

				DiskDestination diskDest = null;
				for (DiskDestination dd : snapshotModel.getDiskDestinations())
				{
					// takeSnapshot stores the D2D file name as the signature, so the lookup
					// compares against "disk<signature>.D2D" rather than the raw signature.
					if (dd.getDisk().getSignature().equalsIgnoreCase(d2dFileName))
					{
						diskDest = dd;
						break;
					}
				}

				Virtual_Disk vd = null;
				if (diskDest != null)
				{
					for (Vm_disk vmd : vm_disks)
					{
						if (vmd.isIs_cdrom())
							continue;

						// A VM disk qualifies only when it was cloned from the recorded disk and
						// has exactly the rounded size; a resized source disk gets a new blank
						// disk instead.
						if (vmd.getSource_disk_address().getVmdisk_uuid().equalsIgnoreCase(diskDest.getDisk().getVmDiskUUID()) && vmd.getSize() == diskSize)
						{
							int breakFromLoop = 0;
							// Polls every 5 seconds until the virtual disk is visible; only a
							// non-zero GetVirtualDiskBreak registry switch stops it early, leaving
							// vd null so a new disk is added.
							do
							{
								vd = nutanixMgr.getVirtualDisk(vmd.getDisk_address().getVmdisk_uuid()).getResult();
								if (vd == null)
								{
									try
									{
										Thread.sleep(5 * 1000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									
									log.warn("Retry to get virutal disk " + vmd.getDisk_address().getVmdisk_uuid() + "...");
									breakFromLoop = FlashSwitch.getSwitchIntFromReg("GetVirtualDiskBreak", 0, FlashSwitchDefine.VSB_REG_ROOT);
								}
							} while (vd == null && breakFromLoop == 0);
							break;
						}
					}

					if (vd != null)
					{					
						log.info(new StringBuilder().append("Find disk ").append(d2dFileName).append(", create the disk from snapshot disk. ").append("Source disk is ").append(vd.getUuid()).toString());

						log.info(String.format("Map disk %s to index %d", d2dFileName, d.getDiskNumber()));

						nutanixMgr.cloneDiskstoVolumeGroup(vd.getStorage_container_uuid(), volumeGroupUUID, vd.getNutanix_nfsfile_path());
					}
					else
					{
						log.warn(new StringBuilder().append("Do not find disk ").append(d2dFileName).append(", create a new disk. Index is ").append(d.getDiskNumber()).toString());
						nutanixMgr.addNewDiskToVgByIndex(volumeGroupUUID, diskSize, containerUUID, d.getDiskNumber());
					}
				}
				else
				{
					log.warn(new StringBuilder().append("Do not find disk ").append(d2dFileName).append(", create a new disk.").toString());
					nutanixMgr.addNewDiskToVgByIndex(volumeGroupUUID, diskSize, containerUUID, d.getDiskNumber());
				}
			}
		}

		// The hot-add VM sees the group as one device; the last of its disks that belongs to the
		// group provides the device index, and -1 means the attach did not show up.
		nutanixMgr.attachVmToVolumeGrp(hotAddUUID, volumeGroupUUID);
		Vm vm = nutanixMgr.getVMByUUID_V2(hotAddUUID).getResult();
		List<Vm_disk> diskInfos = vm.getVm_disk_info();
		long deviceIndex = -1L;
		for (Vm_disk vmd : diskInfos)
		{
			//vgUUID is null for disks that are not in a volume group
			String vgUUID = vmd.getDisk_address().getVolume_group_uuid();
			if (vgUUID != null && vgUUID.equalsIgnoreCase(volumeGroupUUID))
			{
				deviceIndex = vmd.getDisk_address().getDevice_index();
			}
		}

		if (deviceIndex == -1)
		{
			log.error("Failed to find the disk index.");
			return null;
		}

		VgInfo vg = nutanixMgr.getVolumeGroupConfiguration(volumeGroupUUID).getResult();
		// D2D files and group disks are paired by position, up to the shorter list; extra D2D
		// files keep no key.
		int diskNums = Math.min(d2dFiles.size(), vg.getDisk_list().size());
		for (int i1 = 0; i1 < diskNums; i1++)
		{
			d2dFiles.get(i1).setDiskKey(String.format(DISK_KEY_FORMAT, deviceIndex, vg.getDisk_list().get(i1).getIndex()));
		}	
		param.setD2DFiles(d2dFiles);

		return volumeGroupUUID;
	}

	/**
	 * Clones the upload group and moves the hot-add attachment from the original to the clone. It
	 * rekeys the D2D files to the clone's disks and rewrites the upload XML with convert type 1.
	 * Then it runs native driver injection with a helper script. It returns 1 on a clone or index
	 * failure, otherwise the native call's code.
	 */
	private long createBootableDisk(String afGuid, HybridJob param, String vmName, String vmUuid, SessionInfo sessInfo, long jobID, String path, NativeFacade nativeFacade, ADRConfigure adrConfigure, NutanixAHVDestination dest, StringBuilder clonedVolumeGroupUUID, String taskId)
	{
		param.setConvertType(1);
		String msg = null;
		ErrorResponse<String> response;

		String newVolumeGroupUUID = UUID.randomUUID().toString();

		String volumeGroupName = String.format(VOLUME_GROUP_NAME_FORMAT_BOOTABLE, vmName, sessInfo.getSessionName());
		String description = String.format(VOLUME_GROUP_DESCRIPTION_FORMAT, sessInfo.getSessionGuid(), Boolean.toString(true), param.getNodeUUID(), System.currentTimeMillis());
		response = nutanixMgr.cloneVolumeGroup(param.getVolumeGroupUUID(), volumeGroupName, newVolumeGroupUUID);

		if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
		{
			log.error("Failed to delete volume group, " + response.getErrorVal().getErrorMsg());
			msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
			HACommon.addActivityLogByAFGuid(
				"REPLICATION_RET_MSG", 
				new String[]{response.getErrorVal().getErrorMsg()}, 
				2L, 
				jobID, 
				1075445765L, 
				MessageIDEnum.MsgID_replication_ret_msg, 
				new String[]{msg, "", "", "", ""}, 
				param.getNodeUUID());
			return 1L;
		}

		nutanixMgr.updateVolumeGroup(newVolumeGroupUUID, description);
		// Appended before any further step, so the caller can detach and delete the clone whatever
		// happens next.
		clonedVolumeGroupUUID.append(newVolumeGroupUUID);
		
		nutanixMgr.detachVmToVolumeGrp(dest.getHotaddUUID(), param.getVolumeGroupUUID());
		nutanixMgr.attachVmToVolumeGrp(dest.getHotaddUUID(), newVolumeGroupUUID);
		Vm vm = nutanixMgr.getVMByUUID_V2(dest.getHotaddUUID()).getResult();
		List<Vm_disk> diskInfos = vm.getVm_disk_info();
		long deviceIndex = -1L;
		for (Vm_disk vmd : diskInfos)
		{
			//vgUUID is null for disks that are not in a volume group
			String vgUUID = vmd.getDisk_address().getVolume_group_uuid();
			if (vgUUID != null && vgUUID.equalsIgnoreCase(newVolumeGroupUUID))
			{
				deviceIndex = vmd.getDisk_address().getDevice_index();
			}
		}
		
		if (deviceIndex == -1)
		{
			log.error("Failed to find the disk index.");
			return 1L;
		}
		
		List<HybridJob.D2DFile> d2dFiles = param.getD2DFiles();
		VgInfo vg = nutanixMgr.getVolumeGroupConfiguration(newVolumeGroupUUID).getResult();
		// Keys follow the clone's disk list by position, assuming it has no more disks than there
		// are D2D files.
		for (int i = 0; i < vg.getDisk_list().size(); i++)
		{
			d2dFiles.get(i).setDiskKey(String.format(DISK_KEY_FORMAT, deviceIndex, vg.getDisk_list().get(i).getIndex()));
		}
		param.setD2DFiles(d2dFiles);
		// Same node, end session and job ID as the earlier save, so this overwrites the file at
		// path and the injection call reads the updated keys.
		saveUploadScript(param);
		
		VirtualStandbyPolicySetting taskSetting = VirtualStandByService.getInstance().getVirtualStandbyTaskInfo(afGuid, taskId);
		String scriptPath = VirtualStandByService.getInstance().PrepareVirtualStandbyHelperScript(VirtualizationType.NutanixAHV, taskSetting, afGuid, adrConfigure, param.getServiceBinFolder());
		log.info("Instant VM Helper script is saved to " + scriptPath);
		return nativeFacade.DoRVCMInjectServiceForNutanix(param.getNodeUUID(), 40, jobID, param.getJobUUID(), path, param.getServiceBinFolder(), adrConfigure.isX86(), scriptPath);
	}

	/**
	 * Deletes the upload XML files of this batch unless the manual-check registry switch is set;
	 * delete results are not checked.
	 */
	private void clean(NutanixAHVDestination dest, String sessGuid, ArrayList<String> scriptFiles, boolean isCreateSessionSnapshot, String source, long jobID)
	{
		int manualCheck = FlashSwitch.getSwitchIntFromReg("VSBToNutanixWaitForManualCheck", 0, FlashSwitchDefine.VSB_REG_ROOT);
		if(manualCheck == 0)
		{
			log.info("Clean env");
			log.info(new StringBuilder().append("Delete snapshot, isCreateSessionSnapshot is ").append(isCreateSessionSnapshot).toString());
	
			for (String p : scriptFiles)
			{
				log.info(new StringBuilder().append("Deleting script file ").append(p).toString());
				File toBeDelete = new File(p);
				toBeDelete.delete();
			}
	
		}
		else
		{
			log.info("Switch [VSBToNutanixWaitForManualCheck] for manually check is enabled. Skip to clean env.");
		}
	}

	/**
	 * Updates the standby VM's description, memory and vCPUs, then snapshots it. It builds a
	 * repository record that maps each non-CD-ROM disk to its D2D file and cloned disk UUID, and
	 * persists it. It returns null if the snapshot fails, and the record even if saving fails.
	 */
	private NutanixSnapshotModel takeSnapshot(HybridJob param, VirtualMachineInfo vmInfo, String afGuid, String sessName, String sessGuid, boolean isBootable, StringBuilder snapshotUUID, NutanixAHVDestination dest)
	{	
		String msg;
		String snapshotName = isBootable ? String.format(SNAPSHOT_NAME_FORMAT_BOOTABLE, sessName, sessGuid) : String.format(SNAPSHOT_NAME_FORMAT, sessName, sessGuid);
		
		Vm vm = nutanixMgr.getVMByUUID_V2(vmInfo.getVmGUID()).getResult();
		// The description becomes "nodeUUID_snapshotName", which still contains the node GUID that
		// doReplication's reuse check looks for.
		vm.setDescription(String.format(SNAPSHOT_NAME_FORMAT, param.getNodeUUID(), snapshotName));
		vm.setMemory_mb(dest.getMemoryInMB());
		vm.setNum_vcpus(dest.getCpu());
		
		nutanixMgr.updateVSBVM(vmInfo.getVmGUID(), vm);
		
		String uuid = nutanixMgr.createVMSanpshot(vmInfo.getVmGUID(), snapshotName).getResult();
		if (uuid == null)
		{
			log.error("Failed to take snapshot for vm " + vmInfo.getVmName());
			if (isBootable)
			{
				msg = ReplicationMessage.getResource("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL", snapshotName);
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL", 
					new String[]{snapshotName}, 
					2L, 
					param.getJobID(), 
					1075445765L, 
					MessageIDEnum.MsgID_replication_create_bootableshapshot_fail, 
					new String[]{msg, "", "", "", ""}, 
					afGuid);
			}
			else
			{
				msg = ReplicationMessage.getResource("REPLICATION_FAILED_TAKE_SNAPSHOT", vmInfo.getVmName(), snapshotName);
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_FAILED_TAKE_SNAPSHOT", 
					new String[]{vmInfo.getVmName(), snapshotName}, 
					2L, 
					param.getJobID(), 
					1075445765L, 
					MessageIDEnum.MsgID_replication_failed_take_snapshot, 
					new String[]{msg, "", "", "", ""}, 
					afGuid);
			}
			return null;
		}
		else
		{
			if (isBootable)
			{
				msg = ReplicationMessage.getResource("REPLICATION_CREATE_BOOTABLESHAPSHOT_SUCCESS", snapshotName);
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_CREATE_BOOTABLESHAPSHOT_SUCCESS", 
					new String[]{snapshotName}, 
					0L, 
					param.getJobID(), 
					1075445765L, 
					MessageIDEnum.MsgID_replication_take_shapshot, 
					new String[]{msg, "", "", "", ""}, 
					afGuid);
			}
			else
			{
				msg = ReplicationMessage.getResource("REPLICATION_TAKE_SHAPSHOT", snapshotName );
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_TAKE_SHAPSHOT", 
					new String[]{snapshotName}, 
					0L, 
					param.getJobID(), 
					1075445765L, 
					MessageIDEnum.MsgID_replication_take_shapshot, 
					new String[]{msg, "", "", "", ""}, 
					afGuid);
			}	
		}
		
		// The caller's builder is cleared first, so it holds only this snapshot's UUID.
		snapshotUUID.setLength(0);
		snapshotUUID.append(uuid);
		
		Snapshot_Info snapInfo = nutanixMgr.getSnapshot(uuid).getResult();
		NutanixSnapshotModel nutanixSnapshot = new NutanixSnapshotModel();
		nutanixSnapshot.setBootable(isBootable);
		nutanixSnapshot.setSessionGuid(sessGuid);
		nutanixSnapshot.setSnapshotUUID(uuid);
		nutanixSnapshot.setTimeStamp(snapInfo.getCreated_time());
		nutanixSnapshot.setSessionName(sessName);
		
		List<DiskDestination> diskDestinations = new ArrayList<DiskDestination>();
		
		for (Vm_diskV2 v2d : snapInfo.getVm_create_spec().getVm_disks())
		{
			if (v2d.isIs_cdrom())
				continue;
			
			// The VM device index is used directly as the index into the D2D file list, so disks
			// must sit at indices 0..n-1 in D2D file order.
			int index = Integer.parseInt(v2d.getDisk_address().getDevice_index());
			DiskDestination diskDest = new DiskDestination();
			DiskModel diskModel = new DiskModel();
			diskModel.setDiskNumber(index);
			diskModel.setSize(param.getD2DFiles().get(index).getDiskSize());
			diskModel.setSignature(param.getD2DFiles().get(index).getDiskName());
			diskModel.setVmDiskUUID(v2d.getClone_config().getDisk_address().getVmdisk_uuid());
			
			diskDest.setDisk(diskModel);
			diskDestinations.add(diskDest);
			
			log.info(new StringBuilder().append("Map vm disk ").append(param.getD2DFiles().get(index).getDiskName()).append(" to uuid ").append(v2d.getClone_config().getDisk_address().getVmdisk_uuid()).toString());
		}
		
		nutanixSnapshot.setDiskDestinations(diskDestinations);		
		try {
			// The replica time is taken from the stored root; if none exists, the failure is
			// caught and only logged.
			saveVMUUIDToRepository(vmInfo, afGuid, getReplicaRootFromRepository(afGuid).getReplicaTime(), sessGuid, nutanixSnapshot, null);
		} catch (Exception e) {
			log.error("Failed to save the snapshot to the repository.", e);
		}
		return nutanixSnapshot;
	}
	
	/**
	 * Synchronized on this command. A failed read counts as a missing root, and a new root is
	 * created. It updates name, UUID and time, adds or deletes a snapshot record, and sets the
	 * latest session only when each argument is given. Save errors are logged and rethrown.
	 */
	private synchronized boolean saveVMUUIDToRepository(VirtualMachineInfo vmInfo, String afguid, long replicaitonTime, String latestSessGuid, NutanixSnapshotModel snapshot, String deletedSessGuid) throws Exception
	{
		ProductionServerRoot prodRoot = null;
		String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";

		try
		{
			prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afguid);
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			if (prodRoot == null)
			{
				prodRoot = new ProductionServerRoot();
			}
			NutanixReplicaRoot replicaRoot = null;

			if (prodRoot.getReplicaRoot() == null)
			{
				replicaRoot = new NutanixReplicaRoot();
			}
			else
			{
				replicaRoot = (NutanixReplicaRoot)prodRoot.getReplicaRoot();
			}

			prodRoot.setProductionServerAFUID(afguid);
			prodRoot.setProductionServerHostname(getHostNameByUUId(afguid));

			replicaRoot.setVmname(vmInfo.getVmName());
			replicaRoot.setVmuuid(vmInfo.getVmGUID());
			replicaRoot.setReplicaTime(replicaitonTime);
			if (snapshot != null)
			{
				replicaRoot.addSnapshot(snapshot);
			}

			if (!StringUtil.isEmptyOrNull(deletedSessGuid))
			{
				replicaRoot.deleteSnapshot(deletedSessGuid);
			}

			if(latestSessGuid != null)
			{
				replicaRoot.setLatestReplicatedSession(latestSessGuid);
			}

			prodRoot.setReplicaRoot(replicaRoot);
			RepositoryUtil.getInstance(xml).saveProductionServerRoot(prodRoot);

			return true;
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Scans the cluster's snapshots in the manager's order and returns the first one whose UUID
	 * matches a repository record with the same bootable flag. It returns null when either side is
	 * empty or nothing matches.
	 */
	private NutanixSnapshotModel getLastConvertedSession(String afguid, String vmUUID, boolean isBootable)
	{
		SortedSet<Snapshot_Info> snapshots = null;
		if (isBootable)
		{
			snapshots = nutanixSnapshotMgr.getBootableSnapshots(afguid, vmUUID);
		}
		else
		{
			snapshots = nutanixSnapshotMgr.getSessionSnapshots(afguid, vmUUID);
		}
		
		if (snapshots == null || snapshots.size() == 0)
		{
			return null;
		}

		NutanixReplicaRoot nutanixReplicaRoot = getReplicaRootFromRepository(afguid);
		if (nutanixReplicaRoot == null)
		{
			return null;
		}

		SortedSet<NutanixSnapshotModel> snapshotsInFile = nutanixReplicaRoot.getSnapshots();
		if(snapshotsInFile == null || snapshotsInFile.size() == 0)
		{
			return null;
		}
		
		for (Snapshot_Info s : snapshots)
		{
			for (NutanixSnapshotModel ns : snapshotsInFile)
			{
				if(ns.getSnapshotUUID().equalsIgnoreCase(s.getUuid()) && ns.isBootable() == isBootable)
				{
					return ns;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the GUIDs of the backup sessions from the oldest up to and including the session of
	 * the last bootable snapshot. It returns an empty array when there is no VM, no such snapshot,
	 * or that session is no longer on the destination.
	 */
	@Override
	String[] getGuidsOfReplicatedSessions(VirtualStandbyNodeJobScript jobScript,
			VirtualStandbyPolicySetting vsbSetting) throws Exception
	{
		NutanixReplicaRoot replicaRoot = getReplicaRootFromRepository(jobScript.getAFGuid());
		String vmUUID = null;
		if (replicaRoot != null)
		{
			vmUUID = replicaRoot.getVmuuid();
		}

		if (StringUtil.isEmptyOrNull(vmUUID))
		{
			return new String[0];
		}
		
		NutanixAHVDestination dest = (NutanixAHVDestination) vsbSetting.getReplicationDestination().get(0);
		connectNutanix(dest);
		NutanixSnapshotModel snapshotModel = getLastConvertedSession(jobScript.getAFGuid(), vmUUID, true);
		
		if (snapshotModel == null)
		{
			log.info("snapshot model is null");
			return new String[0];
		}
		else
		{
			log.info(String.format("Snapshot Model is %s", snapshotModel.getSessionGuid()));
		}
		
		String lastGuid = snapshotModel.getSessionGuid();		
		if (StringUtil.isEmptyOrNull(lastGuid))
		{
			return new String[0];
		}
		
		SessionInfo[] backupSessions = new SessionInfo[0];
		BackupDestinationInfo backupDestinationInfo = null;
		try {
			backupDestinationInfo = getBackupDestinationInfo(jobScript, vsbSetting, false, -1L);
		}
		catch(Exception ex)
		{
			log.error("Error getting backup configuration."+ex.getMessage(),ex);
		}
		try
		{
			backupSessions = getSessionsFromBackupDestnation(jobScript.getAFGuid(), backupDestinationInfo);
		}
		catch (ServiceException e) 
		{
			log.error(e.getMessage(),e);
		}
		
		boolean find = false;
		List<String> guids = new ArrayList<String>();
		// Collects GUIDs until the last converted one is reached; without a match the partial list
		// is discarded.
		for (SessionInfo s : backupSessions)
		{
			guids.add(s.getSessionGuid());
			if (s.getSessionGuid().equals(lastGuid))
			{
				find = true;
				break;
			}
		}

		if(find) 
		{
			return guids.toArray(new String[0]);
		}
		else
		{
			return new String[0];
		}
	}
	
    /**
     * Marshals the parameters with JAXB into the parameter folder and returns the full path, or
     * null if anything fails. The name depends on node, end session number and job ID, so an
     * identical trio overwrites.
     */
    public String saveUploadScript(HybridJob param)
    {
		FileOutputStream fos = null;
		try
		{
			File nutanixParamLocation = new File(NUTANIX_PARAMETER_PATH);
			if ( !nutanixParamLocation.exists())
			{
				nutanixParamLocation.mkdirs();
			}

			String xmlName = String.format(UPLOAD_TO_NUTANIX_PARAMETER_FILE_NAME, param.getNodeName(), param.getEndSessNum(), param.getJobID());
			fos = new FileOutputStream(new File(nutanixParamLocation, xmlName));
			JAXB.marshal(param, fos);
			fos.close();
			
			log.info("Save to xml file " + NUTANIX_PARAMETER_PATH+  xmlName);
			return NUTANIX_PARAMETER_PATH + xmlName;
		}
		catch (Exception e)
		{
			log.error("Fail to upload script.", e);
			return null;
		}
		finally
		{
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    log.error(e.getMessage());
                }
            }
		}
    }
}
