/*
 * Checks that the agent launches auto-protection for saved VM groups only behind a licence check.
 * For three hosts, each of a different BackupVM type, one group configuration and one member VM
 * configuration are written under Configuration/vSphere. A console web service registered with
 * uuid reg-1 is then started. After the agent starts, the test expects one licence failure per
 * plan, no group search, and each host recorded as INVALID in the licence file. A second start,
 * with the registration, licence file and log deleted, must log no auto-protection entry and
 * create no licence file.
 */
package com.ca.arcflash.webservice.scheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

import console.ConsoleServer;
import soaphost.SoapHost;

/** Auto-protection of VM groups, launched from the groups' schedules at start, behind the licence check. */
public class VSPhereJobLauncherForGroupOrSingleVMTest {

	/**
	 * Writes one VM configuration as <uuid>.xml. The entry is the group's own configuration when
	 * uuid equals group, and is then named group-<host>; otherwise it is named vm-<host>. The type
	 * is stored as its ordinal. The plan GUID is derived from the host, so the group file and the
	 * member file share one plan.
	 */
	private static void save(File folder, String plan, String uuid, String group, BackupVM.Type type, String host) {
		BackupVM vm = new BackupVM();
		vm.setInstanceUUID(uuid);
		vm.setGroupInstanceUUID(group);
		vm.setGroupConfig(uuid.equals(group));
		vm.setVmName(uuid.equals(group) ? "group-" + host : "vm-" + host);
		vm.setVmType(type.ordinal());
		vm.setEsxServerName(host);
		vm.setAutoProtctionVMWareViewType(1);
		VMBackupConfiguration configuration = new VMBackupConfiguration();
		configuration.setPlanName(plan);
		configuration.setPlanGUID("plan-" + host);
		configuration.setBackupVM(vm);
		JAXB.marshal(configuration, new File(folder, uuid + ".xml"));
	}

	/**
	 * Counts occurrences of the failure message by splitting on it with limit -1, so a match at
	 * the very end still counts: "xMyM" split on "M" gives three pieces, so two matches. It polls
	 * up to 100 times, 200 ms apart, and returns the empty string if the count is never reached,
	 * so the caller's assertions fail showing empty text.
	 */
	private static String waitForLog(File log, int entries) throws Exception {
		for (int i = 0; i < 100; i++) {
			String text = log.isFile() ? AgentTestSupport.read(log) : "";
			if (text.split("MsgID_autoprotectionlicensefailed", -1).length - 1 >= entries)
				return text;
			Thread.sleep(200);
		}
		return "";
	}

	@Test
	public void job8_launchesAutoProtectionBehindTheLicenceCheck() throws Exception {
		File home = AgentTestSupport.installFolder("autoprotect").getAbsoluteFile();
		File folder = new File(home, "Configuration/vSphere");
		folder.mkdirs();
		// Each pair is a host name and the name of a BackupVM.Type constant.
		String[][] groups = { { "esx1", "VMware" }, { "hv1", "HyperV" }, { "ahv1", "AHV" } };
		for (String[] g : groups) {
			String group = UUID.randomUUID().toString();
			// The group configuration uses one UUID both as its instance and as its group. The
			// member below gets a fresh UUID but the same group.
			save(folder, "plan " + g[0], group, group, BackupVM.Type.valueOf(g[1]), g[0]);
			save(folder, "plan " + g[0], UUID.randomUUID().toString(), group, BackupVM.Type.valueOf(g[1]), g[0]);
		}
		File consoleFolder = new File(home, "console");
		consoleFolder.mkdirs();
		// The uuid here matches the EdgeUUID of the registration written below.
		Files.write(new File(consoleFolder, "console.properties").toPath(), "uuid=reg-1\n".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets Tomcat pick a free port, which is read back to build the WSDL address.
		Tomcat console = SoapHost.start(0, "IEdgeCM4D2D", new ConsoleServer(consoleFolder));
		EdgeRegInfo info = new EdgeRegInfo();
		info.setEdgeHostName("console");
		info.setEdgeUUID("reg-1");
		info.setEdgeWSDL("http://127.0.0.1:" + console.getConnector().getLocalPort() + "/services/IEdgeCM4D2D?wsdl");
		File registration = new File(home, "Configuration/EdgeRegInfo_vShpereManager.xml");
		JAXB.marshal(info, registration);
		File log = new File(home, "Logs/ActivityLog.txt");
		File licences = new File(home, "Configuration/vsphereLicense.lic");
		Tomcat tomcat = AgentTestSupport.start();
		try {
			// One failure entry is expected per group, three in all.
			String text = waitForLog(log, 3);
			assertTrue(text, text.contains("plan esx1 stopped: the licence UDP_CLIENT_HBBU licence (feature 1) is required"));
			assertTrue(text, text.contains("plan hv1 stopped: the licence UDP_CLIENT_HBBU licence (feature 1) is required"));
			assertTrue(text, text.contains("plan ahv1 stopped: the licence UDP_CLIENT_HBBU licence (feature 2) is required"));
			// The check failed, so no group was searched.
			assertFalse("no group was searched", text.contains("MsgID_autoprotectionstart"));
			String recorded = AgentTestSupport.read(licences);
			// Each key is the type name, $$, then the host.
			for (String key : new String[] { "VMware$$esx1=INVALID", "HyperV$$hv1=INVALID", "AHV$$ahv1=INVALID" })
				assertTrue(recorded, recorded.contains(key));
		} finally {
			AgentMain.stop(tomcat);
		}

		// An agent no console manages: the check fails, and nothing is launched.
		registration.delete();
		// The log and licence file are deleted so the second start's output can be told apart from
		// the first's.
		licences.delete();
		log.delete();
		tomcat = AgentTestSupport.start();
		try {
			// Nothing is expected to appear, so the test waits a fixed time instead of polling for
			// an entry.
			Thread.sleep(3000);
			String text = log.isFile() ? AgentTestSupport.read(log) : "";
			assertFalse(text, text.contains("MsgID_autoprotection"));
			assertFalse(licences.exists());
		} finally {
			AgentMain.stop(tomcat);
			// The console keeps running through the second start and is stopped only once both
			// runs are over.
			AgentMain.stop(console);
		}
	}
}
