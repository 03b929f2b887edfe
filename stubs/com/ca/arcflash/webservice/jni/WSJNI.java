/*
 * Stand-in for the native backup engine that the agent reaches through JNI, which these machines
 * lack. It does the engine's plain work on local data under the install folder:
 * the activity log is the file Logs/ActivityLog.txt, one tab-separated entry a line.
 * Users and passwords: Configuration/Users.properties ("user" or "DOMAIN/user" = password).
 * Encryption: AES with a key made once in Configuration/MachineKey. Backup sessions: the folders
 * of a backup destination, each with a session.properties (time, type, status, dataSize,
 * encryptType, encryptPasswordHash = SHA-256 hex of the session password,
 * machineType: 0 physical, 1 virtual, guid; a folder S<10 digits> gives the session number);
 * a node's sessions at <destination>/<node UUID>/S<10 digits> (BackupStore). The job monitor of the running job: Logs/JobMonitor.properties. Remote deploys:
 * recorded in Logs/RemoteDeploy.txt. The TPM: Configuration/TPM.properties (present, sealed).
 * SQL Server: Configuration/SQLServer.properties (login.USER=password,
 * instance.NAME=db:recoveryModel:createdMillis,..., log.NAME=mark@millis,...,
 * availabilityGroup=true|false). Volume sizes: the local file system. The Microsoft 365 tenant and
 * the Oracle hosts are folders under the install folder (TenantStandIn, OracleStandIn); backup jobs
 * run on threads of their own (BackupEngine); replication work is in HAEngine.
 * Registry values come from the registry stand-in. A recovery point session is a folder: volume
 * "\\?\Volume{x}\" of session S of destination D is the folder D/S/Volume{x}; mounting copies it
 * to the mount path (read-only unless writable) and dismounting deletes the copy. A restore copies
 * the chosen items of a session folder into the destination and reports the job's end.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.instantvm.InstantVHDInfo;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.service.jni.model.JActivityLog;
import com.ca.arcflash.service.jni.model.JRestorePoint;
import com.ca.arcflash.service.jni.model.JRestorePointResult;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JOneDriveItem;
import com.ca.arcflash.webservice.jni.model.JOracleDatabaseItem;
import com.ca.arcflash.webservice.jni.model.JRWLong;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.ha.webservice.jni.CloudDriverInjectionRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInFiles;

public class WSJNI {

	public static synchronized int AddLogActivity(long level, long jobID, long resourceID, String messageID, String[] params) {
		StringBuilder line = new StringBuilder();
		line.append(System.currentTimeMillis()).append('\t').append(level).append('\t').append(jobID)
				.append('\t').append(resourceID).append('\t').append(messageID);
		for (String param : params)
			line.append('\t').append(param == null ? "" : param.replaceAll("[\t\r\n]", " "));
		try {
			StandInFiles.append(file("Logs", "ActivityLog.txt"), line.toString());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	static File file(String folder, String name) {
		return new File(new File(CommonUtil.D2DInstallPath, folder), name);
	}

	/** The properties of the file, none when it is missing. */
	static Properties load(File file) {
		try {
			return file.exists() ? StandInFiles.load(file) : new Properties();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int validateUser(String userName, String password, String domain) {
		Properties users = load(file("Configuration", "Users.properties"));
		String key = domain == null || domain.isEmpty() ? userName : domain + "/" + userName;
		return password != null && password.equals(users.getProperty(key)) ? 0 : 1326;
	}

	private static synchronized SecretKeySpec machineKey() throws IOException {
		File file = file("Configuration", "MachineKey");
		if (!file.exists()) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), key);
		}
		return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
	}

	public static String AFEncrypt(String plainText) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, machineKey(), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] all = Arrays.copyOf(iv, 16 + data.length);
		System.arraycopy(data, 0, all, 16, data.length);
		return Base64.getEncoder().encodeToString(all);
	}

	public static String AFDecrypt(String encrypted) throws Exception {
		byte[] all = Base64.getDecoder().decode(encrypted);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, machineKey(), new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
	}

	/** AFEncrypt, null when there is nothing to seal or sealing fails. */
	public static String EncryptDNSPassword(String password) {
		try {
			return password == null ? null : AFEncrypt(password);
		} catch (Exception e) {
			return null;
		}
	}

	/** AFDecrypt, null when the text was not sealed with this machine's key. */
	public static String AFDecryptString(String sealed) {
		try {
			return sealed == null || sealed.isEmpty() ? sealed : AFDecrypt(sealed);
		} catch (Exception e) {
			return null;
		}
	}

	/** The sessions of a backup destination, newest first; null when the destination is missing. */
	public static List<JBackupInfo> GetBackupSessions(String destination) {
		File[] folders = new File(destination).listFiles(folder -> new File(folder, "session.properties").isFile());
		if (folders == null)
			return null;
		List<JBackupInfo> sessions = new ArrayList<JBackupInfo>();
		for (File folder : folders) {
			Properties p = load(new File(folder, "session.properties"));
			JBackupInfo info = new JBackupInfo();
			info.setName(folder.getName());
			if (folder.getName().matches("S\\d{10}"))
				info.setSessionNumber(Long.parseLong(folder.getName().substring(1)));
			info.setSessionGuid(p.getProperty("guid"));
			Instant time = Instant.ofEpochMilli(Long.parseLong(p.getProperty("time")));
			info.setDate(DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC).format(time));
			info.setTime(DateTimeFormatter.ofPattern("HH:mm:ss.SSS").withZone(ZoneOffset.UTC).format(time));
			info.setBackupType(Integer.parseInt(p.getProperty("type", "0")));
			info.setStatus(p.getProperty("status", "FINISHED"));
			info.setSize(p.getProperty("dataSize", "0"));
			info.setEncryptType(Integer.parseInt(p.getProperty("encryptType", "0")));
			info.setEncryptPasswordHash(p.getProperty("encryptPasswordHash", ""));
			info.setMachineType(Integer.parseInt(p.getProperty("machineType", "0")));
			sessions.add(info);
		}
		sessions.sort((a, b) -> (b.getDate() + b.getTime()).compareTo(a.getDate() + a.getTime()));
		return sessions;
	}

	/** Entries of the activity log, newest first. */
	public static synchronized List<JActivityLog> GetActivityLogs() throws IOException {
		List<JActivityLog> logs = new ArrayList<JActivityLog>();
		File file = file("Logs", "ActivityLog.txt");
		if (!file.exists())
			return logs;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", -1);
			JActivityLog log = new JActivityLog();
			log.setTime(Long.parseLong(fields[0]));
			log.setLevel(Long.parseLong(fields[1]));
			log.setJobID(Long.parseLong(fields[2]));
			log.setMessage(fields.length > 5 ? fields[5] : "");
			logs.add(0, log);
		}
		return logs;
	}

	/** The monitor of the running job; null when no job runs. */
	public static JJobMonitor GetJobMonitor() {
		File file = file("Logs", "JobMonitor.properties");
		if (!file.exists())
			return null;
		Properties p = load(file);
		JJobMonitor monitor = new JJobMonitor();
		monitor.setUlJobID(Long.parseLong(p.getProperty("jobID")));
		monitor.setUlJobType(Long.parseLong(p.getProperty("jobType", "0")));
		monitor.setUlJobStatus(Long.parseLong(p.getProperty("jobStatus", "0")));
		monitor.setUlJobPhase(Long.parseLong(p.getProperty("jobPhase", "0")));
		monitor.setUlTotalSize(Long.parseLong(p.getProperty("totalSize", "0")));
		monitor.setUlProcessedSize(Long.parseLong(p.getProperty("processedSize", "0")));
		return monitor;
	}

	public static synchronized int StartRemoteDeploy(String serverName, String userName, String password, int port,
			String installDirectory, String vmName, String blockSize, String[] licenseFlags) {
		String line = System.currentTimeMillis() + "\t" + serverName + "\t" + port + "\t" + userName + "\t" + installDirectory
				+ "\t" + vmName + "\t" + blockSize + "\t" + String.join(",", licenseFlags == null ? new String[0] : licenseFlags);
		try {
			StandInFiles.append(file("Logs", "RemoteDeploy.txt"), line);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Seals the password into the TPM when the machine has one: 0 sealed, 1 no TPM. */
	public static synchronized long SetTPMIfNeeded(String password) throws Exception {
		File file = file("Configuration", "TPM.properties");
		Properties tpm = load(file);
		if (!Boolean.parseBoolean(tpm.getProperty("present")))
			return 1;
		tpm.setProperty("sealed", AFEncrypt(password));
		StandInFiles.store(tpm, file);
		return 0;
	}

	private static Properties sqlServer(String userName, String password) {
		Properties sql = load(file("Configuration", "SQLServer.properties"));
		return password != null && password.equals(sql.getProperty("login." + userName)) ? sql : null;
	}

	/** Databases of the instance in the recovery model (any when empty) that existed at the time; null on a wrong login. */
	public static List<String> GetSQLDBDetails(String userName, String password, String instance, String recoveryMode, long time) {
		Properties sql = sqlServer(userName, password);
		if (sql == null)
			return null;
		List<String> databases = new ArrayList<String>();
		for (String db : sql.getProperty("instance." + instance, "").split(",")) {
			String[] fields = db.split(":");
			if (fields.length == 3 && (recoveryMode == null || recoveryMode.isEmpty() || fields[1].equalsIgnoreCase(recoveryMode))
					&& Long.parseLong(fields[2]) <= time)
				databases.add(fields[0]);
		}
		return databases;
	}

	/** Transaction marks of the instance's log between the two times whose name starts with markName; null on a wrong login. */
	public static List<String> GetSQLPITDBTransactionDetails(String userName, String password, String instance, String markName,
			long begLogTime, long endLogTime) {
		Properties sql = sqlServer(userName, password);
		if (sql == null)
			return null;
		List<String> marks = new ArrayList<String>();
		for (String mark : sql.getProperty("log." + instance, "").split(",")) {
			int at = mark.lastIndexOf('@');
			if (at > 0 && mark.startsWith(markName == null ? "" : markName)) {
				long time = Long.parseLong(mark.substring(at + 1));
				if (time >= begLogTime && time <= endLogTime)
					marks.add(mark);
			}
		}
		return marks;
	}

	/** 1 when the instance's databases are in an availability group, 0 when not, -1 on a wrong login. */
	public static int IsSQLDBinAvailabilityGroup(String userName, String password) {
		Properties sql = sqlServer(userName, password);
		return sql == null ? -1 : Boolean.parseBoolean(sql.getProperty("availabilityGroup")) ? 1 : 0;
	}

	/** Total bytes of the volume, -1 when there is none. */
	public static long GetVolumeSize(String volume) {
		File root = new File(volume);
		return root.exists() ? root.getTotalSpace() : -1;
	}

	public static int GetRegIntValue(String key, String name, String root, JRWLong value) {
		WindowsRegistry registry = new WindowsRegistry();
		try {
			int handle = registry.openKey(root + "\\" + key);
			String text = registry.getValue(handle, name);
			registry.closeKey(handle);
			if (text == null)
				return 2;
			value.setValue(Long.parseLong(text.trim()));
			return 0;
		} catch (Exception e) {
			return 2;
		}
	}

	private static final long JOB_TYPE_RESTORE = 1, JOB_STATUS_FINISHED = 10, JOB_STATUS_FAILED = 3;
	private static final AtomicLong nextSignature = new AtomicLong(1);
	/** mount path to "dest|subPath|signature" of the volume mounted there */
	private static final Map<String, String> mounts = new ConcurrentHashMap<String, String>();

	public static long MountRecoveryPointVolume(String dest, String subPath, String volGUID, String mountPath, boolean writable) {
		String volume = volGUID.replace("\\\\?\\", "").replace("\\", "");
		Path source = Paths.get(dest, subPath, volume);
		if (!Files.isDirectory(source) || mounts.containsKey(mountPath))
			return -1;
		try {
			StandInFiles.copyTree(source, Paths.get(mountPath));
			if (!writable)
				try (Stream<Path> files = Files.walk(Paths.get(mountPath))) {
					files.filter(Files::isRegularFile).forEach(f -> f.toFile().setWritable(false));
				}
		} catch (IOException e) {
			return -1;
		}
		long signature = nextSignature.getAndIncrement();
		mounts.put(mountPath, dest + "|" + subPath + "|" + signature);
		return signature;
	}

	/** The disk signature of the session's volume mounted at mountPath, 0 if none is. */
	public static long GetMountedDiskSignature(String dest, String subPath, String mountPath) {
		String mount = mounts.get(mountPath);
		if (mount == null || !mount.startsWith(dest + "|" + subPath + "|"))
			return 0;
		return Long.parseLong(mount.substring(mount.lastIndexOf('|') + 1));
	}

	public static int DismountRecoveryPointVolume(String mountPath, long signature) {
		String mount = mounts.get(mountPath);
		if (mount == null || !mount.endsWith("|" + signature))
			return -1;
		try {
			StandInFiles.deleteTree(Paths.get(mountPath));
		} catch (IOException e) {
			return -1;
		}
		mounts.remove(mountPath);
		return 0;
	}

	/** Copies each item (a path in the session folder) into destination and fills in the job's end. */
	public static int RunRestoreJob(long jobID, String sessionPath, String[] items, String destination, JJobMonitor monitor) {
		monitor.setUlJobType(JOB_TYPE_RESTORE);
		try {
			Files.createDirectories(Paths.get(destination));
			for (String item : items) {
				Path source = Paths.get(sessionPath, item);
				if (!Files.exists(source))
					throw new IOException("No item " + source);
				StandInFiles.copyTree(source, Paths.get(destination, source.getFileName().toString()));
			}
			monitor.setUlJobStatus(JOB_STATUS_FINISHED);
			return 0;
		} catch (IOException | RuntimeException e) {
			monitor.setUlJobStatus(JOB_STATUS_FAILED);
			return -1;
		}
	}

	public static JBackupInfo[] GetRecentBackupsByServerTime(String destination, int backupType, int backupStatus, Date begin, Date end, String nodeUUID) throws IOException {
		return BackupStore.recentBackups(destination, backupType, backupStatus, begin, end, nodeUUID);
	}

	public static JBackupInfoSummary GetBackupInfoSummary(String destination, String nodeUUID) throws IOException {
		return BackupStore.summary(destination, nodeUUID);
	}

	public static LicInfo GetLicInfo() {
		return new LicInfo();
	}

	public static JOneDriveItem GetOneDriveRootSite(String url, String user, String password) throws ServiceException {
		return TenantStandIn.oneDriveRootSite(url, user, password);
	}

	public static List<JOneDriveItem> GetOneDriveChildren(JOneDriveItem parent) throws ServiceException {
		return TenantStandIn.liveOneDriveChildren(parent);
	}

	public static List<JOneDriveItem> GetOneDriveChildrenFromSession(String sessionRootPath, long sessionNumber, String sessionPassword, JOneDriveItem parent) throws IOException {
		return TenantStandIn.oneDriveChildren(new File(BackupStore.openSession(sessionRootPath, sessionNumber, sessionPassword), "OneDrive"), parent);
	}

	public static List<JSharePointItem> GetSharePointChildrenFromSession(String sessionRootPath, long sessionNumber, String sessionPassword, JSharePointItem parent) throws IOException, ServiceException {
		return TenantStandIn.sharePointChildren(new File(BackupStore.openSession(sessionRootPath, sessionNumber, sessionPassword), "SharePoint"), parent);
	}

	public static List<JSharePointItem> GetSpMultiSiteRoots(String user, String password, String siteType) throws ServiceException {
		TenantStandIn.signIn(TenantStandIn.settings().getProperty("sharePointUrl", ""), user, password);
		return TenantStandIn.sites(new File(TenantStandIn.tenant(), "SharePoint"), siteType);
	}

	public static List<JSharePointItem> GetSpMultiSiteRootsByMfa(String siteType, String applicationId, String certificate, String certificatePassword) throws ServiceException {
		TenantStandIn.signInByCertificate(TenantStandIn.settings().getProperty("sharePointUrl", ""), applicationId, certificate, certificatePassword);
		return TenantStandIn.sites(new File(TenantStandIn.tenant(), "SharePoint"), siteType);
	}

	public static List<JSharePointItem> GetValidBsRootSitesByPaging(String user, String password, List<JSharePointItem> all, int start, int pageSize) throws ServiceException {
		TenantStandIn.signIn(TenantStandIn.settings().getProperty("sharePointUrl", ""), user, password);
		return TenantStandIn.validSites(all, start, pageSize);
	}

	public static List<JSharePointItem> GetValidMfaRootSitesByPaging(String applicationId, String certificate, String certificatePassword, List<JSharePointItem> all, int start, int pageSize) throws ServiceException {
		TenantStandIn.signInByCertificate(TenantStandIn.settings().getProperty("sharePointUrl", ""), applicationId, certificate, certificatePassword);
		return TenantStandIn.validSites(all, start, pageSize);
	}

	public static void ProvideAdminConsent(String applicationId, String user, String thumbprint, String certificatePassword) throws ServiceException {
		TenantStandIn.adminConsent(applicationId, user, thumbprint, certificatePassword);
	}

	public static JSharePointItem GetSharePointRootSiteByMFAClient(String url, String clientId, String clientSecret) throws ServiceException {
		Properties t = TenantStandIn.settings();
		if (!url.equalsIgnoreCase(t.getProperty("sharePointUrl")) || !t.getProperty("clientId", "").equals(clientId) || !t.getProperty("clientSecret", "").equals(clientSecret))
			throw TenantStandIn.error("OneDrive_Application_Access_Denied");
		TenantStandIn.signIn(url, t.getProperty("admin"), t.getProperty("password"));
		return TenantStandIn.sharePointItem(null, t.getProperty("sharePointUrl"), new File(t.getProperty("name", url)), "root", null);
	}

	public static List<JSharePointItem> GetSharePointChildren(JSharePointItem parent) throws ServiceException {
		return TenantStandIn.liveSharePointChildren(parent);
	}

	public static void CleanTokenCache(String url) {
		TenantStandIn.cleanCache(url);
	}

	public static List<JOracleDatabaseItem> GetOracleDBChildren(JOracleDatabaseItem item) throws ServiceException {
		return OracleStandIn.liveChildren(item);
	}

	public static List<JOracleDatabaseItem> GetOracleDBChildrenFromSession(String sessionRootPath, long sessionNumber, String sessionPassword, JOracleDatabaseItem item) throws IOException {
		return OracleStandIn.children(new File(BackupStore.openSession(sessionRootPath, sessionNumber, sessionPassword), "Oracle"), item);
	}

	public static String GetOracleDatabaseList(String host, String user, String password, boolean linux, int sshPort) throws ServiceException, IOException {
		return OracleStandIn.databaseList(host, user, password, linux, sshPort);
	}

	public static void ValidateOracleNodeCredentials(String host, String user, String password, String rootUser, String rootPassword, boolean linux, int sshPort) throws ServiceException {
		OracleStandIn.validateNode(host, user, password, rootUser, rootPassword, linux, sshPort);
	}

	public static void ValidateOraclePath(String user, String password, String path, String host, int linux, boolean existPath, int sshPort) throws ServiceException {
		OracleStandIn.validatePath(user, password, path, host, linux, existPath, sshPort);
	}

	public static long GetNextJobID() throws IOException {
		return BackupEngine.nextJobID();
	}

	public static void AddJobHistory(JJobHistory history) throws IOException {
		BackupEngine.addJobHistory(history);
	}

	public static JJobMonitor GetJobMonitor(long jobID) {
		return BackupEngine.monitor(jobID);
	}

	public static long Backup(JJobScript script) {
		return BackupEngine.backup(script);
	}

	public static int UpdateThrottling(String nodeUUID, long throttling) {
		return BackupEngine.updateThrottling(nodeUUID, throttling);
	}

	// Standby (virtual conversion) work, done by HAEngine.
	public static long LockD2DSessions(String root, int start, int end, int[] result) { return HAEngine.lock(root, start, end, result); }
	public static void UnlockD2DSessions(long handle) { HAEngine.unlock(handle); }
	public static String GetProxyIqn() throws Exception { return HAEngine.proxyIqn(); }
	public static long StartVsbToNutanix(String paramPath) { return HAEngine.upload(paramPath); }
	public static long InjectServiceForNutanix(String paramPath, String binFolder, String helper) { return HAEngine.inject(paramPath, binFolder, helper); }
	public static long FailoverForNutanix(String paramPath) { return HAEngine.inject(paramPath, HybridJobBin(paramPath), HybridJobBin(paramPath) + "InstantVMHelper.ini"); }
	public static String[] DiscoverIscsiTarget(String dataIp, String volIqn, int diskCount) { return HAEngine.discover(dataIp, volIqn, diskCount); }
	private static String HybridJobBin(String paramPath) { return HAEngine.job(paramPath).getServiceBinFolder(); }
	public static long DeleteSessionBitmap(String dest, String sessionName) { new File(dest + "\\VStore\\" + sessionName + "\\SessionBitmap").delete(); return 0; }

	// Cloud standby work (Amazon EC2, Azure), done by CloudEngine.
	public static List<InstantVHDInfo> BuildInstantVHD(String sessionFolder, String vmPath, boolean vhdx) { return CloudEngine.buildInstantVHD(sessionFolder, vmPath, vhdx); }
	public static long StartVsbToAzure(String paramPath) { return CloudEngine.uploadToAzure(paramPath); }
	public static long DoCloudDriverInjection(CloudDriverInjectionRequest request) { return CloudEngine.injectDrivers(request); }
	public static String GetDiskPathForCloudDisk(String volumeId) throws Exception { return CloudEngine.diskPath(volumeId); }
	public static int CheckDiskSignatureConflict(String[] signatures) { return CloudEngine.signatureConflict(signatures); }
	public static long DetectAndRemoveObsolteBitmap(String dest, String lastSession, String endSession) { return CloudEngine.removeObsoleteBitmaps(dest, lastSession, endSession); }
	public static long HAUnlockCTF2(long handle) { return HAEngine.locked(handle) ? 0 : 1; }
	public static long GetJobID() { return CloudEngine.nextJobID(); }

	public static void ValidateDestUser(String destination, String domain, String user, String password) throws ServiceException {
		CopyEngine.validateDestUser(destination, domain, user, password);
	}

	public static void InitCopyDestination(String destination, String domain, String user, String password) throws ServiceException {
		CopyEngine.initCopyDestination(destination, domain, user, password);
	}

	public static long AddSucceedBackupNumExtend(String nodeUUID, int nodeType) throws IOException {
		return CopyEngine.addSucceedBackupNum(nodeUUID, nodeType);
	}

	public static boolean CheckScheduledExportIntervalExtend(int interval, String nodeUUID, int nodeType) throws IOException {
		return CopyEngine.checkInterval(interval, nodeUUID, nodeType);
	}

	public static void EnabledScheduledExportExtend(boolean enabled, String nodeUUID, int nodeType) throws IOException {
		CopyEngine.enableExport(enabled, nodeUUID, nodeType);
	}

	public static void CanCopyJobBeSubmitted(CopyJob job) throws IOException {
		CopyEngine.canCopy(job);
	}

	public static String GetSessPwdFromKeyMgmtBySessNum(long sessionNumber, String sessionPath) {
		return CopyEngine.sessionPassword(sessionNumber, sessionPath);
	}

	public static int RunCopyJob(long jobID, CopyJob job, JJobMonitor monitor) {
		return CopyEngine.copy(jobID, job, monitor);
	}

	public static void DeleteCRPLocks(CopyJob job) {
		CopyEngine.deleteLocks(job);
	}

	public static JRestorePointResult GetRestorePoints(String destination) throws IOException {
		return CopyEngine.restorePoints(destination);
	}

	public static long VerifyBucketName(ArchiveCloudDestInfo info) throws IOException {
		return CopyEngine.verifyBucket(info);
	}

	public static void getRecoveryPointsInBucket(ArchiveCloudDestInfo info, Map<String, List<JRestorePoint>> map) throws IOException {
		CopyEngine.recoveryPointsInBucket(info, map);
	}

	// Job scripts written and read under the engine's named (global) locks.
	private static final Map<String, Object> scriptLocks = new ConcurrentHashMap<String, Object>();

	public static void WriteScriptByLock(String lockName, String path, String content) throws IOException {
		synchronized (scriptLocks.computeIfAbsent(lockName, k -> new Object())) {
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static String ReadScriptByLock(String lockName, String path) throws IOException {
		synchronized (scriptLocks.computeIfAbsent(lockName, k -> new Object())) {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		}
	}

	/** Writes the SessionBitmap file of the newest session under dest\\VStore\\; 1 when there is none. */
	public static long CreateSessionBitmap(String dest) {
		String newest = null;
		for (String name : CloudEngine.windowsChildren(dest + "\\VStore"))
			if (name.matches("S\\d{10}\\\\session\\.properties") && (newest == null || name.compareTo(newest) > 0))
				newest = name;
		if (newest == null)
			return 1;
		try {
			Files.write(new File(dest + "\\VStore\\" + newest.replace("session.properties", "SessionBitmap")).toPath(), new byte[0]);
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	public static String GetVmListXml(String server, String user, String password, boolean specified, boolean withVMs) throws ServiceException {
		return HyperVInventory.xml(server, user, password, "vms");
	}

	public static String GetStorageListXml(String server, String user, String password, boolean specified, boolean withVMs) throws ServiceException {
		return HyperVInventory.xml(server, user, password, "storage");
	}

	public static long OpenHypervHandle(String server, String user, String password) throws ServiceException {
		return HyperVInventory.open(server, user, password);
	}

	public static Map<String, String> GetHyperVVmList(long handle) throws ServiceException {
		return HyperVInventory.list(handle);
	}

	public static String GetHyperVVmNotes(long handle, String vmGuid) throws ServiceException {
		return HyperVInventory.notes(handle, vmGuid);
	}

	public static void CloseHypervHandle(long handle) throws ServiceException {
		HyperVInventory.close(handle);
	}
}
