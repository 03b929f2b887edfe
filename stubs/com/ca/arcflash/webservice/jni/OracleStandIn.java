/*
 * Part of the native engine stand-in (see WSJNI): the Oracle hosts that the engine reaches, each
 * described by the folder Oracle/<host>/ under the install folder: node.properties (user,
 * password, rootUser, rootPassword, sshPort, db.<SID>=user:password), tnsnames.ora (the
 * listener's databases), fs/ (the host's file system) and db/<SID>/<tablespace>/<data file>.
 * Signing in to a host caches its token (browsing needs it) until the host's cache is cleaned.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.jni.model.JOracleDatabaseItem;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInFiles;

class OracleStandIn {

	static File host(String host) throws ServiceException {
		File folder = new File(new File(CommonUtil.D2DInstallPath, "Oracle"), host == null ? "" : host);
		if (host == null || host.isEmpty() || !folder.isDirectory())
			throw new ServiceException(FlashServiceErrorCode.Common_CantConnectHost, new Object[] { host });
		return folder;
	}

	static Properties node(File host) throws ServiceException {
		try {
			return StandInFiles.load(new File(host, "node.properties"));
		} catch (IOException e) {
			throw new ServiceException(FlashServiceErrorCode.Common_CantConnectHost, new Object[] { host.getName() });
		}
	}

	/** Signs in to the host; on Linux over SSH at the host's port. */
	static Properties signIn(String host, String user, String password, boolean linux, int sshPort) throws ServiceException {
		Properties node = node(host(host));
		if (user == null || !user.equals(node.getProperty("user")) || !node.getProperty("password", "").equals(password)
				|| linux && sshPort != Integer.parseInt(node.getProperty("sshPort", "22")))
			throw new ServiceException(FlashServiceErrorCode.Oracle_InvalidCredential, new Object[] { user, host });
		TenantStandIn.tokens.add(host.toLowerCase());
		return node;
	}

	/** "OK" then SID:descriptor for each database of the host's tnsnames.ora, comma separated. */
	static String databaseList(String host, String user, String password, boolean linux, int sshPort)
			throws ServiceException, IOException {
		signIn(host, user, password, linux, sshPort);
		String tns = new String(Files.readAllBytes(new File(host(host), "tnsnames.ora").toPath()), StandardCharsets.UTF_8)
				.replaceAll("#.*", "").replaceAll("\\s", "");
		StringBuilder result = new StringBuilder("OK");
		for (int i = 0, eq; (eq = tns.indexOf("=(", i)) > 0;) {
			int depth = 0, end = eq + 1;
			do {
				char c = tns.charAt(end++);
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			} while (depth > 0);
			result.append(',').append(tns, i, eq).append(':').append(tns, eq + 1, end);
			i = end;
		}
		return result.toString();
	}

	static void validateNode(String host, String user, String password, String rootUser, String rootPassword,
			boolean linux, int sshPort) throws ServiceException {
		Properties node = signIn(host, user, password, linux, sshPort);
		if (linux && rootUser != null && !rootUser.isEmpty()
				&& (!rootUser.equals(node.getProperty("rootUser")) || !node.getProperty("rootPassword", "").equals(rootPassword)))
			throw new ServiceException(FlashServiceErrorCode.Oracle_InvalidCredential, new Object[] { rootUser, host });
	}

	/** A path that must exist must be a folder; one that need not exist must have a parent folder. */
	static void validatePath(String user, String password, String path, String host, int linux, boolean existPath,
			int sshPort) throws ServiceException {
		signIn(host, user, password, linux != 0, sshPort);
		File file = new File(new File(host(host), "fs"), path == null ? "" : path.replace('\\', '/'));
		boolean valid = path != null && !path.isEmpty() && (existPath ? file.isDirectory() : file.getParentFile().isDirectory());
		if (!valid)
			throw new ServiceException(FlashServiceErrorCode.Oracle_InvalidPath, new Object[] { path, host });
	}

	static List<JOracleDatabaseItem> children(File base, JOracleDatabaseItem parent) {
		String name = parent == null || parent.getPwszDbName() == null ? "" : parent.getPwszDbName();
		List<JOracleDatabaseItem> result = new ArrayList<JOracleDatabaseItem>();
		for (File child : TenantStandIn.children(new File(base, name))) {
			if (child.isFile() && name.isEmpty())
				continue;
			JOracleDatabaseItem item = new JOracleDatabaseItem();
			item.setPwszDbName(name.isEmpty() ? child.getName() : name + "/" + child.getName());
			if (parent != null) {
				item.setPwszDbUsername(parent.getPwszDbUsername());
				item.setPwszDbPassword(parent.getPwszDbPassword());
				item.setPwszDbConnectionString(parent.getPwszDbConnectionString());
			}
			item.setbDbFileTypeDatabase(name.isEmpty() ? 1 : 0);
			item.setbDbFileTypeTablespace(child.isDirectory() && !name.isEmpty() ? 1 : 0);
			item.setbDbFileTypeDatafile(child.isFile() ? 1 : 0);
			result.add(item);
		}
		return result;
	}

	/** Live browsing: the host comes from the item's connection string, the database account from the host's description. */
	static List<JOracleDatabaseItem> liveChildren(JOracleDatabaseItem item) throws ServiceException {
		Matcher host = Pattern.compile("HOST=([^)]*)").matcher(item == null || item.getPwszDbConnectionString() == null ? "" : item.getPwszDbConnectionString());
		if (!host.find())
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		File folder = host(host.group(1).trim());
		TenantStandIn.requireToken(folder.getName());
		String sid = item.getPwszDbName() == null ? "" : item.getPwszDbName().split("/")[0];
		if (!(item.getPwszDbUsername() + ":" + item.getPwszDbPassword()).equals(node(folder).getProperty("db." + sid)))
			throw new ServiceException(FlashServiceErrorCode.Oracle_InvalidCredential, new Object[] { item.getPwszDbUsername(), sid });
		return children(new File(folder, "db"), item);
	}
}
