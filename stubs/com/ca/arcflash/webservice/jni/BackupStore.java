/*
 * Part of the native engine stand-in (see WSJNI): the sessions of a node at a backup destination,
 * kept as folders <destination>/<node UUID>/S<10-digit number>/ with a session.properties (type,
 * status, time, name, guid, backupSetFlag, password) and the backed-up items under data/.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

class BackupStore {

	static File nodeFolder(String destination, String nodeUUID) throws IOException {
		File folder = new File(destination, nodeUUID);
		if (!folder.isDirectory())
			throw new IOException("No backups of node " + nodeUUID + " at " + destination);
		return folder;
	}

	static List<JBackupInfo> sessions(String destination, String nodeUUID) throws IOException {
		List<JBackupInfo> result = new ArrayList<JBackupInfo>();
		File[] folders = nodeFolder(destination, nodeUUID).listFiles((dir, name) -> name.matches("S\\d{10}"));
		java.util.Arrays.sort(folders);
		for (File folder : folders) {
			Properties p = load(new File(folder, "session.properties"));
			JBackupInfo info = new JBackupInfo();
			info.setSessionNumber(Long.parseLong(folder.getName().substring(1)));
			info.setBackupType(Integer.parseInt(p.getProperty("type", "0")));
			info.setBackupStatus(Integer.parseInt(p.getProperty("status", "1")));
			info.setTime(Long.parseLong(p.getProperty("time", String.valueOf(folder.lastModified()))));
			info.setName(p.getProperty("name", folder.getName()));
			info.setSessionGuid(p.getProperty("guid"));
			info.setBackupSetFlag(Integer.parseInt(p.getProperty("backupSetFlag", "0")));
			info.setSize(size(new File(folder, "data")));
			result.add(info);
		}
		return result;
	}

	/** backupType and backupStatus -1 match any; sessions come newest first. */
	static JBackupInfo[] recentBackups(String destination, int backupType, int backupStatus, Date begin, Date end,
			String nodeUUID) throws IOException {
		List<JBackupInfo> result = new ArrayList<JBackupInfo>();
		for (JBackupInfo info : sessions(destination, nodeUUID))
			if ((backupType == -1 || info.getBackupType() == backupType)
					&& (backupStatus == -1 || info.getBackupStatus() == backupStatus)
					&& (begin == null || info.getTime() >= begin.getTime()) && (end == null || info.getTime() <= end.getTime()))
				result.add(0, info);
		return result.toArray(new JBackupInfo[0]);
	}

	static JBackupInfoSummary summary(String destination, String nodeUUID) throws IOException {
		JBackupInfoSummary summary = new JBackupInfoSummary();
		File folder = nodeFolder(destination, nodeUUID);
		summary.setTotalVolumeSize(folder.getTotalSpace());
		summary.setVolumeFreeSize(folder.getUsableSpace());
		List<JBackupInfo> sessions = sessions(destination, nodeUUID);
		summary.setRecoveryPointCount(sessions.size());
		for (JBackupInfo info : sessions) {
			summary.setBackupSize(summary.getBackupSize() + info.getSize());
			if (info.getBackupType() == 0)
				summary.setRecentFull(info);
			else if (info.getBackupType() == 1)
				summary.setRecentIncremental(info);
			else
				summary.setRecentResync(info);
		}
		return summary;
	}

	/** The data folder of a session, once its password (if it has one) is given. */
	static File openSession(String sessionRootPath, long sessionNumber, String sessionPassword) throws IOException {
		File folder = new File(sessionRootPath, String.format("S%010d", sessionNumber));
		Properties p = load(new File(folder, "session.properties"));
		String password = p.getProperty("password", "");
		if (!password.isEmpty() && !password.equals(sessionPassword))
			throw new IOException("Wrong session password for " + folder);
		return new File(folder, "data");
	}

	static Properties load(File file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	static long size(File file) throws IOException {
		if (!file.exists())
			return 0;
		try (Stream<Path> paths = Files.walk(file.toPath())) {
			return paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
		}
	}
}
