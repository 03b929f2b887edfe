/*
 * Stand-in for the recovery point server, which these machines lack. A server is the folder
 * RPS/<host name>/ under the install folder: server.properties (username, password) and one
 * folder per data store UUID with datastore.properties (name, state: 0 stopped, 1 running,
 * quota in bytes) and the data the store holds.
 */
package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

public class RPSService4D2D implements IRPSService4D2D {
	private final File server;

	/** Signs in; an unknown host or a wrong account is refused. */
	public RPSService4D2D(String host, String userName, String password) throws IOException {
		server = new File(new File(CommonUtil.D2DInstallPath, "RPS"), host);
		Properties account = load(new File(server, "server.properties"));
		if (!account.getProperty("username", "").equals(userName) || !account.getProperty("password", "").equals(password))
			throw new IOException("The recovery point server " + host + " refused the account " + userName);
	}

	static Properties load(File file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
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
		long quota = Long.parseLong(load(new File(folder, "datastore.properties")).getProperty("quota", "0"));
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
		status.setOverallStatus(Long.parseLong(load(new File(dataStore(dataStoreUUID), "datastore.properties")).getProperty("state", "0")));
		DataStoreStatusListElem elem = new DataStoreStatusListElem();
		elem.setDataStoreStatus(status);
		return new DataStoreStatusListElem[] { elem };
	}
}
