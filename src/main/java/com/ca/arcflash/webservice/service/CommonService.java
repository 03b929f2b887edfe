/*
 * Sets up and hands out the state that the agent's services share. init reads the install path
 * from the registry value Path, stores it in CommonUtil's static paths, copies the bundled default
 * files that are absent, loads or creates the node UUID, and starts a daemon thread pool. The node
 * UUID and the pool stay null until init has run. Replication job monitors are kept per
 * lower-cased node GUID and made on demand.
 */
package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.data.TrustedHost;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.NativeFacadeImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * What the agent's services share: the install path, the node UUID, the native engine and a
 * thread pool for utility work. init() runs first at start, destroy() last at shutdown.
 */
public class CommonService {
	private static final Logger logger = Logger.getLogger(CommonService.class);
	private static final CommonService instance = new CommonService();

	private final NativeFacade nativeFacade = new NativeFacadeImpl();
	private ExecutorService utilTheadPool;
	private String nodeUUID;
	/**
	 * Keys are lower-cased GUIDs, so callers may pass any case; nothing here removes an entry.
	 */
	private final Map<String, RepJobMonitor> repJobMonitors = new ConcurrentHashMap<String, RepJobMonitor>();

	public static CommonService getInstance() {
		return instance;
	}

	public synchronized void init() throws Exception {
		WindowsRegistry registry = new WindowsRegistry();
		int handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot() + "\\InstallPath");
		String installPath = registry.getValue(handle, "Path");
		// The handle is released before the path is checked, so an empty value still closes the
		// key.
		registry.closeKey(handle);
		if (installPath == null || installPath.isEmpty())
			throw new IllegalStateException("The registry holds no install path");
		// Later code joins names straight onto this path, so "C:\Agent" becomes "C:\Agent\".
		if (!installPath.endsWith("/") && !installPath.endsWith("\\"))
			installPath += File.separator;
		// Both statics point at the same folder, and other services build their paths from them.
		CommonUtil.D2DInstallPath = installPath;
		CommonUtil.D2DHAInstallPath = installPath;
		new File(installPath).mkdirs();
		logger.info("Install path: " + installPath);

		installDefault("Links.properties", new File(new File(installPath, "Customization"), "Links.properties"));
		installDefault("CloudVendorDetails.xml", new File(installPath + "\\\\Configuration\\CloudVendorDetails.xml"));
		// Kept in a file, so the node keeps the same UUID across restarts.
		nodeUUID = loadNodeUUID(new File(new File(installPath, "Configuration"), "NodeID"));
		// Daemon threads keep the pool from holding the JVM open at exit; the cached pool reuses
		// idle threads and adds new ones as needed.
		utilTheadPool = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "agent-util");
			thread.setDaemon(true);
			return thread;
		});
	}

	/** Puts the program's default data file into the install folder, unless it is there. */
	private static void installDefault(String resource, File file) throws IOException {
		// An existing file is left alone, so a changed copy survives a restart.
		if (file.exists())
			return;
		file.getParentFile().mkdirs();
		try (InputStream in = CommonService.class.getResourceAsStream("/install/" + resource)) {
			Files.copy(in, file.toPath());
		}
	}

	private static String loadNodeUUID(File file) throws IOException {
		// Trimming drops a trailing newline or space added by hand, so "abc\n" reads as "abc".
		if (file.exists())
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
		// First run: a random UUID is written with no newline and returned.
		String uuid = UUID.randomUUID().toString();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), uuid.getBytes(StandardCharsets.UTF_8));
		return uuid;
	}

	public synchronized void destroy() throws InterruptedException {
		if (utilTheadPool != null) {
			// shutdownNow interrupts running tasks; the wait ends after 10 seconds even if some
			// are still running, since its result is ignored.
			utilTheadPool.shutdownNow();
			utilTheadPool.awaitTermination(10, TimeUnit.SECONDS);
		}
	}

	public ExecutorService getUtilTheadPool() {
		return utilTheadPool;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public NativeFacade getNativeFacade() {
		return nativeFacade;
	}

	/** Pushes a throttle to the node's running jobs. */
	public void updateThrottling4AllJobs(String nodeUUID, long throttling) throws ServiceException {
		// The native call returns how many running jobs took the new throttle.
		int jobs = nativeFacade.updateThrottling4AllJobs(nodeUUID, throttling);
		logger.info("Throttle " + throttling + " set for " + jobs + " running jobs of node " + nodeUUID);
	}

	/** The replication job monitor of a node, made on first use. */
	public RepJobMonitor getRepJobMonitorInternal(String afGuid) {
		return repJobMonitors.computeIfAbsent(afGuid.toLowerCase(), k -> new RepJobMonitor());
	}

	/** The agent's HTTP port (setting arcflash.port). */
	public int getServerPort() {
		// Integer.getInteger reads the system property and falls back to 8090 when it is missing
		// or not a number.
		return Integer.getInteger("arcflash.port", 8090);
	}

	public String getServerProtocol() {
		return "http";
	}

	public TrustedHost getLocalHostAsTrust() {
		TrustedHost host = new TrustedHost();
		host.setName(HostNameUtil.getLocalHostName());
		return host;
	}

	/** The ID the agent signs in to other servers with, made once in Configuration/LoginID. */
	public synchronized String getLoginUUID() {
		try {
			// The first call creates LoginID; synchronized, so two first calls in this process
			// can't write two different IDs.
			return loadNodeUUID(new File(new File(CommonUtil.D2DInstallPath, "Configuration"), "LoginID"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A replication job of the node is running. */
	public boolean ifRepJobExist(String afGuid) {
		RepJobMonitor jm = getRepJobMonitorInternal(afGuid);
		// Locking the monitor reads its id and finished flag together; an id of 0 means no job has
		// started.
		synchronized (jm) {
			return jm.getId() != 0 && !jm.isFinished();
		}
	}

	public RepJobMonitor getRepJobMonitor(String afGuid) {
		return getRepJobMonitorInternal(afGuid);
	}
}
