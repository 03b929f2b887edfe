/*
 * Runs the agent's Tomcat over a prepared install folder: one user, one recovery point server, a
 * data store holding a session for srv1, and a Nutanix cluster set up by NutanixReplicationTest.
 * The tests then call the virtual standby and flash services through SOAP clients. The tests run
 * in name order and build on one another: job1 deploys the task that job2 converts, job3 powers
 * the resulting VM, job4 restarts Tomcat on the same folder, and job6 removes what job1 deployed.
 * Progress is seen through files the agent writes under the data store (vsbproxies.properties,
 * jobmonitors, vsbjobs) and through the VM state on the cluster.
 */
package com.ca.arcflash.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfoWrapper;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.NutanixAdapterV2;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.RecoveryPointServer;
import com.ca.arcflash.virtualstandby.webservice.data.VSBProxyInfo;
import com.ca.arcflash.virtualstandby.webservice.data.VSBProxyNodeInfo;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNode;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.job.rps.ConversionJobArg;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.arcflash.webservice.edge.data.policy.VCMPolicyDeployParameters;
import com.ca.arcflash.webservice.edge.data.policy.VSBPolicyDeploymentParamters;
import com.ca.arcflash.webservice.replication.NutanixReplicationTest;
import com.ca.arcflash.webservice.service.HAService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.ws.WebServiceException;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The virtual standby web service over SOAP: deploy a standby task backed by a recovery point
 * server, convert its sessions into a Nutanix AHV standby VM, power the VM, the schedule's job
 * submit and the job monitor report, users, removal.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VirtualStandbyServiceImplTest {
	/**
	 * Node, task and plan used from job1 to job6; job3b, job3c and job7 deploy their own nodes and
	 * tasks under the same plan.
	 */
	static final String NODE = "5b0c1d2e-0000-4000-8000-00000000b001", TASK = "task-1", PLAN = "plan-1";
	/**
	 * GUID of the session created in start(); job3 passes it to pick the snapshot to power.
	 */
	static final String GUID1 = "bbbbbbbb-1111-4000-8000-000000000001";
	/**
	 * home is the install folder; store is the data store folder under RPS/rps1, where the agent
	 * writes proxy lists, job monitors and submitted jobs.
	 */
	static File home, store;
	static Tomcat tomcat;
	/**
	 * Each SOAP client must be validated through signIn() before service calls, and again after
	 * the restart in job4.
	 */
	static IVirtualStandbyService vsb;
	static IFlashService flash;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "false");
		// Made absolute so that paths built from it, such as the session folders, are full paths.
		home = AgentTestSupport.installFolder("vsb-home").getAbsoluteFile();
		store = new File(home, "RPS/rps1/ds1");
		AgentTestSupport.write(new File(home, "Configuration/Users.properties"), "admin=secret1\n");
		AgentTestSupport.write(new File(home, "RPS/rps1/server.properties"), "username=rpsadmin\npassword=rpspw\nuuid=rps-uuid-1\n");
		// Data store DS1 carrying policy pol1, the same UUID rps() sends as the RPS policy.
		AgentTestSupport.write(new File(store, "datastore.properties"), "name=DS1\nstate=1\npolicies=pol1\n");
		NutanixReplicationTest.makeCluster(home);
		// Session 1 of srv1 with GUID1 under the store's data folder; job3b later adds session 2.
		NutanixReplicationTest.session(new File(store, "data").getPath() + "\\srv1", 1, GUID1, "first backup");
		tomcat = AgentTestSupport.start();
		flash = AgentTestSupport.client(IFlashService.class, "FlashServiceImpl");
		vsb = AgentTestSupport.client(IVirtualStandbyService.class, "VirtualStandbyServiceImpl");
		signIn();
	}

	static void signIn() {
		// getAuthId trades the user and password from Users.properties for an id that each client
		// validates on its own; job5 shows that a client not validated this way is refused.
		vsb.validateUserByUUID(flash.getAuthId("", "admin", "secret1"));
		flash.validateUserByUUID(flash.getAuthId("", "admin", "secret1"));
	}

	@AfterClass
	public static void stop() throws Exception {
		AgentMain.stop(tomcat);
	}

	/**
	 * Fails if the file is absent, so callers wait for the agent to write it first.
	 */
	static Properties load(File file) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	/**
	 * The same host, user, password and policy UUID that start() wrote into the RPS folder and
	 * data store.
	 */
	static RecoveryPointServer rps() {
		RecoveryPointServer rps = new RecoveryPointServer();
		rps.setRpsHostName("rps1");
		rps.setRpsUserName("rpsadmin");
		rps.setRpsPassword("rpspw");
		rps.setRpsPort(8014);
		rps.setRpsProtocol(1);
		rps.setRpsPolicyUUID("pol1");
		return rps;
	}

	/**
	 * Builds a plan for NODE with one task: an AHV destination from NutanixReplicationTest with
	 * one NIC on net1, auto replication backed by the RPS, and monitor1 as both the master proxy
	 * and the only proxy. A null schedule means none; job2 shows such a task is always in its time
	 * range.
	 */
	static VirtualStandbyJobScript plan(String task, AdvanceSchedule schedule) {
		NutanixAHVDestination d = NutanixReplicationTest.destination(home);
		d.setDestProtocol(VirtualizationType.NutanixAHV);
		NutanixAdapterV2 nic = new NutanixAdapterV2();
		nic.setNetworkUUID("net1");
		d.setNetworkAdapters(new ArrayList<NetworkAdapter>(Arrays.asList(nic)));
		VirtualStandbyPolicySetting setting = new VirtualStandbyPolicySetting();
		setting.setTaskUUID(task);
		setting.setVmNamePrefix("vsb_srv1");
		setting.setStandbySnapshots(1);
		setting.setAutoReplicate(true);
		setting.setBackupToRPS(true);
		setting.setVirtualType(VirtualizationType.NutanixAHV);
		setting.setRecoverypointServerInfo(rps());
		setting.setReplicationDestination(new ArrayList<ReplicationDestination>(Arrays.asList(d)));
		setting.setAdvanceSchedule(schedule);
		VSBProxyNodeInfo monitor = new VSBProxyNodeInfo();
		monitor.setProxyServerName("monitor1");
		monitor.setProxyServeruserName("proxyuser");
		monitor.setPassword("proxypw");
		VSBProxyInfo proxies = new VSBProxyInfo();
		proxies.setVsbMasterProxyNodeInfo(monitor);
		proxies.setVsbProxyNodeInfo(new ArrayList<VSBProxyNodeInfo>(Arrays.asList(monitor)));
		setting.setVsbProxyInfo(proxies);
		VirtualStandbyNode node = new VirtualStandbyNode();
		node.setNodeUUID(NODE);
		node.setNodeName("srv1");
		node.setNodeVMName("srv1");
		node.setIsAgentlessBackup(false);
		VirtualStandbyJobScript script = new VirtualStandbyJobScript();
		script.setPlanUUID(PLAN);
		script.setIsPlanPaused(false);
		script.setVirtualStandbyNode(new ArrayList<VirtualStandbyNode>(Arrays.asList(node)));
		script.setVsbPolicySettings(new ArrayList<VirtualStandbyPolicySetting>(Arrays.asList(setting)));
		return script;
	}

	/** The plan's task for another node, whose standby VM is named after it. */
	static VirtualStandbyJobScript plan(String task, String node, String name) {
		// Reuses the unscheduled plan and changes only the node's UUID and name and the VM name
		// prefix; the plan UUID and the destination stay the same.
		VirtualStandbyJobScript script = plan(task, null);
		script.getVirtualStandbyNode().get(0).setNodeUUID(node);
		script.getVirtualStandbyNode().get(0).setNodeName(name);
		script.getVsbPolicySettings().get(0).setVmNamePrefix("vsb_" + name);
		return script;
	}

	static VSBPolicyDeploymentParamters deployment() {
		VSBPolicyDeploymentParamters p = new VSBPolicyDeploymentParamters();
		// Marks the deployment as going to an RPS node and passes the same RPS info as the plan.
		p.setRPSNode(true);
		p.setRPSInfo(rps());
		return p;
	}

	static File nodeScript() {
		// Path of the job script the agent keeps for NODE; job7 builds the same form for its own
		// node.
		return new File(home, "Configuration\\VirtualStandBy\\" + NODE + "-VirtualStanby-Job.xml");
	}

	@Test
	public void job1_deploysTheStandbyTaskAndThePolicy() throws Exception {
		List<PolicyDeploymentError> errors = vsb.saveVSBJobScriptConfiguration(plan(TASK, null), "edge-1", deployment());
		// An empty error list arrives over SOAP as null, so success is asserted as null.
		assertEquals("no errors (an empty list comes as none)", null, errors);
		String xml = AgentTestSupport.read(nodeScript());
		assertTrue("the plan joins the node script", xml.contains(PLAN));
		// The password must not appear as a plain element value.
		assertFalse("the RPS password is stored encrypted", xml.contains(">rpspw<"));
		// Proxy entries are keyed as node UUID, a dot, then task UUID.
		assertTrue(load(new File(store, "vsbproxies.properties")).containsKey(NODE + "." + TASK));
		// A null script is refused with error code -2 in the first entry rather than a fault.
		List<PolicyDeploymentError> refused = vsb.saveVSBJobScriptConfiguration(null, "edge-1", deployment());
		assertEquals("-2", refused.get(0).getErrorCode());

		JobScriptCombo combo = new JobScriptCombo();
		ReplicationJobScript rep = new ReplicationJobScript();
		rep.setAFGuid("node-2");
		combo.setRepJobScript(rep);
		VCMPolicyDeployParameters param = new VCMPolicyDeployParameters();
		param.setPolicyUUID("vcm-1");
		// A separate path: the flash service deploys a VCM replication script for AF GUID node-2,
		// which HAService then holds until job6 removes it by policy vcm-1.
		assertEquals(0, flash.deployVirtualStandbyPolicy(1, "10.0.0.9", combo, "console", ApplicationType.VirtualConversionManager, param));
		assertNotNull(HAService.getInstance().getReplicationJobScript("node-2"));
		// An empty combo with no application type faults with Common_NullParameter.
		AgentTestSupport.assertFault("Common_NullParameter", () -> flash.deployVirtualStandbyPolicy(1, "10.0.0.9", new JobScriptCombo(), "console", null, param));
	}

	@Test
	public void job2_convertsTheSessionsIntoAnAhvVm() throws Exception {
		ConversionJobArg arg = new ConversionJobArg();
		arg.setD2duuid(NODE);
		arg.setTaskUUID(TASK);
		arg.setJobUUID("job-1");
		assertTrue("no schedule: always in range", vsb.isVirtualStandbyJobInTimeRange(arg));
		// The launch returns -1 and the conversion runs on its own; the job monitor file appearing
		// is the signal that it has ended.
		assertEquals(-1L, vsb.launchVirtualStandbyJob(arg));
		AgentTestSupport.waitFor("the conversion", () -> new File(store, "jobmonitors/" + NODE + ".properties").isFile(), 30);
		Properties monitor = load(new File(store, "jobmonitors/" + NODE + ".properties"));
		assertEquals("true", monitor.getProperty("finished"));
		// The monitor's full content is the failure message, to show why the status is not 0.
		assertEquals(monitor.toString(), "0", monitor.getProperty("jobStatus"));
		assertEquals(PLAN, monitor.getProperty("planUUID"));
		Vm vm = NutanixReplicationTest.standbyVm();
		assertNotNull(vm);
		// The standby VM created for the single session of srv1 has two snapshots.
		assertEquals(2, NutanixReplicationTest.connect().getSnapshots(vm.uuid).getResult().size());
		// The VM's first NIC sits on the network set in the plan.
		assertEquals("the plan's network", "net1", vm.getVm_nics().get(0).network_uuid);

		ConversionJobArg unknown = new ConversionJobArg();
		unknown.setD2duuid("no-such-node");
		unknown.setTaskUUID(TASK);
		// An unknown node is answered with false, not a fault.
		assertFalse(vsb.isVirtualStandbyJobInTimeRange(unknown));
	}

	@Test
	public void job3_powersTheStandbyVmOnAndOff() throws Exception {
		VMSnapshotsInfo snapshot = new VMSnapshotsInfo();
		snapshot.setSessionGuid(GUID1);
		assertEquals(0, vsb.PowerOnVirtualMachine(NODE, snapshot));
		assertEquals("on", NutanixReplicationTest.standbyVm().power_state);
		assertEquals(0, vsb.PowerOffVirtualMachine(NODE, snapshot));
		assertEquals("off", NutanixReplicationTest.standbyVm().power_state);
		VMSnapshotsInfoWrapper wrapper = new VMSnapshotsInfoWrapper();
		wrapper.setNodeUUID(NODE);
		wrapper.setVmSnapshotsInfo(new VMSnapshotsInfo());
		// A wrapper with empty snapshot info powers on the VM for the latest converted session;
		// one entry comes back for the one wrapper.
		assertEquals(1, vsb.powerOnOffVirtualMachine(Collections.singletonList(wrapper), "on").size());
		assertEquals("the latest converted session", "on", NutanixReplicationTest.standbyVm().power_state);
		// A node with no standby task returns 0 and leaves the VM as it was.
		assertEquals("a node without a standby task", 0, vsb.PowerOffVirtualMachine("no-such-node", snapshot));
		assertEquals("on", NutanixReplicationTest.standbyVm().power_state);
		// A launch reads the node's script again from file: the running VM is found by the repository's name and refused.
		new File(store, "jobmonitors/" + NODE + ".properties").delete();
		ConversionJobArg arg = new ConversionJobArg();
		arg.setD2duuid(NODE);
		arg.setTaskUUID(TASK);
		assertEquals(-1L, vsb.launchVirtualStandbyJob(arg));
		// Status 1 for the refused conversion, with the VM still on and the reason in the activity
		// log.
		assertEquals("1", finishedConversion(NODE).getProperty("jobStatus"));
		assertEquals("on", NutanixReplicationTest.standbyVm().power_state);
		assertTrue(AgentTestSupport.read(new File(home, "Logs/ActivityLog.txt")).contains("The standby virtual machine is powered on; power it off to continue the conversion."));
		// Powered off again so the conversions in job3b are not refused the same way.
		assertEquals(0, vsb.PowerOffVirtualMachine(NODE, snapshot));
	}

	/** The job monitor the conversion of the node reports to the recovery point server, once it is finished. */
	static Properties finishedConversion(String node) throws Exception {
		File file = new File(store, "jobmonitors/" + node + ".properties");
		// Polls until the file exists and reports finished, loading the file again on each poll.
		AgentTestSupport.waitFor("the conversion of " + node, () -> file.isFile() && "true".equals(load(file).getProperty("finished")), 30);
		return load(file);
	}

	@Test
	public void job3b_convertsTwoNodesAtOnce() throws Exception {
		String node2 = "5b0c1d2e-0000-4000-8000-00000000b002";
		// Deploys srv2 as node2 with task-3 alongside the existing task for NODE.
		assertEquals(null, vsb.saveVSBJobScriptConfiguration(plan("task-3", node2, "srv2"), "edge-1", deployment()));
		// A second session for srv1 and a first for srv2, so both nodes have a new session to
		// convert.
		NutanixReplicationTest.session(new File(store, "data").getPath() + "\\srv1", 2, "bbbbbbbb-2222-4000-8000-000000000002", "second backup");
		NutanixReplicationTest.session(new File(store, "data").getPath() + "\\srv2", 1, "bbbbbbbb-3333-4000-8000-000000000003", "other node");
		// Only NODE has an old monitor from job3; node2 has none yet.
		new File(store, "jobmonitors/" + NODE + ".properties").delete();
		// Both launches come before either wait, so the two conversions overlap.
		for (String[] job : new String[][] { { NODE, TASK }, { node2, "task-3" } }) {
			ConversionJobArg arg = new ConversionJobArg();
			arg.setD2duuid(job[0]);
			arg.setTaskUUID(job[1]);
			assertEquals(-1L, vsb.launchVirtualStandbyJob(arg));
		}
		assertEquals("0", finishedConversion(NODE).getProperty("jobStatus"));
		assertEquals("0", finishedConversion(node2).getProperty("jobStatus"));
	}

	@Test
	public void job3c_convertsANodeWhosePlanHasNoNetwork() throws Exception {
		String node3 = "5b0c1d2e-0000-4000-8000-00000000b003";
		VirtualStandbyJobScript third = plan("task-4", node3, "srv3");
		((NutanixAHVDestination) third.getVsbPolicySettings().get(0).getReplicationDestination().get(0)).setNetworkAdapters(new ArrayList<NetworkAdapter>());
		assertEquals(null, vsb.saveVSBJobScriptConfiguration(third, "edge-1", deployment()));
		NutanixReplicationTest.session(new File(store, "data").getPath() + "\\srv3", 1, "bbbbbbbb-4444-4000-8000-000000000004", "third node");
		ConversionJobArg arg = new ConversionJobArg();
		arg.setD2duuid(node3);
		arg.setTaskUUID("task-4");
		assertEquals(-1L, vsb.launchVirtualStandbyJob(arg));
		// The conversion still finishes with status 0.
		assertEquals("0", finishedConversion(node3).getProperty("jobStatus"));
	}

	@Test
	public void job4_submitsTheJobAtItsScheduledTime() throws Exception {
		Calendar at = Calendar.getInstance();
		// Seconds are dropped when the hour and minute are taken, so the window opens between 16
		// and 75 seconds from now; at 10:00:30, for example, this gives 10:01:45 and a window
		// opening at 10:01, 30 seconds away. That lead is meant to cover the restart and the first
		// range check.
		at.add(Calendar.SECOND, 75);
		AdvanceSchedule schedule = AgentTestSupport.schedule(at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 23, 59);
		assertEquals(null, vsb.saveVSBJobScriptConfiguration(plan("task-2", schedule), "edge-1", deployment()));
		// A restart on the same install folder: the schedule is set again, the job scripts are read back (job6).
		AgentMain.stop(tomcat);
		tomcat = AgentTestSupport.start();
		// Both clients validate again after the restart.
		signIn();
		ConversionJobArg arg = new ConversionJobArg();
		arg.setD2duuid(NODE);
		arg.setTaskUUID("task-2");
		assertFalse("before its window", vsb.isVirtualStandbyJobInTimeRange(arg));
		// Waits up to 90 for exactly one file in vsbjobs, which appears once the scheduled time
		// passes.
		AgentTestSupport.waitFor("the scheduled submit", () -> new File(store, "vsbjobs").list() != null && new File(store, "vsbjobs").list().length == 1, 90);
		// The submitted job's file name begins with the node UUID and task-2.
		assertTrue(new File(store, "vsbjobs").list()[0].startsWith(NODE + ".task-2."));
		assertTrue("in its window", vsb.isVirtualStandbyJobInTimeRange(arg));
	}

	@Test
	public void job5_validatesUsers() throws Exception {
		// A new client that has not signed in.
		IVirtualStandbyService other = AgentTestSupport.client(IVirtualStandbyService.class, "VirtualStandbyServiceImpl");
		// Without validation a call faults with Common_ServiceSessionTimeout.
		AgentTestSupport.assertFault("Common_ServiceSessionTimeout", () -> other.launchVirtualStandbyJob(new ConversionJobArg()));
		AgentTestSupport.assertFault("Login_WrongUserOrPassword", () -> other.validateUser("admin", "wrong", ""));
		AgentTestSupport.assertFault("Login_WrongAuthUUID", () -> other.validateUserByUUID("no-such-id"));
		other.validateUser("admin", "secret1", "");
		// Once validated, an empty argument is answered with false rather than a fault.
		assertFalse(other.isVirtualStandbyJobInTimeRange(new ConversionJobArg()));
	}

	@Test
	public void job6_removesTheStandbyTaskAndThePolicy() throws Exception {
		VirtualStandbyNode node = new VirtualStandbyNode();
		node.setNodeUUID(NODE);
		node.setNodeName("srv1");
		// Removal under another plan's UUID must keep the task.
		vsb.removeVirtualStandbyConfiguration("other-plan", TASK, Collections.singletonList(node), "edge-1");
		assertTrue("another plan's removal keeps the task", AgentTestSupport.read(nodeScript()).contains(">" + TASK + "<"));
		// Removal under the owning plan drops the proxy entry and the task, while task-2 from job4
		// stays.
		vsb.removeVirtualStandbyConfiguration(PLAN, TASK, Collections.singletonList(node), "edge-1");
		assertFalse(load(new File(store, "vsbproxies.properties")).containsKey(NODE + "." + TASK));
		String xml = AgentTestSupport.read(nodeScript());
		assertFalse(xml.contains(">" + TASK + "<"));
		assertTrue("the other task stays", xml.contains(">task-2<"));

		// Returns 1 when the policy from job1 is removed, then 0 once nothing matches.
		assertEquals(1, flash.removeVirtualStandbyPolicy(1, false, "vcm-1", ApplicationType.VirtualConversionManager, null));
		assertEquals(null, HAService.getInstance().getReplicationJobScript("node-2"));
		assertEquals(0, flash.removeVirtualStandbyPolicy(1, false, "vcm-1", ApplicationType.VirtualConversionManager, null));
		// A null policy UUID and application type fault with Common_NullParameter.
		AgentTestSupport.assertFault("Common_NullParameter", () -> flash.removeVirtualStandbyPolicy(1, false, null, null, null));
	}

	@Test
	public void job7_deploysAPlanThisMachineMonitors() throws Exception {
		String node4 = "5b0c1d2e-0000-4000-8000-00000000b004";
		VirtualStandbyJobScript script = plan("task-7", node4, "srv4");
		// Names this host as the master proxy, the case where this machine monitors the plan
		// itself.
		script.getVsbPolicySettings().get(0).getVsbProxyInfo().getVsbMasterProxyNodeInfo().setProxyServerName(HostNameUtil.getLocalHostName());
		assertEquals(null, vsb.saveVSBJobScriptConfiguration(script, "edge-1", deployment()));
		// The node's job script is still written here.
		assertTrue(new File(home, "Configuration\\VirtualStandBy\\" + node4 + "-VirtualStanby-Job.xml").isFile());
	}

	@Test
	public void job8_waitsForAnotherAgentNoLongerThanAsked() throws Exception {
		// Port 0 lets the OS choose a free port; the socket accepts connections at OS level but
		// never replies.
		try (ServerSocket silent = new ServerSocket(0)) {
			long start = System.currentTimeMillis();
			try {
				// The two 1000 values go to the factory; the call must fail with
				// WebServiceException.
				WebServiceFactory.getFlassService("http", "127.0.0.1", silent.getLocalPort(), "IFlashService_R16_5", 1000, 1000).getServiceV2()
						.validateUser("u", "p", "d");
				fail("A server that never answers answered");
			} catch (WebServiceException e) {
			}
			// The elapsed time must stay under 10 seconds, showing that the wait ends near the
			// limit that was passed.
			assertTrue(System.currentTimeMillis() - start < 10000);
		}
	}
}
