/*
 * Replicates backup sessions to a standby instance on Amazon EC2 by turning session disks into
 * cloud volumes and keeping snapshots for each session. doReplication opens the compute and
 * storage connections, loads the snapshot model from storage, validates the destination and the
 * proxy, and finds or creates the standby instance. It then hands the next sessions to
 * replicateSessions, and a -2 result deletes the instance and repeats the pass. Each pass locks
 * the sessions, uploads metadata, builds cloud disks, converts them through the proxy, takes data
 * and bootable snapshots, and prunes old ones through checkSnapshots. The connections, the
 * snapshot manager and vmInfo are shared instance fields, so doReplication must set them before
 * any helper runs.
 */
package com.ca.arcflash.webservice.replication;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.model.compute.CloudDisk;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudSnapshot;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.ADRConfigureUtil;
import com.ca.arcflash.failover.model.BackupInfo;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.AmazonEC2ReplicaRoot;
import com.ca.arcflash.ha.model.CloudDiskSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotSessionInfo;
import com.ca.arcflash.ha.model.ConvertedVolume;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.ReplicaRoot;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.model.manager.CloudSnapshotModelManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.ha.utils.VCMPolicyCloudUtils;
import com.ca.arcflash.ha.webservice.MonitorWebClientManager;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.AmazonEC2;
import com.ca.arcflash.jobscript.failover.AmazonEC2NetworkAdapter;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.service.common.WebServiceErrorMessages;
import com.ca.arcflash.service.util.CloudUtils;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.data.ServerCloudInfo;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.jni.model.JRWLong;
import com.ca.arcflash.webservice.replication.CloudConversionManager.CloudDiskConversion;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VSPhereFailoverService;
import com.ca.arcflash.webservice.service.internal.BackupConverterUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CloudAmazonEC2ReplicationCommand extends CloudBaseReplicationCommand
{
	private static final long serialVersionUID = 594215283216659L;
	/**
	 * Compute connection used by the cloud helpers here. doReplication sets it and its finally
	 * block disconnects and nulls it. getGuidsOfReplicatedSessions opens its own only when a
	 * connection field is null.
	 */
	ICloudCompute cloudOBJ=null;
	/**
	 * Storage connection for uploads, deletes and the snapshot model. It is opened and closed
	 * together with cloudOBJ, under the same rules.
	 */
	ICloudStorage cloudStorageOBJ=null;
	/**
	 * Standby instance identity (GUID and name) chosen by doReplication.
	 * detachAllDisksFromInstance and saveVMuuid read this field, while replicateSessions and
	 * updateRepository use a parameter of the same name.
	 */
	VirtualMachineInfo vmInfo=null;
	/**
	 * Holds the snapshot model read from cloud storage. Callers change the in-memory model and
	 * then call saveVMSnapshotToStorage, so any change not saved is lost when the job ends.
	 */
	CloudSnapshotModelManager cloudSnapshotMgr=null;
	// GUIDs of the sessions whose snapshots are taken but not yet saved with their bootable snapshot; static, as each query makes its own command.
	private static final Set<String> snapshotSessionsInProgress=Collections.synchronizedSet(new HashSet<String>());
	private static final Logger log = Logger
			.getLogger(CloudAmazonEC2ReplicationCommand.class);		
	/**
	 * Builds a VirtualMachineInfo that holds only the standby GUID and name from the replica root.
	 * A missing root or any exception, including a failed cast, yields null instead of an
	 * exception. With fromLocal false, the root may first be pulled from cloud storage into the
	 * local repository.
	 */
	@Override
	protected VirtualMachineInfo loadVMFromRepository(ReplicationJobScript jobScript,ICloudStorage cloudStorageOBJ,boolean fromLocal) throws Exception
	{
		try
		{
			ReplicaRoot repRoot = loadProductionServerRoot(jobScript,cloudStorageOBJ,fromLocal);
	        if (repRoot == null)
	        {
	            log.warn("Replica root of production server root from repository is empty.");
	            return null;
	        }
	        
	        AmazonEC2ReplicaRoot ec2Root=(AmazonEC2ReplicaRoot)repRoot;
	        VirtualMachineInfo vmInfo = new VirtualMachineInfo();
			vmInfo.setVmGUID(ec2Root.getVmuuid());
			vmInfo.setVmName(ec2Root.getVmname());
			return vmInfo;
		}catch(Exception e)
		{
			log.error(e.getMessage(),e);
			return null;
		}
	}

	/**
	 * Lists the session GUIDs that have snapshots in the cloud, after pruning lost or surplus
	 * snapshots. It reuses the open connections and snapshot manager of a doReplication run on
	 * this instance; otherwise it opens both connections and a fresh manager and closes them in
	 * finally. A failure to connect or to build the manager gives an empty array; later failures
	 * are logged and rethrown.
	 */
	@Override
	public synchronized String[] getGuidsOfReplicatedSessions(ReplicationJobScript jobScript) throws Exception
	{
        final String EMPTY[]=new String[0];
        if(jobScript==null)
        	return EMPTY;
		// checkSnapshots caps retention with this value, so it must be set before any snapshot
		// work.
		setMaxSnapshotCount(HACommon.getMaxSnapshotCountForCloud(jobScript.getAFGuid()));
		log.info("Get replicated session guids.");		
		boolean needDisConnect=false;
		try
		{			
			// If either connection is missing, both are replaced, and needDisConnect marks them as
			// owned by this call. Connections that were already open while both fields were set
			// are left untouched.
			if(cloudOBJ==null || cloudStorageOBJ==null)
			{			
				needDisConnect=true;		
				try
				{
					cloudOBJ=VCMCloudManager.getCloudManger(jobScript);
					cloudStorageOBJ=VCMCloudManager.getCloudStorage(jobScript);
				}catch(Exception e)
				{
					log.error(new StringBuilder("Failed to connect to cloud.").append(e.getMessage()).toString(),e);
					return EMPTY;
				}
					
				
				// Only a SocketException from the manager becomes an empty result. Other
				// exceptions reach the outer catch, where they are logged and rethrown.
				try
				{
					String cloudStoragePrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
					cloudSnapshotMgr = new CloudSnapshotModelManager(cloudStorageOBJ,cloudStoragePrefix);
					
				}catch(SocketException e)
				{
					log.error(e.getMessage(), e);
					return EMPTY;
				}
			}
				
			return getReplicatedSessGuid(jobScript);		
		} catch(Exception e){
			log.error(new StringBuilder("Failed to get replicated session guids.").append(e.getMessage()).toString(),e);
			throw e;
		} finally
		{
			// Disconnect errors are ignored, and each field is nulled only after its disconnect
			// succeeds.
			if(needDisConnect)
			{
				if(cloudOBJ!=null)
				{
					try
					{
						cloudOBJ.disconnect();
						cloudOBJ=null;
					}catch(Exception e)
					{}
				}
				if(cloudStorageOBJ!=null)
				{
					try
					{
						cloudStorageOBJ.disconnect();
						cloudStorageOBJ=null;
					}catch(Exception e)
					{}
				}
			}
		}		
	}

	/**
	 * Replicates the given sessions in order, one cloud conversion per loop pass. Returns 0 when
	 * every pass finishes, 1 on failure, and 2 when cancelled. Returns -2 when a disk grew, after
	 * which the caller recreates the standby instance, or passes on a non-zero conversion result.
	 */
	private int replicateSessions(SessionInfo[] sessions, ReplicationJobScript jobScript,
			VCMCloudManager.CloudInfo cloudInfo,long jobID,BackupDestinationInfo backupDestinationInfo,VirtualMachineInfo vmInfo) throws Exception {
		// The first destination is kept so that, after conversion, the destination list can be
		// reset to it alone before the replicate time is saved.
		com.ca.arcflash.jobscript.replication.ReplicationDestination dest = jobScript.getReplicationDestination().get(0);

		String msg = null;

		NativeFacade nativeFacade = BackupService.getInstance().getNativeFacade();

		log.debug("Inside replicateSessions");

		RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
		// Sessions are merged into one conversion when the smart-copy flag is set or any of three
		// force conditions holds: a forced merge request, a completed incremental backup, or the
		// destination's force-merge setting.
		boolean isSmartCopy = getSmartCopyFlag();
		boolean forceSmartCopy = HAService.getInstance().isNextReplicationForcedToMergeAllSessions(jobScript.getAFGuid());

		if (!forceSmartCopy) {
			forceSmartCopy = HAService.getInstance().isIncrmentalBackupComplete(jobScript);
		}

		if (!forceSmartCopy)
			forceSmartCopy = isForceMergeAllSessions(jobScript);

		log.info(new StringBuilder().append("Force SmartCopy flag: ")
				.append(Boolean.toString(forceSmartCopy)).toString());

		SessionInfo startSession = null;
		SessionInfo endSession = null;

		StringBuilder smartCopySessions = new StringBuilder();
		List<SessionInfo> copiedSessions = new ArrayList<SessionInfo>();

		// Merge setup picks startSession and endSession and records every session up to the end
		// one in copiedSessions and the monitor name list. It then drops the earlier sessions from
		// the array, so the first loop pass covers the whole range.
		if (isSmartCopy || forceSmartCopy) {
			String startSessionName;
			String endSessionName;
			int from = 0;
			if (isSmartCopy) {
				startSessionName = getSmartCopySynthetizeStart();
				endSessionName = getSmartCopySynthetizeSession();
				// The loop stops at the end session and leaves from at its index. The start
				// session may be absent from the array.
				for (from = 0; from < sessions.length; from++) {
					if (sessions[from].getSessionName().equals(startSessionName))
						startSession = sessions[from];

					if (sessions[from].getSessionName().equals(endSessionName)) {
						endSession = sessions[from];
						break;
					}
				}

				// A missing start session is built from the end session's folder by swapping the
				// trailing name. For example, folder D:\VStore\S5 with end S5 and start S3 gives
				// D:\VStore\S3. This relies on endSession having been found in the array.
				if (startSession == null) {
					startSession = new SessionInfo();
					startSession.setSessionName(startSessionName);
					int len = endSession.getSessionFolder().length();
					String sessionFolder = endSession.getSessionFolder().substring(0,
							len - endSessionName.length());
					if (!sessionFolder.endsWith("\\")) {
						sessionFolder = sessionFolder + "\\";
					}
					sessionFolder = sessionFolder + startSessionName;
					startSession.setSessionFolder(sessionFolder);
				}
				log.info(new StringBuilder().append("smart copy begin session: ")
						.append(startSession.getSessionName()).toString());
				log.info(new StringBuilder().append("smart copy end session: ")
						.append(endSession.getSessionName()).toString());
			}

			// A forced merge ends at the last session. It starts at the first session unless smart
			// copy already chose a start, and it switches isSmartCopy on so the loop logs the
			// range.
			if (forceSmartCopy) {
				if (!isSmartCopy) {
					startSession = sessions[0];
					isSmartCopy = true;
				}
				from = sessions.length - 1;
				endSession = sessions[from];
				log.info(new StringBuilder().append("merge begin session: ")
						.append(startSession.getSessionName()).toString());
				log.info(new StringBuilder().append("merge end session: ")
						.append(endSession.getSessionName()).toString());
			}

			for (int i = 0; i <= from; i++) {
				smartCopySessions.append(sessions[i].getSessionName()+" ");
				copiedSessions.add(sessions[i]);
			}
			log.info(new StringBuilder().append("smart copy sessions: ")
					.append(smartCopySessions.toString()).toString());
			// Example: with five sessions and smart copy ending at index 2, the array becomes [s2,
			// s3, s4]. The pass for s2 covers start..s2; once it succeeds, smart copy is reset, so
			// s3 and s4 are replicated one by one. A forced merge leaves only the last session.
			sessions = Arrays.copyOfRange(sessions, from, sessions.length);
		}

		List<String> sessionNames = new LinkedList<String>();

		// Fills sessionNames with the names after the first session and returns the summed data
		// size of all remaining sessions. Both feed the monitor's pending list and size.
		long toTransferBackupSize = getSessionGuidString(sessions, jobID, sessionNames);

		for (SessionInfo session : sessions) {
			// Without merging, copiedSessions holds just the current session, because it is
			// cleared after each success. saveSnapshotUrl fails when this list is empty.
			if(copiedSessions.isEmpty()) copiedSessions.add(session);
			if (isSmartCopy) {
				if (startSession.getSessionName().compareToIgnoreCase(
						endSession.getSessionName()) == 0) {
					msg = ReplicationMessage.getResource("REPLICATION_SESSION_BEGIN",
							startSession.getSessionName());
					HACommon.addActivityLogByAFGuid("REPLICATION_SESSION_BEGIN",
							new String[] { startSession.getSessionName() }, 0L, jobID,
							1075445765L, MessageIDEnum.MsgID_replication_session_begin,
							new String[] { msg, "", "", "", "" },
							jobScript.getAFGuid());
				} else {
					msg = ReplicationMessage.getResource("REPLICATION_SESSION_BEGIN_SC",
							new String[] { startSession.getSessionName(),
									endSession.getSessionName() });
					HACommon.addActivityLogByAFGuid("REPLICATION_SESSION_BEGIN_SC",
							new String[] { startSession.getSessionName(),
									endSession.getSessionName() }, 0L, jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_session_begin_sc,
							new String[] { msg, "", "", "", "" },
							jobScript.getAFGuid());
				}
			} else {
				msg = ReplicationMessage.getResource("REPLICATION_SESSION_BEGIN",
						session.getSessionName());
				HACommon.addActivityLogByAFGuid("REPLICATION_SESSION_BEGIN",
						new String[] { session.getSessionName() }, 0L, jobID,
						1075445765L, MessageIDEnum.MsgID_replication_session_begin,
						new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
			}

			// The replication job id shown by the monitor is the session GUID and the job id
			// joined by an underscore, e.g. G_17.
			synchronized (jobMonitor) {
				jobMonitor.setRepJobID(new StringBuilder().append(session.getSessionGuid())
						.append("_").append(jobID).toString());
				if (isSmartCopy)
					jobMonitor.setRepSessionName(smartCopySessions.toString().trim());
				else {
					jobMonitor.setRepSessionName(session.getSessionName());
				}
				jobMonitor.setRepSessionBackupTime(session.getBackupTime());
			}
			
			// A failed connection to the backup destination is only logged. Reading the session
			// configuration below then decides whether the pass can go on.
			try {
				log.info(new StringBuilder()
						.append("Connect to backup destination")
						.append(backupDestinationInfo.getBackupDestination())
						.toString());
				connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);
			} catch (Exception e) {
				log.warn(new StringBuilder()
						.append("Failed to connect to backup destination")
						.append(backupDestinationInfo.getBackupDestination())
						.toString(), e);
			}

			ADRConfigure adrConfigure = null;
			try {
				log.info(new StringBuilder().append(
						"Parse the configuration file for the backup session ")
						.append(session.getSessionName()).toString());

				// A FileNotFoundException is logged as an access failure and leaves adrConfigure
				// null, so the null check ends the pass with 1. Other exceptions from this call
				// propagate out of replicateSessions.
				adrConfigure = HACommon.getAdrConfigure(session);

			} catch (FileNotFoundException e) {
				msg = ReplicationMessage.getResource("REPLICATION_FAILTO_ACCESS_SESSION");
				HACommon.addActivityLogByAFGuid("REPLICATION_FAILTO_ACCESS_SESSION",
						new String[0], 2L, jobID, 1075445765L,
						MessageIDEnum.MsgID_replication_failto_access_session,
						new String[] { msg, "", "", "", "" },
						jobScript.getAFGuid());
			}

			if (adrConfigure == null) {
				log.error("adrconfigure is null");
				msg = ReplicationMessage.getResource("REPLICATION_FAILTO_PARSE_ADRCONFIGURE",
						session.getSessionName());
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_FAILTO_PARSE_ADRCONFIGURE",
						new String[] { session.getSessionName() }, 2L, jobID,
						1075445765L,
						MessageIDEnum.MsgID_replication_failto_parse_adrconfigure,
						new String[] { msg, "", "", "", "" },
						jobScript.getAFGuid());
				return 1;
			}
			
			// A grown disk returns -2 before anything is locked, and doReplication then deletes
			// and recreates the standby instance. A NullPointerException inside the check is
			// swallowed, and the check is skipped.
			try{
				log.info(new StringBuilder().append("Check whether disk size was changed in session ")
						.append(session.getSessionName()).toString());
				String cloudStoragePrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
				if(HAService.getInstance().isDiskSizeChanged(
						HAService.getInstance().ifVmOwnedByAgent(cloudStorageOBJ,jobScript.getAFGuid(),cloudStoragePrefix),
						adrConfigure, session, jobScript.getAFGuid(), jobID))
				{
					log.warn("Detect disk size is increased!");
					return -2;			
				}
			}catch(NullPointerException e)
			{
			}
			
            // Boot and system volumes on different disks only add an informational activity entry;
            // replication continues.
            if (!ADRConfigureUtil.isBootAndSystemVolumeOnOneDisk(adrConfigure)) {
                msg =
                    ReplicationMessage.getResource("REPLICATION_SYSTEM_BOOT_VOLUME_ON_DIFF_DISK", session.getSessionName());
                HACommon.addActivityLogByAFGuid(
                    "REPLICATION_SYSTEM_BOOT_VOLUME_ON_DIFF_DISK",
                    new String[] { session.getSessionName() },
                    0L,
                    jobID,
                    1075445765L,
                    MessageIDEnum.MsgID_replication_system_boot_volume_on_diff_disk,
                    new String[] { msg, "", "", "", "" },
                    jobScript.getAFGuid());
            }

			// In a single-session pass, both the locked range and the conversion range are just
			// this session.
			if (!isSmartCopy) {
				startSession = session;
				endSession = session;
			}

			// These flags steer the finally block. needDeleteCloudDisks chooses between deleting
			// the new cloud disks and detaching them from the proxy.
			// needDeleteBackupMetaDataFilesFromCloud removes the uploaded metadata unless the pass
			// finished.
			long jobHandle = 0;
			SortedSet<CloudDiskConversion> diskMappings = null;
			boolean needDeleteCloudDisks = true;
			boolean needDeleteBackupMetaDataFilesFromCloud = false;

			try {
				int result;

				String startSessionName = startSession.getSessionName();
				String endSessionName = endSession.getSessionName();
				boolean isForRemoteVCM = ManualConversionUtility.isVSBWithoutHASupport(jobScript);
				List<Integer> resultCodeList = new ArrayList<Integer>();
				log.info(String.format("Begin to lock sessions from %s to %s", startSessionName, endSessionName));
				// Locks the sessions from start to end under the root path before VStore. The
				// first entry of resultCodeList, if there is one, is only logged when it matches
				// the merging code; a zero handle is what signals failure.
				jobHandle = HAService.getInstance().HALockD2DSessions(getSessionRootPath(session.getSessionFolder()), convertSessionNameToSessionNumber(startSessionName),
				        		convertSessionNameToSessionNumber(endSessionName),isForRemoteVCM,resultCodeList);
				if(resultCodeList.size()>=1)
				{
					int resultCode=resultCodeList.get(0);
					if(resultCode==-268435455)
					{
						String message = new StringBuilder("Some sessions of node ").append(jobScript.getAFGuid()).append(" are being merged.").toString();
						log.info(message);
					}
				}
				// A lock failure adds an activity entry, sends an alert mail and returns 1. The
				// finally block still runs with the zero handle.
				if (jobHandle == 0) {
					log.error("Failed to lock.");
					msg = ReplicationMessage.getResource("REPLICATION_FAILED_LOCK_SESSIONS",
						startSessionName, endSessionName);
				String errorMsg = String.format("Failed to lock the sessions: from session [%s] to session [%s]",
					startSessionName, endSessionName);
				HACommon.addActivityLogByAFGuid("REPLICATION_FAILED_LOCK_SESSIONS",
					new String[] { startSessionName, endSessionName }, 2L, 
					jobID, 1075445765L, MessageIDEnum.MsgID_replication_failed_lock_sessions,
							new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
					HAService.getInstance().sendAlertMail("REPLICATION_FAILED_LOCK_SESSIONS",
					new String[] { startSessionName, endSessionName }, jobScript.getAFGuid(), jobID,
					AlertType.ConversionFailed, msg);
					log.error(errorMsg);					
					return 1;
				}			
				File sessonFolder = new File(session.getSessionFolder());					
				// Cancellation is checked under the monitor lock before each phase change.
				// Returning 2 here still runs the finally cleanup.
				synchronized (jobMonitor) {
					if (isVirtualStandbyCancelled(jobMonitor))
						return 2;
					jobMonitor.setRepPhase(10);
				}

				// upload the config file
				msg = ReplicationMessage.getResource("REPLICATION_UPLOAD_META_DATA",new StringBuilder(String.valueOf(cloudInfo.vmName)).append("(").append(vmInfo.getVmGUID()).append(")").toString());
				HACommon.addActivityLogByAFGuid("REPLICATION_UPLOAD_META_DATA", new String[] { new StringBuilder(String.valueOf(cloudInfo.vmName)).append("(").append(vmInfo.getVmGUID()).append(")").toString() }, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_upload_meta_data, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

				log.info("Upload meta data files to VM.");
				// Uploads the metadata files for this session. A false result is reported as
				// cancellation (2) if the job was cancelled, and otherwise as failure (1).
				boolean isUploaded = putBackupMetaDataToCloud(cloudInfo, sessonFolder,session.getSessionGuid(),jobID,jobScript);
				if (!isUploaded) {
					synchronized (jobMonitor) {
						if (isVirtualStandbyCancelled(jobMonitor))
							return 2;
					}
					log.error("Failed to upload adrconfigure to cloud!!!");
					return 1;
				}
				log.info("Finish uploading meta data files to VM.");
				// From here until the snapshot model is saved, any exit removes the uploaded
				// metadata again in finally.
				needDeleteBackupMetaDataFilesFromCloud=true;
				nativeFacade.HAUnlockCTF2(jobHandle);
			
				// Example: sessions s1, s2 and s3 of sizes 10, 20 and 30 start with pending names
				// [s2, s3] and size 60. After the s1 pass the names stay [s2, s3] and the size
				// becomes 50; after the s2 pass they are [s3] and 30.
				synchronized (jobMonitor) {
					sessionNames.remove(session.getSessionName());
					jobMonitor.setToRepSessions(sessionNames
							.toArray(new String[0]));

					if (toTransferBackupSize > 0)
						toTransferBackupSize -= session.getSessionDataSize();
					jobMonitor.setToRepSessionsSize(toTransferBackupSize);
					jobMonitor.setTotalSessionNumbers(sessions.length);
				}

				setJobMonitorSnapshotCount(jobScript.getAFGuid());

				// Placeholder value; result is overwritten by the registry read and later by the
				// attach or conversion step.
				result = 1;
			
				warnIncompleteSession(nativeFacade, jobID, adrConfigure,session.getSessionName(), jobScript);

				//remove unexist disk from adrConfigure
				SortedSet<Disk> disks = adrConfigure.getDisks();
				// A disk is kept only if <folder>\disk<signature>.D2D exists; for example,
				// signature 1A2B needs disk1A2B.D2D. The filtered set also reaches
				// updateReplicationJobScript and addVirtualDisks.
				removeDiskWihoutFile(disks,sessonFolder);			

				HAService.getInstance().updateReplicationJobScript(jobScript, adrConfigure);

				// When the end session sorts after the last converted one (case-insensitive name
				// order), the native call removes obsolete bitmaps between the two before
				// conversion.
				String lastConvertedSession = ConversionHistoryUtil.getDefaultConversionHistory().getLastConvertedSession(jobScript.getAFGuid(), vmInfo.getVmGUID(), backupDestinationInfo.getBackupDestination());

				if (lastConvertedSession != null && endSession.getSessionName().compareToIgnoreCase(lastConvertedSession) > 0) {
					nativeFacade.DetectAndRemoveObsolteBitmap(backupDestinationInfo.getBackupDestination(),
						lastConvertedSession, endSession.getSessionName());
				}

				// When no session snapshots are recorded yet, hart files of all sessions are
				// deleted; names that could not be deleted are only logged.
				SortedSet<CloudSnapshotSessionInfo> vmSnapshots=this.cloudSnapshotMgr.getSnapshotInfo().getVmSnapshots();
				if (vmSnapshots==null || vmSnapshots.isEmpty()) 
				{
					String[] undeleteHartFiles = HACommon.deleteHartFilesRecursiveAllSession(jobScript,session);
					if (undeleteHartFiles.length>0)
					{
						for(String hartFileName:undeleteHartFiles)
							log.warn(new StringBuilder("undeleted hart file: ").append(hartFileName).toString());
					}
				}
			
				// BackupInfo may be null. Later steps then skip the backup time and the detailed
				// snapshot description.
				BackupInfo backupInfo=getBackupInfo(session);
				log.info("Add virtual disks based on adrconfig");
				try
				{
					// Any failure while adding disks ends the pass with 1. diskMappings stays
					// null, so the finally cleanup has no mapped disks to delete or detach.
					diskMappings = addVirtualDisks(jobScript,disks,vmSnapshots,cloudInfo,session,backupInfo,jobID);
				}catch(Exception e)
				{
					msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", e.getMessage());
					HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
							new String[] { e.getMessage() }, 2L, jobID,
							1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
							new String[] { msg, "", "", "", "" },
							jobScript.getAFGuid());
					msg = ReplicationMessage.getResource(
							"REPLICATION_FAILED_ADD_DISK", cloudInfo.vmName);
					HACommon.addActivityLogByAFGuid("REPLICATION_FAILED_ADD_DISK",
							new String[] { cloudInfo.vmName }, 2L, jobID,
							1075445765L,
							MessageIDEnum.MsgID_replication_failed_add_disk,
							new String[] { msg, "", "", "", "" },
							jobScript.getAFGuid());

					HAService.getInstance().sendAlertMail(
							"REPLICATION_FAILED_ADD_DISK",
							new String[] { cloudInfo.vmName }, jobScript.getAFGuid(),jobID,
							AlertType.ConversionFailed, msg);

					log.error("Failed in adding disks.",e);
					return 1;
				}

				if (isVirtualStandbyCancelled(jobMonitor))
					return 2;

				// The DebugFlag registry value under the service parameters selects the flows. 0
				// or 1 attach and convert, and only 0 also asks the monitor to configure the
				// bootable session. Any other value skips attach and conversion and treats them as
				// successful.
				int debugFlag = 0;
				String rootPath = "SOFTWARE\\Wow6432Node\\Apache Software Foundation\\Procrun 2.0\\CASAD2DWebSvc\\Parameters";
		        String keyName = "CloudVSB";
		        String valueName = "DebugFlag";
		        JRWLong jValue = new JRWLong();
				// A non-zero return from GetRegIntValue means the read failed, so debugFlag stays
				// 0 and all flows run.
				if ((result = WSJNI.GetRegIntValue(keyName, valueName, rootPath, jValue)) != 0) {
					log.info("Failed to get the Cloud VSB Launch flag, will run all flows");
					log.info(new StringBuilder().append("KeyName: ")
							.append(keyName).append("; ").append("valueName: ")
							.append(valueName).toString());
					log.info("keyValue: 0--Run all flows; 1--Not run driver injection; or else not run data transfer and driver injection.");
				} else {
					debugFlag = (int) jValue.getValue();
					log.info(new StringBuilder().append("Cloud VSB debugFlag is ")
							.append(debugFlag).toString());
				}
				
				// Disks are detached from the standby instance before being attached to the proxy;
				// failures are only logged.
				detachAllDisksFromInstance();

				if (debugFlag == 0 || debugFlag == 1) {
					//attach disks to proxy and mount them
					log.info("Attach new added virtual disks to cloud instance");
					// A non-zero result here leaves needDeleteCloudDisks true, so the newly added
					// disks are deleted in finally.
					result=attachAndMountAllDisksToInstance(jobScript.getAFGuid(),cloudInfo,jobID,diskMappings);
					if(result!=0)
					{					
	                    log.error("Failed to attach and mount disks.");
						msg = ReplicationMessage.getResource(
								"REPLICATION_FAILED_ADD_DISK", cloudInfo.vmName);
						HACommon.addActivityLogByAFGuid("REPLICATION_FAILED_ADD_DISK",
								new String[] { cloudInfo.vmName }, 2L, jobID,
								1075445765L,
								MessageIDEnum.MsgID_replication_failed_add_disk,
								new String[] { msg, "", "", "", "" },
								jobScript.getAFGuid());

						HAService.getInstance().sendAlertMail(
								"REPLICATION_FAILED_ADD_DISK",
								new String[] { cloudInfo.vmName }, jobScript.getAFGuid(),jobID,
								AlertType.ConversionFailed, msg);
						return 1;
					}
								
					//save diskSnapshots info
					ArrayList<ConvertedVolume> convertedVolumes=this.cloudSnapshotMgr.getSnapshotInfo().getConvertedVolumes();
					// Each mapped volume is recorded under its disk signature (matched
					// case-insensitively) unless already listed. Once this is saved,
					// needDeleteCloudDisks is false, so a pass that fails later keeps the volumes
					// and the next run's addVirtualDisks can reuse them.
					for(CloudDiskConversion cdc:diskMappings)
					{
						ConvertedVolume cv=null;
						String diskSig = HACommon.handleGTPDiskSignature(cdc.disk);
						for(ConvertedVolume volume: convertedVolumes)
						{
							if(diskSig.equalsIgnoreCase(volume.getDiskSignature()))
							{
								cv=volume;
								break;
							}
						}
						
						if(cv==null)
						{
							cv=new ConvertedVolume();
							cv.setDiskSignature(diskSig);
							cv.setVolumeID(cdc.cloudDisk.getVolumeId());
							convertedVolumes.add(cv);
							log.info(new StringBuilder().append("The disk is cached in convertedVolumes, diskSig: ")
									.append(diskSig).append(" volumeID: ").append(cdc.cloudDisk.getVolumeId())
									.toString());
						}
					}
					cloudSnapshotMgr.saveVMSnapshotToStorage();
					needDeleteCloudDisks=false;
					
					// Data goes over the proxy's first private IP only when the RPS is an EC2
					// instance (cloud types 1 and 2 here) in the same VPC and availability zone as
					// the proxy. Otherwise privateIpToUse stays empty.
					String privateIpToUse = "";
					VirtualMachineInfo proxyvmInfo = new VirtualMachineInfo();
					proxyvmInfo.setVmGUID(cloudInfo.proxyInstanceID);
					CloudInstance proxyDetails = getCloudVmDetails(proxyvmInfo);
					ServerCloudInfo rpsDetails = CloudUtils.getCloudInfo();
						
					int type_EC2= 1;
					int type_EC2_VPC= 2;
					if (rpsDetails.getCloudType() == type_EC2 || rpsDetails.getCloudType() == type_EC2_VPC) {
						if (proxyDetails.getVpcId().equals(rpsDetails.getNetworkId())
								&& proxyDetails.getAvailabilityZone().equals(rpsDetails.getAvailablilityZone())) {
							privateIpToUse = proxyDetails.getPrivateIpAddress().get(0);
							log.info("The RPS and monitor are in same AZ and VPC ,can use private IP for data transfer , AZ="+ proxyDetails.getAvailabilityZone()+" ,VPC="+proxyDetails.getVpcId());
						} else {
							log.info( "The RPS and monitor are not in same AZ and VPC");
							log.info( "The AZ and VPC of monitor are :"+proxyDetails.getAvailabilityZone()+" "+proxyDetails.getVpcId());
							log.info( "The AZ and VPC of monitor are :"+rpsDetails.getAvailablilityZone()+" "+rpsDetails.getNetworkId());
						}
					} else {
						log.info("The RPS is not an AWS instance");
					}
					
					//Convert to AmazonEC2
					CloudConversionManager conversionMgr = new CloudConversionManager(cloudOBJ,
							cloudInfo, vmInfo, jobScript, session,jobID,
							isSmartCopy,startSession,endSession,adrConfigure);
					conversionMgr.setPrivateIpToUse(privateIpToUse);

					// Converts the mapped disks for the start..end range. A non-zero result ends
					// the pass below.
					result = conversionMgr.doVirtualConversion(diskMappings);
				} else {
					// Other debug flags skip attach and conversion entirely and continue as if
					// both succeeded.
					result = 0;
				}

				if (result != 0) {
					log.error(new StringBuilder().append("return code = ")
							.append(result).append(" No Disk is replicated!!!!")
							.toString());
					// Result 2, the cancellation code used throughout this class, is returned
					// without the failure log and alert.
					if (result != 2) {
						msg = ReplicationMessage.getResource(
							"REPLICATION_FAILED_REPLICATION_SESSION",
							session.getSessionName(), cloudInfo.vmName);
						HACommon.addActivityLogByAFGuid("REPLICATION_FAILED_REPLICATION_SESSION",
								new String[] { session.getSessionName(), cloudInfo.vmName }, 2L, 
								jobID, 1075445765L, MessageIDEnum.MsgID_replication_failed_replication_session,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

						HAService.getInstance().sendAlertMail(
								"REPLICATION_FAILED_REPLICATION_SESSION",
								new String[] { session.getSessionName(),
										cloudInfo.vmName },
										jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);
					}
					return result;
				}

				try
				{
					// The backup destination is reconnected before the job script is rewritten; a
					// failure is only logged.
					connectToRemote(backupDestinationInfo, jobScript.getAFGuid(), jobID);
				} catch (Exception e) {
					log.warn(new StringBuilder()
							.append("Failed to connect to backup destination")
							.append(backupDestinationInfo.getBackupDestination())
							.toString(), e);
				}

				// Keeps exactly the first destination captured at the start of the pass.
				jobScript.getReplicationDestination().clear();
				jobScript.getReplicationDestination().add(dest);
				Date backupTime=new Date();
				// The replicate time comes from the BackupInfo date and time, joined with a space
				// and parsed by BackupConverterUtil. Without BackupInfo, the job script keeps its
				// previous replicate time.
				if(backupInfo!=null)
				{
					backupTime = BackupConverterUtil.string2Date(new StringBuilder().append(backupInfo.getDate())
						.append(" ").append(backupInfo.getTime()).toString());
					jobScript.setReplicateTime(backupTime.getTime());
					HAService.getInstance().updateRepJobScript(jobScript);					
				}else {
					log.error("BackupInfo.xml is missing!");
				}

				log.debug("Take snapshot");
				synchronized(jobMonitor)
				{
                    if (isVirtualStandbyCancelled(jobMonitor)) {
                        return 2;
                    }

                    jobMonitor.setRepPhase(9);
                }
				// The mark makes checkSnapshots, including a run started by
				// getGuidsOfReplicatedSessions, skip this entry in its lost-snapshot check. The
				// finally block also clears the mark on any exit.
				snapshotSessionsInProgress.add(session.getSessionGuid());
				// Records a new session entry with one snapshot per mapped disk and saves the
				// model. A false result ends the pass with 1.
				if (!detectAndTakeSnapshot( jobScript,session, diskMappings,cloudInfo,backupInfo))
				{
					log.error("Failed to take snapshot!!!!");
					msg = ReplicationMessage.getResource("REPLICATION_FAILED_TAKE_SNAPSHOT",cloudInfo.vmName,session.getSessionName());
					HACommon.addActivityLogByAFGuid("REPLICATION_FAILED_TAKE_SNAPSHOT", new String[] { cloudInfo.vmName,session.getSessionName() }, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_failed_take_snapshot, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

					HAService.getInstance().sendAlertMail("REPLICATION_FAILED_TAKE_SNAPSHOT", new String[] { cloudInfo.vmName,session.getSessionName() }, jobScript.getAFGuid(),jobID, AlertType.ConversionFailed, msg);	
					return 1;
				}
				msg = ReplicationMessage.getResource("REPLICATION_TAKE_SHAPSHOT", session.getSessionName());
				HACommon.addActivityLogByAFGuid("REPLICATION_TAKE_SHAPSHOT", new String[] {session.getSessionName() }, 0L, jobID, 1075445765L,
						MessageIDEnum.MsgID_replication_take_shapshot, new String[] { msg,
								"", "", "", "" }, jobScript
								.getAFGuid());


				// Stores the standby identity and this session's GUID in the local repository,
				// uploads repository.xml and reports to the monitor.
				saveVMuuid(jobScript, sessonFolder, session);

				// The sessions are unlocked once the data snapshot exists. jobHandle is zeroed so
				// the finally block passes 0 instead of the released handle.
				HAService.getInstance().HAUnlockD2DSessions(jobHandle);
				jobHandle=0;
				synchronized (jobMonitor) {
					if (isVirtualStandbyCancelled(jobMonitor))
						return 2;
					jobMonitor.setRepPhase(12);
				}
				// Remove converted volumes after replicated
	        	log.info("Remove converted volumes after replicated.");        	        	
	        	// With the data now held by snapshots, the reuse list is emptied and saved. Every
	        	// mapping is marked as not reused, so a later cleanup deletes all of them.
	        	ArrayList<ConvertedVolume> convertedVolumes=this.cloudSnapshotMgr.getSnapshotInfo().getConvertedVolumes();
	        	convertedVolumes.clear();
	        	cloudSnapshotMgr.saveVMSnapshotToStorage();
	        	
	        	for(CloudDiskConversion disk: diskMappings)
	        	{
	        		disk.useConvertedVolume=false;
	        	}
	        	// Until the snapshot model is saved below, a failure deletes these disks.
	        	needDeleteCloudDisks=true;


				// For example, session S5 gives S5_bootable.
				String bootableSnapshotName = new StringBuilder(String.valueOf(session.getSessionName())).append("_bootable").toString();
				// An empty or null id ends the pass with 1, and the disks and metadata are deleted
				// in finally.
				String bootableSnapshotGuid = createBootableSnapshot(jobScript, bootableSnapshotName, session, "", jobID, diskMappings, cloudInfo, backupInfo,  debugFlag);
				if (StringUtil.isEmptyOrNull(bootableSnapshotGuid)) {
					log.error("Failed to create the bootable snapshot");
					msg = ReplicationMessage.getResource("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL", bootableSnapshotName);
					HACommon.addActivityLogByAFGuid("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL", new String[] { bootableSnapshotName }, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_create_bootableshapshot_fail, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

					HAService.getInstance().sendAlertMail("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL", new String[] { bootableSnapshotName }, jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);

					return 1;
				}
				
				// For OS version 6.1 on any of the listed instance families or exact types, only a
				// level-1 activity entry naming the bootable snapshot is added; the pass is not
				// stopped.
				if ((adrConfigure.getOSVersion().equalsIgnoreCase("6.1")) && 
						((cloudInfo.vmInstanceType.startsWith("c5.")) || 
						 (cloudInfo.vmInstanceType.startsWith("c5d.")) || 
						 (cloudInfo.vmInstanceType.startsWith("c5n.")) || 
					     (cloudInfo.vmInstanceType.startsWith("f1.")) || 
					     (cloudInfo.vmInstanceType.startsWith("g3.")) || 
					     (cloudInfo.vmInstanceType.startsWith("g4.")) || 
					     (cloudInfo.vmInstanceType.startsWith("h1.")) || 
					     (cloudInfo.vmInstanceType.startsWith("i3.")) || 
					     (cloudInfo.vmInstanceType.startsWith("i3en.")) || 
					     (cloudInfo.vmInstanceType.startsWith("inf1.")) || 
					     (cloudInfo.vmInstanceType.compareToIgnoreCase("m4.xlarge")== 0) || 
					     (cloudInfo.vmInstanceType.startsWith("m5.")) || 
					     (cloudInfo.vmInstanceType.startsWith("m5a.")) || 
					     (cloudInfo.vmInstanceType.startsWith("m5ad.")) || 
					     (cloudInfo.vmInstanceType.startsWith("m5d.")) || 
					     (cloudInfo.vmInstanceType.startsWith("m5dn.")) || 
					     (cloudInfo.vmInstanceType.startsWith("m5n.")) || 
					     (cloudInfo.vmInstanceType.startsWith("p2.")) || 
					     (cloudInfo.vmInstanceType.startsWith("p3.")) || 
					     (cloudInfo.vmInstanceType.startsWith("r4.")) || 
					     (cloudInfo.vmInstanceType.startsWith("r5.")) || 
					     (cloudInfo.vmInstanceType.startsWith("r5a.")) || 
					     (cloudInfo.vmInstanceType.startsWith("r5ad.")) || 
					     (cloudInfo.vmInstanceType.startsWith("r5d.")) || 
					     (cloudInfo.vmInstanceType.startsWith("r5dn.")) || 
					     (cloudInfo.vmInstanceType.startsWith("t3.")) || 
					     (cloudInfo.vmInstanceType.startsWith("t3a.")) || 
					     (cloudInfo.vmInstanceType.compareToIgnoreCase("u-6tb1.metal")== 0) || 
					     (cloudInfo.vmInstanceType.compareToIgnoreCase("u-9tb1.metal")== 0) || 
					     (cloudInfo.vmInstanceType.compareToIgnoreCase("u-12tb1.metal")== 0) || 
					     (cloudInfo.vmInstanceType.compareToIgnoreCase("u-18tb1.metal")== 0) || 
					     (cloudInfo.vmInstanceType.compareToIgnoreCase("u-24tb1.metal")== 0) || 
					     (cloudInfo.vmInstanceType.startsWith("x1.")) || 
					     (cloudInfo.vmInstanceType.startsWith("x1e.")) || 
					     (cloudInfo.vmInstanceType.startsWith("z1d.")))) { 
					msg = ReplicationMessage.getResource("REPLICATION_VSB_TO_EC2_RUN_BATCH_SCRIPT", bootableSnapshotName);
					HACommon.addActivityLogByAFGuid("REPLICATION_VSB_TO_EC2_RUN_BATCH_SCRIPT", new String[] { bootableSnapshotName }, 1L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_vsb_to_ec2_run_batch_script, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
				}

				msg = ReplicationMessage.getResource("REPLICATION_CREATE_BOOTABLESHAPSHOT_SUCCESS", bootableSnapshotName);
				HACommon.addActivityLogByAFGuid("REPLICATION_CREATE_BOOTABLESHAPSHOT_SUCCESS", new String[] { bootableSnapshotName }, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_create_bootableshapshot_success, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

				
				// Volumes still recorded in the chosen session entries are deleted, and their ids
				// are blanked in the model. Entries with empty ids are skipped, and a failed
				// delete keeps the id so the volume stays listed.
				log.info("Delete cloud disks in previous session snapshot");
				CloudSnapshotInfo snapshotInfo=cloudSnapshotMgr.getSnapshotInfo();
				for (CloudSnapshotSessionInfo sessNode:snapshotInfo.getVmSnapshots())
				{
					if (sessNode.getSessionGUID()!=session.getSessionGuid())
					{
						for(CloudDiskSnapshotInfo diskSnapshot:sessNode.getDiskSnapshots())
						{
							if(StringUtil.isEmptyOrNull(diskSnapshot.getVolumeId()))
									continue;

							try
							{
								log.info(String.format("Delete cloud disk %s in session %s",
									diskSnapshot.getVolumeId(), sessNode.getSessionName()));
								VCMCloudManager.deleteDisk(cloudOBJ,diskSnapshot.getVolumeId());
								diskSnapshot.setVolumeId("");

							}catch(Exception e)
							{
								log.error(new StringBuilder("Failed to delete disk ").append(diskSnapshot.getVolumeId()).toString(),e);
							}
						}
					}
				}
				log.info(new StringBuilder().append("Clean up HART files for session ")
						.append(session.getSessionName()).toString());
				// Hart files of this session are removed; any that could not be deleted are only
				// logged.
				String[] undeletedFiles = HACommon.deleteHartFiles(jobScript,session);
				for(String fileName:undeletedFiles)
					log.warn(new StringBuilder("undelete hart file: ").append(fileName).toString());
				
				log.debug("Upload snapshot to VM.");
				// Persists the model with the bootable ids and blanked volume ids. A failure ends
				// the pass with 1, and this pass's disks and metadata are deleted in finally.
				boolean snapshotUrlSaved=this.saveSnapshotUrl(copiedSessions);		
				if (!snapshotUrlSaved) {
					log.error("Failed to save snapshot to storage");
					msg = ReplicationMessage.getResource("REPLICATION_FAILED_SAVE_SNAPSHOT_INFO",cloudInfo.vmName);
					HACommon.addActivityLogByAFGuid("REPLICATION_FAILED_SAVE_SNAPSHOT_INFO", new String[] {cloudInfo.vmName }, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_failed_save_snapshot_info, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

					HAService.getInstance().sendAlertMail("REPLICATION_FAILED_SAVE_SNAPSHOT_INFO", new String[] { cloudInfo.vmName }, jobScript.getAFGuid(),jobID, AlertType.ConversionFailed, msg);
					return 1;
				}
				// On success, the disks are kept (detached in finally), the metadata files are
				// kept, and the in-progress mark is dropped.
				needDeleteCloudDisks=false;
				needDeleteBackupMetaDataFilesFromCloud=false;
				snapshotSessionsInProgress.remove(session.getSessionGuid());

				// Delete session bitmap after conversion.
				nativeFacade.DeleteSessionBitmap(backupDestinationInfo.getBackupDestination(), session.getSessionName());

				// Conversion history records the end session, so the next pass's bitmap cleanup
				// starts from it; an update error is only logged.
				saveConversionHistoryToDatastore(backupDestinationInfo
					.getBackupDestination(), session);
				
				// Update conversion history
				try {
					ConversionHistoryUtil.getDefaultConversionHistory().updateLastConversion(jobScript.getAFGuid(), vmInfo.getVmGUID(), backupDestinationInfo.getBackupDestination(), endSession.getSessionName());
				} catch (Exception e) {
					log.error("Update conversion history error. ", e);
				}
				// Clears the merge state so the remaining sessions in this array are replicated
				// one at a time.
				HAService.getInstance().clearIncrementalBackupComplete(jobScript);
				isSmartCopy = false;
				setSmartCopyFlag(false);
				smartCopySessions.delete(0, smartCopySessions.length());
				copiedSessions.clear();
				
				try
				{
					// Retention pruning. Any Throwable is only logged, so a finished session is
					// not reported as failed.
					this.checkSnapshots(jobScript);
				}catch(Throwable e)
				{
					log.error(new StringBuilder().append("Failed to check session snapshots, ")
							.append(e.getMessage()).toString());
				}
				
				// For vSphere backups with HA support, VM monitoring is started locally, or
				// through the backup proxy's service when backing up to RPS. A failure is only
				// logged.
				if (!isVSBWithoutHASupport() && jobScript.isVSphereBackup()) {
					log.info(new StringBuilder().append("Monitor the status of VM ")
							.append(jobScript.getAFGuid()).toString());
					try {
						if (!jobScript.getBackupToRPS())
							VSPhereFailoverService.getInstance().monitorVM(
									jobScript.getAFGuid());
						else {
							log.info("BackupToRPS: Monitor VM on the HBBU backup proxy.");
							FailoverJobScript failoverScript = HAService.getInstance()
									.getFailoverJobScript(jobScript.getAFGuid());
							HAService.getInstance().getD2DService(failoverScript)
									.getServiceV2().monitorVMForHA(jobScript.getAFGuid());
						}
					} catch (Exception e) {
						log.error(new StringBuilder()
								.append("monitor thread does not start up.")
								.append(e.getMessage()).toString(), e);
					}
				}
			} catch (SocketException e) {
				// A SocketException ends the pass with 1 after an activity entry and an alert; the
				// finally block still cleans up.
				log.error(new StringBuilder().append("Failed to replication the session:")
						.append(session.getSessionName()).toString(), e);
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_RET_MSG",
						new String[] { e.getLocalizedMessage() }, 2L,
						jobID,
						1075445765L,
						MessageIDEnum.MsgID_socketexception,
						new String[] { e.getLocalizedMessage(), "", "", "",
								"" }, jobScript.getAFGuid());

				msg = ReplicationMessage.getResource(
						"REPLICATION_FAILED_REPLICATION_SESSION",
						session.getSessionName(), cloudInfo.vmName);
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_FAILED_REPLICATION_SESSION",
						new String[] { session.getSessionName(), cloudInfo.vmName }, 2L, 
						jobID,	1075445765L,
						MessageIDEnum.MsgID_replication_failed_replication_session,
						new String[] { msg, "", "", "", "" },
						jobScript.getAFGuid());

				HAService.getInstance().sendAlertMail(
						"REPLICATION_FAILED_REPLICATION_SESSION",
						new String[] { session.getSessionName(), cloudInfo.vmName },
						jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);

				return 1;
			} catch (Throwable e) {
				// Any other Throwable, including one from conversion or snapshots, is reported the
				// same way and returns 1.
				log.error(new StringBuilder().append("Failed to replication the session:")
						.append(session.getSessionName()).toString(), e);
				msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", e.getMessage());
				HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
						new String[] { e.getMessage() }, 2L, jobID,
						1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
						new String[] { msg, "", "", "", "" },
						jobScript.getAFGuid());

				msg = ReplicationMessage.getResource(
					"REPLICATION_FAILED_REPLICATION_SESSION",
					session.getSessionName(), cloudInfo.vmName);
				HACommon.addActivityLogByAFGuid(
					"REPLICATION_FAILED_REPLICATION_SESSION",
					new String[] { session.getSessionName(), cloudInfo.vmName }, 2L, 
					jobID, 1075445765L,
					MessageIDEnum.MsgID_replication_failed_replication_session,
					new String[] { msg, "", "", "", "" },
					jobScript.getAFGuid());

				HAService.getInstance().sendAlertMail(
					"REPLICATION_FAILED_REPLICATION_SESSION",
					new String[] { session.getSessionName(), cloudInfo.vmName },
					jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, msg);

				return 1;
			} finally{
				// Runs on every exit from the pass. It clears the in-progress mark, deletes or
				// detaches the disks, removes the metadata if still flagged, and unlocks the
				// session handle (0 after the normal unlock).
				snapshotSessionsInProgress.remove(session.getSessionGuid());
				if(needDeleteCloudDisks)
					cleanupCloudDisks(diskMappings);
				else detachDisksFromProxy(jobScript.getAFGuid(),cloudInfo.proxyInstanceID,jobID,diskMappings);
				
				if(needDeleteBackupMetaDataFilesFromCloud)
					DeleteBackupMetaDataFilesFromCloud(jobScript, cloudInfo, session.getSessionName(), session.getSessionGuid());

				HAService.getInstance().HAUnlockD2DSessions(jobHandle);			
			}
		}
		// Every pass succeeded.
		return 0;
	}

	/**
	 * Saves the standby identity with this session's GUID as the latest replicated session, then
	 * reports to the monitor. The repository result is ignored, and a reporting failure
	 * propagates.
	 */
	private void saveVMuuid(ReplicationJobScript jobScript, File sessonFolder,
			SessionInfo session) throws Exception {
		// send vm uuid to monitor
		updateRepository(vmInfo,jobScript,session.getSessionGuid());
		sendVMInfoToMonitor(jobScript,vmInfo.getVmGUID(),vmInfo.getVmName());
	}
	
	/**
	 * Lists the metadata files kept per session. AdrInfoC.drz is added for UEFI sources or when
	 * cloudInfo is null; deleteSnapshotsOfSession uses the null case so its cleanup covers all
	 * four files.
	 */
	private List<String> getBackupMetaDataFiles(VCMCloudManager.CloudInfo cloudInfo){
		List<String> backupMetaDataFiles=new ArrayList<String>();
		backupMetaDataFiles.add("AdrConfigure.xml");
		backupMetaDataFiles.add("VMDiskInfo.xml");
		backupMetaDataFiles.add("BackupInfo.XML");
		
		if (cloudInfo == null || cloudInfo.isUEFI) {
			backupMetaDataFiles.add("AdrInfoC.drz");
		}
		
		return backupMetaDataFiles;
	}

	private boolean putBackupMetaDataToCloud(VCMCloudManager.CloudInfo cloudInfo, File session,String sessGuid,long jobID,ReplicationJobScript jobScript)
	{
		String cloudStoragePrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
		List<String> backupMetaDataFiles=getBackupMetaDataFiles(cloudInfo);
		for(String backupMetaDataFile:backupMetaDataFiles)
		{
			String localFilePath = new StringBuilder(
	  					String.valueOf(session.getAbsolutePath())).append(
	  					"\\").append(backupMetaDataFile).toString();
			boolean uploaded=false;
			File localFile = new File(localFilePath);
	  		if (!localFile.exists())
	  			continue;
	  		
	  		try
  			{
  				// File.getName has no directory part, so the text after the last backslash is
  				// normally the whole folder name.
  				String remoteFileName = new StringBuilder(
  					session.getName().substring(session.getName().lastIndexOf('\\') + 1)).append("-").append(
  					sessGuid).append("-").append(backupMetaDataFile).toString();
  				
  				uploaded=VCMCloudManager.uploadToCloud(cloudStorageOBJ, cloudStoragePrefix, localFilePath, remoteFileName);
  				if(uploaded)
  					log.info(String.format("Upload %s to cloud successfully. ",localFilePath));  				
  			}catch(Throwable e)
  			{
  				log.warn("Exception during uploading metadata files.",e);
  			}			

  			if (!uploaded)
  				return false;
  			
			RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
			synchronized (jobMonitor) {
				if (isVirtualStandbyCancelled(jobMonitor))
				{
				        return false;
				}
			}						
		}
				
		return true;
	}

	
	/**
	 * Deletes the names built from sessName, which match the uploaded names when the session
	 * folder's last component equals the session name. Each failure is logged, and the remaining
	 * files are still tried.
	 */
	private void DeleteBackupMetaDataFilesFromCloud(ReplicationJobScript jobScript,VCMCloudManager.CloudInfo cloudInfo, String sessName,String sessGuid)
	{		
		String cloudStoragePrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
		List<String> backupMetaDataFiles=getBackupMetaDataFiles(cloudInfo);
		for(String backupMetaDataFile:backupMetaDataFiles)
		{
  			try
  			{
  				String remoteFileName = new StringBuilder(
  					String.valueOf(sessName)).append("-").append(
  					sessGuid).append("-").append(backupMetaDataFile).toString();
  				
  				VCMCloudManager.deleteFileFromCloud(cloudStorageOBJ, cloudStoragePrefix, remoteFileName,VCMCloudManager.getContainerName(jobScript));
  			}catch(Throwable e)
  			{
  				log.warn(new StringBuilder("Exception during deleting metadata files.").append(e.getMessage()).toString());
  			}			
		}
		
	}
	/**
	 * Returns the path before the separator that precedes the last VStore; for example,
	 * D:\backup\VStore\S5 gives D:\backup. When VStore is absent or at position 0, the folder is
	 * returned unchanged with a warning.
	 */
	private String getSessionRootPath(String sessionFolder){
		int i = sessionFolder.lastIndexOf("VStore");
		if (i>0)
			return sessionFolder.substring(0, i-1);
		
		log.warn("Failed to get session root");
		return sessionFolder;
	}
	
	/**
	 * Only checks that sessions is non-empty, then saves the whole snapshot model; an exception
	 * gives false.
	 */
	private boolean saveSnapshotUrl(List<SessionInfo> sessions)
	{
		if(sessions==null || sessions.isEmpty())
		{
			log.error("sessions is null or empty.");
			return false;
		}
		try
		{
			cloudSnapshotMgr.saveVMSnapshotToStorage();			 
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error(e.getLocalizedMessage());
			return false;
		}		
	}
	
	private void removeDiskWihoutFile(SortedSet<Disk> disks, File session)
	{
		
		List<Disk> unexistedDisks = new ArrayList<Disk>();
		for (Disk d:disks)
		{
			String sig = d.getSignature();
			String fileName = new StringBuilder(
					String.valueOf(session.getAbsolutePath())).append(
							"\\disk").append(sig).append(".D2D").toString();
			
			File d2d = new File(fileName);
			
			if (!d2d.exists())
			{
				unexistedDisks.add(d); 
			}
		}
		
		disks.removeAll(unexistedDisks);
		
	}
	
	/**
	 * Example: s1, s2 and s3 with sizes 10, 20 and 30 give names [s2, s3] and a return of 60.
	 * sessionNames must be non-null.
	 */
	private long getSessionGuidString(SessionInfo[] sessions, long jobID,List<String> sessionNames)
	{
		long toTransferBackupSize = 0;
		for (SessionInfo session : sessions) {
			sessionNames.add(session.getSessionName());
			toTransferBackupSize += session.getSessionDataSize();
		}
		if (sessionNames != null && sessionNames.size() > 0)
			sessionNames.remove(0);
		return toTransferBackupSize;
	}
	
	/**
	 * Sets the send-to-monitor flag on the node's replica root in the local repository.xml. An
	 * absent node leaves the file untouched, and errors are only logged.
	 */
	void setSendVMInfoToMonitorFlag(String afguid, boolean flag) {
		try {
			String xml = new StringBuilder(
					String.valueOf(CommonUtil.D2DInstallPath)).append(
					"Configuration\\repository.xml").toString();
			ProductionServerRoot prodRoot = RepositoryUtil
					.getInstance(xml).getProductionServerRoot(afguid);
			if (prodRoot != null) {
				prodRoot.getReplicaRoot().setSendToMonitor(flag);
				RepositoryUtil.getInstance(xml).saveProductionServerRoot(
						prodRoot);
			}
		} catch (Exception e) {
			log.error("Failed to save send-to-monitor flag to repository.xml!!!");
		}
	}
	
	/**
	 * Reads the backup configuration first, reporting a failure as an unparsable configuration and
	 * rethrowing it. It then creates the instance; creation errors are logged and rethrown.
	 */
	private VirtualMachineInfo createVM(ReplicationJobScript jobScript,long jobID,VCMCloudManager.CloudInfo cloudInfo,BackupDestinationInfo backupDestinationInfo)
			throws Exception {		
		BackupInfo backupInfo=null;	
		try
		{
			backupInfo=HACommon.getBackupConfiguration(jobScript.getAFGuid(), backupDestinationInfo);
		}catch(Exception e)
		{
			log.error(e);
			String msg = ReplicationMessage.getResource("REPLICATION_FAILTO_PARSE_ADRCONFIGURE", "");
			HACommon.addActivityLogByAFGuid("REPLICATION_FAILTO_PARSE_ADRCONFIGURE", new String[0], 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_failto_parse_adrconfigure, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
			throw e;
		}
		
		try {
			log.info(new StringBuilder().append("Attempting to create VM ").append(cloudInfo.vmName).toString());
			return VCMCloudManager.createCloudInstance(jobScript.getAFGuid(),cloudOBJ, cloudInfo,backupInfo);
		} catch (Exception e) {
			log.error(new StringBuilder().append("Failed to create VM.")
					.append(e.getMessage()).toString(), e);
			throw e;
		}
	}

	/**
	 * Detaches every disk from the standby instance named by the vmInfo field; errors are only
	 * logged.
	 */
	private void detachAllDisksFromInstance(){
		try{
			VCMCloudManager.DetachAllDisksFromInstance(cloudOBJ, vmInfo.getVmGUID(),false);
		}catch (Exception e) {
			log.error(new StringBuilder().append("Failed to detach all disks from VM.")
					.append(e.getMessage()).toString(), e);
		}
	}
	
	
	/**
	 * Deletes the volumes this pass created and skips reused converted volumes. A null set is a
	 * no-op, and each failure is logged without stopping the rest.
	 */
	private void cleanupCloudDisks(SortedSet<CloudDiskConversion> diskMappings){
		
		if(diskMappings==null)
			return;
		
		for(CloudDiskConversion disk:diskMappings)
		{
			try
			{
				if(!disk.useConvertedVolume)
					VCMCloudManager.deleteDisk(cloudOBJ,disk.cloudDisk.getVolumeId());					
			}catch(Exception e)
			{
				log.error(new StringBuilder("Failed to delete disk ").append(disk.cloudDisk.getVolumeId()).toString(),e);
			}
		}
	}
	
	/**
	 * Builds one CloudDiskConversion per disk, ordered by the TreeSet. A disk reuses a live
	 * converted volume recorded for its signature; otherwise it gets a volume made from the newest
	 * matching snapshot, or one made without a snapshot. Cancellation while waiting returns the
	 * mappings built so far, and any other failure is rethrown after logging.
	 */
	private SortedSet<CloudDiskConversion> addVirtualDisks(ReplicationJobScript jobScript,SortedSet<Disk> disks,SortedSet<CloudSnapshotSessionInfo> vmSnapshots, VCMCloudManager.CloudInfo cloudInfo, SessionInfo session,BackupInfo backupInfo,long jobID) throws Exception{
		SortedSet<CloudDiskConversion> diskMappings=new TreeSet<CloudDiskConversion>();
		for (Disk d : disks)
		{
			String diskSig = HACommon.handleGTPDiskSignature(d);
			CloudDiskConversion cloudDiskMapping=new CloudDiskConversion();
			cloudDiskMapping.disk = d;			
			cloudDiskMapping.useConvertedVolume=false;
			// Check if the disk was already converted. Find any disk volume
			// that is already created in cloud to save some effort.
			ConvertedVolume convertedVolume=null;
			// convertedVolume is read later only when useConvertedVolume is set, and then it holds
			// the matched entry.
			for(Iterator<ConvertedVolume> iter=this.cloudSnapshotMgr.getSnapshotInfo().getConvertedVolumes().iterator();iter.hasNext();)
			{
				convertedVolume=iter.next();
				if (!diskSig.equalsIgnoreCase(convertedVolume.getDiskSignature()))
					continue;

				if(VCMCloudManager.existCloudDisk(cloudOBJ, convertedVolume.getVolumeID()))
				{
					cloudDiskMapping.useConvertedVolume=true;
					break;
				}
				else {
					log.error(new StringBuilder().append("The Disk ")
							.append(convertedVolume.getVolumeID())
							.append(" doesn't exist.").toString());
					// The entry for a vanished volume is removed from the in-memory list; the
					// change is persisted only when the model is saved later.
					iter.remove();
				}
			}

			try
			{
				log.info(new StringBuilder().append("Adding virtual disk for ")
						.append(diskSig).toString());
				// A reused volume takes its size from the cloud and is detached from the proxy
				// first, so the later attach starts clean. A detach error is only logged.
				if (cloudDiskMapping.useConvertedVolume)
				{		             
					cloudDiskMapping.useSnapshot=false;
					cloudDiskMapping.cloudDisk=new CloudDisk();			
					cloudDiskMapping.cloudDisk.setVolumeId(convertedVolume.getVolumeID());
					cloudDiskMapping.cloudDisk.setSize(cloudOBJ.getCloudDisk(convertedVolume.getVolumeID()).getSize());
					log.info(new StringBuilder().append("Find volume to reuse. volumeID: ")
							.append(convertedVolume.getVolumeID()).toString());
					try
	             	{	                 	
	                 	VCMCloudManager.detachDisk(cloudOBJ, cloudInfo.proxyInstanceID, convertedVolume.getVolumeID(),false);
	                 	log.info(new StringBuilder().append("Detached ")
							.append(convertedVolume.getVolumeID()).append(" from ")
							.append(cloudInfo.proxyInstanceID).toString());
	             	} catch (Exception e)
	             	{
	             		log.error(new StringBuilder().append("Fail to detach disk from proxy: ")
					.append(cloudInfo.proxyInstanceID).toString(), e);
	             	}

              	}
		    	else{

		    		// The snapshot search tries the last session entry in sort order first.
		    		CloudSnapshotSessionInfo lastSessSnapshotInfo=null;
                	if(vmSnapshots!=null && !vmSnapshots.isEmpty())
                		lastSessSnapshotInfo=vmSnapshots.last(); 

                	// For every source disk, get the snapshot and use it.
                	CloudDiskSnapshotInfo dssInfo=null;

                	if (lastSessSnapshotInfo!=null)
                	{
                		for(CloudDiskSnapshotInfo tmpDssInfo:lastSessSnapshotInfo.getDiskSnapshots())
                		{
                			if (diskSig.equalsIgnoreCase(tmpDssInfo.getDiskSignature()))
                			{
                				dssInfo=tmpDssInfo;
                				log.info(String.format(
									"Found snapshot for disk %s in snapshots of last session %s.",
									diskSig, lastSessSnapshotInfo.getSessionName()));
                				break;
                			}
                		}	
                	}	
                	
                	// If no match is found there and more than one entry exists, all entries are
                	// scanned, and the last match in sort order wins.
                	if (dssInfo==null && lastSessSnapshotInfo!=null && vmSnapshots.size()>1)
                	{
                		log.info(String.format(
									"Not found snapshot for disk %s in last snapshots of session %s, try find in previous session snapshots.",
									diskSig, lastSessSnapshotInfo.getSessionName()));
                		CloudSnapshotSessionInfo tmpSessSnapshotInfo=null;
                		for(CloudSnapshotSessionInfo tmpSessSnapshot:vmSnapshots)
                		{
                			for(CloudDiskSnapshotInfo tmpDssInfo:tmpSessSnapshot.getDiskSnapshots())
		                		{
		                			if (diskSig.equalsIgnoreCase(tmpDssInfo.getDiskSignature()))
		                			{
		                				tmpSessSnapshotInfo=tmpSessSnapshot;
		                				dssInfo=tmpDssInfo;
		                			}
                			}

        				}


                		if (dssInfo==null)
                			log.info(String.format(
                										"Not found snapshot for disk %s in snapshots of all existing sessions.",
                										diskSig));
                		else log.info(String.format(
									"Found snapshot (%s) for disk %s in snapshots of session %s.",dssInfo.getSnapshotId(),
									diskSig, tmpSessSnapshotInfo.getSessionName()));	
                	}	
                 
                	if(dssInfo!=null)
                	{
                		CloudSnapshot snapshot=VCMCloudManager.getSnapshot(cloudOBJ, dssInfo.getSnapshotId());
                		log.info(String.format("The state of snapshot %s is %s.",dssInfo.getSnapshotId(),snapshot.getState()));                	
                		// A snapshot that is not completed is polled until it is completed or in
                		// an error state, so a volume is only made from a completed snapshot.
                		if (!snapshot.getState().equalsIgnoreCase("completed"))                		
                		{                                        
                			log.info(String.format(
								"The state of snapshot %s is not completed yet, progress %s, need to wait.",
								dssInfo.getSnapshotId(), snapshot.getProgress()));
							String msg = ReplicationMessage.getResource(
								"REPLICATION_CLOUD_SNAPSHOT_NOT_COMPLETED",
								dssInfo.getSnapshotId(),
								snapshot.getProgress());
						HACommon.addActivityLogByAFGuid(
								"REPLICATION_CLOUD_SNAPSHOT_NOT_COMPLETED",
								new String[] { dssInfo.getSnapshotId(),
										snapshot.getProgress() }, 0L, jobID, 1075445765L,
								MessageIDEnum.MsgID_replication_cloud_snapshot_not_completed,
								new String[] { msg, "", "", "", "" }, jobScript
										.getAFGuid());

							// failedNumber counts failed refreshes. The poll interval starts at
							// 5000 ms and becomes 30000 ms once a progress reading is under 90,
							// and it never goes back. For example, 45% gives 30000 ms, while 95%
							// keeps 5000 ms.
							int failedNumber = 0;
							//check snapshot until it is completed.
							int sleepTime=5000;
							while(true)
                			{		                					
                				RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
	        					synchronized (jobMonitor) {
								        if (isVirtualStandbyCancelled(jobMonitor))
								        {
								                return diskMappings;
								        }
								}
                				try
                				{
									String snapshotProgress = snapshot
										.getProgress();
									if (!StringUtil
										.isEmptyOrNull(snapshotProgress)) {
										// The text before the last % is parsed. Text without % or
										// a non-number throws, which is logged and leaves the
										// interval unchanged.
										int index = snapshotProgress
											.lastIndexOf("%");
										snapshotProgress = snapshotProgress
											.substring(0, index);
										int progress = Integer
											.parseInt(snapshotProgress);
										if (progress < 90) {
											sleepTime = 30000;
										}
									}
                				}catch(Exception e)
                				{
                					log.error(new StringBuilder().append("Failed to get progress from ")
							.append(snapshot.getProgress()).toString(), e);
                				}

                				
                				try
                				{
                					// Refreshes the snapshot. The fourth failed refresh rethrows;
                					// until then, the previous state object is checked.
                					snapshot=VCMCloudManager.getSnapshot(cloudOBJ, dssInfo.getSnapshotId());
                					if(snapshot.getState().equalsIgnoreCase("completed"))
										break;
									log.info(String.format(
										"The state of snapshot %s is not completed yet, progress %s, need to wait.",
										dssInfo.getSnapshotId(), snapshot.getProgress()));
                				}catch(Exception e)
                				{
                					log.error(new StringBuilder().append("Failed to get snapshot, ")
							.append(e.getMessage()).toString());
                					failedNumber++;
                					if (failedNumber > 3)
                						throw e;
                				}

                				// An error state aborts with an exception, so no disk is built
                				// from that snapshot.
                				if(snapshot.getState().equalsIgnoreCase("error"))
                					throw new Exception(String.format("The snapshot %s is in error state.", dssInfo.getSnapshotId()));

                				// Interruptions are ignored and polling continues.
                				try {
									Thread.sleep(sleepTime);
                				} catch (InterruptedException e) {

                				}
                			}
                		} //end of if (!snapshot.getState().equalsIgnoreCase("completed"))
                		cloudDiskMapping.useSnapshot=true;
                	}else
                	{
                		cloudDiskMapping.useSnapshot=false;
                	}
                	// addDisk receives dssInfo, which is null when no snapshot was found;
                	// useSnapshot later selects the proxy's disk search method.
                	cloudDiskMapping.cloudDisk= VCMCloudManager.addDisk(cloudOBJ, jobScript, cloudInfo, d, dssInfo,session,backupInfo);
				}//end of if (cloudDiskMapping.useConvertedVolume)
				
				diskMappings.add(cloudDiskMapping);

			} catch (Exception e) {

				log.error(new StringBuilder("Failed to add virtual disk ").append(diskSig).toString());	
				log.error(CommonUtil.getExceptionStackMessage(e.getStackTrace()));
				log.error(e.getMessage());		
				throw e;
			}//end of try/catch block
		} //end of for loop of the disks
		
		return diskMappings;
	}	


	/**
	 * Starts the proxy's transfer server through the monitor, then asks the monitor for a local
	 * disk path for each mapped volume and stores it in diskPath. Returns 1 when the monitor
	 * cannot be reached or at the first disk that fails, leaving earlier paths set. Returns 0 when
	 * every disk succeeds.
	 */
	private int attachAndMountAllDisksToInstance(String afGuid,VCMCloudManager.CloudInfo cloudInfo,long jobID,SortedSet<CloudDiskConversion> diskMappings) throws Exception
	{
		WebServiceClientProxy client = null;
		HeartBeatJobScript heartBeatScript = HAService.getInstance()
				.getHeartBeatJobScript(afGuid);

		try {
			client = MonitorWebClientManager
					.getMonitorWebClientProxy(heartBeatScript);
			// The client's request timeout is set to 0 for these calls.
			MonitorWebClientManager.setRequestTimeout(client, 0);
		} catch (Exception e) {
			log.error(new StringBuilder()
					.append("Failed to connect to monitor server: ")
					.append(heartBeatScript.getHeartBeatMonitorHostName()).toString(), e);
			String msg = ReplicationMessage
					.getResource(
							"REPLICATION_CONVERSION_FAIL_TO_CONNECT_HOST",
							new Object[] {
									heartBeatScript
											.getHeartBeatMonitorHostName(),
									e.getMessage() });
			HACommon.addActivityLogByAFGuid(
							"REPLICATION_CONVERSION_FAIL_TO_CONNECT_HOST",
							new String[] {
									heartBeatScript
											.getHeartBeatMonitorHostName(),
									e.getMessage() }, 2L, jobID, 1075445765L,
							MessageIDEnum.MsgID_replication_conversion_fail_to_connect_host,
							new String[] { msg, "", "", "", "" }, afGuid);
			return 1;
		}

		try {
			// A failure to start HATransCloudServer is only logged; the per-disk calls below then
			// report any problem.
			client.getFlashServiceR16_5().startHATransCloudServer();
		} catch (Exception e) {
            log.error("Fails to start HATransCloudServer.exe process", e);
		}

		for (CloudDiskConversion disk : diskMappings) {
			FlashCloudDisk cloudDisk = new FlashCloudDisk();
			cloudDisk.setAfGuid(afGuid);
			cloudDisk.setProxyInstanceID(cloudInfo.proxyInstanceID);
			cloudDisk.setCloudDiskID(disk.cloudDisk.getVolumeId());
			// convert GB to Byte
			long diskSize = disk.cloudDisk.getSize() * 1024L * 1024L * 1024L;
			// Sizes are held in GB; for example, 30 GB becomes 30 × 1024³ = 32212254720 bytes.
			cloudDisk.setCloudDiskSize(diskSize);
			// The partition type string must be numeric; a NumberFormatException propagates to the
			// caller.
			int partitionType = Integer.parseInt(disk.disk.getPartitionType());
			cloudDisk.setPartitionType(partitionType);
			cloudDisk.setDiskSignature(HACommon.handleGTPDiskSignature(disk.disk));

			// Search method 1 is used for disks built from a snapshot or a reused volume, and 0
			// otherwise.
			if (disk.useSnapshot || disk.useConvertedVolume) {
				cloudDisk.setDiskSearchMethod(1);
			} else {
				cloudDisk.setDiskSearchMethod(0);
			}

			String msg = String
					.format("Attaching disk (%s, size %s GB, type %d, search method %d) to the proxy instance",
							cloudDisk.getCloudDiskID(), disk.cloudDisk
									.getSize().toString(), partitionType,
							cloudDisk.getDiskSearchMethod());
			log.info(msg);

			try {
				disk.diskPath = client.getFlashServiceR16_5()
						.getDiskPathforCloudDisk(cloudDisk);
				log.info(new StringBuilder()
						.append("Disk path on the proxy instance is ")
						.append(disk.diskPath).toString());
			} catch (Exception e) {
                log.error("Fails to mount disk and get disk path " + disk.cloudDisk.getVolumeId(), e);
				msg = ReplicationMessage.getResource(
						"REPLICATION_RET_MSG", e.getMessage());
				HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
						new String[] { e.getMessage() }, 2L, jobID,
						1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
						new String[] { msg, "", "", "", "" }, afGuid);
				return 1;
			}
		}

		return 0;
	}
		
	/**
	 * Detaches each mapped volume from the proxy, logging and recording failures without stopping.
	 * Always returns true, and a null set is a no-op.
	 */
	private boolean detachDisksFromProxy(String afGuid,String proxyInstanceID,long jobID,SortedSet<CloudDiskConversion> diskMappings) throws Exception{
		if(diskMappings==null) return true;
		
		for(CloudDiskConversion disk:diskMappings)
		{
			try
			{
				VCMCloudManager.detachDisk(cloudOBJ, proxyInstanceID, disk.cloudDisk.getVolumeId(),false);
				log.info(new StringBuilder().append("Detached ")
						.append(disk.cloudDisk.getVolumeId()).append(" from ")
						.append(proxyInstanceID).toString());				
			} catch (Exception e) {

				log.error(new StringBuilder().append("Fail to detach disk from proxy: ")
						.append(proxyInstanceID).toString(), e);
				String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", e.getMessage());
				HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
						new String[] { e.getMessage() }, 2L, jobID,
						1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
						new String[] { msg, "", "", "", "" }, afGuid);

			}
		
		}
		return true;
	}
	
	/**
	 * Saves the identity to the local repository, then uploads repository.xml. Returns false at
	 * the first step that fails.
	 */
	private final boolean updateRepository(VirtualMachineInfo vmInfo, ReplicationJobScript jobScript,String latestSessGuid) throws Exception{
		if(!saveVMUUIDToRepository(vmInfo, jobScript.getAFGuid(), jobScript,latestSessGuid)){
			return false;
		}
		if(!putRepositoryToCloud(jobScript)){
			return false;
		}
		return true;
	}
	
	/**
	 * Sets the size of every disk destination to 0 and swallows NullPointerExceptions from a
	 * missing destination or disk. It runs before the repository is saved, so the saved disk
	 * destinations carry size 0.
	 */
	private void cleanupDiskSizeJobScript(ReplicationJobScript jobScript) {
		try {
			for (DiskDestination diskDest : jobScript
					.getReplicationDestination().get(0).getDiskDestinations()) {
				try {
					diskDest.getDisk().setSize(0L);
				} catch (NullPointerException e) {
				}
			}
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * Uploads the local repository.xml under the same name to the snapshot storage prefix; an
	 * exception gives false.
	 */
	private boolean putRepositoryToCloud(ReplicationJobScript jobScript)
	{		
		String localFile = new StringBuilder(String.valueOf(CommonUtil.D2DInstallPath)).append("Configuration\\").append("repository.xml").toString();
		String remoteFile="repository.xml";
		boolean uploaded=false;
		try
  		{
			String cloudStoragePrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
  			uploaded=VCMCloudManager.uploadToCloud(cloudStorageOBJ, cloudStoragePrefix, localFile, remoteFile);
  			log.info(String.format("Upload %s to cloud successfully. ",localFile));
  			return uploaded;
  		}catch(Exception e)
  		{
  			log.warn(String.format("Fail to upload file to cloud. ",remoteFile),e);
  		}
		
		return uploaded;
	}
	
	/**
	 * Reports the production server root to the monitor, then marks it as sent in repository.xml.
	 * On failure the flag is not set and the exception propagates.
	 */
	private void sendVMInfoToMonitor(ReplicationJobScript replicationJobScript, String vmuuid,
			String vmname) throws Exception
	{
		String afGuid = replicationJobScript.getAFGuid();
		
		try {
			log.info("Send the VM repository info to the monitor.");
			HAService.getInstance().reportProductionServerRoot(replicationJobScript, "");
			setSendVMInfoToMonitorFlag(afGuid, true);	
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * tmp name receives the instance's current cloud name, which doReplication compares with the
	 * stored name.
	 */
	private boolean isCloudVmExist(ICloudCompute cloudOBJ,VCMCloudManager.CloudInfo cloudInfo, VirtualMachineInfo vmInfo, StringBuilder vmName){
		return VCMCloudManager.isCloudVmExist(cloudOBJ, cloudInfo, vmInfo, vmName);
	}
	
	/**
	 * Fetches instance details by GUID; used here for the proxy's VPC, zone and private IP.
	 */
	private CloudInstance getCloudVmDetails(VirtualMachineInfo vmInfo){
		return VCMCloudManager.getCloudVmDetailsById(cloudOBJ, vmInfo);
	}	
	
	/**
	 * Delegates to VCMCloudManager; true makes doReplication create a new instance.
	 */
	private boolean checkIfConfigurationChanged(ICloudCompute cloudOBJ,
			VCMCloudManager.CloudInfo cloudInfo, VirtualMachineInfo vmInfo) {
		return VCMCloudManager.checkIfConfigurationChanged(cloudOBJ, cloudInfo,
				vmInfo);
	}
	
	/**
	 * Delegates to VCMCloudManager for an existing instance whose configuration is unchanged.
	 */
	private void reconfigCloudVmIfNeeded(ICloudCompute cloudOBJ,
			VCMCloudManager.CloudInfo cloudInfo, VirtualMachineInfo vmInfo) {
		VCMCloudManager.reconfigCloudVm(cloudOBJ, cloudInfo, vmInfo);
	}
	
	/**
	 * Returns the local replica root when present. If it is absent, fromLocal is false and the
	 * destination has a VM UUID, the node's root is read from cloud storage, written into the
	 * local repository and read again. Any missing piece yields null.
	 */
	protected ReplicaRoot loadProductionServerRoot(ReplicationJobScript jobScript,ICloudStorage cloudStorageOBJ,boolean fromLocal) throws Exception
	{
		ReplicaRoot repRoot = loadReplicaRootFromRepository(jobScript);
		if (repRoot == null && fromLocal)
		{
			return null;
		}
		
		if(repRoot ==null && !fromLocal)
		{
			com.ca.arcflash.jobscript.replication.ReplicationDestination repDest = jobScript.getReplicationDestination().get(0);
			
	        if(repDest.getVmUUID()==null)
	        	return null;
	        
			String cloudStoragePrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
	        ProductionServerRoot prodRoot=HAService.getInstance().ifVmOwnedByAgent(cloudStorageOBJ,jobScript.getAFGuid(),cloudStoragePrefix);
	        if (prodRoot == null)
	        {
	            log.warn("Production server root from repository is empty.");
	            return null;
	        }
	        
	        if (prodRoot.getReplicaRoot() == null)
	        {
	            log.warn("Replica root of production server root from repository is empty.");
	            return null;
	        }
	        HAService.getInstance().updateLocalRepository(prodRoot);
	        repRoot = loadReplicaRootFromRepository(jobScript);
		}
		return repRoot;
	}	
	
	/**
	 * For each disk entry, deletes the snapshot, the separate bootable snapshot when it is
	 * non-empty and differs from the snapshot id, and the volume. It then deletes the session's
	 * metadata files. Every failure is logged and the rest continue.
	 */
	private void deleteSnapshotsOfSession(CloudSnapshotSessionInfo session,ReplicationJobScript jobScript)
	{
		log.debug(new StringBuilder().append("Delete the snapshots and disks fo session ")
					.append(session.getSessionGUID()).toString());
		for (CloudDiskSnapshotInfo snapshot:session.getDiskSnapshots())
		{				
			try
			{
				VCMCloudManager.deleteSnapshot(cloudOBJ, snapshot.getSnapshotId());
			}catch(Exception e)
			{
				log.error(new StringBuilder("Failed to delete snapshot, ")
						.append(e.getLocalizedMessage()).toString());
			}
			
			if(!StringUtil.isEmptyOrNull(snapshot.getbootableSnapshotId()) 
					&& !snapshot.getbootableSnapshotId().equalsIgnoreCase(snapshot.getSnapshotId()))
			{
				try
				{
					VCMCloudManager.deleteSnapshot(cloudOBJ, snapshot.getbootableSnapshotId());
				}catch(Exception e)
				{
					log.error(new StringBuilder("Failed to delete bootable snapshot, ")
							.append(e.getLocalizedMessage()).toString());
				}
			}else
			{						
				log.debug(new StringBuilder("No need to delete bootable snapshot, ")
						.append(snapshot.getbootableSnapshotId()).toString());					
			}
			
			try
			{
				VCMCloudManager.deleteDisk(cloudOBJ, snapshot.getVolumeId());
			}catch(Exception e)
			{
				log.error(new StringBuilder("Failed to delete disk, ")
						.append(e.getLocalizedMessage()).toString());
			}
		}	
		
		try
		{
			// A null cloudInfo makes the delete cover AdrInfoC.drz as well.
			DeleteBackupMetaDataFilesFromCloud(jobScript, null, session.getSessionName(), session.getSessionGUID());
		}catch(Exception e)
		{
			log.error(new StringBuilder("Failed to delete backup meta data files, ")
					.append(e.getLocalizedMessage()).toString());
		}
	}
	
	/**
	 * Prunes the snapshot model: sessions with lost snapshots are dropped first, then the oldest
	 * sessions above the retention limit, and their cloud resources are deleted. The model is
	 * saved only when it changed. Returns false if anything throws, which makes
	 * getReplicatedSessGuid report no sessions.
	 */
	private synchronized boolean checkSnapshots(ReplicationJobScript jobScript)
	{
		
		try
        {           
			// Retention is the job's standby snapshot count capped by the maximum; for example, 10
			// requested with a maximum of 5 keeps 5.
			int minRetentionCount=jobScript.getStandbySnapshots();
			if(minRetentionCount>this.getMaxSnapshotCount())
				minRetentionCount=this.getMaxSnapshotCount();

			CloudSnapshotInfo snapshotInfo=cloudSnapshotMgr.getSnapshotInfo();
			List<CloudSnapshotSessionInfo> needToBeRemovedSessions=new ArrayList<CloudSnapshotSessionInfo>();
			Boolean snapshotChanged=false;
			for(CloudSnapshotSessionInfo session:snapshotInfo.getVmSnapshots()){					
				// Sessions still being written by replicateSessions are skipped by this
				// lost-snapshot check.
				if(snapshotSessionsInProgress.contains(session.getSessionGUID()))
					continue;
				Boolean snapshotLost=false;
				Boolean bootableSnapshotExist=false;
				for(CloudDiskSnapshotInfo snapshot:session.getDiskSnapshots())
				{					
					if(VCMCloudManager.existSnapshot(cloudOBJ,snapshot.getSnapshotId())==null)
					{
						snapshotLost=true;
						log.error(new StringBuilder().append("The snapshot ")
							.append(snapshot.getSnapshotId())
							.append(" doesn't exist.").toString());
						break;
					}

					if(snapshot.getSnapshotId()==snapshot.getbootableSnapshotId())
						continue;


					if(VCMCloudManager.existSnapshot(cloudOBJ,snapshot.getbootableSnapshotId())==null)
					{
						snapshotLost=true;
						log.error(new StringBuilder().append("The bootable snapshot ")
							.append(snapshot.getSnapshotId())
							.append(" doesn't exist.").toString());
						break;
					}

					bootableSnapshotExist=true;
				}
				// A session is removed when any of its snapshots is missing, or when no disk entry
				// reached a confirmed separate bootable snapshot.
				if((snapshotLost || !bootableSnapshotExist))
				{
					log.error(new StringBuilder().append("Remove all the snapshots and disks of the session(")
						.append(session.getSessionGUID())
						.append(") due to the snapshot lost(")
						.append(snapshotLost.toString()+")")
						.append(" or the bootbale snapshot doesn't exist(")
						.append(bootableSnapshotExist.toString()+")")
						.toString());
					
					deleteSnapshotsOfSession(session,jobScript);
					needToBeRemovedSessions.add(session);
					snapshotChanged=true;
				}							
			}
			// Removal happens after the loop, so the set is not changed while it is being
			// iterated.
			snapshotInfo.getVmSnapshots().removeAll(needToBeRemovedSessions);
			// The oldest entries in sort order are removed first. For example, a limit of 3 with 5
			// entries removes two, and a limit of 0 removes all.
			while(snapshotInfo.getVmSnapshots().size()>minRetentionCount)
			{					
				CloudSnapshotSessionInfo session=snapshotInfo.getVmSnapshots().first();
				log.info(String.format(
					"Remove all the snapshots and disks of the session (%s) due to the snapshot count limit",
					session.getSessionName()));

				deleteSnapshotsOfSession(session,jobScript);
				snapshotInfo.getVmSnapshots().remove(session);
				snapshotChanged=true;																							
			}		

			if(snapshotChanged)
			{
				// Parent ids are recomposed before the model is saved.
				cloudSnapshotMgr.recomposeVMSnapshotParentSid();
				cloudSnapshotMgr.saveVMSnapshotToStorage();				
			}					
			return true;		
        } catch (Exception e)
        {
            log.error("Failed to check VM snapshots", e);
        }
		return false;

	}
	
	/**
	 * Returns the GUIDs of all recorded sessions; an entry may hold several GUIDs separated by |,
	 * so A|B yields A and B. A failed prune or an empty model gives an empty array.
	 */
	private String[] getReplicatedSessGuid(ReplicationJobScript jobScript) throws Exception{
		
		String[] EMPTY=new String[0];
		
		if(!checkSnapshots(jobScript))
			return EMPTY;
					
					
		SortedSet<CloudSnapshotSessionInfo> vmSnapshots = cloudSnapshotMgr
				.getSnapshotInfo().getVmSnapshots();
		if (vmSnapshots == null || vmSnapshots.isEmpty())
			return EMPTY;
		
		List<String> sessGuid = new LinkedList<String>();
		for (CloudSnapshotSessionInfo sessInfo : vmSnapshots) {
			String sessionGuids = sessInfo.getSessionGUID();
			String[] tokens = sessionGuids.split("[|]");
			sessGuid.addAll(Arrays.asList(tokens));
		}

		return sessGuid.toArray(EMPTY);
		
	}	

	/**
	 * Adds a session entry with one snapshot per mapped disk and saves the model. Returns false
	 * after logging any exception.
	 */
	@SuppressWarnings("deprecation")
	private boolean detectAndTakeSnapshot(ReplicationJobScript jobScript,SessionInfo session,SortedSet<CloudDiskConversion> diskMappings,VCMCloudManager.CloudInfo cloudInfo,BackupInfo backupInfo) throws Exception {
		try{
			String snapdesc=session.getSessionName();
			if (backupInfo!=null)
			{
				// The description is the session GUID, a newline and a tab, then the backup name,
				// date, time, type and server info. Without BackupInfo, the session name alone
				// follows the GUID.
				MessageFormat form = new MessageFormat("Backup name: {0} \n\tDate: {1}\n\tTime: {2}\n\tBackup Type: {3}\n{4}");
		        Object[] args = { snapdesc, backupInfo.getDate(),
		        	backupInfo.getTime(),backupInfo.getBackupType(),backupInfo.getServerInfo().toFomattedString()};
		        
		        snapdesc=form.format(args);
			}

			snapdesc=new StringBuilder().append(session.getSessionGuid()).append("\n\t")
					.append(snapdesc).toString();
			
			log.info(new StringBuilder().append("Begin to take the snapshot for session ")
							.append(session.getSessionName()).toString());




			CloudSnapshotInfo snapshotInfo=cloudSnapshotMgr.getSnapshotInfo();
			SortedSet<CloudSnapshotSessionInfo> sessions = snapshotInfo.getVmSnapshots();

			if (sessions == null) {
				sessions = new TreeSet<CloudSnapshotSessionInfo>();
			}

			CloudSnapshotSessionInfo sessNode = new CloudSnapshotSessionInfo();
			sessNode.setSessionGUID(session.getSessionGuid());
			sessNode.setSessionName(session.getSessionName());
			sessNode.setSnapshotDesc(snapdesc);
			sessNode.setTimeStamp(System.currentTimeMillis());

			// vmSid numbers the entries. The first is 0; each later one is the last entry's id
			// plus one, with that id as parent, so last 4 gives parent 4 and id 5.
			if(sessions.isEmpty())
				sessNode.setVmSid("0");
			else
			{
				int lastVmSid=Integer.parseInt(sessions.last().getVmSid());
				sessNode.setParentVmSid(Integer.toString(lastVmSid));
				lastVmSid++;
				sessNode.setVmSid(Integer.toString(lastVmSid));
			}

			SortedSet<CloudDiskSnapshotInfo> diskSnapshots=new TreeSet<CloudDiskSnapshotInfo>();					
			for(CloudDiskConversion disk:diskMappings)
			{
				CloudSnapshot newSnapshot=VCMCloudManager.createSnapshot(cloudOBJ, jobScript, disk, cloudInfo, session, backupInfo,false);
				log.info(new StringBuilder().append("Created snapshot ")
							.append(newSnapshot.getId()).append(" for disk ")
							.append(disk.disk.getSignature()).append(" with ")
							.append(disk.cloudDisk.getVolumeId()).toString());
				CloudDiskSnapshotInfo diskInfo=new CloudDiskSnapshotInfo();
				diskInfo.setDiskSignature(HACommon.handleGTPDiskSignature(disk.disk));
				diskInfo.setSnapshotId((newSnapshot.getId()));

				// Boot and system disks get an empty bootable id, which createBootableSnapshot
				// fills in later; other disks use their data snapshot as the bootable one.
				if(disk.disk.isBootVolume() || disk.disk.isSystemVolume())
					diskInfo.setbootableSnapshotId("");
				else diskInfo.setbootableSnapshotId(newSnapshot.getId());
									
				diskInfo.setTimeStamp(System.currentTimeMillis());
				diskInfo.setVolumeId(newSnapshot.getVolumeId());
				diskInfo.setDiskNumber(disk.disk.getDiskNumber());
				diskSnapshots.add(diskInfo);					
				// The mapping keeps its snapshot id for the later steps.
				disk.cloudDisk.setSnapshotId(newSnapshot.getId());
			}
			sessNode.setDiskSnapshots(diskSnapshots);
			sessions.add(sessNode);

			snapshotInfo.setVmSnapshots(sessions);
			cloudSnapshotMgr.saveVMSnapshotToStorage();				
			return true;
			
		}catch (Exception e) {   		
   			log.error(e.getMessage(), e);
   		}
		return false;
	}

	
	/**
	 * With debugFlag 0, the monitor first configures the bootable session from the boot and system
	 * volume ids, and a non-zero result returns null. A bootable snapshot is then taken for each
	 * boot or system disk, and its id is written into the session's disk entry with the same disk
	 * number. Returns the last bootable snapshot id created, or null when none was created.
	 */
	private String createBootableSnapshot(ReplicationJobScript jobScript,String bootableSnapshotName, SessionInfo session,
    		String currentSnapshot, long jobID,SortedSet<CloudDiskConversion> diskMappings, VCMCloudManager.CloudInfo cloudInfo,BackupInfo backupInfo,int debugFlag) 
    {
        String bootableSnapshotGuid = null;
        CloudSnapshot bootableSnapshot=null;
        int result = 0;
        long backupTime = System.currentTimeMillis();
        VMSnapshotsInfo vmSnapshotInfo = new VMSnapshotsInfo(session.getSessionName(), session.getSessionGuid(), currentSnapshot, backupTime);
        vmSnapshotInfo.setLocalTime(HACommon.date2String(backupTime));
        
        if (debugFlag == 0) {
        	for(CloudDiskConversion disk:diskMappings)
        	{
        		if(disk.disk.isBootVolume())
        			vmSnapshotInfo.setStrBootVolumeId(disk.cloudDisk.getVolumeId());
        		if(disk.disk.isSystemVolume())
        			vmSnapshotInfo.setStrSystemVolumeId(disk.cloudDisk.getVolumeId());
        	}            	
            log.info("Configure the bootable session on the monitor");
            result = HAService.getInstance().configBootableSessionByMonitor(jobScript.getAFGuid(), vmSnapshotInfo, jobID);
        }
        
         if (result != 0)
         {
        	 log.error("Failed to configure the bootable session");
             // -2 adds an activity entry with the job-script-not-found message for this node.
             if (result == -2)
             {
            	 String msg = ReplicationMessage.getResource("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL_JOB_SCRIPT_NOT_FOUND", new Object[] {jobScript.getNodeName()});
            	 HACommon.addActivityLogByAFGuid("REPLICATION_CREATE_BOOTABLESHAPSHOT_FAIL_JOB_SCRIPT_NOT_FOUND", new String[] {jobScript.getNodeName()}, 2, jobID, 1075445765, MessageIDEnum.MsgID_replication_create_bootableshapshot_fail_job_script_not_found, new String[] {msg,"","","",""}, jobScript.getAFGuid());
             }
             
        	 return bootableSnapshotGuid;
         }
         
         // Take snapshot.
         try
         {
        	 for(CloudDiskConversion disk:diskMappings)
        	 {
        		 if(!disk.disk.isBootVolume() && !disk.disk.isSystemVolume())
					 continue;

				 log.info(new StringBuilder().append("Begin to take the bootable snapshot for Disk ")
							.append(disk.disk.getSignature()).toString());
	            
				bootableSnapshot = VCMCloudManager.createSnapshot(cloudOBJ, jobScript, disk, cloudInfo, session, backupInfo,true);
				bootableSnapshotGuid=bootableSnapshot.getId();
				
				log.info(String.format("Created the bootable snaphot %s(%s).",
	            				bootableSnapshot.getName(),
	            				bootableSnapshot.getId()));
				
				CloudSnapshotInfo snapshotInfo=cloudSnapshotMgr.getSnapshotInfo();
	           
	            for(CloudSnapshotSessionInfo sessNode:snapshotInfo.getVmSnapshots())
				{
					if(sessNode.getSessionGUID()==session.getSessionGuid())
					{
						for(CloudDiskSnapshotInfo diskInfo:sessNode.getDiskSnapshots())
						{
							if(diskInfo.getDiskNumber()==disk.disk.getDiskNumber())
							{
								diskInfo.setbootableSnapshotId(bootableSnapshotGuid);								
								disk.cloudDisk.setSnapshotId(bootableSnapshotGuid);
								break;
							}						
						}
						break;
					}
				}
        	}        	         	                 
         } catch (Exception e) {
           	log.error(new StringBuilder().append("Failed to take bootable snaphot:")
						.append(e.getMessage()).toString(), e);
            String msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", new Object[] { e.getMessage() });
			HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { e.getMessage() }, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
        }
       	return bootableSnapshotGuid;
    }
	
	/**
	 * Connects to the monitor and lets VCMPolicyCloudUtils validate the cloud instance. Returns
	 * false on a connection failure, on a ServiceException (logged under its error code) or on any
	 * other exception.
	 */
	private boolean validateCloudProxyInstance(
			ReplicationJobScript replicationJobScript, long jobID) {
		WebServiceClientProxy client = null;
		HeartBeatJobScript heartBeatScript = HAService.getInstance()
				.getHeartBeatJobScript(replicationJobScript.getAFGuid());
		try {
			client = MonitorWebClientManager
					.getMonitorWebClientProxy(heartBeatScript);
		} catch (Exception e) {
			log.error(new StringBuilder()
					.append("Failed to connect to monitor server: ")
					.append(heartBeatScript.getHeartBeatMonitorHostName())
					.toString(), e);
			String msg = ReplicationMessage
					.getResource(
							"REPLICATION_CONVERSION_FAIL_TO_CONNECT_HOST",
							new Object[] {
									heartBeatScript
											.getHeartBeatMonitorHostName(),
									e.getMessage() });
			HACommon.addActivityLogByAFGuid(
							"REPLICATION_CONVERSION_FAIL_TO_CONNECT_HOST",
							new String[] {
									heartBeatScript
											.getHeartBeatMonitorHostName(),
									e.getMessage() }, 2L, jobID, 1075445765L,
							MessageIDEnum.MsgID_replication_conversion_fail_to_connect_host,
							new String[] { msg, "", "", "", "" },
							replicationJobScript.getAFGuid());
			return false;
		}

		try {
			VCMPolicyCloudUtils.validateCloudInstance(replicationJobScript,
					client);
			return true;
		} catch (ServiceException e) {
			log.error("Failed to validate monitor server.");
			log.error(e.getMessage());
			String errMsg = WebServiceErrorMessages.getServiceError(
					e.getErrorCode(), e.getMultipleArguments());
			HACommon.addActivityLogByAFGuid(
					new StringBuilder().append("ServiceError_")
							.append(e.getErrorCode()).toString(),
					(String[]) e.getMultipleArguments(), 2L, jobID,
					1075445765L, MessageIDEnum.MsgID_socketexception,
					new String[] { errMsg, "", "", "", "" },
					replicationJobScript.getAFGuid());
		} catch (Exception e) {
			log.error(e);
		}

		return false;
	}
	
	/**
	 * Main entry. Returns 0 on completion, 1 on failure, 2 on cancellation, -1 when there is no
	 * backup session and 6 when sessions are merging; other non-zero replicateSessions results are
	 * passed on. The finally block disconnects both connections and computes throughput.
	 */
	@Override
	protected int doReplication(ReplicationJobScript jobScript,com.ca.arcflash.jobscript.replication.ReplicationDestination replicationDestinaiton,BackupDestinationInfo backupDestinationInfo) {		
		setMaxSnapshotCount(HACommon.getMaxSnapshotCountForCloud(jobScript.getAFGuid()));
		
		if (StringUtil.isEmptyOrNull(jobScript.getAFGuid())) {
			log.error("afGUid is null");
			return 1;
		}
		RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());

		// jobID from the monitor tags every activity entry and alert of this run.
		long jobID = jobMonitor.getId();

		try {
			setJobMonitorSnapshotCount(jobScript.getAFGuid());
			String msg = "";
			synchronized (jobMonitor) {
				if (isVirtualStandbyCancelled(jobMonitor))
					return 2;
				jobMonitor.setRepPhase(11);
			}

			// CloudInfo is built from the EC2 destination and the failover script's network
			// adapters.
			VCMCloudManager.CloudInfo cloudInfo = getCloudInfo(jobScript.getAFGuid(), replicationDestinaiton);
			
			try {
				cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
				cloudStorageOBJ = VCMCloudManager.getCloudStorage(jobScript);
			}catch(Exception e)
			{
				log.error("Failed to get cloud connection.",e);
			}
			
			// Either connection missing is reported as an unreachable host.
			if (cloudOBJ == null || cloudStorageOBJ==null) {
				msg = ReplicationMessage.getResource(
						"REPLICATION_FAIL_GET_CLOUD_CONN", new Object[] { cloudInfo.hostname });
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_FAIL_GET_CLOUD_CONN",
						new String[] {cloudInfo.hostname }, 2L,
						jobID, 1075445765L,
						MessageIDEnum.MsgID_replication_fail_get_cloud_conn,
						new String[] { msg, "", "", "", "" },
						jobScript.getAFGuid());
				HAService.getInstance().sendAlertMail(
						"REPLICATION_FAIL_GET_CLOUD_CONN",
						new String[] { cloudInfo.hostname }, jobScript.getAFGuid(),
						jobID, AlertType.VMHostNotReachable, cloudInfo.hostname);
				return 1;
			}
			
			// The snapshot model is loaded here. A SocketException is reported as a download
			// failure, and a CloudComputeException as missing IAM access.
			try {
				String cloudStoragePrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
				cloudSnapshotMgr = new CloudSnapshotModelManager(
							cloudStorageOBJ,cloudStoragePrefix);
					
			}catch(SocketException e)
			{
				log.error(e.getMessage(), e);
				msg = ReplicationMessage.getResource("REPLICATION_DOWNLOAD_FROM_CLOUD_FAIL");

				HACommon.addActivityLogByAFGuid("REPLICATION_DOWNLOAD_FROM_CLOUD_FAIL",
		                        			new String[0], 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_download_from_cloud_fail,
		                        			new String[] { msg, "", "", "", "" },
		                        				jobScript.getAFGuid());
		            return 1;
			} catch(CloudComputeException e){
				log.error("Failed to get file from storage.", e);
				msg = ReplicationMessage.getResource("REPLICATION_FAIL_NO_ACCESS_TO_IAM_USER");
				HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_NO_ACCESS_TO_IAM_USER",
		                        			new String[0], 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_fail_no_access_to_iam_user,
		                        			new String[] { msg, "", "", "", "" },
		                        				jobScript.getAFGuid());
		            return 1;
			}
			
			// Both validations log their own errors; the job just returns 1.
			if(!validatePlatformDestination(jobScript.getAFGuid(),jobID,jobScript,null))
			{	
				return 1;
			}
			
			if(!validateCloudProxyInstance(jobScript,jobID))
			{	
				return 1;
			}

			ADRConfigure adrConfigure = HACommon.getADRConfiguration(jobScript.getAFGuid(), backupDestinationInfo);
			if (adrConfigure == null) {
				log.error(new StringBuilder().append("Failed to get any ADRConfigure.xml from ")
							.append(backupDestinationInfo.getBackupDestination()).toString());
				msg = ReplicationMessage.getResource("REPLICATION_FAILTO_PARSE_ADRCONFIGURE", "");

				HACommon.addActivityLogByAFGuid("REPLICATION_FAILTO_PARSE_ADRCONFIGURE",
		                        			new String[0], 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_failto_parse_adrconfigure,
		                        			new String[] { msg, "", "", "", "" },
		                        				jobScript.getAFGuid());
		            return 1;
			}
			
			// The OS version string becomes a BigDecimal, e.g. 6.1. A non-numeric value throws and
			// ends in the outer catch with 1.
			String osVersion = adrConfigure.getOSVersion();
			cloudInfo.vmOSVer = new BigDecimal(osVersion);
			cloudInfo.isOSX86 = adrConfigure.isX86();
			cloudInfo.isUEFI = adrConfigure.isUEFI();
			
			boolean needUpdateVMInfo = false;
			boolean needReConfig=false;
			
			// The standby identity comes from the repository, pulled from cloud storage if needed.
			// Failing that, it comes from the VM id and name in the snapshot model, which then
			// have to be written back.
			vmInfo = this.loadVMFromRepository(jobScript,cloudStorageOBJ, false);
    	    if (vmInfo == null)
    	    {
	    	    CloudSnapshotInfo snapshotInfo=cloudSnapshotMgr.getSnapshotInfo();
	    	    if(!StringUtil.isEmptyOrNull(snapshotInfo.getVmId()))
				{
				    vmInfo = new VirtualMachineInfo();

				    vmInfo.setVmName(snapshotInfo.getVmName());
				    vmInfo.setVmGUID(snapshotInfo.getVmId());
				    needUpdateVMInfo = true;
				}    	    	
    	    }
 			
			boolean configurationChanged = false; 
			boolean isExist = false;			

    	    // For an existing instance, a name changed in the cloud is adopted into cloudInfo. A
    	    // changed configuration forces a new instance; otherwise reconfiguration is attempted
    	    // and its errors are ignored.
    	    if(vmInfo!=null){    	    	
    	    	StringBuilder tmpVmName=new StringBuilder();
    	    	isExist = isCloudVmExist(cloudOBJ,cloudInfo,vmInfo,tmpVmName);
    	    	if (isExist)
				{
					log.info(new StringBuilder().append("tmpvmname: ").append(tmpVmName.toString()).toString());
					if(!vmInfo.getVmName().equalsIgnoreCase(tmpVmName.toString()))
					{
						cloudInfo.vmName=tmpVmName.toString();
						needUpdateVMInfo=true;
					}   					
						
					configurationChanged=checkIfConfigurationChanged(cloudOBJ,cloudInfo,vmInfo);
					if (configurationChanged)
					{
						log.info("The configuration seetings of the standby vm are changed.Hence deleting the existing one and creating a new standy vm with changed configuration");
						
					}
					else
					{
						try
						{
							reconfigCloudVmIfNeeded(cloudOBJ,cloudInfo,vmInfo);
						}catch(Exception e)
						{
						}
					}
				}
			}
			
    	    // The loop repeats only when replicateSessions reports a grown disk; the standby
    	    // instance is then deleted and recreated on the next pass.
    	    do {
    	    		needReConfig = false;
					// An instance is created when there is no identity, the instance is gone or
					// its configuration changed.
					if (vmInfo == null || !isExist || configurationChanged) {
						synchronized (jobMonitor) {
							if (isVirtualStandbyCancelled(jobMonitor))
								return 2;
							jobMonitor.setRepPhase(8);
						}

						try {								
							vmInfo = createVM(jobScript,jobID, cloudInfo,backupDestinationInfo);							
							needUpdateVMInfo = true;
							configurationChanged = false;
							msg = ReplicationMessage.getResource(
									"REPLICATION_CREATE_VM", cloudInfo.vmName);
							HACommon.addActivityLogByAFGuid(
									"REPLICATION_CREATE_VM",
									new String[] { cloudInfo.vmName }, 0L, jobID,
									1075445765L,
									MessageIDEnum.MsgID_replication_create_vm,
									new String[] { msg, "", "", "", "" },
									jobScript.getAFGuid());
						} catch (Exception e) {
							log.error("Failed to create VM", e);
							msg = ReplicationMessage.getResource(
									"REPLICATION_RET_MSG", new Object[] { e.getMessage() });
							HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
									new String[] { e.getMessage() }, 2L, jobID, 1075445765L,
									MessageIDEnum.MsgID_replication_ret_msg,
									new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
							msg = ReplicationMessage.getMonitorServiceErrorString("8889900000", cloudInfo.vmName);
							HACommon.addActivityLogByAFGuid("REPLICATION_MONITORSERVICE_ERROR_8889900000",
									new String[] { cloudInfo.vmName }, 2L, jobID, 1075445765L,
									MessageIDEnum.getEnumByReplcationMonServiceErrCode("8889900000"),
									new String[] { msg, "", "", "", "" },
									jobScript.getAFGuid());

							HAService.getInstance().sendAlertMail(
									"REPLICATION_MONITORSERVICE_ERROR_8889900000",
									new String[] { cloudInfo.vmName }, jobScript.getAFGuid(),jobID,
									AlertType.ConversionFailed, msg);
							return 1;
						}
					}
					else
					{
						msg = ReplicationMessage.getResource(
								"REPLICATION_FIND_EXISTING_VM", vmInfo.getVmName());
						HACommon.addActivityLogByAFGuid("REPLICATION_FIND_EXISTING_VM",
								new String[] { vmInfo.getVmName() }, 0L, jobID, 1075445765L,
								MessageIDEnum.MsgID_replication_find_existing_vm,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
					}
					
					
					// A new or renamed instance is passed to the replication and failover scripts,
					// the monitor, the repository (with disk sizes zeroed) and the snapshot model.
					// A failure to save the snapshot model is only logged.
					if(needUpdateVMInfo)
					{
						
						updateReplicationAndFailoverScript(jobScript.getAFGuid(),vmInfo.getVmName(),vmInfo.getVmGUID());
						sendVMInfoToMonitor(jobScript,vmInfo.getVmGUID(),vmInfo.getVmName());
						
						cleanupDiskSizeJobScript(jobScript);
						
						updateRepository(vmInfo, jobScript,null);
						try
						{
							CloudSnapshotInfo snapshotInfo=cloudSnapshotMgr.getSnapshotInfo();
							snapshotInfo.setVmId(vmInfo.getVmGUID());
							snapshotInfo.setVmName(vmInfo.getVmName());
							snapshotInfo.setNodeId(jobScript.getAFGuid());
							snapshotInfo.setNodeName(jobScript.getNodeName());
							cloudSnapshotMgr.saveVMSnapshotToStorage();
						}catch(Exception e)
						{
							log.error(new StringBuilder().append("Failed to save snapshot vm info.")
									.append(e.getMessage()).toString(), e);
						}
					}	
					
					// A running standby instance stops replication with 1 and an alert.
					boolean isInstanceRunning=VCMCloudManager.isInstanceRunning(cloudOBJ, vmInfo.getVmGUID());
					if(isInstanceRunning)
					{
						msg = ReplicationMessage.getMonitorServiceErrorString("8589934604", "");
						HACommon.addActivityLogByAFGuid("REPLICATION_MONITORSERVICE_ERROR_8589934604",
								new String[] { }, 2L, jobID, 1075445765L,
								MessageIDEnum.getEnumByReplcationMonServiceErrCode("8589934604"),
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

						HAService.getInstance().sendAlertMail(
								"REPLICATION_MONITORSERVICE_ERROR_8589934604",
								new String[] { }, jobScript.getAFGuid(),jobID,
								AlertType.ConversionFailed, msg);
						return 1;
					}
					
					SessionInfo[] sessions = null;
					int replicateTime = 0;	
					String lastSessionName = null;		
					// jobContext is passed to getNextReplicatedSessions.
					BaseReplicationJobContext jobContext = getJobContext(jobID);
					synchronized (jobMonitor) {
						if (isVirtualStandbyCancelled(jobMonitor))
							return 2;
					}
					
					// replicateTime is 1 when execution reaches this point, so lastSessionName
					// stays null.
					replicateTime++;
					if (replicateTime>1)
					{				
						lastSessionName=sessions[sessions.length-1].getSessionName();  
						sessions=null;  
					}
					
					try {
						sessions = getNextReplicatedSessions(jobScript, lastSessionName,jobContext, backupDestinationInfo);
						// No sessions on the first lookup logs that there is no backup session and
						// returns -1.
						if (sessions == null || sessions.length == 0)
						{
						   if(replicateTime==1)
						   {
							    addActivityLog(jobScript.getAFGuid(), 0L, MessageIDEnum.MsgID_replication_no_backup_session, "REPLICATION_NO_BACKUP_SESSION");
					            return -1;
						   }

						   return 0;
						}
					}
					catch(Exception e)
		            {
						String messageId = "";
						log.error("Unable to get next sessions.", e);
						
						long logLevel = 1L;
						MessageIDEnum msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
						// A session that is not a full machine backup is logged at level 2 with
						// its own message; other failures use the generic next-session message at
						// level 1.
						if(e instanceof BaseReplicationCommand.NotFullMachineBackupSessionException){
							logLevel = 2L;
							msg = ReplicationMessage.getResource("AFRES_AFREPC_16387");
							messageId = "AFRES_AFREPC_16387";
							msgIDEnum = MessageIDEnum.getEnumByReplcationErrCode(String.valueOf(16387L));
						}else{
							msg = ReplicationMessage.getResource("REPLICATION_GET_NEXT_SESSION");
							messageId = "REPLICATION_GET_NEXT_SESSION";
							msgIDEnum = MessageIDEnum.MsgID_replication_get_next_session;
						}
						HACommon.addActivityLogByAFGuid(messageId,
													new String[] { }, logLevel, jobID, 1075445765L,
													msgIDEnum,
													new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
						if (replicateTime > 1)
		                    return 0;
		                
		                msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", new Object[] { e.getMessage() });
		                HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { e.getMessage() }, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
		                 
		                
		                HAService.getInstance().sendAlertMail("REPLICATION_RET_MSG", new String[] { e.getMessage()  }, jobScript.getAFGuid(),jobID, AlertType.ConversionFailed, msg);
		                return 1;
		            }
					
					// Without HA support and not backing up to RPS, merging sessions end the job
					// with 6 before any replication.
					if (isVSBWithoutHASupport() && !jobScript.getBackupToRPS())
					{
						if(checkIfSessionMerging(jobScript,sessions,jobID))
							return 6;
					}
					
					try{
						//replication
						String mess = "";
												
						String messageId = "";
						String[] messageParams = {};
						MessageIDEnum msgIDEnum = MessageIDEnum.MsgID_UninitResKey;
						// One session is logged by name, and several as a first..last range.
						if (sessions.length == 1)
						{
							mess = ReplicationMessage.getResource("REPLICATION_SESSION", new Object[] { sessions[0].getSessionName() });
							messageId = "REPLICATION_SESSION";
							messageParams = new String[] { sessions[0].getSessionName() };
							msgIDEnum = MessageIDEnum.MsgID_replication_session;
						}						
						else {
							mess = ReplicationMessage.getResource("REPLICATION_SESSIONS", new Object[] { sessions[0].getSessionName(), sessions[(sessions.length - 1)].getSessionName() });

							messageId = "REPLICATION_SESSIONS";
							messageParams = new String[] { sessions[0].getSessionName(), sessions[sessions.length - 1].getSessionName() };
							msgIDEnum = MessageIDEnum.MsgID_replication_sessions;
						}
						HACommon.addActivityLogByAFGuid(messageId, messageParams, 0L, jobID, 1075445765L, msgIDEnum, new String[] { mess, "", "", "", "" }, jobScript.getAFGuid());

						int ret = replicateSessions(sessions, jobScript,cloudInfo,jobID,backupDestinationInfo,vmInfo);
						// -2 triggers another loop pass with a new instance; other non-zero codes
						// end the job.
						if(ret == -2){
							needReConfig = true;
						}else if (ret != 0){
							log.error(new StringBuilder().append("replicateSessions return error! return code: ")
									.append(ret).toString());
							return ret;
						}
					} catch (Exception e) {
						// Exceptions thrown out of replicateSessions are reported as an unexpected
						// conversion failure and return 1.
						log.error("Catch replicateSessions error!", e);
						msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", new Object[] { e.getLocalizedMessage() });

						HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG",
								new String[] { e.getLocalizedMessage() }, 2L, jobID,
								1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

						msg = ReplicationMessage.getResource(
								"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
								new Object[] { cloudInfo.vmName });
						HACommon.addActivityLogByAFGuid(
								"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
								new String[] { cloudInfo.vmName }, 2L, jobID, 1075445765L,
								MessageIDEnum.MsgID_replication_conver_cloud_fail_unexpected,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

						HAService.getInstance().sendAlertMail(
								"REPLICATION_CONVER_CLOUD_FAIL_UNEXPECTED",
								new String[] { cloudInfo.vmName }, jobScript.getAFGuid(),jobID,
								AlertType.ConversionFailed, msg);
						return 1;
					}
					// vmInfo is nulled so the next pass creates a fresh instance.
					if (needReConfig){
						String vmName = vmInfo.getVmName();
						log.info(String.format("Delete standby VM %s because its disk size has been changed.", vmName));
						VCMCloudManager.deleteCloudInstance(cloudOBJ, vmInfo.getVmGUID());
						vmInfo = null;
					}
				}while(needReConfig);
				
				msg = ReplicationMessage.getResource("REPLICATION_COMPLETE", "");
				HACommon.addActivityLogByAFGuid("REPLICATION_COMPLETE",
											new String[0], 0L, jobID, 1075445765L,
											MessageIDEnum.MsgID_replication_complete,
											new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
				return 0;
			
		} catch (Exception e) {
            log.error(new StringBuilder().append("CloudBaseReplicationCommand failed.").append(e.getMessage()).toString(), e);
            return 1;
        } finally {
            // Disconnect errors are ignored, and each field is nulled only after a successful
            // disconnect.
            if(cloudOBJ!=null)
            {
            	try
            	{
            		cloudOBJ.disconnect();
            		cloudOBJ=null;
            	}
            	catch(Exception e)
            	{
            		
        		}
            }
            
            if(cloudStorageOBJ!=null)
            {
            	try
            	{
            		cloudStorageOBJ.disconnect();
            		cloudStorageOBJ=null;
            	}
            	catch(Exception e)
            	{
            		
        		}
            }
            // Throughput is computed for the job monitor whatever the outcome.
            calculateThroughput(jobMonitor,jobScript.getAFGuid());
        }
	}

	/**
	 * Reads the node's entry from the local repository.xml. A read error or a missing entry gives
	 * null rather than an exception.
	 */
	@Override
	protected ProductionServerRoot loadProductionServerRootFromRepository(ReplicationJobScript jobScript) throws Exception{
		String xml;
		String nodeUUID = jobScript.getAFGuid();
        try {
            xml =
                new StringBuilder().append(CommonUtil.D2DInstallPath).append("Configuration\\").append("repository.xml")
                .toString();
            ProductionServerRoot prodRoot = null;
            try {
                prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(nodeUUID);
            } catch(Exception e) {
            	log.warn("Failed to get the production server root from repository.");
            }

            if(prodRoot != null)
            	return prodRoot;
            
            log.warn("Production server root from repository is empty.");
            return null;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
	}
	
	/**
	 * Returns the node's replica root from the local repository.xml only when it is an
	 * AmazonEC2ReplicaRoot. Any other root, a missing entry or an error gives null.
	 */
	@Override
	protected ReplicaRoot loadReplicaRootFromRepository(ReplicationJobScript jobScript) throws Exception { 
		String xml;
        String afguid = jobScript.getAFGuid();
        try {
            xml =
                new StringBuilder().append(CommonUtil.D2DInstallPath).append("Configuration\\").append("repository.xml")
                    .toString();
            ProductionServerRoot prodRoot = null;
            try {
                prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afguid);
            } catch(Exception e) {
            	log.warn("Failed to get the production server root from repository.");
            }

            if (prodRoot == null)
            {
                log.warn("Production server root from repository is empty.");
                return null;
            }

            if (prodRoot.getReplicaRoot() == null)
            {
                log.warn("Replica root of production server root from repository is empty.");
                return null;
            }

            if (prodRoot.getReplicaRoot() instanceof AmazonEC2ReplicaRoot)
                return prodRoot.getReplicaRoot();
            else
            {
                log.warn("Replica root of production server root from repository is not AmazonEC2ReplicaRoot.");
                return null;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }	
	}
	
	/**
	 * Copies the EC2 destination settings into a fresh CloudInfo; the destination must be an
	 * AmazonEC2Storage. Subnets come from every network adapter of the failover script's first
	 * mechanism, and vpcId from the first adapter. If that lookup fails, it is logged and the
	 * subnets gathered so far are kept.
	 */
	@Override
	VCMCloudManager.CloudInfo getCloudInfo(String afGuid, com.ca.arcflash.jobscript.replication.ReplicationDestination dest) {
		VCMCloudManager.CloudInfo cloudInfo = new VCMCloudManager.CloudInfo();
		cloudInfo.virtualType = VirtualizationType.AmazonEC2;
		AmazonEC2Storage ec2Dest = (AmazonEC2Storage) dest;
		cloudInfo.hostname = ec2Dest.getAwsServerName();
		cloudInfo.username = ec2Dest.getAccessKey();
		cloudInfo.password = ec2Dest.getSecretKey();
		cloudInfo.vmName = ec2Dest.getVirtualMachineDisplayName();
		cloudInfo.awsRegion = ec2Dest.getAwsRegion();
		cloudInfo.proxyInstanceID=ec2Dest.getProxyInstanceID();
		cloudInfo.availibilityZone=ec2Dest.getAvailibilityZone();
		cloudInfo.vmInstanceType=ec2Dest.getVmInstanceType();
		cloudInfo.vmSecurityGroupID=ec2Dest.getVmSecurityGroupID();
		cloudInfo.ebsVolumeType=ec2Dest.getEbsVolumeType();
		cloudInfo.ebsVolumeIOPSRatio=ec2Dest.getEbsVolumeIOPSRatio();
        cloudInfo.enableAssignPublicIP = ec2Dest.isEnableAssignPublicIP();
		cloudInfo.subnets = new ArrayList<String>();
		try {
			FailoverJobScript failoverScript = HAService.getInstance().getFailoverJobScript(afGuid);
			AmazonEC2 ec2 = (AmazonEC2) failoverScript.getFailoverMechanism().get(0);
			List<NetworkAdapter> networkAdapters = ec2.getNetworkAdapters();
			for (NetworkAdapter na: networkAdapters) {
				AmazonEC2NetworkAdapter ec2na = (AmazonEC2NetworkAdapter) na;
				cloudInfo.subnets.add(ec2na.getSubnetID());
			}
			AmazonEC2NetworkAdapter ec2na = (AmazonEC2NetworkAdapter) networkAdapters.get(0);
			cloudInfo.vpcId = ec2na.getVpcID();
		} catch (Exception e) {
			log.error("Failed to get instance subnets", e);
		}
		return cloudInfo;
	}
	
	/**
	 * Writes the new name and UUID into the stored replication and failover scripts for afGuid and
	 * saves both. The scripts are read again from HAService rather than taken from the caller's
	 * object.
	 */
	@Override
	void updateReplicationAndFailoverScript(String afGuid,String vmname,String vmid){
		
		ReplicationJobScript repJobScript = HAService.getInstance().getReplicationJobScript(afGuid);
        AmazonEC2Storage dest = (AmazonEC2Storage)repJobScript.getReplicationDestination().get(0);
        dest.setVirtualMachineDisplayName(vmname);
        dest.setVmName(vmname);
		dest.setVmUUID(vmid);
		HAService.getInstance().updateRepJobScript(repJobScript);

		FailoverJobScript failoverScript = HAService.getInstance().getFailoverJobScript(afGuid);
		AmazonEC2 ec2 = (AmazonEC2) failoverScript.getFailoverMechanism().get(0);
		ec2.setVirtualMachineDisplayName(vmname);
		ec2.setVmname(vmname);
		ec2.setUuid(vmid);
		HAService.getInstance().setFailoverJobScript(failoverScript);

	}
	
	/**
	 * Updates the display name in the given job script and saves it. It then replaces the node's
	 * replica root in repository.xml with a new AmazonEC2ReplicaRoot carrying the name, UUID,
	 * replicate time and disk destinations. A failed lookup starts a new root, and a save failure
	 * is logged and rethrown.
	 */
	@Override
	boolean saveVMUUIDToRepository(VirtualMachineInfo vmInfo, String afguid, ReplicationJobScript jobScript,String latestSessGuid) throws Exception{		
		
		AmazonEC2Storage ec2Storage = (AmazonEC2Storage) jobScript.getReplicationDestination().get(0);
		ec2Storage.setVirtualMachineDisplayName(vmInfo.getVmName());
		HAService.getInstance().updateRepJobScript(jobScript);
		
		ProductionServerRoot prodRoot = null;
		String xml = new StringBuilder(String.valueOf(CommonUtil.D2DInstallPath)).append("Configuration\\").append("repository.xml").toString();
		try {
			prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afguid);
		} catch (Exception e) {}
		try {

            if (prodRoot == null) {
                prodRoot = new ProductionServerRoot();
            }
            prodRoot.setProductionServerAFUID(afguid);
            prodRoot.setProductionServerHostname(getHostNameByUUId(afguid));
            
            AmazonEC2ReplicaRoot ec2Root = new AmazonEC2ReplicaRoot();            
            ec2Root.setVmuuid(vmInfo.getVmGUID());
            ec2Root.setVmname(vmInfo.getVmName());
            ec2Root.setReplicaTime(jobScript.getReplicateTime());
            
            List<DiskDestination> diskDestinations =
            		jobScript.getReplicationDestination().get(0).getDiskDestinations();
            ec2Root.getDiskDestinations().clear();
            for (DiskDestination diskDestination : diskDestinations)
            {
            	ec2Root.getDiskDestinations().add(diskDestination);
            }
            // A null GUID, as passed when the instance is created, leaves the latest replicated
            // session unset in the new root.
            if(latestSessGuid!=null)
            	ec2Root.setLatestReplicatedSession(latestSessGuid);
            prodRoot.setReplicaRoot(ec2Root);
            
            // A positive replicate time clears the root's most recent replica record.
            if(jobScript.getReplicateTime()>0)
            	prodRoot.clearMostRecentReplic();
            
            RepositoryUtil.getInstance(xml).saveProductionServerRoot(prodRoot);
            return true;
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * The force-merge setting is read from the first destination, which must be an
	 * AmazonEC2Storage.
	 */
	@Override
	protected boolean isForceMergeAllSessions(ReplicationJobScript jobScript) {
		AmazonEC2Storage ec2Storage = (AmazonEC2Storage) jobScript.getReplicationDestination().get(0);
		return ec2Storage.isForceMergeAllSessions();
	}
}
