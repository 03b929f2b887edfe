/*
 * Part of the native engine stand-in (see WSJNI): the sessions of a node at a backup destination,
 * kept as folders <destination>/<node UUID>/S<10-digit number>/ with a session.properties (type,
 * status: FINISHED when good, time in milliseconds, name, guid, backupSetFlag, password) and the backed-up items under data/.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import standin.StandInFiles;

/**
 * Reads a node's session folders in ascending name order, filling in defaults where
 * session.properties lacks a key (status FINISHED, time from the folder's modification time) and
 * sizing each session by walking its data folder. recentBackups filters that list and returns it
 * newest first, summary adds up the sizes and reverses the list, and time turns the stored UTC
 * date and time strings back into milliseconds.
 */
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
		Arrays.sort(folders);
		for (File folder : folders) {
			Properties p = StandInFiles.load(new File(folder, "session.properties"));
			JBackupInfo info = new JBackupInfo();
			info.setSessionNumber(Long.parseLong(folder.getName().substring(1)));
			info.setBackupType(Integer.parseInt(p.getProperty("type", "0")));
			info.setStatus(p.getProperty("status", "FINISHED"));
			Instant time = Instant.ofEpochMilli(Long.parseLong(p.getProperty("time", String.valueOf(folder.lastModified()))));
			info.setDate(DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC).format(time));
			info.setTime(DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC).format(time));
			info.setName(p.getProperty("name", folder.getName()));
			info.setSessionGuid(p.getProperty("guid"));
			info.setBackupSetFlag(Integer.parseInt(p.getProperty("backupSetFlag", "0")));
			info.setSize(String.valueOf(size(new File(folder, "data"))));
			result.add(info);
		}
		return result;
	}

	static long time(JBackupInfo info) {
		return Instant.parse(info.getDate() + "T" + info.getTime() + "Z").toEpochMilli();
	}

	/** backupType -1 matches any, backupStatus -1 any, 1 the FINISHED sessions; sessions come newest first. */
	static JBackupInfo[] recentBackups(String destination, int backupType, int backupStatus, Date begin, Date end,
			String nodeUUID) throws IOException {
		List<JBackupInfo> result = new ArrayList<JBackupInfo>();
		for (JBackupInfo info : sessions(destination, nodeUUID))
			if ((backupType == -1 || info.getBackupType() == backupType)
					&& (backupStatus == -1 || (backupStatus == 1) == "FINISHED".equals(info.getStatus()))
					&& (begin == null || time(info) >= begin.getTime()) && (end == null || time(info) <= end.getTime()))
				result.add(0, info);
		return result.toArray(new JBackupInfo[0]);
	}

	static JBackupInfoSummary summary(String destination, String nodeUUID) throws IOException {
		JBackupInfoSummary summary = new JBackupInfoSummary();
		File folder = nodeFolder(destination, nodeUUID);
		summary.setTotalVolumeSize(folder.getTotalSpace());
		summary.setVolumeFreeSize(folder.getUsableSpace());
		List<JBackupInfo> sessions = sessions(destination, nodeUUID);
		for (JBackupInfo info : sessions)
			summary.setBackupSize(summary.getBackupSize() + Long.parseLong(info.getSize()));
		Collections.reverse(sessions);
		summary.setBackupInfoList(sessions);
		return summary;
	}

	/** The data folder of a session, once its password (if it has one) is given. */
	static File openSession(String sessionRootPath, long sessionNumber, String sessionPassword) throws IOException {
		File folder = new File(sessionRootPath, String.format("S%010d", sessionNumber));
		Properties p = StandInFiles.load(new File(folder, "session.properties"));
		String password = p.getProperty("password", "");
		if (!password.isEmpty() && !password.equals(sessionPassword))
			throw new IOException("Wrong session password for " + folder);
		return new File(folder, "data");
	}

	static long size(File file) throws IOException {
		if (!file.exists())
			return 0;
		try (Stream<Path> paths = Files.walk(file.toPath())) {
			return paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
		}
	}
}
