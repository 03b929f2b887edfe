/*
 * Stand-in for the native backup engine that the agent reaches through JNI, which these machines
 * lack. It does the engine's plain work on local data under the install folder:
 * the activity log is the file Logs/ActivityLog.txt, one tab-separated entry a line; the
 * backup sessions are folders at the destination (BackupStore), the Microsoft 365 tenant and the
 * Oracle hosts are folders under the install folder (TenantStandIn, OracleStandIn); backup jobs run on threads of their own (BackupEngine).
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JOneDriveItem;
import com.ca.arcflash.webservice.jni.model.JOracleDatabaseItem;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

public class WSJNI {

	static File getActivityLogFile() {
		return new File(new File(CommonUtil.D2DInstallPath, "Logs"), "ActivityLog.txt");
	}

	public static synchronized int AddLogActivity(long level, long jobID, long resourceID, String messageID, String[] params) {
		File file = getActivityLogFile();
		file.getParentFile().mkdirs();
		StringBuilder line = new StringBuilder();
		line.append(System.currentTimeMillis()).append('\t').append(level).append('\t').append(jobID)
				.append('\t').append(resourceID).append('\t').append(messageID);
		for (String param : params)
			line.append('\t').append(param == null ? "" : param.replaceAll("[\t\r\n]", " "));
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			writer.write(line.append('\n').toString());
			return 0;
		} catch (IOException e) {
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

	public static JSharePointItem GetSharePointRootSiteByMFAClient(String url, String clientId, String clientSecret) throws ServiceException {
		java.util.Properties t = TenantStandIn.settings();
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
}
