// Stand-in for the vCenter / ESX inventory client library. A server's inventory is described in
// <folder>/<server>-<view>.xml (view: hosts, vms, datastores, tags), each a JAXB tree of
// VMwareInfrastructureEntityInfo; the folder is -Darcflash.vcenter.dir (default "vcenter" under
// the working folder). The server's account is <folder>/<server>.account (user:password).
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.JAXB;

public class CAVMwareInfrastructureManagerFactory {

	public static CAVirtualInfrastructureManager getCAVMwareVirtualInfrastructureManager(String server, String user, String password,
			String protocol, boolean ignoreCertificate, int port) throws Exception {
		final File folder = new File(System.getProperty("arcflash.vcenter.dir", "vcenter"));
		File account = new File(folder, server + ".account");
		if (!account.isFile())
			throw new Exception("Cannot connect to " + protocol + "://" + server + ":" + port);
		if (!new String(Files.readAllBytes(account.toPath()), StandardCharsets.UTF_8).trim().equals(user + ":" + password))
			throw new Exception("Wrong user name or password for " + server);
		return new CAVirtualInfrastructureManager() {
			private VMwareInfrastructureEntityInfo view(String name) throws Exception {
				File file = new File(folder, server + "-" + name + ".xml");
				if (!file.isFile())
					throw new Exception("No " + name + " view of " + server);
				return JAXB.unmarshal(file, VMwareInfrastructureEntityInfo.class);
			}

			public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(String morId, boolean withVMs) throws Exception {
				return view("hosts");
			}

			public VMwareInfrastructureEntityInfo browseVMsAndTemplates(String morId, boolean withVMs) throws Exception {
				return view("vms");
			}

			public VMwareInfrastructureEntityInfo browseDatastores(String morId, boolean withVMs, boolean withFolders) throws Exception {
				return view("datastores");
			}

			public VMwareInfrastructureEntityInfo browseVMsAndTags(String morId, boolean withVMs) throws Exception {
				return view("tags");
			}

			public void close() {
			}
		};
	}
}
