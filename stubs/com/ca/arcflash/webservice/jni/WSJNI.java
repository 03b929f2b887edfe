/*
 * Stand-in for the native backup engine that the agent reaches through JNI, which these machines
 * lack. It does the engine's plain work on local data under the install folder:
 * the activity log is the file Logs/ActivityLog.txt, one tab-separated entry a line.
 * Registry values come from the registry stand-in. A recovery point session is a folder: volume
 * "\\?\Volume{x}\" of session S of destination D is the folder D/S/Volume{x}; mounting copies it
 * to the mount path (read-only unless writable) and dismounting deletes the copy. A restore copies
 * the chosen items of a session folder into the destination and reports the job's end.
 * Strings are encrypted with AES-GCM under a key kept in Configuration/engine.key.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JRWLong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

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
			copyTree(source, Paths.get(mountPath));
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
			deleteTree(Paths.get(mountPath));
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
			for (String item : items) {
				Path source = Paths.get(sessionPath, item);
				if (!Files.exists(source))
					throw new IOException("No item " + source);
				copyTree(source, Paths.get(destination, source.getFileName().toString()));
			}
			monitor.setUlJobStatus(JOB_STATUS_FINISHED);
			return 0;
		} catch (IOException | RuntimeException e) {
			monitor.setUlJobStatus(JOB_STATUS_FAILED);
			return -1;
		}
	}

	private static void copyTree(Path source, Path target) throws IOException {
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path to = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(to);
				else
					Files.copy(path, to);
			}
		}
	}

	private static void deleteTree(Path root) throws IOException {
		Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	public static String EncryptString(String text) {
		return text == null ? null : crypt(Cipher.ENCRYPT_MODE, text);
	}

	public static String DecryptString(String text) {
		return text == null ? null : crypt(Cipher.DECRYPT_MODE, text);
	}

	private static synchronized String crypt(int mode, String text) {
		try {
			Path keyFile = Paths.get(CommonUtil.D2DInstallPath, "Configuration", "engine.key");
			if (!Files.exists(keyFile)) {
				byte[] key = new byte[16];
				new SecureRandom().nextBytes(key);
				Files.createDirectories(keyFile.getParent());
				Files.write(keyFile, key);
			}
			SecretKeySpec key = new SecretKeySpec(Files.readAllBytes(keyFile), "AES");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			if (mode == Cipher.ENCRYPT_MODE) {
				byte[] iv = new byte[12];
				new SecureRandom().nextBytes(iv);
				cipher.init(mode, key, new GCMParameterSpec(128, iv));
				byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
				byte[] out = new byte[iv.length + data.length];
				System.arraycopy(iv, 0, out, 0, iv.length);
				System.arraycopy(data, 0, out, iv.length, data.length);
				return Base64.getEncoder().encodeToString(out);
			}
			byte[] in = Base64.getDecoder().decode(text);
			cipher.init(mode, key, new GCMParameterSpec(128, in, 0, 12));
			return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
