/*
 * Holds the platform-independent steps of replicating a node's backup sessions, leaving the copy
 * itself and the list of replicated GUIDs to subclasses. executeReplication claims the node's
 * RepJobMonitor, which also serves as the lock for every monitor update in this class, then
 * resolves the destination and hands it to doReplication. Static helpers list the sessions under
 * VStore, pick those after the last name or GUID replicated, and check them for merging, snapshot
 * count, free space and bootable volumes. Each failed check returns a verdict and writes an entry
 * to the node's activity log through addActivityLog.
 */
package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.ADRConfigureUtil;
import com.ca.arcflash.failover.model.BackupInfo;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.DiskInfo;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.repository.RepositoryManager;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.FlashServiceErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Replicates a node's backup sessions to its standby VM. executeReplication runs one job: it
 * takes the job monitor, reads the backup destination and calls doReplication of the platform.
 * A session is the folder <destination>\VStore\S<number> as the engine names it; its file
 * session.properties holds guid, backupTime (ms), type (Full or Incremental), dataSize (bytes)
 * and the session password, encrypted (password).
 */
public abstract class BaseReplicationCommand implements Serializable {
	private static final long serialVersionUID = 4473098710231775401L;
	private static final Logger log = Logger.getLogger(BaseReplicationCommand.class);
	public static final String SESSION_INFO_FILE = "session.properties";
	public static final String CONVERSION_HISTORY_FILE = "ConversionHistory.properties";
	/**
	 * Shared by every command in the JVM and seeded with the epoch seconds at class load. Each
	 * started job takes the next value, so ids rise by one per job.
	 */
	private static final AtomicLong nextJobID = new AtomicLong(System.currentTimeMillis() / 1000);

	/**
	 * 0 or less means no limit in validateSnapshotCount. Subclasses set it through
	 * setMaxSnapshotCount.
	 */
	private int maxSnapshotCount;
	/**
	 * This field and the two below are set together by getNextSessionsToReplicate when smart copy
	 * applies. The start and synthetize session name the first and last session merged.
	 */
	private boolean smartCopyFlag;
	private String smartCopySynthetizeSession;
	private String smartCopySynthetizeStart;
	/**
	 * Transient, so it is null in a deserialized command until executeReplication stores the
	 * current script. isVSBWithoutHASupport reads it.
	 */
	private transient ReplicationJobScript jobScript;

	/**
	 * Thrown by getSessionsAfter when checkFullMachine is set and a session folder lacks the ADR
	 * configuration file.
	 */
	public static class NotFullMachineBackupSessionException extends Exception {
		private static final long serialVersionUID = -2851716357421301186L;

		public NotFullMachineBackupSessionException(String message) {
			super(message);
		}

		public NotFullMachineBackupSessionException() {
		}
	}

	/**
	 * Package-private; getReplicatedSessionGuids is the public way to call it.
	 */
	abstract String[] getGuidsOfReplicatedSessions(ReplicationJobScript jobscript) throws Exception;

	/**
	 * Its return code becomes the monitor's job status and the result of executeReplication.
	 */
	protected abstract int doReplication(ReplicationJobScript jobScript, ReplicationDestination replicationDestinaiton,
			BackupDestinationInfo backupDestinationInfo);

	/** Runs one replication job of the node; returns the code of doReplication, 1 when it can't start. */
	public int executeReplication(ReplicationJobScript jobScript) {
		// Stored before the monitor check. Even a call that returns 1 because another job is
		// running replaces the script that isVSBWithoutHASupport sees.
		this.jobScript = jobScript;
		RepJobMonitor jm = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
		// The node's monitor is the lock. A call made while a job has an id and is unfinished
		// returns 1 without touching that job's state. That return sits before the try, so the
		// finally that marks jobs finished does not run for it.
		synchronized (jm) {
			if (jm.getId() != 0 && !jm.isFinished())
				return 1;
			// The first job after class load gets the seed plus 1.
			jm.setId(nextJobID.incrementAndGet());
			jm.setFinished(false);
			jm.setCurrentJobCancelled(false);
		}
		try {
			BackupDestinationInfo destination = getBackupDestinationInfo(jobScript, true, jm.getId());
			// Only the first replication destination of the script is used.
			int ret = doReplication(jobScript, jobScript.getReplicationDestination().get(0), destination);
			synchronized (jm) {
				jm.setRepJobStatus(ret);
			}
			return ret;
		} catch (Exception e) {
			log.error("Replication job failed: " + e.getMessage(), e);
			return 1;
		} finally {
			synchronized (jm) {
				jm.setFinished(true);
			}
		}
	}

	public String[] getReplicatedSessionGuids(ReplicationJobScript jobscript) throws Exception {
		return getGuidsOfReplicatedSessions(jobscript);
	}

	/**
	 * Throws when the script's destination is empty or null. The result carries only the
	 * destination, with both login fields null. log and jobID only reach noBackupDestination.
	 */
	public static BackupDestinationInfo getBackupDestinationInfo(ReplicationJobScript jobScript, boolean log, long jobID) throws Exception {
		if (StringUtil.isEmptyOrNull(jobScript.getBackupDestination()))
			throw noBackupDestination(jobScript.getAFGuid(), log, jobID);
		BackupDestinationInfo info = new BackupDestinationInfo();
		info.setBackupDestination(jobScript.getBackupDestination());
		return info;
	}

	/** The failure of a node without backup destination, logged to the activity log when log is set. */
	public static Exception noBackupDestination(String afGuid, boolean log, long jobID) {
		if (log)
			addActivityLog(afGuid, 2L, jobID, MessageIDEnum.MsgID_replication_ret_msg, "REPLICATION_NO_BACKUP_DESTINATION");
		// The exception is returned, not thrown, so callers throw it themselves, as
		// getBackupDestinationInfo does.
		return new Exception("The node " + afGuid + " has no backup destination");
	}

	/**
	 * Joins with a backslash, so paths take the Windows form whatever the host.
	 */
	static File sessionFile(String sessionFolder, String name) {
		return new File(sessionFolder + "\\" + name);
	}

	/** The node's sessions in the destination, oldest first. */
	public static SessionInfo[] getSessionsFromBackupDestnation(String afGuid, BackupDestinationInfo info) throws ServiceException {
		// A null info fails with VCM_NO_BACKUP_DESTINATION rather than listing nothing.
		if (info == null)
			throw new ServiceException("The node " + afGuid + " has no backup destination", FlashServiceErrorCode.VCM_NO_BACKUP_DESTINATION);
		String vstore = info.getBackupDestination() + "\\VStore\\";
		File root = new File(vstore).getAbsoluteFile();
		String prefix = root.getName();
		// Keyed by session name. Names are S plus ten zero-padded digits, so text order is number
		// order and values() yields the oldest first; for example, S0000000009 comes before
		// S0000000010.
		TreeMap<String, SessionInfo> sessions = new TreeMap<String, SessionInfo>();
		String[] names = root.getParentFile() == null ? null : root.getParentFile().list();
		for (String name : names == null ? new String[0] : names) {
			if (!name.startsWith(prefix) || !name.endsWith("\\" + SESSION_INFO_FILE))
				continue;
			String sessionName = name.substring(prefix.length(), name.length() - SESSION_INFO_FILE.length() - 1);
			// Skips any name not of that form, such as S12.
			if (!sessionName.matches("S\\d{10}"))
				continue;
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(root.getParentFile(), name))) {
				p.load(in);
			} catch (Exception e) {
				log.error("Failed to read the session " + sessionName + ": " + e.getMessage());
				continue;
			}
			SessionInfo s = new SessionInfo();
			s.setSessionName(sessionName);
			s.sessionGuid = p.getProperty("guid");
			// A missing dataSize or backupTime reads as 0. A non-numeric value throws
			// NumberFormatException out of the method.
			s.sessionDataSize = Long.parseLong(p.getProperty("dataSize", "0"));
			s.setBackupTime(Long.parseLong(p.getProperty("backupTime", "0")));
			// Any type other than Full, compared ignoring case, counts as not full.
			s.setFull("Full".equalsIgnoreCase(p.getProperty("type")));
			s.setEncryptPasswordHash(p.getProperty("password"));
			s.setSessionFolder(vstore + sessionName);
			sessions.put(sessionName, s);
		}
		return sessions.values().toArray(new SessionInfo[0]);
	}

	/**
	 * The sessions after lastSessionName, or after the last replicated session when it is null.
	 * When more are waiting than the standby VM keeps snapshots, the oldest are merged into one
	 * (smart copy) ending at the synthetize session.
	 */
	protected SessionInfo[] getNextSessionsToReplicate(ReplicationJobScript jobScript, boolean smartCopy, String lastSessionName,
			boolean checkFullMachine, BaseReplicationJobContext context, BackupDestinationInfo info) throws Exception {
		// A null lastSessionName makes getSessionsAfter start after the last replicated GUID.
		List<SessionInfo> next = getSessionsAfter(jobScript.getAFGuid(), lastSessionName, checkFullMachine, info);
		int keep = jobScript.getStandbySnapshots();
		// With keep 3 and five waiting sessions A to E, start is A (index 0) and the synthetize
		// session is C (index 5 - 3 = 2). A to C merge into one and D and E follow, which leaves
		// three snapshots. This method only sets these fields and never clears them, so when the
		// condition is false, earlier values stay.
		if (smartCopy && keep > 0 && next.size() > keep) {
			smartCopyFlag = true;
			smartCopySynthetizeStart = next.get(0).getSessionName();
			smartCopySynthetizeSession = next.get(next.size() - keep).getSessionName();
		}
		// The list is not shortened; only the fields mark the merge.
		return next.toArray(new SessionInfo[0]);
	}

	/**
	 * The node's sessions after lastSessionName, or after its last replicated session when it is null;
	 * with checkFullMachine, each must be a full machine backup.
	 */
	public static List<SessionInfo> getSessionsAfter(String afGuid, String lastSessionName, boolean checkFullMachine, BackupDestinationInfo info)
			throws Exception {
		SessionInfo[] all = getSessionsFromBackupDestnation(afGuid, info);
		String lastGuid = null;
		// The GUID of the last replicated session is looked up only when no name is given, so a
		// given name is matched by name alone.
		if (lastSessionName == null) {
			ProductionServerRoot root = RepositoryManager.getProductionServerRoot(afGuid);
			if (root != null && root.getReplicaRoot() != null)
				lastGuid = root.getReplicaRoot().getLatestReplicatedSession();
		}
		int from = 0;
		// Keeps the index after the last match. With S1, S2 and S3 and last S2, from is 2 and only
		// S3 is returned. No match leaves from at 0 and returns every session. The GUID match
		// ignores case.
		for (int i = 0; i < all.length; i++)
			if (all[i].getSessionName().equals(lastSessionName) || (lastGuid != null && lastGuid.equalsIgnoreCase(all[i].getSessionGuid())))
				from = i + 1;
		List<SessionInfo> next = new ArrayList<SessionInfo>();
		for (int i = from; i < all.length; i++) {
			// The first session without the ADR configuration file throws, so no partial list
			// comes back.
			if (checkFullMachine && !sessionFile(all[i].getSessionFolder(), HACommon.ADR_CONFIGURE_FILE).isFile())
				throw new NotFullMachineBackupSessionException("The session " + all[i].getSessionName() + " is not a full machine backup");
			next.add(all[i]);
		}
		return next;
	}

	protected boolean checkIfSessionMerging(ReplicationJobScript jobScript, SessionInfo[] sessions, long jobID) {
		return checkIfSessionMerging(jobScript.getAFGuid(), sessions, jobID);
	}

	/** A session of the list is gone from the destination: a merge has run. */
	public static boolean checkIfSessionMerging(String afGuid, SessionInfo[] sessions, long jobID) {
		// Stops at the first session whose session.properties is gone and logs its name. An empty
		// array gives false.
		for (SessionInfo s : sessions)
			if (!sessionFile(s.getSessionFolder(), SESSION_INFO_FILE).isFile()) {
				addActivityLog(afGuid, 2L, jobID, MessageIDEnum.MsgID_replication_ret_msg, "REPLICATION_SESSION_MERGED", s.getSessionName());
				return true;
			}
		return false;
	}

	/**
	 * By default checks only the standby snapshot count. Subclasses can override it for their
	 * platform.
	 */
	protected boolean validatePlatformDestination(String afGuid, long jobID, ReplicationJobScript jobScript, ReplicationDestination destination) {
		return validateSnapshotCount(afGuid, jobID, jobScript.getStandbySnapshots(), maxSnapshotCount);
	}

	/** The standby snapshot count must lie between 1 and the most the platform keeps (no limit when maxSnapshotCount is 0). */
	public static boolean validateSnapshotCount(String afGuid, long jobID, int count, int maxSnapshotCount) {
		// For example, count 5 with max 3 fails and logs both numbers. With max 0, any count from
		// 1 up passes. A count of 0 or less always fails.
		if (count >= 1 && (maxSnapshotCount <= 0 || count <= maxSnapshotCount))
			return true;
		addActivityLog(afGuid, 2L, jobID, MessageIDEnum.MsgID_replication_ret_msg, "REPLICATION_INVALID_SNAPSHOT_COUNT", String.valueOf(count),
				String.valueOf(maxSnapshotCount));
		return false;
	}

	protected boolean compareSessionSizeWithStorageSize(ReplicationJobScript jobScript, BackupDestinationInfo info, ReplicationDestination dest,
			SessionInfo session, long jobID, HashMap<String, DiskInfo> freeStorage, StringBuilder freeSizeMB, StringBuilder sessionSizeMB) {
		// Delegates to sessionFitsStorage; subclasses can override it.
		return sessionFitsStorage(dest, session, freeStorage, freeSizeMB, sessionSizeMB);
	}

	/** The session's data fits the free space of the storages the destination's disks use. */
	public static boolean sessionFitsStorage(ReplicationDestination dest, SessionInfo session, HashMap<String, DiskInfo> freeStorage,
			StringBuilder freeSizeMB, StringBuilder sessionSizeMB) {
		// Each storage counts once even when several disks sit on it. Two disks on A with 10 GB
		// free and one on B with 5 GB give 15 GB. Storages absent from freeStorage add nothing.
		long free = 0;
		List<String> counted = new ArrayList<String>();
		for (DiskDestination dd : dest.getDiskDestinations()) {
			DiskInfo disk = freeStorage.get(dd.getStorage().getName());
			if (disk != null && !counted.contains(dd.getStorage().getName())) {
				counted.add(dd.getStorage().getName());
				free += disk.getFreeSize();
			}
		}
		// The builders get whole MiB, the byte count shifted right by 20 and truncated; 1,572,864
		// bytes give 1. The comparison itself uses exact bytes. Both values are appended, so a
		// builder that already holds text keeps it in front.
		freeSizeMB.append(free >> 20);
		sessionSizeMB.append(session.getSessionDataSize() >> 20);
		return session.getSessionDataSize() <= free;
	}

	protected static int convertSessionNameToSessionNumber(String sessionName) {
		// Drops the leading S, so S0000000012 gives 12. Numbers above 2147483647 exceed int and
		// throw NumberFormatException.
		return Integer.parseInt(sessionName.substring(1));
	}

	protected BaseReplicationJobContext getJobContext(long jobID) {
		// Returns a fresh context on each call; nothing is cached.
		return new BaseReplicationJobContext(jobID);
	}

	protected boolean isVirtualStandbyCancelled(RepJobMonitor jm) {
		// Reads the flag that executeReplication clears when a job starts.
		return jm.isCurrentJobCancelled();
	}

	protected boolean isVSBWithoutHASupport() {
		// Uses the script stored by executeReplication, so it needs that call first on the same
		// instance.
		return ManualConversionUtility.isVSBWithoutHASupport(jobScript);
	}

	public static void setJobMonitorSnapshotCount(String afGuid) {
		// Counts only the snapshots of a Nutanix replica root. Any other root, a null list or a
		// failed lookup sets 0.
		int count = 0;
		try {
			ProductionServerRoot root = RepositoryManager.getProductionServerRoot(afGuid);
			if (root != null && root.getReplicaRoot() instanceof NutanixReplicaRoot && ((NutanixReplicaRoot) root.getReplicaRoot()).getSnapshots() != null)
				count = ((NutanixReplicaRoot) root.getReplicaRoot()).getSnapshots().size();
		} catch (Exception e) {
			log.warn("Failed to count the snapshots of " + afGuid + ": " + e.getMessage());
		}
		RepJobMonitor jm = CommonService.getInstance().getRepJobMonitorInternal(afGuid);
		synchronized (jm) {
			jm.setSnapshotCount(count);
		}
	}

	public static void calculateThroughput(RepJobMonitor jm, String afGuid) {
		synchronized (jm) {
			// Sets only the elapsed time, in ms from the monitor's start time to now.
			jm.setRepJobElapsedTime(System.currentTimeMillis() - jm.getRepJobStartTime());
		}
	}

	/** Logs the message key, formatted with args, for the node's current job. */
	public static void addActivityLog(String afGuid, long level, MessageIDEnum messageID, String key, String... args) {
		// Uses the id of the job the node's monitor holds at the time of the call.
		addActivityLog(afGuid, level, CommonService.getInstance().getRepJobMonitorInternal(afGuid).getId(), messageID, key, args);
	}

	public static void addActivityLog(String afGuid, long level, long jobID, MessageIDEnum messageID, String key, String... args) {
		// The text is the resource for key formatted with args, followed by four empty strings.
		// key and args are also passed unformatted.
		HACommon.addActivityLogByAFGuid(key, args, level, jobID, 1075445765L, messageID,
				new String[] { ReplicationMessage.getResource(key, (Object[]) args), "", "", "", "" }, afGuid);
	}

	/** Records in the destination the last session converted. */
	public static void saveConversionHistoryToDatastore(String backupDestination, SessionInfo session) {
		// Overwrites the file with the session's name and GUID. A failure is only logged, so the
		// caller is not told the save failed.
		Properties p = new Properties();
		p.setProperty("lastConvertedSession", session.getSessionName());
		p.setProperty("lastConvertedSessionGuid", session.getSessionGuid());
		try (OutputStream out = new FileOutputStream(backupDestination + "\\" + CONVERSION_HISTORY_FILE)) {
			p.store(out, null);
		} catch (Exception e) {
			log.error("Failed to save the conversion history: " + e.getMessage());
		}
	}

	protected String getHostNameByUUId(String afGuid) {
		ReplicationJobScript js = HAService.getInstance().getReplicationJobScript(afGuid);
		// Falls back to afGuid when no job script is registered for the node.
		return js == null ? afGuid : js.getNodeName();
	}

	/** The destination must be reachable; a local one needs no network login. */
	public static void connectToRemote(BackupDestinationInfo info, String afGuid, long jobID) throws Exception {
		// Resolves the folder above VStore, which is the destination itself, and only checks that
		// it is a directory. No login or connection is made.
		File folder = new File(info.getBackupDestination() + "\\VStore\\").getAbsoluteFile().getParentFile();
		if (folder == null || !folder.isDirectory())
			throw new Exception("Unable to reach the backup destination " + info.getBackupDestination());
	}

	/** A local destination holds no network connection to close. */
	public static void closeRemoteConnect(BackupDestinationInfo info) {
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

	protected String getSmartCopySynthetizeStart() {
		return smartCopySynthetizeStart;
	}

	protected int getMaxSnapshotCount() {
		return maxSnapshotCount;
	}

	/** null when the session has no BackupInfo.xml. */
	protected BackupInfo getBackupInfo(SessionInfo session) {
		// Any exception from HACommon, not only a missing file, yields null after its message is
		// logged.
		try {
			return HACommon.getBackupInfo(session);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/** Warns when a disk of the session's ADR configuration has no data in the session. */
	protected void warnIncompleteSession(NativeFacade nativeFacade, long jobID, ADRConfigure adrConfigure, String sessionName,
			ReplicationJobScript jobScript) {
		// The folder comes from the script's destination, not from a SessionInfo.
		String folder = jobScript.getBackupDestination() + "\\VStore\\" + sessionName;
		// Each disk lacking its disk<signature>.D2D file gets its own entry at level 1, and
		// checking goes on after a miss.
		for (Disk disk : adrConfigure.getDisks())
			if (!sessionFile(folder, "disk" + disk.getSignature() + ".D2D").isFile())
				addActivityLog(jobScript.getAFGuid(), 1L, jobID, MessageIDEnum.MsgID_replication_ret_msg, "REPLICATION_INCOMPLETE_SESSION", sessionName,
						disk.getSignature());
	}

	/** 0 bootable, -1 no boot volume, -2 no system volume, 1 no AdrConfigure.xml in the session. */
	protected int hasSystemAndBootVolume(SessionInfo session, String afGuid, long jobID) {
		ADRConfigure adr;
		try {
			adr = HACommon.getAdrConfigure(session);
		} catch (Exception e) {
			// Any failure reading the configuration gives 1.
			return 1;
		}
		// The system volume is checked first, so a session lacking both volumes returns -2. A
		// volume counts as missing when it is null or lies on no disk.
		if (adr.getSystemVolume() == null || ADRConfigureUtil.getVolumeDisk(adr, ADRConfigureUtil.getSystemVolumeId(adr)) == null)
			return -2;
		if (adr.getBootvolume() == null || ADRConfigureUtil.getVolumeDisk(adr, ADRConfigureUtil.getBootVolumeId(adr)) == null)
			return -1;
		return 0;
	}

	/** The registry switch SkipCheckSessionBootable (1) lets sessions without boot or system volume replicate. */
	protected boolean IfSkipCheckSessionBootable(SessionInfo session, ReplicationJobScript jobScript) {
		// A missing value reads as the default 0, which keeps the check on, as does any value
		// other than 1.
		return FlashSwitch.getSwitchIntFromReg("SkipCheckSessionBootable", 0, FlashSwitchDefine.VSB_REG_ROOT) == 1;
	}

	protected SessionInfo[] getSessionsForManualConversion(String afGuid, boolean checkFullMachine, BaseReplicationJobContext context,
			BackupDestinationInfo info) throws ServiceException {
		// Returns every session in the destination, oldest first, with none skipped for having
		// been replicated.
		return getSessionsFromBackupDestnation(afGuid, info);
	}
}
