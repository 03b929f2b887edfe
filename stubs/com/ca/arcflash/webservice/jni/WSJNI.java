/*
 * Stand-in for the native backup engine that the agent reaches through JNI, which these machines
 * lack. It does the engine's plain work on local data under the install folder:
 * the activity log is the file Logs/ActivityLog.txt, one tab-separated entry a line; strings are
 * encrypted with AES-GCM by a machine key kept in Configuration/engine.key.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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

	private static synchronized SecretKeySpec machineKey() throws IOException {
		File file = new File(new File(CommonUtil.D2DInstallPath, "Configuration"), "engine.key");
		if (!file.isFile()) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), key);
		}
		return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
	}

	public static String AFEncryptString(String text) {
		if (text == null)
			return null;
		try {
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, machineKey(), new GCMParameterSpec(128, iv));
			byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + data.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	public static String AFDecryptString(String encrypted) {
		if (encrypted == null)
			return null;
		try {
			byte[] in = Base64.getDecoder().decode(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, machineKey(), new GCMParameterSpec(128, in, 0, 12));
			return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a string that this machine encrypted", e);
		}
	}
}
