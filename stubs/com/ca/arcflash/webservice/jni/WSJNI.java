/*
 * Stand-in for the native backup engine that the agent reaches through JNI, which these machines
 * lack. It does the engine's plain work on local data under the install folder:
 * the activity log is the file Logs/ActivityLog.txt, one tab-separated entry a line.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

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

	// Standby (virtual conversion) work, done by HAEngine.
	public static long LockD2DSessions(String root, int start, int end, int[] result) { return HAEngine.lock(root, start, end, result); }
	public static void UnlockD2DSessions(long handle) { HAEngine.unlock(handle); }
	public static String EncryptDNSPassword(String password) { return HAEngine.encrypt(password); }
	public static String AFEncryptString(String text) { return HAEngine.encrypt(text); }
	public static String AFDecryptString(String sealed) { return HAEngine.decrypt(sealed); }
	public static String GetProxyIqn() throws Exception { return HAEngine.proxyIqn(); }
	public static long StartVsbToNutanix(String paramPath) { return HAEngine.upload(paramPath); }
	public static long InjectServiceForNutanix(String paramPath, String binFolder, String helper) { return HAEngine.inject(paramPath, binFolder, helper); }
	public static long FailoverForNutanix(String paramPath) { return HAEngine.inject(paramPath, HybridJobBin(paramPath), HybridJobBin(paramPath) + "InstantVMHelper.ini"); }
	public static String[] DiscoverIscsiTarget(String dataIp, String volIqn, int diskCount) { return HAEngine.discover(dataIp, volIqn, diskCount); }
	private static String HybridJobBin(String paramPath) { return HAEngine.job(paramPath).getServiceBinFolder(); }
	public static long DeleteSessionBitmap(String dest, String sessionName) { new File(dest + "\\VStore\\" + sessionName + "\\SessionBitmap").delete(); return 0; }
}
