package com.ca.arcflash.ha.utils;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.BackupInfo;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.replication.BackupDestinationInfo;
import com.ca.arcflash.webservice.replication.BaseReplicationCommand;
import com.ca.arcflash.webservice.replication.SessionInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/** What replication and failover of a node share: its activity log, its sessions' ADR configuration. */
public class HACommon {
	private static final Logger log = Logger.getLogger(HACommon.class);
	public static final String ADR_CONFIGURE_FILE = "AdrConfigure.xml";
	public static final String BACKUP_INFO_FILE = "BackupInfo.XML";

	/** msgs holds the message text and its four extra fields; the entry is kept under the node and job. */
	public static void addActivityLogByAFGuid(String resourceKey, String[] resourceArgs, long level, long jobID,
			long resourceID, MessageIDEnum messageID, String[] msgs, String afGuid) {
		String[] params = new String[msgs.length + 1];
		System.arraycopy(msgs, 0, params, 0, msgs.length);
		params[msgs.length] = afGuid;
		WSJNI.AddLogActivity(level, jobID, resourceID, messageID.name(), params);
	}

	/** The largest number of snapshots a Nutanix standby VM keeps (registry switch). */
	public static int getMaxSnapshotCountForNutanix(String afGuid) {
		return FlashSwitch.getSwitchIntFromReg("NutanixMaxSnapshotCount", 24, FlashSwitchDefine.VSB_REG_ROOT);
	}

	/** The ADR configuration of a session, read from the AdrConfigure.xml in its folder. */
	public static ADRConfigure getAdrConfigure(SessionInfo session) throws Exception {
		File file = new File(session.getSessionFolder() + "\\" + ADR_CONFIGURE_FILE);
		if (!file.isFile())
			throw new Exception("The session " + session.getSessionName() + " has no " + ADR_CONFIGURE_FILE);
		return JAXB.unmarshal(file, ADRConfigure.class);
	}

	/** The ADR configuration of the node's latest session, or null when it can't be read. */
	public static ADRConfigure getADRConfiguration(String afGuid, BackupDestinationInfo destination) {
		try {
			SessionInfo[] sessions = BaseReplicationCommand.getSessionsFromBackupDestnation(afGuid, destination);
			return sessions.length == 0 ? null : getAdrConfigure(sessions[sessions.length - 1]);
		} catch (Exception e) {
			log.error("Failed to read the ADR configuration of " + afGuid + ": " + e.getMessage());
			return null;
		}
	}

	/** The password of a session kept for a managed service provider: its sealed password, opened. */
	public static String getMspArSessionPassword(String afGuid, String backupDestination, String sessionName) throws Exception {
		for (SessionInfo s : BaseReplicationCommand.getSessionsFromBackupDestnation(afGuid, destination(backupDestination)))
			if (s.getSessionName().equals(sessionName))
				return WSJNI.AFDecryptString(s.getEncryptPasswordHash());
		return null;
	}

	private static BackupDestinationInfo destination(String folder) {
		BackupDestinationInfo info = new BackupDestinationInfo();
		info.setBackupDestination(folder);
		return info;
	}

	/** As addActivityLogByAFGuid, for an entry kept out of the job history. */
	public static void addActivityLogByAFGuidWithoutJobHistory(String resourceKey, String[] resourceArgs, long level, long jobID,
			int jobType, long resourceID, MessageIDEnum messageID, String[] msgs, String afGuid) {
		addActivityLogByAFGuid(resourceKey, resourceArgs, level, jobID, resourceID, messageID, msgs, afGuid);
	}

	/** The signature of a disk as the standby VM's disks show it: a GPT disk's GUID without braces. */
	public static String handleGTPDiskSignature(Disk disk) {
		return disk.getSignature() == null ? null : disk.getSignature().replace("{", "").replace("}", "");
	}

	/** The largest number of snapshots a cloud standby VM keeps (registry switch). */
	public static int getMaxSnapshotCountForCloud(String afGuid) {
		return FlashSwitch.getSwitchIntFromReg("CloudMaxSnapshotCount", 24, FlashSwitchDefine.VSB_REG_ROOT);
	}

	public static String date2String(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** The backup information of a session, from the BackupInfo.xml in its folder. */
	public static BackupInfo getBackupInfo(SessionInfo session) throws Exception {
		File file = new File(session.getSessionFolder() + "\\" + BACKUP_INFO_FILE);
		if (!file.isFile())
			throw new Exception("The session " + session.getSessionName() + " has no " + BACKUP_INFO_FILE);
		return JAXB.unmarshal(file, BackupInfo.class);
	}

	/** The backup information of the node's latest session. */
	public static BackupInfo getBackupConfiguration(String afGuid, BackupDestinationInfo destination) throws Exception {
		SessionInfo[] sessions = BaseReplicationCommand.getSessionsFromBackupDestnation(afGuid, destination);
		if (sessions.length == 0)
			throw new Exception("The node " + afGuid + " has no session");
		return getBackupInfo(sessions[sessions.length - 1]);
	}

	/** The files of a session folder (named <folder>\\<file>). */
	public static File[] getSessionFiles(String sessionFolder) {
		File folder = new File(sessionFolder).getAbsoluteFile();
		String prefix = folder.getName() + "\\";
		File[] files = folder.getParentFile().listFiles(f -> f.getName().startsWith(prefix));
		return files == null ? new File[0] : files;
	}

	/** Deletes the session's HART files (*.HART, change tracking of converted data); returns those left. */
	public static String[] deleteHartFiles(ReplicationJobScript jobScript, SessionInfo session) {
		List<String> undeleted = new ArrayList<String>();
		for (File f : getSessionFiles(session.getSessionFolder()))
			if (f.getName().toUpperCase().endsWith(".HART") && !f.delete())
				undeleted.add(f.getName());
		return undeleted.toArray(new String[0]);
	}

	/** deleteHartFiles for every session of the destination up to session. */
	public static String[] deleteHartFilesRecursiveAllSession(ReplicationJobScript jobScript, SessionInfo session) {
		List<String> undeleted = new ArrayList<String>();
		File folder = new File(session.getSessionFolder()).getAbsoluteFile();
		String vstore = folder.getName().substring(0, folder.getName().length() - session.getSessionName().length());
		String[] names = folder.getParentFile().list();
		for (String name : names == null ? new String[0] : names)
			if (name.startsWith(vstore) && name.toUpperCase().endsWith(".HART")
					&& name.substring(vstore.length()).compareTo(session.getSessionName() + "\\~") < 0
					&& !new File(folder.getParentFile(), name).delete())
				undeleted.add(name);
		return undeleted.toArray(new String[0]);
	}

	/** The registry switch SkipCheckNonWindows (1) lets standby tasks of non-Windows nodes run. */
	public static boolean getSkipCheckNonWindows() {
		return FlashSwitch.getSwitchIntFromReg("SkipCheckNonWindows", 0, FlashSwitchDefine.VSB_REG_ROOT) == 1;
	}

	/** The user of domain\\user or user@domain. */
	public static String getUserFromUsername(String userName) {
		if (userName == null)
			return null;
		int slash = userName.indexOf('\\');
		if (slash >= 0)
			return userName.substring(slash + 1);
		int at = userName.indexOf('@');
		return at >= 0 ? userName.substring(0, at) : userName;
	}

	/** The domain of domain\\user or user@domain, "" when none. */
	public static String getDomainFromUsername(String userName) {
		if (userName == null)
			return "";
		int slash = userName.indexOf('\\');
		if (slash >= 0)
			return userName.substring(0, slash);
		int at = userName.indexOf('@');
		return at >= 0 ? userName.substring(at + 1) : "";
	}
}
