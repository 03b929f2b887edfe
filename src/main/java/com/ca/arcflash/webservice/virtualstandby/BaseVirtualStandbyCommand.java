/*
 * Runs at most one conversion job per node at a time by claiming the node's RepJobMonitor under
 * its lock. It keeps a static set of pending requests, keyed by node GUID and task UUID, which
 * executeReplicate drains after each run. Subclasses supply doReplication and
 * getGuidsOfReplicatedSessions, and the protected helpers they call mostly forward to
 * BaseReplicationCommand. getNextSessionsToReplicate sets the smart copy fields that
 * getSmartCopyFlag and getSmartCopySynthetizeSession read back, so those reads belong after that
 * call. vsbSetting is transient and assigned only in executeReplicate, so isVSBWithoutHASupport
 * sees null on an instance that has not started a run.
 */
package com.ca.arcflash.webservice.virtualstandby;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.ha.model.DiskInfo;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.virtualstandby.webservice.data.RecoveryPointServer;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNodeJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.replication.BackupDestinationInfo;
import com.ca.arcflash.webservice.replication.BaseReplicationCommand;
import com.ca.arcflash.webservice.replication.BaseReplicationJobContext;
import com.ca.arcflash.webservice.replication.ManualConversionUtility;
import com.ca.arcflash.webservice.replication.SessionInfo;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VirtualStandByService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Converts the backup sessions of a node's standby task into its standby VM. executeReplicate
 * runs one job: it takes the node's job monitor, resolves the backup destination (the data store
 * of the task's recovery point server: its shared path and the node's destination name there),
 * calls doReplication of the platform and reports the job monitor. A run asked for while the
 * node's job runs (a pending job) runs once more when it ends.
 */
public abstract class BaseVirtualStandbyCommand implements VirtualStandbyCommand, Serializable {
	private static final long serialVersionUID = -3404853217934585613L;
	private static final Logger log = Logger.getLogger(BaseVirtualStandbyCommand.class);
	/**
	 * Seeded with the epoch second at class load and incremented before each use, so a class
	 * loaded at second N hands out N+1, N+2 and so on, one per started job.
	 */
	private static final AtomicLong nextJobID = new AtomicLong(System.currentTimeMillis() / 1000);
	/**
	 * Holds pendingKey strings. Adding a key that is already present changes nothing, so several
	 * requests made while a job runs collapse into one follow-up run.
	 */
	private static final Set<String> pendingJobs = ConcurrentHashMap.newKeySet();

	/**
	 * Compared with the setting's standby snapshot count in validatePlatformDestination; it is 0
	 * until setMaxSnapshotCount is called.
	 */
	private int maxSnapshotCount;
	private int generateType;
	/**
	 * Set to true by getNextSessionsToReplicate when sessions must be merged; on this instance it
	 * then stays true until setSmartCopyFlag clears it.
	 */
	private boolean smartCopyFlag;
	private String smartCopySynthetizeSession;
	/**
	 * Not serialized; executeReplicate assigns it for later use by isVSBWithoutHASupport.
	 */
	private transient VirtualStandbyPolicySetting vsbSetting;

	abstract String[] getGuidsOfReplicatedSessions(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting) throws Exception;

	/**
	 * Gets only the first replication destination of the setting; its return value becomes both
	 * the monitor's job status and executeReplicate's result.
	 */
	protected abstract int doReplication(VirtualStandbyNodeJobScript jobScript, ReplicationDestination replicationDestinaiton,
			BackupDestinationInfo backupDestinationInfo, VirtualStandbyPolicySetting vsbSetting);

	/**
	 * Joins the node GUID and task UUID with a bar. A null setting gives the text null for the
	 * task part, e.g. node-1|null, so such requests share one key per node.
	 */
	private static String pendingKey(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting) {
		return jobScript.getAFGuid() + "|" + (vsbSetting == null ? null : vsbSetting.getTaskUUID());
	}

	/** Asks for one more run of the task when the node's running job ends. */
	public static void setPendingJob(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting) {
		pendingJobs.add(pendingKey(jobScript, vsbSetting));
	}

	/**
	 * If another job holds the node's monitor, the request is queued and 1 is returned at once
	 * without waiting. Otherwise a fresh job ID is claimed, the job runs, and the finally block
	 * records its status and reports the monitor. After that, a queued request for the same key,
	 * if any, is removed and the job runs again with the same jobUUID; that later run's status is
	 * returned.
	 */
	@Override
	public int executeReplicate(String jobUUID, VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting) {
		this.vsbSetting = vsbSetting;
		String afGuid = jobScript.getAFGuid();
		RepJobMonitor jm = CommonService.getInstance().getRepJobMonitorInternal(afGuid);
		synchronized (jm) {
			// An ID of 0 means the monitor has never started a job; testing and claiming inside
			// one synchronized block keeps two threads from both starting.
			if (jm.getId() != 0 && !jm.isFinished()) {
				setPendingJob(jobScript, vsbSetting);
				return 1;
			}
			jm.setId(nextJobID.incrementAndGet());
			jm.setJobUUID(jobUUID);
			jm.setFinished(false);
			// Clears a cancel left over from the previous job, since isVirtualStandbyCancelled
			// reads this flag.
			jm.setCurrentJobCancelled(false);
		}
		// Stays 1 when resolving the destination or doReplication throws, so an exception is
		// recorded as status 1.
		int ret = 1;
		try {
			// Throws when the task does not back up to a recovery point server with a shared path;
			// the catch below then logs it.
			BackupDestinationInfo destination = getBackupDestinationInfo(jobScript, vsbSetting, true, jm.getId());
			ret = doReplication(jobScript, vsbSetting.getReplicationDestination().get(0), destination, vsbSetting);
		} catch (Exception e) {
			log.error("Virtual standby job of " + afGuid + " failed: " + e.getMessage(), e);
		} finally {
			// Status and finished flag change together under the lock, so a concurrent
			// executeReplicate sees either a running job or a finished one with its status.
			synchronized (jm) {
				jm.setRepJobStatus(ret);
				jm.setFinished(true);
			}
			VirtualStandByService.getInstance().reportJobMonitor(afGuid, vsbSetting.getTaskUUID());
		}
		// The key is removed before the rerun, so a request arriving during the rerun queues
		// again; each such follow-up adds one level of recursion.
		if (pendingJobs.remove(pendingKey(jobScript, vsbSetting)))
			return executeReplicate(jobUUID, jobScript, vsbSetting);
		return ret;
	}

	public void setGenerateType(int generateType) {
		this.generateType = generateType;
	}

	/**
	 * The node's backup destination: for a task that backs up to a recovery point server, the
	 * node's destination (its name there, else the node name) under the data store's shared path.
	 */
	public static BackupDestinationInfo getBackupDestinationInfo(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting,
			boolean log, long jobID) throws Exception {
		RecoveryPointServer rps = vsbSetting.getRecoverypointServerInfo();
		// Only Boolean.TRUE passes, so a null flag counts as no recovery point server. A missing
		// server or an empty shared path also ends in the exception built by noBackupDestination,
		// with log and jobID passed to it.
		if (!Boolean.TRUE.equals(vsbSetting.getBackupToRPS()) || rps == null || StringUtil.isEmptyOrNull(rps.getDataStoreSharedPath()))
			throw BaseReplicationCommand.noBackupDestination(jobScript.getAFGuid(), log, jobID);
		String name = StringUtil.isEmptyOrNull(vsbSetting.getAgentBackupDestName()) ? jobScript.getVsbNode().getNodeName() : vsbSetting.getAgentBackupDestName();
		BackupDestinationInfo info = new BackupDestinationInfo();
		// Joined with a backslash: shared path \\server\store and name node1 give
		// \\server\store\node1.
		info.setBackupDestination(rps.getDataStoreSharedPath() + "\\" + name);
		// The connection credentials are the data store's, not the node's.
		info.setNetConnUserName(rps.getDataStoreUserName());
		info.setNetConnPwd(rps.getDataStorePassword());
		return info;
	}

	public static SessionInfo[] getSessionsFromBackupDestnation(String afGuid, BackupDestinationInfo info) throws ServiceException {
		return BaseReplicationCommand.getSessionsFromBackupDestnation(afGuid, info);
	}

	/**
	 * The sessions after lastSessionName, or after the last converted session when it is null;
	 * when more wait than the standby VM keeps snapshots, the oldest are merged (smart copy).
	 */
	protected SessionInfo[] getNextSessionsToReplicate(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting, boolean smartCopy,
			String lastSessionName, boolean checkFullMachine, BaseReplicationJobContext context, BackupDestinationInfo info) throws Exception {
		List<SessionInfo> next = BaseReplicationCommand.getSessionsAfter(jobScript.getAFGuid(), lastSessionName, checkFullMachine, info);
		int keep = vsbSetting.getStandbySnapshots();
		// With 5 waiting sessions and 3 snapshots kept, index 5 - 3 = 2 is recorded, the first of
		// the last three sessions. A keep of 0 or less, or smartCopy off, leaves both fields
		// unchanged.
		if (smartCopy && keep > 0 && next.size() > keep) {
			smartCopyFlag = true;
			smartCopySynthetizeSession = next.get(next.size() - keep).getSessionName();
		}
		// Returns every waiting session; the smart copy choice above does not shorten the array.
		return next.toArray(new SessionInfo[0]);
	}

	protected boolean checkIfSessionMerging(String afGuid, SessionInfo[] sessions, long jobID) {
		return BaseReplicationCommand.checkIfSessionMerging(afGuid, sessions, jobID);
	}

	protected boolean validatePlatformDestination(String afGuid, long jobID, VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting) {
		// Uses only the snapshot count of the setting and maxSnapshotCount; jobScript is not read.
		return BaseReplicationCommand.validateSnapshotCount(afGuid, jobID, vsbSetting.getStandbySnapshots(), maxSnapshotCount);
	}

	protected boolean compareSessionSizeWithStorageSize(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting, BackupDestinationInfo info,
			ReplicationDestination dest, SessionInfo session, long jobID, HashMap<String, DiskInfo> freeStorage, StringBuilder freeSizeMB, StringBuilder sessionSizeMB) {
		// Only the destination, session, free storage map and the two builders reach the check;
		// the other arguments are not passed on.
		return BaseReplicationCommand.sessionFitsStorage(dest, session, freeStorage, freeSizeMB, sessionSizeMB);
	}

	protected static int convertSessionNameToSessionNumber(String sessionName) {
		// Drops the first character and parses the rest: S0000000012 gives 12. An empty name, or
		// one whose remainder is not a decimal int, throws.
		return Integer.parseInt(sessionName.substring(1));
	}

	protected BaseReplicationJobContext getJobContext(long jobID) {
		// Makes a new context on each call, so nothing held in one context carries over to the
		// next call's.
		return new BaseReplicationJobContext(jobID);
	}

	protected boolean isVirtualStandbyCancelled(RepJobMonitor jm) {
		// Reads the flag that executeReplicate clears when it claims the monitor.
		return jm.isCurrentJobCancelled();
	}

	protected boolean isVSBWithoutHASupport() {
		// Uses the setting stored by executeReplicate, not one passed in.
		return ManualConversionUtility.isVSBWithoutHASupport(vsbSetting);
	}

	protected void setJobMonitorSnapshotCount(String afGuid) {
		BaseReplicationCommand.setJobMonitorSnapshotCount(afGuid);
	}

	protected void calculateThroughput(RepJobMonitor jm, String afGuid) {
		BaseReplicationCommand.calculateThroughput(jm, afGuid);
	}

	protected void addActivityLog(String afGuid, long level, MessageIDEnum messageID, String key) {
		BaseReplicationCommand.addActivityLog(afGuid, level, messageID, key);
	}

	/** Records in the destination the last session converted. */
	protected void saveConversionHistoryToDatastore(String backupDestination, SessionInfo session) {
		BaseReplicationCommand.saveConversionHistoryToDatastore(backupDestination, session);
	}

	protected String getHostNameByUUId(String afGuid) {
		try {
			// Falls back to the GUID itself when the node has no job script or the lookup throws.
			VirtualStandbyNodeJobScript js = VirtualStandByService.getInstance().getVirtualStandbyNodeScript(afGuid);
			return js == null ? afGuid : js.getVsbNode().getNodeName();
		} catch (Exception e) {
			return afGuid;
		}
	}

	public static void connectToRemote(BackupDestinationInfo info, String afGuid, long jobID) throws Exception {
		BaseReplicationCommand.connectToRemote(info, afGuid, jobID);
	}

	public static void closeRemoteConnect(BackupDestinationInfo info) {
		BaseReplicationCommand.closeRemoteConnect(info);
	}

	protected void setMaxSnapshotCount(int maxSnapshotCount) {
		this.maxSnapshotCount = maxSnapshotCount;
	}

	protected boolean getSmartCopyFlag() {
		return smartCopyFlag;
	}

	protected void setSmartCopyFlag(boolean smartCopyFlag) {
		this.smartCopyFlag = smartCopyFlag;
	}

	protected String getSmartCopySynthetizeSession() {
		return smartCopySynthetizeSession;
	}
}
