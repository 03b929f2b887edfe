/*
 * Stand-in for the monitor server (the agent on the cloud proxy instance), reached through its
 * web service, which these machines lack. A monitor is a folder <arcflash.monitor.dir>/<host>/
 * with monitor.properties (user, password); the calls it gets are recorded in calls.txt there.
 * A cloud disk attached to it is the cloud stand-in's volume file of that id.
 */
package com.ca.arcflash.monitor;

import com.ca.arcflash.webservice.IFlashServiceR16_5;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.stream.Stream;

public class MonitorServer implements IFlashServiceR16_5 {
	private final File folder;

	private MonitorServer(File folder) {
		this.folder = folder;
	}

	public static MonitorServer connect(String host, String user, String password) throws IOException {
		File folder = new File(System.getProperty("arcflash.monitor.dir", "target/monitor"), String.valueOf(host));
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, "monitor.properties"))) {
			p.load(in);
		} catch (IOException e) {
			throw new IOException("Cannot connect to " + host, e);
		}
		if (!p.getProperty("user", "").equals(user) || !p.getProperty("password", "").equals(password))
			throw new IOException("Logon to " + host + " failed");
		return new MonitorServer(folder);
	}

	private synchronized void record(String call) {
		try {
			Files.write(new File(folder, "calls.txt").toPath(), (call + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void startHATransCloudServer() {
		record("startHATransCloudServer");
	}

	@Override
	public String getDiskPathforCloudDisk(FlashCloudDisk cloudDisk) throws Exception {
		record("getDiskPathforCloudDisk " + cloudDisk.getCloudDiskID());
		try (Stream<Path> files = Files.walk(new File(System.getProperty("arcflash.cloud.dir", "target/cloud")).toPath())) {
			return files.filter(f -> f.getParent().getFileName().toString().equals("volumes")
					&& f.getFileName().toString().equals(cloudDisk.getCloudDiskID())).findFirst()
					.orElseThrow(() -> new IOException("Disk " + cloudDisk.getCloudDiskID() + " is not attached")).toString();
		}
	}
}
