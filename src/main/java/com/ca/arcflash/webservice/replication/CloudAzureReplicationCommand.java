/*
 * Converts a node's backup sessions into Azure virtual standby disks, one batch of sessions at a
 * time, and records the newest converted session in the local repository. doReplication loops:
 * getNextReplicatedSessions picks the sessions newer than the last one converted in the cloud, and
 * replicateSessions locks them and writes an AzureJobParameter XML for the native uploader. After
 * each upload it takes a blob snapshot, runs an instant VHD job to build a bootable OS disk,
 * uploads that disk, takes a second snapshot and trims old snapshots. The cloudOBJ and
 * azureSnapshotMgr fields are shared by all of these steps, so doReplication or
 * getGuidsOfReplicatedSessions must set them before the other methods run. Results come back as
 * integer codes: 0 means done, 1 means failure and 2 means cancelled, while -1 and 6 are returned
 * only by doReplication.
 */
package com.ca.arcflash.webservice.replication;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.AzureReplicaRoot;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.ReplicaRoot;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.model.manager.CloudAzureSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.instantvm.InstantVHDInfo;
import com.ca.arcflash.instantvm.InstantVHDResult;
import com.ca.arcflash.instantvm.InstantVMConfig;
import com.ca.arcflash.instantvm.InstantVMNode;
import com.ca.arcflash.instantvm.TestMethod;
import com.ca.arcflash.instantvm.VMInfo;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.replication.AzureJobParameter;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.InstantVMService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

public class CloudAzureReplicationCommand extends CloudBaseReplicationCommand {
	private static final long serialVersionUID = 594215283216689L;
	private static final Logger log = Logger.getLogger(CloudAzureReplicationCommand.class);
	
	/**
	 * Folder that saveUploadScript writes the upload parameter XML files into. It ends with a
	 * backslash so a file name can be appended directly to build the full path that is returned.
	 */
	public static final String AZURE_PARAMETER_PATH = CommonUtil.D2DInstallPath
			+ "Configuration\\UploadToCloud\\";
	/**
	 * Filled with node name, end session number and job ID, in that order. createBootableDisk
	 * reuses the same parameter object, so its script gets the same name as the data upload
	 * script; that first script has already been deleted once its upload succeeded.
	 */
	public static final String UPLOAD_TO_AZURE_PARAMETER_FILE_NAME = "UploadToAzure_%s_%s_%s.xml";
	
	/**
	 * Folder for the boot update XML that saveBootUpdateScript marshals. It ends with a separator
	 * so the returned path is this string plus the file name.
	 */
	public static final String BOOT_UPDATE_CONFIG = CommonUtil.D2DInstallPath
			+ "Configuration\\AzureBootUpdate\\";
	/**
	 * Filled with node name, session name and job ID.
	 */
	public static final String BOOT_UPDATE_FILE_NAME = "BootUpdate_%s_%s_%s.xml";
	/**
	 * Default folder for instant VHD output, used when the VSBToAzureVHDDIR switch is absent,
	 * empty or unreadable.
	 */
	public static final String INSTANT_VHD_TEMP_PATH =  CommonUtil.D2DInstallPath + "Temp";
	/**
	 * Milliseconds passed to getInstantVHD: 3600 × 1000 = 3,600,000, which is one hour to wait for
	 * the bootable disks.
	 */
	private static final int WAIT_IVHD_READY_TIMEOUT = 3600 * 1000;
	/**
	 * Display name placed in the activity log, the alert mail and the alert target when the cloud
	 * connection cannot be obtained.
	 */
	public static final String AZURE_NAME = "Microsoft Azure";
	
	/**
	 * Cloud connection shared by this command. replicateSessions reads the storage account
	 * connection string from it, and every CloudAzureSnapshotManager built here is given it.
	 */
	ICloudCompute cloudOBJ = null;
	/**
	 * Snapshot manager bound to cloudOBJ and the node GUID. getNextReplicatedSessions,
	 * replicateSessions and clean all dereference it, so it must be built before any of them is
	 * called.
	 */
	CloudAzureSnapshotManager azureSnapshotMgr = null;
	
	/**
	 * Has an empty body, so the replication and failover script is left unchanged for this
	 * destination type.
	 */
	@Override
	void updateReplicationAndFailoverScript(String afGuid, String vmname,
			String vmid) {
		
	}

	/**
	 * Returns null for every input; replicateSessions is called with a null cloud info and does
	 * not read it.
	 */
	@Override
	VCMCloudManager.CloudInfo getCloudInfo(String afGuid,
			com.ca.arcflash.jobscript.replication.ReplicationDestination dest) {
		return null;
	}

	/**
	 * Returns null for every input, so callers get no VM info from this class.
	 */
	@Override
	protected VirtualMachineInfo loadVMFromRepository(
			ReplicationJobScript jobScript, ICloudStorage cloudStorageOBJ,
			boolean fromLocal) throws Exception {
		return null;
	}

	/**
	 * Reads repository.xml under the install path and returns the production server root keyed by
	 * the job's AF GUID. A failed lookup is logged as a warning and anything else as an error.
	 * Null is the only failure signal, because nothing is rethrown.
	 */
	@Override
	protected ProductionServerRoot loadProductionServerRootFromRepository(
			ReplicationJobScript jobScript) throws Exception {
		String nodeUUID = jobScript.getAFGuid();
		try {
			String xml = CommonUtil.D2DInstallPath
					+ "Configuration\\repository.xml";

			ProductionServerRoot prodRoot = null;
			try {
				prodRoot = RepositoryUtil.getInstance(xml)
						.getProductionServerRoot(nodeUUID);
			} catch (Exception ex) {
				log.warn("Failed to get the production server root from repository.");
			}

			if (prodRoot != null) {
				return prodRoot;
			} else {
				log.warn("Production server root from repository is empty.");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Uses the same lookup as loadProductionServerRootFromRepository but returns only the replica
	 * root, and only when it is an AzureReplicaRoot. A missing root, a missing replica root or a
	 * different replica type is logged and gives null.
	 */
	@Override
	protected ReplicaRoot loadReplicaRootFromRepository(
			ReplicationJobScript jobScript) throws Exception {
		String nodeUUID = jobScript.getAFGuid();
		try {
			String xml = CommonUtil.D2DInstallPath
					+ "Configuration\\repository.xml";

			ProductionServerRoot prodRoot = null;
			try {
				prodRoot = RepositoryUtil.getInstance(xml)
						.getProductionServerRoot(nodeUUID);
			} catch (Exception ex) {
				log.warn("Failed to get the production server root from repository.");
			}

			if (prodRoot != null) {
				if (prodRoot.getReplicaRoot() != null) {
					if (prodRoot.getReplicaRoot() instanceof AzureReplicaRoot) {
						return prodRoot.getReplicaRoot();
					} else {
						log.warn("Replica root of production server root from repository is not AzureReplicaRoot.");
					}
				} else {
					log.warn("Replica root of production server root from repository is empty.");
				}

			} else {
				log.warn("Production server root from repository is empty.");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * Always false. replicateSessions reads the merge-all flag from the Azure destination's own
	 * isForceMergeAllSessions instead of this method.
	 */
	@Override
	protected boolean isForceMergeAllSessions(ReplicationJobScript jobScript) {
		return false;
	}
	/**
	 * Lists backup session GUIDs, oldest first, up to and including the last session converted in
	 * the cloud. With S1 to S5 and S3 last converted, the result is S1, S2, S3. With none converted
	 * the result is empty. If the last converted GUID is not among them, every session is listed,
	 * and a failed listing gives an empty array.
	 */
	@Override
	public String[] getGuidsOfReplicatedSessions(ReplicationJobScript jobScript)
			throws Exception {
		// Refreshes the snapshot limit for the node before any cloud access.
		setMaxSnapshotCount(HACommon.getMaxSnapshotCountForCloud(jobScript.getAFGuid()));
		// Connects only when no connection is cached yet. A failure is logged and leaves the field
		// null, and the snapshot manager below is then built with that null connection.
		if (cloudOBJ == null) {
			try {
				cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
			} catch (Exception e) {
				log.error("Failed to get cloud connection.", e);
			}
		}
		
		// Builds the manager only once per instance. doReplication replaces it on each run with
		// one bound to its fresh connection.
		if(this.azureSnapshotMgr == null) {
			this.azureSnapshotMgr = new CloudAzureSnapshotManager(this.cloudOBJ, jobScript.getAFGuid());
		}
		
		//get the latest converted session in the cloud
		MSAzureReplicationDestination dest = (MSAzureReplicationDestination) jobScript.getReplicationDestination().get(0);
		String lastGuid = this.azureSnapshotMgr.getLastConvertedSessionGuid(dest);
		if (lastGuid == null)
			return new String[0];
		
		// A failure while reading the backup configuration is logged and leaves the destination
		// info null. A failure while listing sessions leaves this empty array, so the method
		// returns no GUIDs.
		SessionInfo[] backupSessions = new SessionInfo[0];
		BackupDestinationInfo backupDestinationInfo = null;
		try {
			backupDestinationInfo = getBackupDestinationInfo(jobScript, true, -1L);
		} catch (Exception e) {
			log.error("Error getting backup configuration."
					+ e.getMessage(), e);
		}
		try {
			backupSessions = getSessionsFromBackupDestnation(
					jobScript.getAFGuid(), backupDestinationInfo);
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}
		List<String> guids = new ArrayList<String>();
		//from the oldest to latest
		for (SessionInfo s : backupSessions) {
			guids.add(s.sessionGuid);
			// A GUID is added before the comparison, so the last converted session is included;
			// the comparison is case-sensitive.
			if(s.sessionGuid.equals(lastGuid)) {
				break;
			}
		}
				
		return guids.toArray(new String[0]);
	}
	@Override
	protected int doReplication(ReplicationJobScript jobScript,
			com.ca.arcflash.jobscript.replication.ReplicationDestination replicationDestinaiton,
			BackupDestinationInfo backupDestinationInfo) {
		// Return codes: 1 for a missing GUID or any failure, 2 for cancellation, -1 when the first
		// round finds no session, 6 when sessions are being merged, and 0 when a later round finds
		// nothing more to convert.
		String nodeUUID = jobScript.getAFGuid();
		setMaxSnapshotCount(HACommon.getMaxSnapshotCountForCloud(nodeUUID));

		// This check runs before the try block, so this early return skips the throughput
		// calculation in the finally block.
		if (StringUtil.isEmptyOrNull(nodeUUID)) {
			log.error("afGUid is null");
			return 1;
		}

		// The per-node monitor is also read and written by other threads, so every cancellation
		// check and phase or progress update below holds its lock.
		RepJobMonitor jobMonitor = CommonService.getInstance()
				.getRepJobMonitorInternal(nodeUUID);
		long jobID = jobMonitor.getId();
		try {
			String msg = "";
			String messageId = "";
			String[] messageParams = new String[0];

			setJobMonitorSnapshotCount(nodeUUID);

			// Check if the job is cancelled by user
			synchronized (jobMonitor) {
				if (isVirtualStandbyCancelled(jobMonitor)) {
					return 2;
				}
				// Phase 11 is set inside the same lock as the cancellation check, so a cancel
				// cannot slip in between the two.
				jobMonitor.setRepPhase(11);
			}
			
			try {
				// Reconnects on every run, unlike the cached connection in
				// getGuidsOfReplicatedSessions. A thrown error is logged to the activity log, and
				// the null check below then decides whether the job stops.
				cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
			} catch (Exception e) {
				log.error("Failed to get cloud connection.", e);
				msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
						e.getLocalizedMessage());
				HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
						new String[] { e.getLocalizedMessage() }, 2L, jobID,
						1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
						new String[] { msg, "", "", "", "" }, nodeUUID);
				
			}
			// With no connection the job logs the failure, sends a VMHostNotReachable alert naming
			// Azure, and ends with 1.
			if (cloudOBJ == null) {
				msg = ReplicationMessage.getResource(
						"REPLICATION_FAIL_GET_CLOUD_CONN",
						CloudAzureReplicationCommand.AZURE_NAME);
				HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_GET_CLOUD_CONN",
						new String[] { CloudAzureReplicationCommand.AZURE_NAME }, 2L, jobID,
						1075445765L, MessageIDEnum.MsgID_replication_fail_get_cloud_conn,
						new String[] { msg, "", "", "", "" }, nodeUUID);
				HAService
						.getInstance()
						.sendAlertMail(
								"REPLICATION_FAIL_GET_CLOUD_CONN",
								new String[] { CloudAzureReplicationCommand.AZURE_NAME },
								nodeUUID, jobID, AlertType.VMHostNotReachable,
								CloudAzureReplicationCommand.AZURE_NAME);
				return 1;
			}
			
			// A fresh manager bound to this run's connection; getNextReplicatedSessions and
			// replicateSessions rely on it.
			this.azureSnapshotMgr = new CloudAzureSnapshotManager(this.cloudOBJ, nodeUUID);

			if (!validatePlatformDestination(nodeUUID, jobID, jobScript, null)) {
				return 1;
			}

			SessionInfo[] sessions = null;
			int replicateTime = 0;

			String lastSessionName = null;

			BaseReplicationJobContext jobContext =  getJobContext(jobID);

			// Only the first batch may use smart copy, because replicateSessions turns it off
			// whenever this is false.
			boolean isFirst = true;
			// Each round converts the sessions found by getNextReplicatedSessions. The loop ends
			// only by returning: on cancellation, on an error, or when a round finds nothing left.
			while (true) {
				// Check if job is cancelled by user
				synchronized (jobMonitor) {
					if (isVirtualStandbyCancelled(jobMonitor)) {
						return 2;
					}
				}
				replicateTime++;

				// From the second round on, the last session of the previous batch becomes
				// lastSessionName. On the first round sessions is still null, which is why this
				// branch starts at round two.
				if (replicateTime > 1) {// start from second round
					lastSessionName = sessions[sessions.length - 1]
							.getSessionName();
					sessions = null;
				}
				try {
					sessions = getNextReplicatedSessions(jobScript,
							lastSessionName, jobContext,
							backupDestinationInfo);
					if (sessions == null || sessions.length == 0) {
						// An empty first round means there was nothing to convert at all: it is
						// logged as information and returns -1. An empty later round means the
						// earlier rounds caught up, so it returns 0.
						if (replicateTime == 1) {
							msg = ReplicationMessage
									.getResource("REPLICATION_NO_BACKUP_SESSION");
							HACommon.addActivityLogByAFGuid(
									"REPLICATION_NO_BACKUP_SESSION",
									new String[0], 0L, jobID,
							        1075445765L,
									MessageIDEnum.MsgID_replication_no_backup_session,
									new String[] { msg, "", "", "", "" }, nodeUUID);
							return -1;
						}
						return 0; // Completed the replication
					}
				} catch (Exception e) {
					log.error("Unable to get next sessions.", e);

					long logLevel = 1L;
					MessageIDEnum msgID = MessageIDEnum.MsgID_UninitResKey;
					
					if (e instanceof NotFullMachineBackupSessionException) {
						logLevel = 2L;
						msg = ReplicationMessage.getResource("AFRES_AFREPC_16387");
						messageId = "AFRES_AFREPC_16387";
						
						msgID = MessageIDEnum.getEnumByReplcationErrCode(String.valueOf(16387L));
					} else {
						msg = ReplicationMessage.getResource("REPLICATION_GET_NEXT_SESSION");
						messageId = "REPLICATION_GET_NEXT_SESSION";
						msgID = MessageIDEnum.MsgID_replication_get_next_session;
					}

					HACommon.addActivityLogByAFGuid(messageId, new String[0],
							logLevel, jobID,
					        1075445765L, msgID,
							new String[] { msg, "", "", "", "" }, nodeUUID);

					if (replicateTime > 1) {
						return 0;
					}

					// On the first round, the error text is also logged at level 2 and a
					// ConversionFailed alert is sent before the job ends with 1.
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
							e.getLocalizedMessage());

					HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
							new String[] { e.getLocalizedMessage() }, 2L, jobID,
							1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, nodeUUID);

					HAService.getInstance().sendAlertMail(
							"REPLICATION_RET_MSG",
							new String[] { e.getLocalizedMessage() }, nodeUUID,
							jobID, AlertType.ConversionFailed, msg);

					return 1;
				}
				
				// The merge check runs only for a virtual standby without HA support whose backups
				// do not go to an RPS. A true result ends the job with 6 before anything is
				// uploaded.
				if (this.isVSBWithoutHASupport() && !jobScript.getBackupToRPS() && checkIfSessionMerging(jobScript, sessions, jobID)) {
					return 6;
				}
				
				try {
					long msgLogLevel = 0L;
					MessageIDEnum msgID = MessageIDEnum.MsgID_UninitResKey;
					// One session is logged by its name, and a batch by its first and last names,
					// for example "S3" to "S5".
					if (sessions.length == 1) {
						msg = ReplicationMessage.getResource(
								"REPLICATION_SESSION",
								sessions[0].getSessionName());
						messageId = "REPLICATION_SESSION";
						messageParams = new String[] { sessions[0].getSessionName() };
						msgID = MessageIDEnum.MsgID_replication_session;
					} else {
						msg = ReplicationMessage
								.getResource(
										"REPLICATION_SESSIONS",
										sessions[0].getSessionName(),
										sessions[sessions.length - 1]
												.getSessionName());
						messageId = "REPLICATION_SESSIONS";
						messageParams = new String[] {
								sessions[0].getSessionName(), 
								sessions[sessions.length - 1].getSessionName() };
						msgID = MessageIDEnum.MsgID_replication_sessions;
					}

					HACommon.addActivityLogByAFGuid(messageId, messageParams,
							msgLogLevel, jobID, 1075445765L,
							msgID, new String[] { msg, "", "", "", "" },
							nodeUUID);

					// Cloud info and VM info are passed as null, because replicateSessions takes
					// the connection from cloudOBJ and the disk layout from each session.
					int ret = replicateSessions(sessions, jobScript, null,
							jobID, backupDestinationInfo,
							null, isFirst);

					if (ret != 0) {
						// A cancellation (2) is passed back without an alert. Any other nonzero
						// code is logged, sent as a ConversionFailed alert naming the node, and
						// returned unchanged.
						if (ret == 2) {
							return ret;
						}
						log.error("replicateSessions return error! return code: "
								+ ret);
						msg = ReplicationMessage.getResource(
								"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
								jobScript.getNodeName());

						HACommon.addActivityLogByAFGuid(
								"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
								new String[] { jobScript.getNodeName() }, 2L,
								jobID, 1075445765L,
								MessageIDEnum.MsgID_replication_conver_cloud_fail_unexpected,
								new String[] { msg, "", "", "", "" }, nodeUUID);

						HAService
								.getInstance()
								.sendAlertMail(
										"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
										new String[] { jobScript.getNodeName() },
										nodeUUID, jobID,
										AlertType.ConversionFailed, msg);

						return ret;
					}
					// After the first successful batch, later rounds upload each session
					// separately.
					isFirst = false;
				} catch (Exception e) {
					log.error("Catch replicateSessions error!", e);

					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG",
							e.getLocalizedMessage());

					HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
							new String[] { e.getLocalizedMessage() }, 2L, jobID,
							1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" }, nodeUUID);

					msg = ReplicationMessage.getResource(
							"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
							jobScript.getNodeName());

					HACommon.addActivityLogByAFGuid(
							"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
							new String[] { jobScript.getNodeName() }, 2L, jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_conver_cloud_fail_unexpected,
							new String[] { msg, "", "", "", "" }, nodeUUID);

					HAService
							.getInstance()
							.sendAlertMail(
									"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
									new String[] { jobScript.getNodeName() },
									nodeUUID, jobID,
									AlertType.ConversionFailed, msg);
					return 1;
				}
			}

		} catch (Throwable e) {
			log.error(e);
			return 1;
		} finally {
			calculateThroughput(jobMonitor, nodeUUID);
		}
	}

	@Override
	public SessionInfo[] getNextReplicatedSessions(
			ReplicationJobScript jobScript, String lastSessionName,
			BaseReplicationJobContext jobContext,
			BackupDestinationInfo backupDestinationInfo) throws Exception {
		String nodeUUID = jobScript.getAFGuid();
		
		// Requires azureSnapshotMgr to be set and the first destination to be an Azure
		// destination. The last converted GUID is read from the cloud, not from lastSessionName.
		MSAzureReplicationDestination dest = (MSAzureReplicationDestination)(jobScript.getReplicationDestination().get(0));
		String lastGuid = this.azureSnapshotMgr.getLastConvertedSessionGuid(dest);
		SessionInfo[] backupSessions = new SessionInfo[0];
		try {
			// Uses the manual conversion list only for a virtual standby without HA support whose
			// job context carries a ManualConversionUtility; otherwise it lists every session at
			// the backup destination. A ServiceException is logged and leaves the list empty,
			// which gives an empty result.
			backupSessions = isVSBWithoutHASupport() && (jobContext != null) && jobContext.getManualConversionUtility() != null 
				? getSessionsForManualConversion(nodeUUID, true, jobContext, backupDestinationInfo) : getSessionsFromBackupDestnation(nodeUUID, backupDestinationInfo);
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}

		List<SessionInfo> needConvertedSessions = new ArrayList<SessionInfo>();
		
		String msg = null;
		//from latest to the oldest
		for (int i = backupSessions.length - 1; i >= 0; i--) {
			if (backupSessions[i].sessionGuid.equalsIgnoreCase(lastGuid)) {
				break;
			}			
			// The job ID is looked up from the node's monitor on each pass and only feeds the
			// bootable check below.
			long jobID = CommonService.getInstance().getRepJobMonitorInternal(nodeUUID).getId();
			// A negative result means a volume is missing: -2 for the system volume and -1 for the
			// boot volume. Any other nonzero result is treated as a missing AdrConfigure.xml, so
			// the check is skipped and the session is kept.
			int result = hasSystemAndBootVolume(backupSessions[i], nodeUUID, jobID);
			if (result < 0) {
				// Unless IfSkipCheckSessionBootable allows the session, a non-bootable session
				// aborts the whole lookup. The thrown Exception carries
				// NotFullMachineBackupSessionException as its cause, and no partial list is
				// returned.
				if (!IfSkipCheckSessionBootable(backupSessions[i], jobScript)) {
					switch (result) {
					case -2:
						addActivityLog(nodeUUID,
								2L,
								MessageIDEnum.MsgID_replication_no_systemvolume,
								"REPLICATION_NO_SYSTEMVOLUME",
								backupSessions[i].getSessionName());
						log.error(backupSessions[i].getSessionName()
								+ "does not backup system volume");
						break;
					case -1:
						addActivityLog(nodeUUID,
								2L,
								MessageIDEnum.MsgID_replication_no_bootvolume,
								"REPLICATION_NO_BOOTVOLUME",
								backupSessions[i].getSessionName());
						log.error(backupSessions[i].getSessionName()
								+ "does not backup boot volume");
						break;
                        default:
                            break;
					}

					msg = ReplicationMessage
							.getResource(
									"REPLICATION_FAIL_NOT_BOOTABLE_TRIGGER_FULL",
									backupSessions[i].getSessionName());

					log.error("The session "
							+ backupSessions[i].getSessionName()
							+ " is not a bootable session. Please select at least system reserved volume and boot volume in the plan, then trigger a new full backup to ensure both the volumes are backed up.");

					throw new Exception(msg,
							new NotFullMachineBackupSessionException());
				}	
			} else if (result != 0) {
				log.warn(backupSessions[i].getSessionFolder()
						+ "\\AdrConfigure.xml"
						+ " does not exist, skip the bootable check.");
			}

			needConvertedSessions.add(backupSessions[i]);
			log.info(String.format("Session %s is added to the list. Node = %s", 
				backupSessions[i].sessionName, jobScript.getNodeName()));
			
			// older sessions are not needed once a full session is reached
			if (backupSessions[i].ifFull()) {
				break;
			}
		}

		// The list was built newest first, so it is reversed to give the oldest-first order that
		// replicateSessions expects for its start and end sessions.
		Collections.reverse(needConvertedSessions);

		return needConvertedSessions.toArray(new SessionInfo[0]);
	}
	
	/**
	 * Builds an InstantVMConfig with job type 40 and one node that has test method 1 and this
	 * session's destination, credentials and encryption hash. It marshals the config as XML into
	 * BOOT_UPDATE_CONFIG and returns the full path, or null if anything fails.
	 */
	private String saveBootUpdateScript(ReplicationJobScript jobScript, 
			BackupDestinationInfo backupDestinationInfo, SessionInfo sess, long jobID) {
		InstantVMConfig bootUpdateScript = new InstantVMConfig();
		bootUpdateScript.setCurrentNodeUUID(jobScript.getAgentUUID());
		bootUpdateScript.setIVMJobUUID(jobScript.getJobUUID());
		bootUpdateScript.setJobID(jobID);
		bootUpdateScript.setJobType(40);
		bootUpdateScript.setNeedInstallNFSFeature(false);
		bootUpdateScript.setNodeUUID(jobScript.getAgentUUID());
		bootUpdateScript.setVmConfigPath(BOOT_UPDATE_CONFIG);
		InstantVMNode node = new InstantVMNode();
		TestMethod testMethod = new TestMethod();
		testMethod.setTestMethod(1L);
		ArrayList<TestMethod> testMethods = new ArrayList<TestMethod>();
		testMethods.add(testMethod);
		node.setArTestMethods(testMethods);
		com.ca.arcflash.instantvm.SessionInfo sessInfo = new com.ca.arcflash.instantvm.SessionInfo();
		sessInfo.setBackupDestination(backupDestinationInfo.getBackupDestination());
		sessInfo.setSessionUUID(sess.getSessionGuid());
		sessInfo.setSessionNum(sess.getSessionName());
		sessInfo.setSessionPassword(sess.getEncryptPasswordHash());
		sessInfo.setUserName(backupDestinationInfo.getNetConnUserName());
		sessInfo.setPassword(backupDestinationInfo.getNetConnPwd());
		node.setSessionInfo(sessInfo);
		ArrayList<InstantVMNode> nodes = new ArrayList<InstantVMNode>();
		nodes.add(node);
		bootUpdateScript.setInstantVMNodes(nodes);
		FileOutputStream fos = null;
		try {
			File bootUpdateLocation = new File(BOOT_UPDATE_CONFIG);
			if (!bootUpdateLocation.exists()) {
				bootUpdateLocation.mkdirs();
			}

			String xmlName = String.format(CloudAzureReplicationCommand.BOOT_UPDATE_FILE_NAME, jobScript.getNodeName(), sess.getSessionName(), jobID);

			fos = new FileOutputStream(new File(bootUpdateLocation,  xmlName));
			JAXB.marshal(bootUpdateScript, fos);
			// The stream is closed here on success and again in the finally block. A second close
			// on a FileOutputStream has no effect, and the finally block also covers the path
			// where marshalling fails.
			fos.close();

			log.info("Save to xml file " + xmlName);

			return BOOT_UPDATE_CONFIG + xmlName;
		} catch (Exception e) {
			log.error("Fail to upload script.", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
		return null;
	}
	
	/**
	 * Cuts the folder just before the last "VStore" and the separator in front of it. For example,
	 * "D:\dest\node\VStore\S0000000005" becomes "D:\dest\node". When "VStore" is missing or sits
	 * at index 0, the folder is returned unchanged with a warning.
	 */
	private String getSessionRootPath(String sessionFolder) {
		int index = sessionFolder.lastIndexOf("VStore");
		if (index > 0)
			return sessionFolder.substring(0, index - 1);
		else
			log.warn("Failed to get session root");

		return sessionFolder;

	}
	
	/**
	 * Returns false for a null session or an empty file name. Otherwise it appends a backslash to
	 * the session folder when needed and checks that the file exists. A SecurityException is
	 * logged and the file is taken to exist, so the disk is still uploaded.
	 */
	private boolean d2dFileExist(SessionInfo session, String d2dFile) {
		if (session == null || StringUtil.isEmptyOrNull(d2dFile)) {
			return false;
		}

		String folder = session.getSessionFolder();
		if (folder != null && !folder.endsWith("\\")) {
			folder += "\\";
		}

		String fullPath = folder + d2dFile;
		try {
			File f = new File(fullPath);
			if (f.exists())
				return true;
			else
				return false;
		} catch (SecurityException e) {
			log.warn(
					"Fail to check if D2D file eixsts for security exception is thrown. Assume it exists.",
					e);
		}

		return true;
	}
	
	/**
	 * True only when the VSBToAzureWaitForManualCheck switch reads exactly 1. A read failure is
	 * logged and counts as false, so the wait below ends.
	 */
	private boolean isManualCheckVHDEnabled() {
		boolean isManualCheckEnalbed = false;
		try {
			int manualCheckValue = FlashSwitch.getSwitchIntFromReg(
					"VSBToAzureWaitForManualCheck", 0,
					FlashSwitchDefine.VSB_REG_ROOT);
			isManualCheckEnalbed = (manualCheckValue == 1);
		} catch (Exception e) {
			log.warn("Fail to retrieve WaitForManualCheck from registry.", e);
		}

		return isManualCheckEnalbed;
	}

	/**
	 * Polls the switch every 10 seconds with no time limit, blocking the job thread until the
	 * switch is no longer 1. An interrupt is logged and polling continues.
	 */
	private void waitForManualCheckVHD() {
		log.info("Check if the register key WaitForManualCheck is set.");

		while (isManualCheckVHDEnabled()) {
			try {
				Thread.sleep(1000 * 10);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
		}

		log.info("Returned from WaitForManualCheck.");
	}
	
	/**
	 * Compares only major and minor numbers. "6.1.7601" gives false, "6" gives false because its
	 * minor number counts as 0, and "6.2" gives true. A part that is not a number gives false.
	 */
	private boolean isVersionAbove61(String version) {
		String[] parts = version.trim().split("\\.");
		try {
			int major = Integer.parseInt(parts[0]);
			int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			return major > 6 || (major == 6 && minor > 1);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True only for an OS disk of at least 2039 GiB (2,189,359,579,136 bytes) when os.version
	 * is above 6.1 by major and minor number; "6.2", "6.3" and "10.0" pass.
	 */
	private boolean isUsingVhdx(long osDiskSize) {
		final long threshold = 2039L * 1024L * 1024L * 1024L;
		
		if (osDiskSize >= threshold) {
			// This is the OS of the machine running this JVM, where the instant VHD job is
			// started, not the OS of the backed-up node.
			String osVersion = System.getProperty("os.version");
			if (!StringUtil.isEmptyOrNull(osVersion)) {
				if (isVersionAbove61(osVersion)) {
					log.info("Use Instant VHDX to inject Azure driver.");
					return true;
				}
			}
		}
		
		return false;
	}
	
	private int replicateSessions(SessionInfo[] sessions,
			ReplicationJobScript jobScript, VCMCloudManager.CloudInfo cloudInfo, long jobID,
			BackupDestinationInfo backupDestinationInfo, VirtualMachineInfo vmInfo,
			boolean isFirst) throws Exception {
		// Converts one batch. It locks the sessions, then either uploads only the last session
		// with smart copy or uploads every session in turn. Each upload is followed by snapshots,
		// a bootable disk and snapshot trimming. On any failure or cancellation, the finally block
		// deletes the session's snapshot and the scripts, and it always unlocks the sessions.
		String nodeUUID = jobScript.getAFGuid();
		AzureJobParameter param = new AzureJobParameter();
		// A new uppercase UUID is created for each call and stored in the job script, so the
		// native upload and the repository update both see this batch's UUID.
		String jobUUID = UUID.randomUUID().toString().toUpperCase();
		jobScript.setJobUUID(jobUUID);
		NativeFacade nativeFacade = BackupService.getInstance()
				.getNativeFacade();
		
		MSAzureReplicationDestination dest = (MSAzureReplicationDestination)(jobScript.getReplicationDestination().get(0));
		param.setJobID(jobID);
		param.setJobUUID(jobUUID);
		param.setNodeName(jobScript.getNodeName());
		param.setNodeUUID(nodeUUID);
		// A trailing backslash is added so the native side can append session paths directly.
		param.setDataStoreRoot(backupDestinationInfo
				.getBackupDestination() + "\\");
		param.setDataStoreUser(backupDestinationInfo.getNetConnUserName());
		// A null password is replaced by an empty string before encryption, so the uploader always
		// receives an encrypted value.
		String password = backupDestinationInfo.getNetConnPwd() == null ? ""
				: backupDestinationInfo.getNetConnPwd();
		param.setDataStorePwd(nativeFacade.EncryptDNSPassword(password));
		// Convert type 0 marks a plain data upload. createBootableDisk later changes it to 1 or 2
		// on this same object.
		param.setJobType(40);
		param.setConvertType(0);
		
		boolean isSmartCopy = getSmartCopyFlag();
		log.info("IsSmartCopy flag is " + isSmartCopy);
		boolean isCombineAll = ((MSAzureReplicationDestination) (jobScript.getReplicationDestination().get(0))).isForceMergeAllSessions();
		log.info("Combine all flag is " + isCombineAll);
		boolean forceSmartCopy = HAService.getInstance().isNextReplicationForcedToMergeAllSessions(nodeUUID);
		if (!forceSmartCopy) {
			forceSmartCopy = HAService.getInstance().isIncrmentalBackupComplete(jobScript);
		} else {
			log.info("Force Merge Session is enabled");
		}
		log.info("ForceSmartCopy flag is " + Boolean.toString(forceSmartCopy));
		// Smart copy applies only to the first batch with more than one session. There a forced
		// merge turns it on; otherwise it stays on if the stored flag or the destination's
		// combine-all flag is set. For example, three sessions in the first batch with both flags
		// false and a forced merge give true; one session always gives false.
		if (sessions.length == 1 || (!isFirst)) {
			isSmartCopy = false;
		} else {
			if (forceSmartCopy) {
				isSmartCopy = true;
			} else {
				isSmartCopy = isSmartCopy || isCombineAll;
			}
		}
		log.info("Set SmartCopy flag to " + isSmartCopy );
		
		param.setIsSmartCopy(isSmartCopy);	
		param.setBackupDescType(jobScript.getBackupDestType());
		// The destination's storage account connection string is encrypted before it goes into the
		// XML, and it needs a non-null cloudOBJ.
		param.setAzureStorConnString(nativeFacade
				.EncryptDNSPassword(this.cloudOBJ.getStorageAccountConnectionString(dest.getStorageAccount())));
		param.setParallelNumber(dest.getParallelNumber());
		param.setContainer(dest.getContainer());
		
		AzureJobParameter.WebProxy proxy = new AzureJobParameter.WebProxy();
		proxy.setPassword(nativeFacade
				.EncryptDNSPassword(dest.getProxyPassword() == null ? "" :dest.getProxyPassword()));
		proxy.setPort(dest.getProxyServerPort());
		proxy.setServer(dest.getProxyServerName());
		proxy.setUser(dest.getProxyUserName());
		param.setWebProxy(proxy);

		RepJobMonitor jobMonitor = CommonService.getInstance()
				.getRepJobMonitorInternal(nodeUUID);
		long ret = 0;
		long lockHandle = 0;
		// Passed to the lock call; the locking service receives it together with the session
		// range.
		boolean isForRemoteVCM = ManualConversionUtility.isVSBWithoutHASupport(jobScript);

		// sessGuid tracks the session being processed so clean deletes its snapshot; scriptPaths
		// collects every written script so clean can remove them.
		List<Integer> resultCodeList = new ArrayList<Integer>();
		SessionInfo start = sessions[0];
		SessionInfo end = sessions[sessions.length - 1];
		boolean isCreateSessionSnapshot = false;
		String sessGuid = "";
		ArrayList<String> scriptPaths = new ArrayList<String>();

		try {
			log.info(String.format("Begin to lock sessions from %s to %s", start.sessionName, end.sessionName));
			// The connection is made before locking because the session root may sit on a remote
			// share that needs credentials.
			connectToRemote(backupDestinationInfo, nodeUUID, jobID);
			// Locks session numbers from the first to the last session under the shared session
			// root. A returned handle of 0 means the lock failed.
			lockHandle = HAService.getInstance().HALockD2DSessions(
					getSessionRootPath(sessions[0].getSessionFolder()),
					convertSessionNameToSessionNumber(start.sessionName),
					convertSessionNameToSessionNumber(end.sessionName),
					isForRemoteVCM, resultCodeList);
			
			// The first result code is only inspected for the merge case and logged; whether the
			// lock succeeded is decided by the handle alone.
			if (resultCodeList.size() >= 1) {
				int resultCode = resultCodeList.get(0);
				if (resultCode == -268435455) {
					String message = "Some sessions of node "
							+ nodeUUID + " are being merged.";
					log.info(message);
				}
			}
			
			String msg = "";
			// On a lock failure the batch is logged, alerted and ended with 1. Since ret is still
			// 0, the finally block does not clean, but it still runs the unlock with a handle of
			// 0.
			if (lockHandle == 0) {
				log.error(String.format(
						"Failed to lock the sessions: from session [%s] to session [%s]",
						start.sessionName, end.sessionName));

				msg = ReplicationMessage.getResource("REPLICATION_FAILED_LOCK_SESSIONS",
						start.sessionName, end.sessionName);
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_FAILED_LOCK_SESSIONS",
						new String[] { start.sessionName, end.sessionName }, 2L,
						jobID, 1075445765L,
						MessageIDEnum.MsgID_replication_failed_lock_sessions,
						new String[] { msg, "", "", "", "" }, nodeUUID);

				HAService.getInstance().sendAlertMail(
						"REPLICATION_FAILED_LOCK_SESSIONS",
						new String[] { start.sessionName, end.sessionName }, nodeUUID,
						jobID, AlertType.ConversionFailed, msg);
				return 1;
			}

			// Holds the sessions still waiting, for the monitor. For example, S3 (10 GB), S4 (2
			// GB) and S5 (1 GB) without smart copy give 13 GB. Before each upload the head is
			// removed and its size subtracted, so during S3 the monitor shows S4 and S5 with 3 GB
			// left. With smart copy only the last session is counted.
			long toTransferSize = 0;
			List<String> nextSessions = new LinkedList<String>();
			if (!isSmartCopy) {
				for (SessionInfo session : sessions) {
					nextSessions.add(session.getSessionName());
					toTransferSize += session.getSessionDataSize();
				}
			} else {
				nextSessions.add(sessions[sessions.length - 1]
						.getSessionName());
				toTransferSize = sessions[sessions.length - 1]
						.getSessionDataSize();
			}

			synchronized (jobMonitor) {
				if (isVirtualStandbyCancelled(jobMonitor)) {
					return 2;
				}
				if (isSmartCopy) {
					jobMonitor.setTotalSessionNumbers(1);
				} else {
					jobMonitor.setTotalSessionNumbers(sessions.length);
				}
			}			
						
			// start to upload
			// generate upload script, invoke jni
			if (isSmartCopy) {
				// Builds a space-separated list of all names, shown by the monitor as the session
				// being replicated.
				StringBuilder smartCopySessions = new StringBuilder();
				for (int i = 0; i < sessions.length; i++) {
					smartCopySessions.append(sessions[i].getSessionName() + " ");
				}
				log.info(String.format(
						"SmartCopy is enabled, start session: %s, end session: %s",
						start.getSessionName(), end.getSessionName()));
				msg = ReplicationMessage.getResource(
						"VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START",
						start.getSessionName(), end.getSessionName(),
						jobScript.getNodeName());
				HACommon.addActivityLogByAFGuid(
						"VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START",
						new String[] { start.getSessionName(),
								end.getSessionName(), jobScript.getNodeName() },
						0L, jobID,
						1075445765L,
						MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_start,
						new String[] { msg, "", "", "", "" }, nodeUUID);
				// A full start session sends 0 as the start number; otherwise the start session's
				// own number is sent. The end is always the last session.
				if (start.ifFull()) {
					param.setStartSessNum(0);
				} else {
					param.setStartSessNum(convertSessionNameToSessionNumber(start.getSessionName()));
				}
				param.setEndSessNum(convertSessionNameToSessionNumber(end.getSessionName()));
				sessGuid = end.sessionGuid;
				connectToRemote(backupDestinationInfo, nodeUUID, jobID);
				// The disk layout and UEFI flag come from the last session, because smart copy
				// produces only its state.
				ADRConfigure adrConfigure = HACommon.getAdrConfigure(end);
				param.setUEFI(adrConfigure.isUEFI());
				
				SortedSet<Disk> disks = adrConfigure.getDisks();
				List<AzureJobParameter.D2DFile> d2dFiles = new ArrayList<AzureJobParameter.D2DFile>();
				String osVhdFile = "";
				long osDiskSize = 0L;
				long maxDataDiskSize = 0L;
				// Only disks whose diskN.D2D file exists in the session are uploaded. The
				// system-volume disk is marked as the OS disk and its size is kept; for the
				// others, only the largest size is kept for the limit check.
				for (Disk d : disks) {
					long currentSize = 0L;
					final String d2dFileName = "disk" + d.getSignature() + ".D2D";
					if (!d2dFileExist(end, d2dFileName)) {
						log.warn(String.format("%s doesn't exist. skip it",
								d2dFileName));
						continue;
					}
					AzureJobParameter.D2DFile d2d = new AzureJobParameter.D2DFile();
					if (d.isSystemVolume()) {// the OS disk
						osVhdFile = "disk" + d.getSignature() + ".vhd";
						d2d.setOSDisk(true);
						osDiskSize = d.getSize();
					} else {
						d2d.setOSDisk(false);
						currentSize = d.getSize();
						if (currentSize > maxDataDiskSize) {
							maxDataDiskSize = currentSize;
						}
					}					
					d2d.setDiskName(d2dFileName);
					d2d.setVhdName("disk" + d.getSignature() + ".vhd");
					d2d.setDiskSize(d.getSize());
					d2dFiles.add(d2d);
				}
				
				// If a disk is too large, ret becomes 1 and nothing is uploaded; the finally block
				// then cleans up.
				if (!checkDiskSize(osDiskSize, maxDataDiskSize, nodeUUID, jobID, param.isUEFI())) {
					ret =  1;
					log.error("Failed to convert the node to Azure. The disk size exceeds Azure limitation. job ID = " + jobID);
				} else {
					param.setD2DFiles(d2dFiles);
					String path = saveUploadScript(param);
					// The path is recorded before the upload so clean can delete the script if a
					// later step fails.
					scriptPaths.add(path);
					
					synchronized (jobMonitor) {
						jobMonitor.setRepJobID(end.getSessionGuid() + "_"
								+ jobID);
						jobMonitor.setRepSessionName(smartCopySessions
								.toString().trim());
						jobMonitor
								.setRepSessionBackupTime(end.getBackupTime());
						jobMonitor.setRepTotalSize(0);
						jobMonitor.resetTransferredSize();
						jobMonitor.setRepStartTime(System.currentTimeMillis());
						jobMonitor.setRepStartNanoTime(System.nanoTime());
						// The monitor now lists only the sessions after this one; with smart copy
						// that list is empty.
						nextSessions.remove(0);
						toTransferSize -= end.sessionDataSize;
						jobMonitor.setToRepSessions(nextSessions
								.toArray(new String[0]));
						jobMonitor.setToRepSessionsSize(toTransferSize);
					}
					
					setJobMonitorSnapshotCount(nodeUUID);
					
					// The blobs are reverted to the latest snapshot taken before this job before
					// writing. If that fails, ret becomes 1 and the upload is skipped.
					if(!this.azureSnapshotMgr.revertToLatestBeforeVSB(dest, param.getNodeName(), jobID)) {
						ret = 1;
						log.error("Failed to revert to latest snapshot before VSB job, job ID = " + jobID);
					} else {				
						// Check if the job is cancelled by user
						synchronized (jobMonitor) {
							if (isVirtualStandbyCancelled(jobMonitor)) {
								return 2;
							}
							jobMonitor.setRepPhase(3);
						}
						// The return value of the native upload is kept in ret.
						// AZURE_UPLOAD_CANCELLED becomes 2 so the caller treats it as a
						// cancellation; other nonzero codes are logged and kept.
						ret = nativeFacade.startVsbToAzure(nodeUUID, 40, jobID, jobUUID, path, true);
						if (ret != 0) {
							if (ret == CloudAzureReplicationCommand.AZURE_UPLOAD_CANCELLED) {
								ret = 2;
							}
							else {
								log.error("Failed to upload vhd file.");
							}
						} else {
							msg = ReplicationMessage.getResource(
									"VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH",
									start.getSessionName(),
									end.getSessionName(),
									jobScript.getNodeName());
							HACommon.addActivityLogByAFGuid(
									"VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH",
									new String[] { start.getSessionName(),
											end.getSessionName(),
											jobScript.getNodeName() },
									0L, jobID,
									1075445765L,
									MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_finish,
									new String[] { msg, "", "", "", "" },
									nodeUUID);
							
							// delete script file
							File toBeDelete = new File(path);
							toBeDelete.delete();

							if (ret != 0) {
								log.error("Failed to upload session start session = "
										+ param.getStartSessNum()
										+ ", end session="
										+ param.getEndSessNum()
										+ " NodeUUID:"
										+ nodeUUID);
								return 1;
							} else {
								// Check if the job is cancelled by user
								synchronized (jobMonitor) {
									if (isVirtualStandbyCancelled(jobMonitor)) {
										return 2;
									}
									jobMonitor.setRepPhase(9);
								}								
								
								// take snapshot
								if (!this.azureSnapshotMgr.takeBlobSnapshot(param, false, dest)) {
									ret = 1;
									log.error("Failed to take blob snapshot, job ID = " + jobID);
								} else {
									boolean usingVhdx = isUsingVhdx(osDiskSize);
									
									// Builds and uploads the bootable OS disk. A cancellation code
									// from there also becomes 2.
									ret = createBootableDisk(param, end, jobID, usingVhdx);
									if (ret != 0) {
										if (ret == CloudAzureReplicationCommand.AZURE_UPLOAD_CANCELLED) {
											ret = 2;
										}
										else {
											log.error("Failed to do driver injection.");
										}
									} else {	
										// Check if the job is cancelled by user
										synchronized (jobMonitor) {
											if (isVirtualStandbyCancelled(jobMonitor)) {
												return 2;
											}
											jobMonitor.setRepPhase(12);
										}
																												
										// The full disk list is put back because
										// createBootableDisk replaced it with the single boot
										// disk. This way the bootable snapshot covers every disk.
										param.setD2DFiles(d2dFiles);
										if (!this.azureSnapshotMgr.takeBlobSnapshot(param, true, dest)) {
											ret = 1;
											log.error("Failed to take bootable blob snapshot, job ID = " + jobID);
										} else {
											//Delete old snapshots.
											int snapshotCount = this.azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), jobID);
											while (snapshotCount > jobScript.getStandbySnapshots())
											{
												this.azureSnapshotMgr.deleteOldestSnapshot(dest, param.getNodeName(), jobID);
												log.info(String.format("The snapshot count is %d, the standby snapshot number is %d, delete the oldest snapshot.", snapshotCount, jobScript.getStandbySnapshots()));
												snapshotCount = this.azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), jobID);
											}
										}
									}
								}
							}
						}
					}
				}
			} else {// do not use smart copy, we should upload all the sessions
				// Without smart copy, each session is uploaded as its own range from 0 to its
				// number, in oldest-first order. A failure breaks out of the loop with ret
				// nonzero, so later sessions are not touched.
				param.setStartSessNum(0);
				log.info("SmartCopy is disabled.");
				for (SessionInfo s : sessions) {
					// Updated before each session so clean deletes the snapshot of the session
					// that failed.
					sessGuid = s.sessionGuid;
					
					// Check if the job is cancelled by user
					synchronized (jobMonitor) {
						if (isVirtualStandbyCancelled(jobMonitor)) {
							return 2;
						}
					}

					log.info("Upload session: " + s.getSessionName());
					param.setEndSessNum(convertSessionNameToSessionNumber(s.getSessionName()));
					// Reset to a plain data upload, because createBootableDisk set type 1 or 2 for
					// the previous session.
					param.setConvertType(0);
					connectToRemote(backupDestinationInfo, nodeUUID, jobID);
					ADRConfigure adrConfigure = HACommon.getAdrConfigure(s);
					param.setUEFI(adrConfigure.isUEFI());
					
					SortedSet<Disk> disks = adrConfigure.getDisks();
					List<AzureJobParameter.D2DFile> d2dFiles = new ArrayList<AzureJobParameter.D2DFile>();
					String osVhdFile = "";
					long osDiskSize = 0L;
					long maxDataDiskSize = 0L;
					for (Disk d : disks) {
						long currentSize = 0L;
						final String d2dFileName = "disk" + d.getSignature() + ".D2D";
						if (!d2dFileExist(s, d2dFileName)) {
							log.warn(String.format("%s doesn't exist. skip it",
									d2dFileName));
							continue;
						}
						AzureJobParameter.D2DFile d2d = new AzureJobParameter.D2DFile();
						if (d.isSystemVolume()) {// the OS disk
							osVhdFile = "disk" + d.getSignature() + ".vhd";
							d2d.setOSDisk(true);
							osDiskSize = d.getSize();
						} else {
							d2d.setOSDisk(false);
							currentSize = d.getSize();
							if (currentSize > maxDataDiskSize) {
								maxDataDiskSize = currentSize;
							}
						}					
						d2d.setDiskName(d2dFileName);
						d2d.setVhdName("disk" + d.getSignature() + ".vhd");
						d2d.setDiskSize(d.getSize());
						d2dFiles.add(d2d);
					}
					
					if (!checkDiskSize(osDiskSize, maxDataDiskSize, nodeUUID, jobID, param.isUEFI())) {
						ret = 1;
						log.error("Failed to convert the node to Azure. The disk size exceeds Azure limitation. job ID = " + jobID);
						break;
					} else {
						param.setD2DFiles(d2dFiles);
						String path = saveUploadScript(param);	
						scriptPaths.add(path);
						synchronized (jobMonitor) {
							jobMonitor.setRepJobID(s.getSessionGuid() + "_"
									+ jobID);
							jobMonitor.setRepSessionName(s.getSessionName());
							jobMonitor.setRepSessionBackupTime(s.getBackupTime());
							jobMonitor.setRepTotalSize(0);
							jobMonitor.resetTransferredSize();
							jobMonitor.setRepStartTime(System
									.currentTimeMillis());
							jobMonitor.setRepStartNanoTime(System.nanoTime());
							nextSessions.remove(0);
							toTransferSize -= s.sessionDataSize;
							jobMonitor.setToRepSessions(nextSessions
									.toArray(new String[0]));
							jobMonitor.setToRepSessionsSize(toTransferSize);
						}
						
						setJobMonitorSnapshotCount(nodeUUID);
						
						if(!this.azureSnapshotMgr.revertToLatestBeforeVSB(dest, param.getNodeName(), jobID)) {
							ret = 1;
							log.error("Failed to revert to latest snapshot before VSB job, job ID = " + jobID);
							break;
						} else {
							
							// Check if the job is cancelled by user
							synchronized (jobMonitor) {
								if (isVirtualStandbyCancelled(jobMonitor)) {
									return 2;
								}
								jobMonitor.setRepPhase(3);
							}

							ret = nativeFacade.startVsbToAzure(nodeUUID, 40, jobID, jobUUID, path, true);
							if (ret != 0) {
								if (ret == CloudAzureReplicationCommand.AZURE_UPLOAD_CANCELLED) {
									ret = 2;
								}
								else {
									log.error("Failed to upload vhd file.");
								}
								break;
							} else {
								// delete script file
								File toBeDelete = new File(path);
								toBeDelete.delete();
								
								if (ret != 0) {
									log.error("Failed to upload session start session = "
											+ param.getStartSessNum()
											+ ", end session="
											+ param.getEndSessNum()
											+ " NodeUUID:"
											+ nodeUUID);
									return 1;
								} else {
									// Check if the job is cancelled by user
									synchronized (jobMonitor) {
										if (isVirtualStandbyCancelled(jobMonitor)) {
											return 2;
										}
										jobMonitor.setRepPhase(9);
									}
									// take snapshot
									if (!this.azureSnapshotMgr.takeBlobSnapshot(param, false, dest)) {
										ret = 1;
										log.error("Failed to take blob snapshot, job ID = " + jobID);
										break;
									} else {
										boolean usingVhdx = isUsingVhdx(osDiskSize);
										
										ret = createBootableDisk(param, s, jobID, usingVhdx);
										if (ret != 0) {
											if (ret == CloudAzureReplicationCommand.AZURE_UPLOAD_CANCELLED) {
												ret = 2;
											}
											else {
												log.error("Failed to do driver injection.");
											}
											break;
										} else {	
											// Check if the job is cancelled by user
											synchronized (jobMonitor) {
												if (isVirtualStandbyCancelled(jobMonitor)) {
													return 2;
												}
												jobMonitor.setRepPhase(12);
											}
											param.setD2DFiles(d2dFiles);
											if (!this.azureSnapshotMgr.takeBlobSnapshot(param, true, dest)) {
												ret = 1;
												log.error("Failed to take bootable blob snapshot, job ID = " + jobID);
												break;
											} else {
												//Delete old snapshots.
												int snapshotCount = this.azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), jobID);
												while (snapshotCount > jobScript.getStandbySnapshots())
												{
													this.azureSnapshotMgr.deleteOldestSnapshot(dest, param.getNodeName(), jobID);
													log.info(String.format("The snapshot count is %d, the standby snapshot number is %d, delete the oldest snapshot.", snapshotCount, jobScript.getStandbySnapshots()));
													snapshotCount = this.azureSnapshotMgr.getSnapshotCount(osVhdFile, dest, param.getNodeName(), jobID);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}			

			// Only a fully successful batch records the last session's GUID in the repository. If
			// that save throws, the catch below turns the result into 1 and cleans up.
			if (ret == 0) {
				// save to repository
				saveVMUUIDToRepository(null, nodeUUID, jobScript, sessions[sessions.length-1].getSessionGuid());
			} else {
				if (ret == 2) {
					log.warn("VSB to Azure job is cancelled. Job ID = " + jobID);
				} else {
					log.error("Failed to convert sessions.");
				}
			}
		} catch (Throwable e) {
			log.error(e);
			ret = 1;
			return 1;
		} finally {
			// The smart-copy flag is cleared on every exit, so the next batch starts with it off.
			setSmartCopyFlag(false);
			// Cleanup also runs on cancellation (2), removing the current session's snapshot and
			// every script written so far.
			if (ret != 0) {
				clean(dest, sessGuid, scriptPaths, isCreateSessionSnapshot, jobScript.getNodeName(), jobID);
			}
			try {
				// The connection is made again because the unlock may need the remote share; the
				// remote connection is closed in every case.
				connectToRemote(backupDestinationInfo, nodeUUID, jobID);
				HAService.getInstance().HAUnlockD2DSessions(lockHandle);
				lockHandle = 0;
			} catch (Exception e) {
				log.warn(
						"Failed to connect to configuration destination "
								+ backupDestinationInfo.getBackupDestination(), e);
			} finally {
				closeRemoteConnect(backupDestinationInfo);
			}
		}
		// The native result was held as a long and is narrowed to the int code expected by
		// callers.
		return (int) ret;
	}
	
	/**
	 * Deletes the blob snapshot for the given session and every listed script file.
	 * replicateSessions always passes false for the session-snapshot flag, and file deletion
	 * failures are ignored.
	 */
	private void clean(MSAzureReplicationDestination dest, String sessGuid, ArrayList<String> scriptFiles,
			boolean isCreateSessionSnapshot, String source, long jobID) {
		log.info("Clean env");
		
		log.info("Delete snapshot, isCreateSessionSnapshot is " + isCreateSessionSnapshot);
		this.azureSnapshotMgr.deleteBlobSnapshot(dest, sessGuid, isCreateSessionSnapshot, source, jobID);
		log.info("Delete script file");
		for (String p : scriptFiles) {
			File toBeDelete = new File(p);
			toBeDelete.delete();
		}
	}
	
	/**
	 * Reads limits in GB from switches: 4095 for a UEFI OS disk, 2048 for other OS disks and 4095
	 * for data disks when the switches are not set. The OS disk is checked first, so only one
	 * failure is logged per call.
	 */
	private boolean checkDiskSize(long osDiskSize, long dataDiskSize, String afguid, long jobID, boolean isUEFIOSDisk) {
		
		int azureSupportedOSDiskSize = 0;
		
		if (isUEFIOSDisk) {
			azureSupportedOSDiskSize = FlashSwitch.getSwitchIntFromReg(
					"VSBToAzureGen2OSDiskMaxSize", 4095,
					FlashSwitchDefine.VSB_REG_ROOT);
		} else {
			azureSupportedOSDiskSize = FlashSwitch.getSwitchIntFromReg(
					"VSBToAzureOSDiskMaxSize", 2048,
					FlashSwitchDefine.VSB_REG_ROOT);
		}		
		int azureSupportedDataDiskSize = FlashSwitch.getSwitchIntFromReg(
				"VSBToAzureDataDiskMaxSize", 4095,
				FlashSwitchDefine.VSB_REG_ROOT);
		
		String msg = "";
		// sizes from the registry are in GB
		if ((((long)azureSupportedOSDiskSize) << 30) < osDiskSize) {
			msg = ReplicationMessage.getResource(
					"REPLICATION_FAIL_AZURE_OS_DISK_SIZE_EXCEED",
					(azureSupportedOSDiskSize + ""));
			HACommon.addActivityLogByAFGuid(
					"REPLICATION_FAIL_AZURE_OS_DISK_SIZE_EXCEED",
					new String[] { azureSupportedOSDiskSize + "" }, 0L, jobID,
					1075445765L,
					MessageIDEnum.MsgID_replication_exceed_azure_os_disk_size,
					new String[] { msg, "", "", "", "" }, afguid);
			log.error(String
					.format("Microsoft Azure does not support a os disk size that is larger than %s GB",
							azureSupportedOSDiskSize));
			return false;
		} else if ((((long)azureSupportedDataDiskSize) << 30) < dataDiskSize) {
			msg = ReplicationMessage.getResource(
					"REPLICATION_FAIL_AZURE_DATA_DISK_SIZE_EXCEED",
					(azureSupportedDataDiskSize + ""));
			HACommon.addActivityLogByAFGuid(
					"REPLICATION_FAIL_AZURE_DATA_DISK_SIZE_EXCEED",
					new String[] { azureSupportedDataDiskSize + "" }, 0L, jobID,
					1075445765L,
					MessageIDEnum.MsgID_replication_exceed_azure_data_disk_size,
					new String[] { msg, "", "", "", "" }, afguid);
			log.error(String
					.format("Microsoft Azure does not support a data disk size that is larger than %s GB",
							azureSupportedDataDiskSize));
			return false;
		}
		
		return true;
	}

	/**
	 * Marshals the parameter to AZURE_PARAMETER_PATH under the formatted name, replacing any file
	 * of the same name, and returns the full path. It returns null if the folder or the file
	 * cannot be written.
	 */
	public String saveUploadScript(AzureJobParameter param) {
		FileOutputStream fos = null;
		try {
			File azureParamLocation = new File(CloudAzureReplicationCommand.AZURE_PARAMETER_PATH);
			if (!azureParamLocation.exists()) {
				azureParamLocation.mkdirs();
			}

			String xmlName = String.format(
					CloudAzureReplicationCommand.UPLOAD_TO_AZURE_PARAMETER_FILE_NAME, 
					param.getNodeName(), param.getEndSessNum(), param.getJobID());

			fos = new FileOutputStream(new File(azureParamLocation, xmlName));
			JAXB.marshal(param, fos);
			fos.close();

			log.info("Save to xml file " + xmlName);

			return CloudAzureReplicationCommand.AZURE_PARAMETER_PATH + xmlName;
		} catch (Exception e) {
			log.error("Fail to upload script.", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
		return null;
	}

	@Override
	boolean saveVMUUIDToRepository(VirtualMachineInfo vmInfo, String afguid,
			ReplicationJobScript jobScript, String latestSessGuid) throws Exception {

		// Saves the updated job script first, so it persists even if the repository save below
		// fails.
		HAService.getInstance().updateRepJobScript(jobScript);
		ProductionServerRoot prodRoot = null;
		String xml = CommonUtil.D2DInstallPath
				+ "Configuration\\repository.xml";

		// A failed read is ignored on purpose, so a new root is created instead.
		try {
			prodRoot = RepositoryUtil.getInstance(xml)
					.getProductionServerRoot(afguid);
		} catch (Exception ex) {
		}

		try {
			if (prodRoot == null) {
				prodRoot = new ProductionServerRoot();
			}

			prodRoot.setProductionServerAFUID(afguid);
			prodRoot.setProductionServerHostname(getHostNameByUUId(afguid));

			final AzureReplicaRoot azureRoot;
			final ReplicaRoot root = prodRoot.getReplicaRoot();

			// A replica root of another type is logged and replaced by a new AzureReplicaRoot, so
			// its data is not carried over.
			if (root != null) {
				if (root instanceof AzureReplicaRoot) {
					azureRoot = (AzureReplicaRoot) root;
				} else {
					log.error("The Replica Root is not AzureReplicaRoot. It is "
							+ root);
					azureRoot = new AzureReplicaRoot();
				}
			} else {
				azureRoot = new AzureReplicaRoot();
			}

			azureRoot.setReplicaTime(jobScript.getReplicateTime());
			// A null GUID keeps the previously recorded latest session.
			if (latestSessGuid != null) {
				azureRoot.setLatestReplicatedSession(latestSessGuid);
			}
			// Recent replication entries are cleared only when the job script has a replicate time
			// above 0.
			if (jobScript.getReplicateTime() > 0) {
				prodRoot.clearMostRecentReplic();
			}
			List<DiskDestination> diskDestinations = jobScript
					.getReplicationDestination().get(0)
					.getDiskDestinations();
			// The stored disk destinations are replaced by those of the first replication
			// destination.
			azureRoot.getDiskDestinations().clear();
			for (DiskDestination diskDestination : diskDestinations) {
				azureRoot.getDiskDestinations().add(diskDestination);
			}

			prodRoot.setReplicaRoot(azureRoot);

			RepositoryUtil.getInstance(xml).saveProductionServerRoot(prodRoot);

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// The exception is rethrown so replicateSessions turns the failure into 1.
			throw ex;
		}

		return true;
	}
	
	/**
	 * Returns 0 when the boot disk is built and uploaded, and 1 when no job result comes back, no
	 * boot disk is found or an exception occurs. Otherwise it returns the instant VHD error code,
	 * or the upload's code, which the caller checks for AZURE_UPLOAD_CANCELLED.
	 */
	private int createBootableDisk(AzureJobParameter param,
			SessionInfo sessionInfo, long jobID, boolean usingVhdx) {
		log.info(String.format("Start to IVHD job %d for Session Name %s",
				jobID, sessionInfo.getSessionName()));
		int ret = 1;
		try {
			InstantVHDResult result = startInstantVHDJob(param, sessionInfo, jobID, usingVhdx);
			if (result == null) {
				return ret;
			}
			ret = result.getErrCode();
			// get the VHD list
			// upload VHD
			if (result.getErrCode() == 0) {				
				log.info("IVHD job has started successfully.");
				log.info("Fetch the created boot VHD disk.");
				String bootDiskPath = null;
				long diskSize = 0L;
				// The first VHD marked as the boot disk is taken; its size is sent with the
				// upload.
				for (InstantVHDInfo info : result.getVhdList()) {
					if (info.isBootVhd()) {
						bootDiskPath = info.getVhdFile();
						diskSize = info.getDiskSize();
						break;
					}
				}
				
				// With no boot disk, the instant VHD job is stopped so it does not keep running,
				// and 1 is returned.
				if (bootDiskPath == null) {
					String msg = ReplicationMessage.getResource("REPLICATION_CONVERT_FAILED_TO_FIND_BOOTABLE_DISKS");
					HACommon.addActivityLogByAFGuid("REPLICATION_CONVERT_FAILED_TO_FIND_BOOTABLE_DISKS", new String[0], 2L, jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_convert_failed_to_find_bootable_disks,
							new String[]{msg, "", "", "", ""}, param.getNodeUUID()); 
					
					stopInstantVHDJob(param, result.getJobUUID(), jobID);
					log.error("JobUUID = " + result.getJobUUID() + " has not found bootable disk.");
					return 1;
				}
				
				log.info(String.format("Start to upload the disk %s", bootDiskPath));
				List<AzureJobParameter.D2DFile> d2dFiles = new ArrayList<AzureJobParameter.D2DFile>();
				AzureJobParameter.D2DFile d2d = new AzureJobParameter.D2DFile();
				d2d.setDiskName(bootDiskPath);
				d2d.setDiskSize(diskSize);
				d2d.setOSDisk(true);
				d2dFiles.add(d2d);
				param.setD2DFiles(d2dFiles);
				// Convert type 2 is used for a VHDX boot disk and 1 for a VHD; both differ from
				// the 0 used for plain data uploads.
				int convertType = usingVhdx ? 2 : 1;
				param.setConvertType(convertType);
				String path = saveUploadScript(param);
				ret = (int) BackupService.getInstance()
				.getNativeFacade()
				.startVsbToAzure(param.getNodeUUID(), 40,
						jobID, param.getJobUUID(), path, false);
				if (ret != 0) {
					log.error(String.format("Failed to upload disk file %s.", bootDiskPath));
				} else {
					log.info(String.format("Succeeded to upload the disk %s.", bootDiskPath));
				}
				// The instant VHD job is stopped after the upload whether or not the upload
				// succeeded, and the upload result is returned.
				long res = stopInstantVHDJob(param, result.getJobUUID(), jobID);
				log.info(String.format("Stop to ivhd job return %d.", res));
				return ret;
			} else if (result.getErrCode() == -5) {
				String jobUUID = result.getJobUUID();
				if (jobUUID != null && !jobUUID.isEmpty()) {
					log.info(String.format("Stopping ivhd job UUID %s", jobUUID));
		            long res = stopInstantVHDJob(param, jobUUID, jobID);
		            log.info(String.format("Stop to ivhd job return %d.", res));
				}
			}
		} catch (Exception e) {
			log.error(e);
			return 1;
		}
		return ret;
	}

	/**
	 * Builds a single-node instant VHD config for the session with the decrypted destination
	 * password and starts it. It then waits for the manual-check switch and for the disks, up to
	 * one hour. It returns null if starting or waiting fails, and any throwable is logged and also
	 * gives null.
	 */
	private InstantVHDResult startInstantVHDJob(
			AzureJobParameter para, SessionInfo sessionInfo, long jobID,
			boolean usingVhdx) throws Exception {
		InstantVHDResult result = null;
		try {
			String vhdTmpDir = getDefaultVHDFolder();
			log.info("vhd tmp dir " + vhdTmpDir);
			InstantVMConfig config = new InstantVMConfig();
			config.setJobType(40);
			config.setJobID(jobID);
			config.setNeedPowerOn(false);
			String nodeName = para.getNodeName();
			String nodeUUID = para.getNodeUUID();
			NativeFacade nativeFacade = BackupService.getInstance().getNativeFacade();
			
			InstantVMNode node = new InstantVMNode();
			node.setNodeName(nodeName);
			node.setNodeHostname(nodeName);
			node.setNodeUUID(nodeUUID);
			node.getSessionInfo().setBackupDestination(para.getDataStoreRoot());
			node.getSessionInfo().setUserName(para.getDataStoreUser());
			node.getSessionInfo().setPassword(nativeFacade.DecryptDNSPassword(para.getDataStorePwd()));
			node.getSessionInfo().setSessionNum(sessionInfo.getSessionName());
			node.getSessionInfo().setSessionUUID(sessionInfo.getSessionGuid());
			node.getSessionInfo().setRPSSession(false);		
			VMInfo vmInfo = new VMInfo();
			File vhdDir = new File(vhdTmpDir);
			if (!vhdDir.exists()) {
				// mkdir creates only the last folder level, so the parent folder has to exist
				// already.
				vhdDir.mkdir();
			}
			vmInfo.setUEFI(para.isUEFI());
			vmInfo.setVmPath(vhdTmpDir);
			config.setVmConfigPath(vhdTmpDir);
			node.setVmInfo(vmInfo);
			ArrayList<InstantVMNode> nodes = new ArrayList<InstantVMNode>();
			nodes.add(node);
			config.setInstantVMNodes(nodes);
			
			config.setHypervisorType(HypervisorType.MSAZURE);
			// Disk type 3 is requested for VHDX and 2 for VHD, matching the VHDX choice made by
			// isUsingVhdx.
			int diskType = usingVhdx ? 3 : 2;
			config.setDiskType(diskType);
			
			String instantVMUUID = InstantVMService.getInstance().startInstantVHD(config);
			if(instantVMUUID == null){
				String msg = ReplicationMessage.getResource("REPLICATION_CONVERT_FAILED_TO_START_BOOTABLE_PROCESS");
				HACommon.addActivityLogByAFGuid("REPLICATION_CONVERT_FAILED_TO_START_BOOTABLE_PROCESS", new String[0], 2L, jobID,
						1075445765L,
						MessageIDEnum.MsgID_replication_convert_failed_to_start_bootable_process,
						new String[] { msg, "", "", "", "" }, para.getNodeUUID());
				log.error("Failed to start the process to prepare the bootable virutal disks, jobId = " + jobID);
			}
			else{
				// The wait for the manual check runs after the job starts and before its disks are
				// read.
				waitForManualCheckVHD();
				result = InstantVMService.getInstance().getInstantVHD(instantVMUUID, WAIT_IVHD_READY_TIMEOUT);
				if(result == null){
					String msg = ReplicationMessage.getResource("REPLICATION_CONVERT_FAILED_TO_PREPARE_BOOTABLE_PROCESS");
					HACommon.addActivityLogByAFGuid("REPLICATION_CONVERT_FAILED_TO_PREPARE_BOOTABLE_PROCESS", new String[0], 2L, jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_convert_failed_to_prepare_bootable_process,
							new String[] { msg, "", "", "", "" }, para.getNodeUUID());
					log.error("Failed to start the get the bootable virutal disks, jobId = " + jobID);
				} else {
					// The job UUID is stored on the result so createBootableDisk can stop this job
					// later.
					result.setJobUUID(instantVMUUID);
				}
            } 
		} catch (Throwable t) { 
			log.error(t.getMessage(), t);
			log.error("Failed to start instant VHD.");
		}  
		
		return result; 
	}
	
	/**
	 * Asks InstantVMService to stop the job with the given UUID and returns its status, which
	 * callers only log.
	 */
	private long stopInstantVHDJob(AzureJobParameter para, String instantVMJobUUID, long jobID) throws Exception {
		return InstantVMService.getInstance().stopInstantVHD(instantVMJobUUID, true);
	}
	
	/**
	 * Returns the VSBToAzureVHDDIR switch value, or INSTANT_VHD_TEMP_PATH when the value is empty
	 * or cannot be read.
	 */
	private String getDefaultVHDFolder() {
		String defaultValue = CloudAzureReplicationCommand.INSTANT_VHD_TEMP_PATH;

		try {
			String value = FlashSwitch.getSwitchStringFromReg(
					"VSBToAzureVHDDIR", CloudAzureReplicationCommand.INSTANT_VHD_TEMP_PATH,
					FlashSwitchDefine.VSB_REG_ROOT);

			return StringUtil.isEmptyOrNull(value) ? defaultValue : value;
		} catch (Exception e) {
			log.warn("Fail to retrieve the value of taking-snapshot from registry.", e);
			return defaultValue;
		}
	}
	
	/**
	 * A native upload return code that replicateSessions translates into the cancellation code 2.
	 */
	public static final int AZURE_UPLOAD_CANCELLED = 1778384903;
}
