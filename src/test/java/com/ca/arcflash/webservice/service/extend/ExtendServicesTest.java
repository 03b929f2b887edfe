/*
 * Runs the copy, restore, throttle and backup services of the extended plan types inside a program
 * started once for the class, against plans, sessions and hosts written under its own install
 * folder. start() writes every configuration file with JAXB and writes fake sessions through the
 * Microsoft365OracleServiceTest helpers before it starts Tomcat, so the program finds those plans
 * on disk when it starts, and copyServicesResumedAtStart depends on that order. The plan, item,
 * schedule and copyConfig helpers build the objects each test saves or submits, while copied, read
 * and sessions inspect the files the services write. Tests poll with AgentTestSupport.waitFor
 * because the jobs finish after the service calls return.
 */
package com.ca.arcflash.webservice.service.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.ArchiveToCloudErrors;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.data.ThrottleItem;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.CIFSBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.CIFSNode;
import com.ca.arcflash.webservice.data.backup.extend.ExtendBackupNode;
import com.ca.arcflash.webservice.data.backup.extend.Office365BackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.Office365Node;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveNode;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseNode;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.CIFSCopyNode;
import com.ca.arcflash.webservice.data.export.extend.CIFSScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.export.extend.ExtendCopyNode;
import com.ca.arcflash.webservice.data.export.extend.OneDriveCopyNode;
import com.ca.arcflash.webservice.data.export.extend.OneDriveScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.job.rps.CopyJobArg;
import com.ca.arcflash.webservice.data.job.rps.RestoreJobArg;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.data.restore.RestoreJob;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.scheduler.BaseVSphereJob;
import com.ca.arcflash.webservice.scheduler.extend.CIFSCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveRestoreJob;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.util.CRPUtil;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The copy, restore and throttle services of the CIFS, Microsoft 365 and Oracle plans, and the
 * OneDrive backups, run from the started program on plans and sessions under its install folder.
 */
public class ExtendServicesTest {
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so % 7 + 1 gives the next day and
	 * wraps around: Tuesday 3 becomes 4, and Saturday 7 becomes 0 + 1 = 1. The scheduled-backup
	 * job key in oneDriveBackupScheduledManualAndAtRecoveryPointServer is built from this value,
	 * and the CRPUtil checks use it as a day that is not today.
	 */
	private static final int TOMORROW = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
	/**
	 * Shared by all tests; it is started once in start() and stopped in stop().
	 */
	private static Tomcat tomcat;
	/**
	 * Install folder of this class; every plan destination, copy target and log file that the
	 * tests read lies under it.
	 */
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the program is started, as Microsoft365OracleServiceTest.start() also does.
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("extend-home");
		// Writes the tenant, tool launcher, Oracle host and recovery point server that the
		// services talk to.
		Microsoft365OracleServiceTest.makeHosts(home);
		// Eight files of 1024 bytes, 8192 bytes in all, in the account folder of plan od3, which
		// is the only plan here built with throttle 1.
		for (int i = 0; i < 8; i++)
			AgentTestSupport.write(new File(home, "Tenant/OneDrive/carol@contoso.com/f" + i + ".txt"), "x".repeat(1024));
		String config = home + "/Configuration/";
		// od1 replaces oneDrivePlan's empty detail list with one item from 8 to 9 on TOMORROW;
		// oneDriveBackupScheduledManualAndAtRecoveryPointServer fires the job made for that item.
		OneDriveBackupConfig od1 = oneDrivePlan("od1", "n-alice", "alice@contoso.com", 0);
		od1.getAdvanceSchedule().getDailyScheduleDetailItems().get(0).setScheduleDetailItems(new ArrayList<ScheduleDetailItem>(Arrays.asList(
				item(8, 9))));
		marshal(od1, config + "OneDrive/OneDrive_od1.xml");
		marshal(oneDrivePlan("od2", "n-bob", "bob@contoso.com", 0), config + "OneDrive/OneDrive_od2.xml");
		marshal(oneDrivePlan("od3", "n-carol", "carol@contoso.com", 1), config + "OneDrive/OneDrive_od3.xml");
		// Copy interval 2 for od2: automaticCopyAfterTwoBackupsAndOnAdvancedSchedule expects no
		// copy after the first backup and a copy of session 2 after the second.
		OneDriveScheduledExportConfiguration od2Copy = copyConfig(new OneDriveScheduledExportConfiguration(), "od2", new File(home, "od2-copy").getPath(), 2);
		od2Copy.setCopyNodes(Arrays.asList(copyNode(new OneDriveCopyNode(), "n-bob", od2Copy)));
		marshal(od2Copy, config + "OneDrive/OneDriveCopy_od2.xml");
		// Session 1 of od1, with password pw1 in its properties. The copy tests check that the
		// password travels with the copy, and the restore tests read its "content 1" data file.
		Microsoft365OracleServiceTest.session(new File(home, "od1"), "n-alice", 1, 0, "pw1", "OneDrive/alice@contoso.com/a.txt");
		// cifs1 and cifs2 each get a plan and one finished full session with an empty password.
		for (String plan : new String[] { "cifs1", "cifs2" }) {
			marshal(cifsPlan(plan), config + "CIFS/CIFS_" + plan + ".xml");
			Microsoft365OracleServiceTest.session(new File(home, plan), "n-" + plan, 1, 0, "", "share/a.txt");
		}
		// Only cifs1 gets a copy configuration before startup, with interval 1 and an advanced
		// schedule for today from 0 to 0; the one for cifs2 is saved later through the service.
		CIFSScheduledExportConfiguration cifsCopy = copyConfig(new CIFSScheduledExportConfiguration(), "cifs1", new File(home, "cifs1-copy").getPath(), 1);
		cifsCopy.setCopyNodes(Arrays.asList(copyNode(new CIFSCopyNode(), "n-cifs1", cifsCopy)));
		cifsCopy.setSchedule(schedule(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), item(0, 0)));
		marshal(cifsCopy, config + "CIFS/CIFSCopy_cifs1.xml");
		// Started last, after every file above exists, so the plans and copy settings are already
		// on disk when the program starts.
		tomcat = AgentTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Fetched while the service still runs, so the assertion after AgentMain.stop can inspect
		// the same scheduler object.
		Scheduler scheduler = CIFSBackupService.getInstance().getOtherScheduler();
		AgentMain.stop(tomcat);
		assertTrue("The copy services' scheduler runs after the stop", scheduler.isShutdown());
	}

	/**
	 * Gives a copy node its UUID and a destination made of the copy folder and the UUID joined by
	 * a backslash. For example, cifs1 copied to cifs1-copy targets cifs1-copy\n-cifs1, which is
	 * the path the copied() checks use.
	 */
	private static <T extends ExtendCopyNode> T copyNode(T node, String uuid, ScheduledExportConfiguration config) {
		node.setNodeUUID(uuid);
		node.setDestination(config.getDestination() + "\\" + uuid);
		return node;
	}

	/**
	 * Makes the parent folders first, because JAXB.marshal only writes the file; it then writes
	 * the object as XML.
	 */
	private static void marshal(Object object, String path) {
		new File(path).getParentFile().mkdirs();
		JAXB.marshal(object, new File(path));
	}

	/**
	 * Fills the fields that every extended plan shares, all derived from guid, and puts the node
	 * into the type's own node list through nodes, because each config class has its own setter
	 * for that list. For example, guid s2 with a new Office365Node gives plan GUID s2-p, task
	 * s2-t, destination home/s2, node UUID n-s2 and node destination s2\n-s2. A node UUID already
	 * set by the caller, as in oneDrivePlan, is kept.
	 */
	private static <T extends BaseBackupConfig> T plan(T config, String guid, ExtendBackupNode node, BiFunction<T, ExtendBackupNode, T> nodes) {
		config.setPlanGlobalGuid(guid);
		config.setPlanGuid(guid + "-p");
		config.setPlanTaskUUID(guid + "-t");
		config.setDestination(new File(home, guid).getPath());
		// true stands for a local destination;
		// oneDriveBackupScheduledManualAndAtRecoveryPointServer sets it to false for the plan sent
		// to the recovery point server.
		config.setD2dOrRPSDestType(true);
		if (node.getNodeUUID() == null)
			node.setNodeUUID("n-" + guid);
		node.setDestination(guid + "\\" + node.getNodeUUID());
		return nodes.apply(config, node);
	}

	/**
	 * A CIFS plan whose single node has the share path \\filer\n-guid and, through plan, the node
	 * UUID n-guid.
	 */
	private static CIFSBackupConfig cifsPlan(String guid) {
		CIFSNode node = new CIFSNode();
		node.setPath("\\\\filer\\n-" + guid);
		return plan(new CIFSBackupConfig(), guid, node, (c, n) -> {
			c.setCifsNodeList(new ArrayList<CIFSNode>(Arrays.asList((CIFSNode) n)));
			return c;
		});
	}

	/**
	 * A detail item from hour from to hour to, both on the hour, with interval 60. item(10, 9)
	 * ends before it starts and is rejected as Common_InvalidSchedule; item(0, 0) starts and ends
	 * at 0 and is the item used by the copy schedules and the CRPUtil checks.
	 */
	private static ScheduleDetailItem item(int from, int to) {
		ScheduleDetailItem item = new ScheduleDetailItem();
		item.setStartTime(new DayTime(from, 0));
		item.setEndTime(new DayTime(to, 0));
		item.setInterval(60);
		return item;
	}

	/**
	 * An advanced schedule with one day. A null item gives an empty ArrayList rather than null, so
	 * start() and oneDrivePlan can set items or throttles on that day later.
	 */
	private static AdvanceSchedule schedule(int day, ScheduleDetailItem item) {
		DailyScheduleDetailItem daily = new DailyScheduleDetailItem();
		daily.setDayofWeek(day);
		daily.setScheduleDetailItems(new ArrayList<ScheduleDetailItem>(item == null ? Arrays.<ScheduleDetailItem>asList() : Arrays.asList(item)));
		AdvanceSchedule schedule = new AdvanceSchedule();
		schedule.setDailyScheduleDetailItems(new ArrayList<DailyScheduleDetailItem>(Arrays.asList(daily)));
		return schedule;
	}

	/** A local OneDrive plan of one account, with a throttle at 1 to 2 o'clock tomorrow. */
	static OneDriveBackupConfig oneDrivePlan(String guid, String nodeUUID, String account, long throttling) {
		// The account goes into the node name. The node UUID is passed in because several plans
		// here back up the same account under different nodes.
		OneDriveNode node = new OneDriveNode();
		node.setNodeUUID(nodeUUID);
		node.setNodeName(account);
		OneDriveBackupConfig config = plan(new OneDriveBackupConfig(), guid, node, (c, n) -> {
			c.setOneDriveNodeList(new ArrayList<OneDriveNode>(Arrays.asList((OneDriveNode) n)));
			return c;
		});
		// Throttle 0 for most plans; od3 is built with 1, and its backup's job monitor then
		// reports 1.
		config.setThrottling(throttling);
		// An empty day on TOMORROW; start() fills it only for od1.
		config.setAdvanceSchedule(schedule(TOMORROW, null));
		ThrottleItem throttle = new ThrottleItem();
		throttle.setStartTime(new DayTime(1, 0));
		throttle.setEndTime(new DayTime(2, 0));
		// For od3, this one throttle item produces two triggers on its throttle job, as
		// oneDriveThrottleScheduledFiredPushedRemoved asserts.
		throttle.setThrottleValue(100);
		config.getAdvanceSchedule().getDailyScheduleDetailItems().get(0).setThrottleItems(new ArrayList<ThrottleItem>(Arrays.asList(throttle)));
		return config;
	}

	/**
	 * Copy settings shared by the copy tests: the plan's global UUID, a destination with a user
	 * and password, the interval passed in, and 3 recovery points kept. copySettingsOfFiveTypes
	 * checks that the password copy-pw is absent from the saved file but is returned when the
	 * settings are read back.
	 */
	private static <T extends ScheduledExportConfiguration> T copyConfig(T config, String plan, String destination, int interval) {
		config.setPlanGlobalUUID(plan);
		config.setEnableScheduledExport(true);
		config.setDestination(destination);
		config.setDestUserName("copier");
		config.setDestPassword("copy-pw");
		config.setExportInterval(interval);
		config.setKeepRecoveryPoints(3);
		return config;
	}

	/**
	 * Path of a copied session's properties file. Session 1 gives
	 * folder/S0000000001/session.properties, the same S-plus-ten-digits naming that
	 * Microsoft365OracleServiceTest.session writes.
	 */
	private static File copied(String folder, int session) {
		return new File(home, folder + String.format("/S%010d/session.properties", session));
	}

	/**
	 * Returns an empty string for a missing file, so waitFor checks can poll a log before the
	 * program first writes it.
	 */
	private static String read(String path) throws Exception {
		File file = new File(home, path);
		return file.exists() ? AgentTestSupport.read(file) : "";
	}

	@Test
	public void copySettingsOfFiveTypes() throws Exception {
		// The services and plans arrays are matched by index, so both must keep the same order of
		// types.
		ExtendCopyService[] services = { CIFSCopyService.getInstance(), Office365CopyService.getInstance(), SharePointCopyService.getInstance(),
				OneDriveCopyService.getInstance(), OracleDatabaseCopyService.getInstance() };
		BaseBackupConfig[] plans = { cifsPlan("s1"), plan(new Office365BackupConfig(), "s2", new Office365Node(), (c, n) -> {
			c.setOffice365NodeList(new ArrayList<Office365Node>(Arrays.asList((Office365Node) n)));
			return c;
		}), plan(new SharePointBackupConfig(), "s3", new SharePointNode(), (c, n) -> {
			c.setSharePointNodeList(new ArrayList<SharePointNode>(Arrays.asList((SharePointNode) n)));
			return c;
		}), oneDrivePlan("s4", "n-s4", "bob@contoso.com", 0), plan(new OracleDatabaseBackupConfig(), "s5", new OracleDatabaseNode(), (c, n) -> {
			c.setOracleDatabaseNodeList(new ArrayList<OracleDatabaseNode>(Arrays.asList((OracleDatabaseNode) n)));
			return c;
		}) };
		for (int i = 0; i < services.length; i++) {
			String plan = plans[i].getPlanGlobalGuid();
			String destination = new File(home, "copy-" + plan).getPath();
			// Interval 4 with destination home/copy-<plan>. The loop then checks the saved file,
			// the settings read back, the node folder and the validation result for each type.
			services[i].saveCopyConfiguration(copyConfig(new ScheduledExportConfiguration(), plan, destination, 4), plans[i]);
			// The password is kept out of the file as written, yet the settings read back return
			// copy-pw again.
			assertFalse(AgentTestSupport.read(new File(services[i].getCopyConfigFileName(plan))).contains("copy-pw"));
			ScheduledExportConfiguration saved = services[i].getBasicScheduledExportConfiguration(plan);
			assertEquals("copy-pw", saved.getDestPassword());
			assertEquals(4, saved.getExportInterval());
			List<? extends ExtendCopyNode> nodes = services[i].getCopyNodeList(saved);
			// The node destination is the copy destination joined with the plan's node UUID
			// n-<plan>, and saving the settings creates that folder.
			assertEquals(destination + "\\n-" + plan, nodes.get(0).getDestination());
			assertTrue(new File(nodes.get(0).getDestination()).isDirectory());
			assertEquals(0, services[i].validateScheduledExportConfiguration(saved, "n-" + plan));

			// An item from 10 to 9 ends before it starts, so validation throws instead of
			// returning 0.
			saved.setSchedule(schedule(2, item(10, 9)));
			try {
				services[i].validateScheduledExportConfiguration(saved, "n-" + plan);
				fail("A schedule ending before its start was accepted");
			} catch (ServiceException e) {
				assertEquals(FlashServiceErrorCode.Common_InvalidSchedule, e.getErrorCode());
			}
			// After removal, reading the settings returns null.
			services[i].removeCopyConfiguration(plan);
			assertNull(services[i].getBasicScheduledExportConfiguration(plan));
		}
	}

	@Test
	public void copyNowAndCopyLaunchedByRecoveryPointServer() throws Exception {
		// Node folder holding od1's sessions; each copy below takes session 1 from it.
		String sessions = new File(home, "od1/n-alice").getPath();
		CopyJob job = new CopyJob();
		job.setVmInstanceUUID("n-alice");
		job.setSessionPath(sessions);
		job.setSessionNumber(1);
		job.setDestinationPath(new File(home, "manual-copy").getPath());
		OneDriveCopyService.getInstance().submitExtendCopyJob(job, "od1");
		// Waits for the copied file and also for isJobRunning to report no job for the node before
		// the next copy of the same node is sent.
		AgentTestSupport.waitFor("the copy now", () -> copied("manual-copy\\n-alice", 1).exists() && !BaseVSphereJob.isJobRunning("n-alice", "2"), 20);
		// The copy keeps the session's properties as they were written, password included.
		assertTrue(read("manual-copy\\n-alice/S0000000001/session.properties").contains("password=pw1"));

		CopyJob script = new CopyJob();
		script.setVmInstanceUUID("n-alice");
		script.setSessionPath(sessions);
		script.setSessionNumber(1);
		script.setDestinationPath(new File(home, "rps-copy").getPath());
		// The same kind of copy as one sent by the recovery point server, with job ID 9001 and the
		// node and plan group given in the argument; copyNow returns 0 when it accepts the job.
		CopyJobArg arg = new CopyJobArg();
		arg.setJobScript(script);
		arg.setJobId(9001);
		arg.setD2dServerUUID("n-alice");
		arg.setJobDetailGroup("od1");
		assertEquals(0, OneDriveCopyService.getInstance().copyNow(arg));
		AgentTestSupport.waitFor("the copy launched by the server", () -> copied("rps-copy", 1).exists(), 20);
		// The history line is matched by its leading job ID 9001 and the fields that follow it.
		AgentTestSupport.waitFor("its history", () -> read("Logs/JobHistory.txt").contains("9001\t2\t0\t1\t"), 20);

		CopyJob same = new CopyJob();
		same.setVmInstanceUUID("n-alice");
		same.setSessionPath(sessions);
		same.setSessionNumber(1);
		// The source folder with a trailing slash still counts as the same path, so the copy is
		// refused with CopyJob_SameSourceDestPath.
		same.setDestinationPath(sessions + "/");
		try {
			OneDriveCopyService.getInstance().submitExtendCopyJob(same, "od1");
			fail("A copy into the backup folder was accepted");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.CopyJob_SameSourceDestPath, e.getErrorCode());
		}
	}

	@Test
	public void automaticCopyAfterTwoBackupsAndOnAdvancedSchedule() throws Exception {
		File od2 = new File(home, "od2");
		// Each makeupSkippedBackup call adds one session to the node folder of od2.
		OneDriveBackupService.getInstance().makeupSkippedBackup("n-bob");
		AgentTestSupport.waitFor("the first backup of bob", () -> backedUp(od2, 1), 20);
		// Waits one second after the first backup, so a copy started by that backup would have had
		// time to appear before the check.
		Thread.sleep(1000);
		assertFalse(new File(home, "od2-copy\\n-bob").exists());
		OneDriveBackupService.getInstance().makeupSkippedBackup("n-bob");
		// With interval 2, the copy runs after the second backup and takes only its newest
		// session, 2.
		AgentTestSupport.waitFor("the copy after the second backup", () -> copied("od2-copy\\n-bob", 2).exists(), 20);
		assertFalse(copied("od2-copy\\n-bob", 1).exists());

		CIFSScheduledExportConfiguration config = copyConfig(new CIFSScheduledExportConfiguration(), "cifs2", new File(home, "cifs2-copy").getPath(), 1);
		config.setSchedule(schedule(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), item(0, 0)));
		// Saved twice for cifs2 with different destinations; after the second save the scheduler
		// must hold one job for the node, not two.
		CIFSCopyService.getInstance().saveCopyConfiguration(config, CIFSBackupService.getInstance().getCIFSBackupConfig("cifs2"));
		config.setDestination(new File(home, "cifs2-copyB").getPath());
		CIFSCopyService.getInstance().saveCopyConfiguration(config, CIFSBackupService.getInstance().getCIFSBackupConfig("cifs2"));
		Scheduler scheduler = CIFSBackupService.getInstance().getOtherScheduler();
		List<JobKey> advanced = advancedJobs(scheduler, "n-cifs2");
		// One job with one trigger remains after the two saves, and that job runs CIFSCopyJob.
		assertEquals("advanced jobs of the node after a second save", 1, advanced.size());
		assertEquals(CIFSCopyJob.class, scheduler.getJobDetail(advanced.get(0)).getJobClass());
		assertEquals(1, scheduler.getTriggersOfJob(advanced.get(0)).size());
		// Firing the job copies into the second destination, cifs2-copyB, and nothing into the
		// first.
		scheduler.triggerJob(advanced.get(0));
		AgentTestSupport.waitFor("the copy on the advanced schedule", () -> copied("cifs2-copyB\\n-cifs2", 1).exists(), 20);
		assertFalse(copied("cifs2-copy\\n-cifs2", 1).exists());
	}

	/** The advanced-schedule copy jobs of a CIFS node. */
	private static List<JobKey> advancedJobs(Scheduler scheduler, String node) throws Exception {
		// Matches the name prefix Advance.CIFSCopyJob followed by the node UUID, within the group
		// CIFSCopyJobGroup.
		return scheduler.getJobKeys(GroupMatcher.jobGroupEquals("CIFSCopyJobGroup")).stream()
				.filter(key -> key.getName().startsWith("Advance.CIFSCopyJob" + node)).collect(Collectors.toList());
	}

	/**
	 * True once the session exists with its properties file and OneDriveBackupJob reports no
	 * running job; the node UUID is fixed to that of od2, so only the od2 checks use it.
	 */
	private static boolean backedUp(File destination, int number) {
		File session = new File(destination, "n-bob" + String.format("/S%010d", number));
		if (!new File(session, "session.properties").exists())
			return false;
		return !OneDriveBackupJob.isJobRunning("n-bob");
	}

	@Test
	public void copyServicesResumedAtStart() throws Exception {
		// Nothing in this test starts the copy; it comes from the configuration written before
		// startup.
		AgentTestSupport.waitFor("the copy resumed at start", () -> copied("cifs1-copy\\n-cifs1", 1).exists(), 20);
		// The node also appears in the activity log sync file.
		assertTrue(read("Logs/ActivityLogSync.txt").contains("n-cifs1"));
		Scheduler scheduler = CIFSBackupService.getInstance().getOtherScheduler();
		JobKey advanced = advancedJobs(scheduler, "n-cifs1").get(0);
		assertEquals(1, scheduler.getTriggersOfJob(advanced).size());
		// Adds session 2, an incremental of type 1, for the scheduled copy to pick up; session 3
		// below does the same for the next firing.
		Microsoft365OracleServiceTest.session(new File(home, "cifs1"), "n-cifs1", 2, 1, "", "share/a.txt");
		// Fires the job made at startup by hand instead of waiting for its trigger.
		scheduler.triggerJob(advanced);
		AgentTestSupport.waitFor("the copy on the schedule set at start", () -> copied("cifs1-copy\\n-cifs1", 2).exists(), 20);
		Microsoft365OracleServiceTest.session(new File(home, "cifs1"), "n-cifs1", 3, 1, "", "share/a.txt");
		scheduler.triggerJob(advanced);
		AgentTestSupport.waitFor("the newer session at the next firing", () -> copied("cifs1-copy\\n-cifs1", 3).exists(), 20);
	}

	/**
	 * Builds the restore job by unmarshalling XML text with JAXB. A null item leaves out the nodes
	 * element, which gives a job with nothing to restore; submitRestoreJob refuses such a job with
	 * Common_NullParameter.
	 */
	private static RestoreJob restoreJob(String node, String session, String destination, String item) {
		return JAXB.unmarshal(new StringReader("<restoreJob><vmInstanceUUID>" + node + "</vmInstanceUUID><sessionPath>" + session
				+ "</sessionPath><destinationPath>" + destination + "</destinationPath>" + (item == null ? "" : "<nodes><jobItems><path>" + item
						+ "</path></jobItems></nodes>") + "</restoreJob>"), RestoreJob.class);
	}

	@Test
	public void restoreSubmittedAndLaunchedByRecoveryPointServer() throws Exception {
		String session = new File(home, "od1/n-alice/S0000000001").getPath();
		// A single file restored into the restored folder ends up as restored/a.txt, without its
		// source folders.
		OneDriveRestoreService.getInstance().submitRestoreJob(restoreJob("n-alice", session, new File(home, "restored").getPath(),
				"data/OneDrive/alice@contoso.com/a.txt"));
		// Also waits until no job of the node is running before the next restore is sent.
		AgentTestSupport.waitFor("the restore", () -> read("restored/a.txt").equals("content 1") && !ExtendServiceUtil.isJobRunning("n-alice", "1"), 20);

		RestoreJobArg arg = new RestoreJobArg();
		// The restore launched by the server names the folder data/OneDrive, and its tree is
		// rebuilt under restored-rps from OneDrive downward.
		arg.setJobScript(restoreJob("n-alice", session, new File(home, "restored-rps").getPath(), "data/OneDrive"));
		arg.setJobDetailName("rps-restore-1");
		arg.setJobId(9002);
		assertEquals(0, OneDriveRestoreService.getInstance().restoreNow(arg));
		AgentTestSupport.waitFor("the restore launched by the server", () -> read("restored-rps/OneDrive/alice@contoso.com/a.txt").equals("content 1"), 20);

		// An argument that holds only an error code, a job type and a data store name; restoreNow
		// returns -1 and logs a skip message that names the data store.
		RestoreJobArg purging = new RestoreJobArg();
		purging.setErrorCode(-998);
		purging.setJobType(1);
		purging.setDataStoreName("Store 1");
		assertEquals(-1, OneDriveRestoreService.getInstance().restoreNow(purging));
		assertTrue(read("Logs/ActivityLog.txt").contains("The Restore job was skipped because the data store Store 1 is purging."));
		try {
			OneDriveRestoreService.getInstance().submitRestoreJob(restoreJob("n-alice", session, new File(home, "restored").getPath(), null));
			fail("A restore of nothing was accepted");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Common_NullParameter, e.getErrorCode());
		}
		// The rejection of the empty restore is the last entry in the activity log, and that entry
		// carries the message ID MsgID_UninitResKey.
		String[] log = read("Logs/ActivityLog.txt").split("\n");
		assertTrue(log[log.length - 1], log[log.length - 1].contains("\tMsgID_UninitResKey\t"));
	}

	@Test
	public void oneDriveThrottleScheduledFiredPushedRemoved() throws Exception {
		// Throttle jobs are in the other scheduler, not in the backup scheduler that
		// oneDriveBackupScheduledManualAndAtRecoveryPointServer uses.
		Scheduler scheduler = OneDriveBackupService.getInstance().getOtherScheduler();
		JobKey throttleJob = new JobKey("OneDriveBackupThrottleJob_od3", "BackupThrottleJobGroup");
		assertEquals(2, scheduler.getTriggersOfJob(throttleJob).size());
		OneDriveBackupService.getInstance().backupNow("od3", 0, "Manual");
		AgentTestSupport.waitFor("the throttled backup", () -> read("Logs/JobHistory.txt").contains("n-carol"), 20);
		// The job ID is the first tab-separated field of the first history line that names the
		// node of od3.
		long jobID = Long.parseLong(Arrays.stream(read("Logs/JobHistory.txt").split("\n")).filter(line -> line.contains("n-carol")).findFirst().get()
				.split("\t")[0]);
		// Polls until the native facade returns a monitor for that job ID.
		AgentTestSupport.waitFor("the backup's monitor", () -> CommonService.getInstance().getNativeFacade().getJobMonitor(jobID) != null, 20);
		JJobMonitor monitor = CommonService.getInstance().getNativeFacade().getJobMonitor(jobID);
		assertEquals(1, monitor.getUlThrottling());

		OneDriveBackupConfig faster = OneDriveBackupService.getInstance().getOneDriveBackupConfig("od3");
		faster.setThrottling(5000);
		// Written straight to the plan file rather than saved through the service, and then the
		// throttle job is fired by hand; after that, the same monitor object reports 5000.
		marshal(faster, home + "/Configuration/OneDrive/OneDrive_od3.xml");
		scheduler.triggerJob(throttleJob);
		AgentTestSupport.waitFor("the new throttle at the running job", () -> monitor.getUlThrottling() == 5000, 20);
		// Waits for the job phase to reach 32 before the plan file is edited again.
		AgentTestSupport.waitFor("the end of the backup", () -> monitor.getUlJobPhase() == 32, 20);

		// With no throttle items left, updateThrottleSchedule deletes the plan's throttle job.
		faster.getAdvanceSchedule().getDailyScheduleDetailItems().get(0).setThrottleItems(null);
		marshal(faster, home + "/Configuration/OneDrive/OneDrive_od3.xml");
		OneDriveBackupThrottleService.getInstance().updateThrottleSchedule("od3");
		assertFalse(scheduler.checkExists(throttleJob));

		// od5 is saved first with its throttle item and then without it; after the second save no
		// throttle job is left for it.
		OneDriveBackupConfig od5 = oneDrivePlan("od5", "n-erin", "erin@contoso.com", 0);
		OneDriveBackupService.getInstance().saveOneDriveBackupConfig(od5);
		od5.getAdvanceSchedule().getDailyScheduleDetailItems().get(0).setThrottleItems(null);
		OneDriveBackupService.getInstance().saveOneDriveBackupConfig(od5);
		assertFalse("a plan saved without its throttle keeps no throttle job",
				scheduler.checkExists(new JobKey("OneDriveBackupThrottleJob_od5", "BackupThrottleJobGroup")));
	}

	private static int sessions(String folder) {
		// Counts the entries of the folder under home whose names are S followed by ten digits,
		// which are the session folders.
		return new File(home, folder).list((dir, name) -> name.matches("S\\d{10}")).length;
	}

	@Test
	public void oneDriveBackupScheduledManualAndAtRecoveryPointServer() throws Exception {
		// The backup scheduler, separate from the other scheduler that holds the throttle and copy
		// jobs.
		Scheduler scheduler = OneDriveBackupService.getInstance().getScheduler();
		// The job for od1's one detail item on TOMORROW; start() gave od1 that item, so the job
		// exists without any save in this test.
		JobKey scheduled = new JobKey("Schedule_od1_" + TOMORROW + "_0", "OneDriveBackupJobGroup");
		assertTrue(scheduler.checkExists(scheduled));
		// Each backup adds one session folder: before + 1 after the scheduled backup and before +
		// 2 after the manual one.
		int before = sessions("od1/n-alice");
		scheduler.triggerJob(scheduled);
		AgentTestSupport.waitFor("the scheduled backup", () -> sessions("od1/n-alice") == before + 1, 20);
		OneDriveBackupService.getInstance().backupNow("od1", 1, "Manual");
		AgentTestSupport.waitFor("the manual backup", () -> sessions("od1/n-alice") == before + 2, 20);

		OneDriveBackupConfig atServer = oneDrivePlan("od4", "n-alice4", "alice@contoso.com", 0);
		// A recovery point server destination, data store ds-1 of rps1 with policy pol-1, which is
		// the policy listed in the data store file that makeHosts writes.
		atServer.setD2dOrRPSDestType(false);
		BackupRPSDestSetting rps = Microsoft365OracleServiceTest.rpsDestination();
		rps.setRPSPolicyUUID("pol-1");
		atServer.setBackupRpsDestSetting(rps);
		OneDriveBackupService.getInstance().saveOneDriveBackupConfig(atServer);
		OneDriveBackupService.getInstance().backupNow("od4", 0, "Manual");
		// The job shows up as the only entry in the data store's jobs folder, and no local node
		// folder is made.
		AgentTestSupport.waitFor("the job at the recovery point server", () -> {
			String[] jobs = new File(home, "RPS/rps1/ds-1/jobs").list();
			return jobs != null && jobs.length == 1;
		}, 20);
		assertFalse(new File(home, "od4/n-alice4").exists());
		// Each of the three passwords ends in -pw, so a printout without -pw contains none of
		// them.
		BackupEmail email = new BackupEmail();
		email.setMailPasswordInternal("mail-pw");
		email.setProxyPasswordInternal("proxy-pw");
		email.setClient_secret("client-pw");
		atServer.setEmail(email);
		String printed = ExtendServiceUtil.printObject(atServer, OneDriveBackupConfig.class);
		assertFalse("the plan as the backup job logs it shows no password: " + printed, printed.contains("-pw"));

		// An empty account list makes the save fail with Common_NullParameter.
		atServer.setOneDriveNodeList(new ArrayList<OneDriveNode>());
		try {
			OneDriveBackupService.getInstance().saveOneDriveBackupConfig(atServer);
			fail("A plan without accounts was saved");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Common_NullParameter, e.getErrorCode());
		}
	}

	@Test
	public void serviceLookupByType() {
		// Each service type maps to its backup, copy and restore service and to its job classes.
		// The Oracle type has no copy service, and a null type or launcher 0 gives null.
		ExtendServiceProvider provider = ExtendServiceProvider.getInstance();
		assertTrue(provider.getBackupServiceInstance(ServiceType.ORACLEDATABASE) instanceof OracleDatabaseBackupService);
		assertTrue(provider.getCopyServiceInstance(ServiceType.SHAREPOINT) instanceof SharePointCopyService);
		assertNull(provider.getCopyServiceInstance(ServiceType.ORACLEDATABASE));
		assertTrue(provider.getRestoreServiceInstance(ServiceType.ONEDRIVE) instanceof OneDriveRestoreService);
		assertEquals(OneDriveBackupJob.class, provider.getBackupJobType(ServiceType.ONEDRIVE));
		assertEquals(CIFSCopyJob.class, provider.getCopyJobType(ServiceType.CIFS));
		assertEquals(OneDriveRestoreJob.class, provider.getRestoreJobType(ServiceType.ONEDRIVE));
		assertEquals(94, provider.getPolicyType(ServiceType.ONEDRIVE));
		assertEquals(ServiceType.ONEDRIVE, ExtendServiceProvider.getByJobLanucher(6L));
		assertNull(ExtendServiceProvider.getByJobLanucher(0L));
		assertNull(provider.getBackupServiceInstance(null));
	}

	@Test
	public void cloudBucketNamesAndCopyScheduleRules() throws Exception {
		// A cloud copy of plan s6 with no folder destination.
		ScheduledExportConfiguration config = copyConfig(new ScheduledExportConfiguration(), "s6", null, 1);
		config.setCopyToCloud(true);
		ArchiveCloudDestInfo cloud = new ArchiveCloudDestInfo();
		cloud.setcloudBucketName("Sales");
		cloud.setBucketPrefix("copy-");
		cloud.setcloudVendorUserName("acct1");
		config.setCloudInfo(cloud);
		BaseBackupConfig plan = oneDrivePlan("s6", "n-s6", "bob@contoso.com", 0);
		// Saving lower-cases the bucket name and adds the prefix, so Sales becomes copy-sales, and
		// it writes an .owner file in that bucket's folder under CopyCloud.
		OneDriveCopyService.getInstance().saveCopyConfiguration(config, plan);
		assertEquals("copy-sales", OneDriveCopyService.getInstance().getBasicScheduledExportConfiguration("s6").getCloudInfo().getcloudBucketName());
		assertTrue(new File(home, "CopyCloud/copy-sales/.owner").isFile());
		// A copy of od1's session 1 into the bucket, using the cloud info as it was saved.
		CopyJob toCloud = new CopyJob();
		toCloud.setVmInstanceUUID("n-alice");
		toCloud.setSessionPath(new File(home, "od1/n-alice").getPath());
		toCloud.setSessionNumber(1);
		toCloud.setCloudInfo(OneDriveCopyService.getInstance().getBasicScheduledExportConfiguration("s6").getCloudInfo());
		CopyJobArg arg = new CopyJobArg();
		arg.setJobScript(toCloud);
		arg.setD2dServerUUID("n-alice");
		arg.setJobDetailGroup("od1");
		OneDriveCopyService.getInstance().copyNow(arg);
		AgentTestSupport.waitFor("the copy into the bucket", () -> new File(home, "CopyCloud/copy-sales/n-alice/S0000000001/session.properties").exists(), 20);

		// The same bucket under another vendor user name is refused with Error_434.
		cloud.setcloudBucketName("sales");
		cloud.setcloudVendorUserName("acct2");
		try {
			OneDriveCopyService.getInstance().saveCopyConfiguration(config, plan);
			fail("Another account's bucket was accepted");
		} catch (ServiceException e) {
			assertEquals(ArchiveToCloudErrors.getMessage("Error_434"), e.getErrorCode());
		}
		// The 60 characters plus the 5 of the copy- prefix make 65, which is refused with
		// Max_length_err.
		cloud.setcloudBucketName("x".repeat(60));
		try {
			OneDriveCopyService.getInstance().saveCopyConfiguration(config, plan);
			fail("A bucket name of 65 characters was accepted");
		} catch (ServiceException e) {
			assertEquals(ArchiveToCloudErrors.getMessage("Max_length_err"), e.getErrorCode());
		}

		// A day with an item from 0 to 0 is in range only on that day; a day with no items is in
		// range and is not an advanced schedule. getCopyJob keeps the cloud info of the settings.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		assertTrue(CRPUtil.isInScheduleTimeRange(schedule(today, item(0, 0))));
		assertFalse(CRPUtil.isInScheduleTimeRange(schedule(TOMORROW, item(0, 0))));
		assertTrue(CRPUtil.isInScheduleTimeRange(schedule(TOMORROW, null)));
		assertFalse(CRPUtil.hasAdvanceSchedule(schedule(today, null)));
		assertNotNull(CRPUtil.getCopyJob(config, null).getCloudInfo());
	}
}
