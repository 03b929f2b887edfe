/*
 * Part of the native engine stand-in (see WSJNI): backup jobs. A OneDrive job backs up the
 * account named by its node (Tenant/OneDrive/<node name>, see TenantStandIn) into a new session
 * at its destination (see BackupStore), file by file at the job's throttle (KB a second, 0 for
 * none), on its own thread; its monitor reports the progress, phase 32 and status 10 (finished) or
 * 3 (failed) at the end. Job IDs and the job history are kept under the install folder.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.StandInFiles;

class BackupEngine {
	private static final Map<Long, JJobScript> scripts = new ConcurrentHashMap<Long, JJobScript>();
	private static final Map<Long, JJobMonitor> monitors = new ConcurrentHashMap<Long, JJobMonitor>();

	static synchronized long nextJobID() throws IOException {
		File file = new File(new File(CommonUtil.D2DInstallPath, "Configuration"), "JobNumber");
		long id = file.exists() ? Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()) + 1 : 1;
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), String.valueOf(id).getBytes(StandardCharsets.UTF_8));
		return id;
	}

	static synchronized void addJobHistory(JJobHistory history) throws IOException {
		String line = String.join("\t", String.valueOf(history.getJobId()), String.valueOf(history.getJobType()),
				String.valueOf(history.getJobMethod()), String.valueOf(history.getJobStatus()), String.valueOf(history.getPlanUUID()),
				String.valueOf(history.getJobRunningNodeUUID()), String.valueOf(history.getJobName()));
		StandInFiles.append(WSJNI.file("Logs", "JobHistory.txt"), line);
	}

	static JJobMonitor monitor(long jobID) {
		return monitors.get(jobID);
	}

	/** Starts the backup; 0, or -1 when the account has nothing to back up or a job of that ID runs. */
	static long backup(JJobScript script) {
		File source = new File(new File(TenantStandIn.tenant(), "OneDrive"), String.valueOf(script.getPwszNodeName()));
		if (!source.isDirectory() || scripts.putIfAbsent(script.getUlJobID(), script) != null)
			return -1;
		JJobMonitor monitor = new JJobMonitor();
		monitor.setUlJobID(script.getUlJobID());
		monitor.setUlJobType(script.getUsJobType());
		monitor.setUlThrottling(script.getDwThrottlingByKB());
		monitors.put(script.getUlJobID(), monitor);
		Thread thread = new Thread(() -> run(script, source, monitor), "backup-" + script.getUlJobID());
		thread.setDaemon(true);
		thread.start();
		return 0;
	}

	private static void run(JJobScript script, File source, JJobMonitor monitor) {
		try {
			List<File> files;
			try (Stream<Path> paths = Files.walk(source.toPath())) {
				files = paths.filter(Files::isRegularFile).map(Path::toFile).collect(Collectors.toList());
			}
			monitor.setUlTotalSize(files.stream().mapToLong(File::length).sum());
			File node = new File(script.getDestinationPath(), script.getVmInstanceUUID());
			long number;
			File session;
			synchronized (BackupEngine.class) {
				node.mkdirs();
				number = 1;
				for (String child : node.list())
					if (child.matches("S\\d{10}"))
						number = Math.max(number, Long.parseLong(child.substring(1)) + 1);
				session = new File(node, String.format("S%010d", number));
				session.mkdirs();
			}
			File data = new File(new File(new File(session, "data"), "OneDrive"), source.getName());
			for (File file : files) {
				File target = new File(data, source.toPath().relativize(file.toPath()).toString());
				target.getParentFile().mkdirs();
				Files.copy(file.toPath(), target.toPath());
				monitor.setUlProcessedSize(monitor.getUlProcessedSize() + file.length());
				if (monitor.getUlThrottling() > 0)
					Thread.sleep(file.length() * 1000 / (monitor.getUlThrottling() * 1024));
			}
			Properties p = new Properties();
			p.setProperty("type", String.valueOf(script.getUsJobMethod()));
			p.setProperty("status", "FINISHED");
			p.setProperty("time", String.valueOf(System.currentTimeMillis()));
			p.setProperty("name", String.valueOf(script.getPwszComments()));
			p.setProperty("guid", UUID.randomUUID().toString());
			p.setProperty("jobID", String.valueOf(script.getUlJobID()));
			StandInFiles.store(p, new File(session, "session.properties"));
			monitor.setUlJobStatus(10);
		} catch (Exception e) {
			monitor.setUlJobStatus(3);
		} finally {
			monitor.setUlJobPhase(32);
			scripts.remove(script.getUlJobID());
		}
	}

	/** Sets the throttle of the node's running jobs; returns how many it changed. */
	static int updateThrottling(String nodeUUID, long throttling) {
		List<Long> changed = new ArrayList<Long>();
		for (JJobScript script : scripts.values())
			if (String.valueOf(nodeUUID).equals(script.getVmInstanceUUID())) {
				monitors.get(script.getUlJobID()).setUlThrottling(throttling);
				changed.add(script.getUlJobID());
			}
		return changed.size();
	}
}
