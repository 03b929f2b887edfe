package com.ca.arcflash.webservice.replication;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Boot;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.failover.FailoverMessage;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.modelWebService.MonitorWebServiceErrorCode;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.apache.log4j.Logger;

/**
 * Replicates into a Nutanix AHV standby VM. It connects to the cluster, finds or creates the
 * standby VM, then replicates backup sessions batch by batch until none are left.
 */
public class NutanixReplicationCommand extends BaseReplicationCommand {

	private static final Logger log;

	N2P_Export nutanixMgr = null;
	
	/**
	 * Return codes used here: 0 when a later batch finds nothing more, -1 when there is no session
	 * on the first pass, 1 on failure, 2 when cancelled or when replicateSessions returns 2, and 6
	 * when a session merge is detected. Once the try block is entered, the finally block always
	 * disconnects and clears nutanixMgr.
	 */
	@Override
	protected int doReplication(ReplicationJobScript jobScript,
			com.ca.arcflash.jobscript.replication.ReplicationDestination replicationDestinaiton,
			BackupDestinationInfo backupDestinationInfo) {
		String afguid = jobScript.getAFGuid();
		// This runs before the empty-afguid check, so it runs even for a job that is then
		// rejected.
		setMaxSnapshotCount(HACommon.getMaxSnapshotCountForNutanix(afguid));
		log.info("AFGUID: " + afguid);
		if (StringUtil.isEmptyOrNull(afguid)) {
			log.error("afGUid is null");
			return 1;
		}
		CommonService commonService = CommonService.getInstance();
		RepJobMonitor jm = commonService.getRepJobMonitorInternal(afguid);
		// The start time is set before any step that can fail, so calculateThroughput in the
		// finally block always has a start time.
		jm.setRepJobStartTime(System.currentTimeMillis());
		long jobID = jm.getId();
		try {
			setJobMonitorSnapshotCount(afguid);
			String msg = "";
			String messageId = "";
			String[] messageParams = new String[0];
			long logLevel = 0L;
			// The cancel check and the phase change share the monitor's lock, as the loop below
			// does, so the phase moves to 11 only if the job was not cancelled at that moment.
			synchronized (jm) {
				if (isVirtualStandbyCancelled(jm)) {
					return 2;
				}
				jm.setRepPhase(11);
			}
			MessageIDEnum msgIDEnum;
			// Only the first destination is used. If it is not a NutanixAHVDestination, the cast
			// throws and the outer catch returns 1.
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

			if (!validatePlatformDestination(afguid, jobID, jobScript, null)) {
				return 1;
			}
			
			NutanixReplicaRoot replicaRoot = getReplicaRootFromRepository(jobScript.getAFGuid());
			String vmuuid = null;
			if (replicaRoot != null)
				vmuuid = replicaRoot.getVmuuid();
			boolean needCreateVM = false;
			// A new VM is created when no UUID is stored, when the lookup returns no VM, or when
			// the lookup throws.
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
						// The power check runs only for a VM whose name matches the display name
						// and whose description contains the afguid. Any other VM found by UUID is
						// reused without this check.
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
				
				String vmName = jobScript.getVmNamePrefix() + jobScript.getAgentVMName(); 
				// Example: prefix "vsb_" plus name "db'01?" gives "vsb_db_01_", and the trailing
				// underscore is then stripped to give "vsb_db_01". A name made only of invalid
				// characters ends up empty.
				vmName = vmName.trim();
				// Get rid of invalid characters: '"*,?[]
				vmName = vmName.replaceAll("['\"*,?\\[\\]]", "_"); 
				// Get rid of ending underscore
				while (vmName.endsWith("_")) vmName = vmName.substring(0, vmName.length() - 1);
				dest.setVirtualMachineDisplayName(vmName);
				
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
				// Only the first name match counts, and it gets a suffix of the current epoch
				// milliseconds in parentheses. The suffixed name is not checked against the list
				// again. The display name set here is the one given to the new VM and saved to the
				// repository.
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
				ErrorResponse<String> resultObject_AHV_version = nutanixMgr.getAHVVersion("");
				if (resultObject_AHV_version.getErrorVal().getErrorID() != ErrorType.Ok.getValue()) {
					log.error(resultObject_AHV_version.getErrorVal().getErrorMsg());
				}			
				String Nutanix_AHV_Version = resultObject_AHV_version.getResult();								
				// Example: "5.10" gives major 5 and minor 10. The string needs at least two
				// dot-separated numeric parts, or parsing throws and the outer catch returns 1.
				String[] arrayparts = Nutanix_AHV_Version.split("\\.");
				// The version string is expected to have at least a major and a minor part, e.g. "5.10"
				int major_release = Integer.parseInt(arrayparts[0]);
				int minor_release = Integer.parseInt(arrayparts[1]);
				log.info("Nutanix AHV Version = " + Nutanix_AHV_Version);
				ADRConfigure adrConfigInfo = null;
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
					log.error("UEFI VMs are not supported on the AHV Version - " + Nutanix_AHV_Version);
					HACommon.addActivityLogByAFGuid(
							"REPLICATION_RET_MSG",
							new String[] { msg }, 
							2L,
							jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, afguid);

					return 1;
				}				
			
				Vm vm = new Vm();
				// The description is the afguid followed by "_". The reuse check on a later run
				// looks for the afguid in this description.
				vm.setDescription(String.format("%s_%s", afguid,""));
				vm.setName(dest.getVirtualMachineDisplayName());
				vm.setMemory_mb(dest.getMemoryInMB());
				vm.setNum_cores_per_vcpu(1L); // Each socket has 1 vcpu
				vm.setNum_vcpus(dest.getCpu());
				// The boot settings are only set on AHV 5.11 and later
				if ((major_release > 5) && (major_release < 2000) || ((major_release == 5) && (minor_release >= 11))) {
					Boot vm_boot = new Boot();
					vm_boot.setBoot_uefi_boot(checkUEFIBoot);
					vm.setBoot(vm_boot);
					
				}
				ErrorResponse<String> rst = nutanixMgr.createVSBVM(vm);
				vmuuid = rst.getResult();
				// A null or empty UUID from createVSBVM counts as a failed create, whatever the
				// error value says.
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
				// Saving the UUID lets the next run find this VM through
				// getReplicaRootFromRepository instead of creating another one.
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
					setReplicaRootToRepository(jobScript.getAFGuid(), replicaRoot);
				}
			}			
			VirtualMachineInfo vmInfo = new VirtualMachineInfo();
			vmInfo.setVmGUID(vmuuid);
			vmInfo.setVmName(dest.getVirtualMachineDisplayName());
			SessionInfo[] sessions = null;
			int replicateTime = 0;
			String lastSessionName = null;
			BaseReplicationJobContext jobContext = getJobContext(jobID);
			boolean isFirst = true;
			// Each pass replicates one batch of sessions. Only a return statement ends the loop:
			// on cancel, on no more sessions, or on an error.
			do {
				synchronized (jm) {
					if (this.isVirtualStandbyCancelled(jm)) {
						return 2;
					}
				}
				replicateTime++;
				// From the second pass on, the next batch starts after the last session of the
				// previous batch. The previous pass returned if sessions was null or empty, so it
				// is non-empty here.
				if (replicateTime > 1) {
					lastSessionName = sessions[(sessions.length - 1)]
							.getSessionName();
					sessions = null;
				}
				try {		
					sessions = getNextSessionsToReplicate(jobScript, true, lastSessionName, true, jobContext, backupDestinationInfo);
					if ((sessions == null) || (sessions.length == 0)) {
						// An empty result on the first pass means nothing was ever available (-1).
						// On later passes it means every session has been replicated (0).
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
					
					// If fetching fails after at least one batch succeeded, the failure is logged
					// and the job still ends with 0. Only a first-pass failure sends an alert and
					// returns 1.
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
					if(checkIfSessionMerging(jobScript,sessions,jobID))
						return 6;
				}
				try {
					msg = "";
					msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
					// A single session is logged by its name; a batch is logged by its first and
					// last session names.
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
					// isFirst is true only until the first batch succeeds. A failed batch ends the
					// job, so it never runs again with the same flag.
					int ret = replicateSessions(sessions, jobScript, jobID, backupDestinationInfo,
							vmInfo, isFirst);
					if (ret!=0) {
						// Code 2 is returned as is, with no failure log or alert, matching the
						// cancel code used above.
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
			log.error(e.getMessage(), e);
			return 1;
		}

		finally {
			// This runs on every return from the try block, including cancels. A failed disconnect
			// is only logged, and the manager is cleared either way, so no disconnected manager
			// stays on the instance.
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

}
