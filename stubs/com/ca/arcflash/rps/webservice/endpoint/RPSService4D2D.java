/*
 * Stand-in for the recovery point server, which these machines lack. A server is the folder
 * RPS/<host name>/ under the install folder: server.properties (username, password) and one
 * folder per data store UUID with datastore.properties (name, state: 0 stopped, 1 running,
 * quota in bytes, policies: the UUIDs of the plans' policies it serves) and the data the store
 * holds; a submitted backup job waits in its jobs/ folder until the server runs it. Standby
 * converters registered for a node's task are kept in the store's vsbproxies.properties
 * (<node>.<task> = converter host:port), submitted standby jobs in its vsbjobs/ folder; the
 * server's uuid and its clients (clients.properties: client UUID = last backup time) are in
 * server.properties and beside it. Conversion job monitors that converters report are kept in
 * the store's jobmonitors/<node>.properties.
 */
package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.rps.webservice.data.RPSJobInfo;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.rps.webservice.data.host.RegisterNodeInfo;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.ConvertJobMonitor;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.data.job.rps.VirtualStandbyJobSubmitArg;
import com.ca.arcflash.webservice.data.job.rps.VirtualStandbyProxyRegArg;
import com.ca.arcflash.webservice.data.restore.BackupD2D;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import standin.StandInFiles;

public class RPSService4D2D implements IRPSService4D2D {
	private final File server;

	/** Signs in; an unknown host or a wrong account is refused. */
	public RPSService4D2D(String host, String userName, String password) throws IOException {
		server = new File(new File(CommonUtil.D2DInstallPath, "RPS"), host);
		Properties account = StandInFiles.load(new File(server, "server.properties"));
		if (!account.getProperty("username", "").equals(userName) || !account.getProperty("password", "").equals(password))
			throw new IOException("The recovery point server " + host + " refused the account " + userName);
	}

	File dataStore(String uuid) throws IOException {
		File folder = new File(server, uuid);
		if (uuid == null || uuid.isEmpty() || !new File(folder, "datastore.properties").isFile())
			throw new IOException("No data store " + uuid + " on " + server.getName());
		return folder;
	}

	/** GREEN below 80% of the quota, YELLOW below 95%, else RED. */
	@Override
	public DataStoreHealthStatus getDataStoreHealthStatus(String dataStoreUUID) throws Exception {
		File folder = dataStore(dataStoreUUID);
		long quota = Long.parseLong(StandInFiles.load(new File(folder, "datastore.properties")).getProperty("quota", "0"));
		long used;
		try (Stream<Path> paths = Files.walk(folder.toPath())) {
			used = paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
		}
		if (quota <= 0)
			return DataStoreHealthStatus.UNKNOWN;
		return used < quota * 0.8 ? DataStoreHealthStatus.GREEN : used < quota * 0.95 ? DataStoreHealthStatus.YELLOW : DataStoreHealthStatus.RED;
	}

	@Override
	public DataStoreStatusListElem[] getDataStoreStatus(String dataStoreUUID) throws Exception {
		DataStoreStatus status = new DataStoreStatus();
		status.setOverallStatus(Long.parseLong(StandInFiles.load(new File(dataStore(dataStoreUUID), "datastore.properties")).getProperty("state", "0")));
		DataStoreStatusListElem elem = new DataStoreStatusListElem();
		elem.setDataStoreStatus(status);
		return new DataStoreStatusListElem[] { elem };
	}

	/** The policy, when the data store serves it. */
	@Override
	public RpsPolicy4D2D getRpsPolicy4D2D(String policyUUID, String dataStoreUUID) throws Exception {
		File folder = dataStore(dataStoreUUID);
		Properties store = StandInFiles.load(new File(folder, "datastore.properties"));
		if (policyUUID == null || !Arrays.asList(store.getProperty("policies", "").split(",")).contains(policyUUID))
			throw new IOException("The data store " + dataStoreUUID + " serves no policy " + policyUUID);
		RpsPolicy4D2D policy = new RpsPolicy4D2D();
		policy.setPolicyUUID(policyUUID);
		policy.setDataStoreUUID(dataStoreUUID);
		policy.setDataStoreName(store.getProperty("name"));
		policy.setDataStoreSharedPath(new File(folder, "data").getAbsolutePath());
		return policy;
	}

	/** Queues the job at its data store, for a policy the store serves. */
	@Override
	public void submitBackupJob(BackupJobArg arg) throws Exception {
		getRpsPolicy4D2D(arg.getPolicyUUID(), arg.getDataStoreUUID());
		File job = new File(new File(dataStore(arg.getDataStoreUUID()), "jobs"), arg.getJobId() + ".properties");
		Properties p = new Properties();
		p.setProperty("d2duuid", arg.getD2dServerUUID());
		p.setProperty("plan", String.valueOf(arg.getPlanGlobalGuid()));
		p.setProperty("jobMethod", String.valueOf(arg.getJobMethod()));
		p.setProperty("running", "false");
		StandInFiles.store(p, job);
	}

	private RPSJobInfo[] jobs(String dataStoreUUID, boolean running) throws Exception {
		List<RPSJobInfo> result = new ArrayList<RPSJobInfo>();
		File[] files = new File(dataStore(dataStoreUUID), "jobs").listFiles();
		for (File file : files == null ? new File[0] : files) {
			Properties p = StandInFiles.load(file);
			if (Boolean.parseBoolean(p.getProperty("running")) != running)
				continue;
			RPSJobInfo info = new RPSJobInfo();
			info.setJobId(Long.parseLong(file.getName().replace(".properties", "")));
			info.setD2duuid(p.getProperty("d2duuid"));
			info.setPlanUUID(p.getProperty("plan"));
			info.setJobMethod(Integer.parseInt(p.getProperty("jobMethod")));
			info.setRunning(running);
			result.add(info);
		}
		return result.toArray(new RPSJobInfo[0]);
	}

	@Override
	public RPSJobInfo[] getRPSWaitingJobs(String dataStoreUUID) throws Exception {
		return jobs(dataStoreUUID, false);
	}

	@Override
	public RPSJobInfo[] getRPSRunningJobs(String dataStoreUUID) throws Exception {
		return jobs(dataStoreUUID, true);
	}

	/** The policy of a running data store for a job (1 restore, 2 copy) launched on the agent. */
	@Override
	public RpsPolicy4D2D checkDataStore4Job(String dataStoreUUID, long jobType) throws Exception {
		File folder = dataStore(dataStoreUUID);
		Properties store = StandInFiles.load(new File(folder, "datastore.properties"));
		if (!"1".equals(store.getProperty("state")))
			throw new IOException("The data store " + dataStoreUUID + " is stopped; job type " + jobType);
		RpsPolicy4D2D policy = new RpsPolicy4D2D();
		policy.setDataStoreUUID(dataStoreUUID);
		policy.setDataStoreName(store.getProperty("name"));
		policy.setDataStoreSharedPath(new File(folder, "data").getAbsolutePath());
		return policy;
	}

	@Override
	public RpsPolicy4D2D getRPSPolicy(String policyUUID, boolean withDataStore) throws Exception {
		File[] stores = server.listFiles(f -> new File(f, "datastore.properties").isFile());
		for (File store : stores == null ? new File[0] : stores)
			if (Arrays.asList(StandInFiles.load(new File(store, "datastore.properties")).getProperty("policies", "").split(",")).contains(policyUUID)) {
				RpsPolicy4D2D policy = getRpsPolicy4D2D(policyUUID, store.getName());
				policy.setDataStoreDisplayName(policy.getDataStoreName());
				policy.setDataStoreName(store.getName());
				if (withDataStore)
					policy.setStorePath(policy.getDataStoreSharedPath());
				return policy;
			}
		return null;
	}

	@Override
	public String getRPSServerUUID() throws Exception {
		return StandInFiles.load(new File(server, "server.properties")).getProperty("uuid");
	}

	@Override
	public boolean addVirtualStandbyProxyToRPS(RegisterNodeInfo node, VirtualStandbyProxyRegArg arg) throws Exception {
		File file = new File(dataStore(arg.getDataStoreUUID()), "vsbproxies.properties");
		Properties p = file.isFile() ? StandInFiles.load(file) : new Properties();
		String key = arg.getD2dNodeUUID() + "." + arg.getTaskUUID();
		if (arg.isAddOrRemove())
			p.setProperty(key, node.getNodeName() + ":" + node.getPort());
		else if (p.remove(key) == null)
			return false;
		StandInFiles.store(p, file);
		return true;
	}

	@Override
	public void RPSSubmitVirtualStandbyJob(VirtualStandbyJobSubmitArg arg) throws ServiceException {
		try {
			String key = arg.getNodeUUID() + "." + arg.getTaskUUID();
			File folder = dataStore(arg.getDataStoreUUID());
			if (!StandInFiles.load(new File(folder, "vsbproxies.properties")).containsKey(key))
				throw new IOException("No converter is registered for " + key);
			File job = new File(new File(folder, "vsbjobs"), key + "." + System.currentTimeMillis() + ".properties");
			Properties p = new Properties();
			p.setProperty("nodeUUID", arg.getNodeUUID());
			p.setProperty("taskUUID", arg.getTaskUUID());
			StandInFiles.store(p, job);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), FlashServiceErrorCode.RPS_DataStoreUnavailable);
		}
	}

	@Override
	public List<BackupD2D> getRegistedClientList() throws ServiceException {
		List<BackupD2D> result = new ArrayList<BackupD2D>();
		File file = new File(server, "clients.properties");
		Properties p = new Properties();
		try {
			if (file.isFile())
				p = StandInFiles.load(file);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), FlashServiceErrorCode.Common_CannotConnectRPSServer);
		}
		for (String uuid : p.stringPropertyNames()) {
			BackupD2D d2d = new BackupD2D();
			d2d.setClientUUID(uuid);
			d2d.setLastBackupTime(Long.parseLong(p.getProperty(uuid)));
			result.add(d2d);
		}
		return result;
	}

	/** The server's job monitor sink: keeps the last report of a node's conversion job at its data store. */
	public static void reportConvertJobMonitor(String host, ConvertJobMonitor cjm, String converterUUID) throws IOException {
		File store = new File(new File(new File(CommonUtil.D2DInstallPath, "RPS"), host), cjm.getDataStoreUUID());
		if (!new File(store, "datastore.properties").isFile())
			throw new IOException("No data store " + cjm.getDataStoreUUID() + " on " + host);
		File file = new File(new File(store, "jobmonitors"), cjm.getVmInstanceUUID() + ".properties");
		Properties p = new Properties();
		p.setProperty("jobId", String.valueOf(cjm.getJobId()));
		p.setProperty("jobType", String.valueOf(cjm.getJobType()));
		p.setProperty("jobStatus", String.valueOf(cjm.getJobStatus()));
		p.setProperty("finished", String.valueOf(cjm.isFinished()));
		p.setProperty("planUUID", String.valueOf(cjm.getPlanUUID()));
		p.setProperty("agentNodeName", String.valueOf(cjm.getAgentNodeName()));
		p.setProperty("converter", converterUUID);
		StandInFiles.store(p, file);
	}
}
