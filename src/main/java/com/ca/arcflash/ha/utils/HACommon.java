package com.ca.arcflash.ha.utils;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.replication.BackupDestinationInfo;
import com.ca.arcflash.webservice.replication.BaseReplicationCommand;
import com.ca.arcflash.webservice.replication.SessionInfo;

import java.io.File;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/** What replication and failover of a node share: its activity log, its sessions' ADR configuration. */
public class HACommon {
	private static final Logger log = Logger.getLogger(HACommon.class);
	public static final String ADR_CONFIGURE_FILE = "AdrConfigure.xml";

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
		File file = new File(session.getSessionFolder(), ADR_CONFIGURE_FILE);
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
}
