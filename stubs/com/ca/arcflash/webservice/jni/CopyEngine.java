/*
 * Part of the native engine stand-in (see WSJNI): copies of recovery points. A copy destination
 * is a local folder; one holding an account.properties (user, password) admits only that account.
 * The good backups counted per node type and node for "copy after N backups" and the last session
 * copied from each backup folder are kept in Configuration/CopyEngine.properties. A copy puts
 * session S<n> of a node's backup folder (see BackupStore) at <destination>/S<n>, or at
 * <bucket>/<node UUID>/S<n> for a copy to a cloud bucket, keeps the newest restPoint sessions there
 * and holds <backup folder>/crp.lock while it runs. A cloud bucket is the folder CopyCloud/<bucket>
 * under the install folder, the account that made it in its .owner file.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.jni.model.JRestorePoint;
import com.ca.arcflash.service.jni.model.JRestorePointResult;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.StandInFiles;

class CopyEngine {
	private static final long JOB_TYPE_COPY = 2, STATUS_FINISHED = 1, STATUS_FAILED = 3;

	private static File stateFile() {
		return WSJNI.file("Configuration", "CopyEngine.properties");
	}

	private static synchronized long update(String key, long delta, boolean reset) throws IOException {
		Properties state = WSJNI.load(stateFile());
		long value = reset ? delta : Long.parseLong(state.getProperty(key, "0")) + delta;
		state.setProperty(key, String.valueOf(value));
		StandInFiles.store(state, stateFile());
		return value;
	}

	static void validateDestUser(String destination, String domain, String user, String password) throws ServiceException {
		if (StringUtil.isEmptyOrNull(destination) || (new File(destination).exists() && !new File(destination).isDirectory()))
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidDestination);
		Properties account = WSJNI.load(new File(destination, "account.properties"));
		String name = StringUtil.isEmptyOrNull(domain) ? user : domain + "\\" + user;
		if (!account.isEmpty() && (!account.getProperty("user", "").equals(name) || !account.getProperty("password", "").equals(password)))
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidDestination);
	}

	static void initCopyDestination(String destination, String domain, String user, String password) throws ServiceException {
		validateDestUser(destination, domain, user, password);
		if (!new File(destination).mkdirs() && !new File(destination).isDirectory())
			throw new ServiceException(FlashServiceErrorCode.CopyJob_InvalidDestination);
	}

	static long addSucceedBackupNum(String nodeUUID, int nodeType) throws IOException {
		update("count." + nodeType + "." + nodeUUID, 1, false);
		return 0;
	}

	/** True, and the count starts again, once the node had interval good backups. */
	static boolean checkInterval(int interval, String nodeUUID, int nodeType) throws IOException {
		String key = "count." + nodeType + "." + nodeUUID;
		if (interval <= 0 || update(key, 0, false) < interval)
			return false;
		update(key, 0, true);
		return true;
	}

	static void enableExport(boolean enabled, String nodeUUID, int nodeType) throws IOException {
		if (!enabled)
			update("count." + nodeType + "." + nodeUUID, 0, true);
	}

	/** Picks the newest good session of the job's backup folder that was not copied yet. */
	static void canCopy(CopyJob job) throws IOException {
		File folder = new File(job.getSessionPath());
		long copied = update("copied." + folder.getAbsolutePath(), 0, false);
		job.setSubmitCopy(false);
		if (!folder.isDirectory())
			return;
		for (JBackupInfo session : BackupStore.sessions(folder.getParent(), folder.getName()))
			if ("FINISHED".equalsIgnoreCase(session.getStatus()) && session.getSessionNumber() > copied) {
				job.setSessionNumber(session.getSessionNumber());
				job.setSubmitCopy(true);
			}
	}

	static String sessionPassword(long sessionNumber, String sessionPath) {
		return WSJNI.load(new File(new File(sessionPath, String.format("S%010d", sessionNumber)), "session.properties")).getProperty("password", "");
	}

	static int copy(long jobID, CopyJob job, JJobMonitor monitor) {
		String sessionPath = job.getSessionPath();
		long sessionNumber = job.getSessionNumber();
		int restPoint = job.getRestPoint();
		ArchiveCloudDestInfo cloud = job.getCloudInfo();
		String destination = cloud == null || StringUtil.isEmptyOrNull(cloud.getcloudBucketName()) ? job.getDestinationPath()
				: new File(bucket(cloud), new File(sessionPath).getName()).getPath();
		monitor.setUlJobID(jobID);
		monitor.setUlJobType(JOB_TYPE_COPY);
		File lock = new File(sessionPath, "crp.lock");
		try {
			String name = String.format("S%010d", sessionNumber);
			File source = new File(sessionPath, name);
			if (!new File(source, "session.properties").isFile() || StringUtil.isEmptyOrNull(destination))
				throw new IOException("No session " + source + " or no destination");
			Files.write(lock.toPath(), String.valueOf(jobID).getBytes(StandardCharsets.UTF_8));
			File target = new File(destination, name);
			if (target.exists())
				StandInFiles.deleteTree(target.toPath());
			StandInFiles.copyTree(source.toPath(), target.toPath());
			monitor.setUlTotalSize(BackupStore.size(target));
			monitor.setUlProcessedSize(monitor.getUlTotalSize());
			File[] copies = new File(destination).listFiles((dir, child) -> child.matches("S\\d{10}"));
			Arrays.sort(copies);
			for (int i = 0; restPoint > 0 && i < copies.length - restPoint; i++)
				StandInFiles.deleteTree(copies[i].toPath());
			synchronized (CopyEngine.class) {
				if (update("copied." + new File(sessionPath).getAbsolutePath(), 0, false) < sessionNumber)
					update("copied." + new File(sessionPath).getAbsolutePath(), sessionNumber, true);
			}
			monitor.setUlJobStatus(STATUS_FINISHED);
			return 0;
		} catch (IOException | RuntimeException e) {
			monitor.setUlJobStatus(STATUS_FAILED);
			return -1;
		} finally {
			lock.delete();
			monitor.setUlJobPhase(32);
		}
	}

	static void deleteLocks(CopyJob job) {
		if (job.getSessionPath() != null)
			new File(job.getSessionPath(), "crp.lock").delete();
	}

	static JRestorePointResult restorePoints(String destination) throws IOException {
		List<JRestorePoint> points = new ArrayList<JRestorePoint>();
		File[] copies = new File(destination).listFiles((dir, child) -> child.matches("S\\d{10}"));
		for (File copy : copies == null ? new File[0] : copies) {
			JRestorePoint point = new JRestorePoint();
			point.setNodeUuid(new File(destination).getName());
			point.setDataSize(String.valueOf(BackupStore.size(copy)));
			points.add(0, point);
		}
		JRestorePointResult result = new JRestorePointResult();
		result.setRecoverypointArray(points.toArray(new JRestorePoint[0]));
		return result;
	}

	private static File bucket(ArchiveCloudDestInfo info) {
		return Paths.get(CommonUtil.D2DInstallPath, "CopyCloud", info.getcloudBucketName()).toFile();
	}

	/** 0 made, 419 the account's own bucket, 434 another account's, 415 a name the cloud refuses. */
	static long verifyBucket(ArchiveCloudDestInfo info) throws IOException {
		if (!info.getcloudBucketName().matches("[a-z0-9][a-z0-9.-]{2,62}"))
			return 415;
		File owner = new File(bucket(info), ".owner");
		String account = String.valueOf(info.getcloudVendorUserName());
		if (owner.isFile())
			return new String(Files.readAllBytes(owner.toPath()), StandardCharsets.UTF_8).equals(account) ? 419 : 434;
		owner.getParentFile().mkdirs();
		Files.write(owner.toPath(), account.getBytes(StandardCharsets.UTF_8));
		return 0;
	}

	/** The copies in the bucket, by node folder. */
	static void recoveryPointsInBucket(ArchiveCloudDestInfo info, Map<String, List<JRestorePoint>> map) throws IOException {
		File[] nodes = bucket(info).listFiles(File::isDirectory);
		for (File node : nodes == null ? new File[0] : nodes)
			map.put(node.getName(), Arrays.asList(restorePoints(node.getPath()).getRecoverypointArray()));
	}
}
