/*
 * Exercises the agent's IFlashService end to end. The class starts one agent in target/flash-home
 * with two users, opens a single SOAP client and signs it in as admin, and every test then calls
 * through that shared session. Tests set up the agent's state by writing files under the install
 * folder, such as session folders, logs, properties and JAXB-written configuration XML, and then
 * check what the service reports. Because the folder and the agent are shared, files one test
 * writes stay for later tests, and helpers such as backups rewrite the same paths. A local sign-in
 * server on port 443 answers the sign-in pages that the email test follows.
 */
package com.ca.arcflash.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.service.mail.OAuth2Configuration;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.NextScheduleEvent;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseItem;
import com.ca.arcflash.webservice.data.backup.extend.RegisteredTenentsNodeForEdge;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.Microsoft365OracleServiceTest;
import com.ca.arcflash.webservice.service.extend.OracleDatabaseService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import signin.SignInServer;

/**
 * The jobs of the agent's web service, called over SOAP on the started program.
 */
public class FlashServiceImplTest {
	/**
	 * Milliseconds in one day, used to space session, log and schedule times.
	 */
	private static final long DAY = 86400000L;
	private static Tomcat tomcat;
	private static File home;
	/**
	 * Kept across runs; its trust store is created only when absent.
	 */
	private static final File SIGN_IN_FOLDER = new File("target/test-signin");
	/**
	 * One client shared by all tests; its session carries the admin sign-in made in startAgent.
	 */
	private static IFlashService service;

	@BeforeClass
	public static void startAgent() throws Exception {
		// Starting and stopping the sign-in server once creates its trust store, so it exists by
		// the time the agent starts; later runs skip this while the file is there.
		if (!SignInServer.trustStore(SIGN_IN_FOLDER).exists()) {
			SignInServer signInServer = new SignInServer(SIGN_IN_FOLDER);
			signInServer.start(443);
			signInServer.stop();
		}
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("flash-home");
		// One user=password entry per line; CORP/backup carries a domain and signs in as
		// getAuthId("CORP", "backup", ...).
		write("Configuration/Users.properties", "admin=secret1\nCORP/backup=secret2\n");
		tomcat = AgentTestSupport.start();
		service = AgentTestSupport.client(IFlashService.class, "FlashServiceImpl");
		// Signs the shared client in: getAuthId returns an id, and validateUserByUUID returns 0
		// when that id is accepted.
		assertEquals(0, service.validateUserByUUID(service.getAuthId("", "admin", "secret1")));
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		AgentMain.stop(tomcat);
	}

	private static void write(String path, String text) throws Exception {
		AgentTestSupport.write(new File(home, path), text);
	}

	private static String read(String path) throws Exception {
		return AgentTestSupport.read(new File(home, path));
	}

	private static String sha256(String text) throws Exception {
		// Lower-case hex of SHA-256 over the UTF-8 bytes, 64 characters long; %02x keeps leading
		// zeros, so byte 0x0a becomes "0a".
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/** A destination of three sessions: two physical (the newer one encrypted with "rp-pass"), one virtual; and its configuration. */
	private static File backups(long now) throws Exception {
		// The sessions are 3, 2 and 1 days old, and each one's folder name carries its session
		// number.
		write("dest/S0000000001/session.properties", "time=" + (now - 3 * DAY) + "\ntype=0\ndataSize=100\n");
		write("dest/S0000000002/session.properties", "time=" + (now - 2 * DAY) + "\ntype=1\nmachineType=1\n");
		write("dest/S0000000003/session.properties", "time=" + (now - DAY) + "\ntype=1\ndataSize=300\nguid=g-3\nencryptType=1\n"
				+ "encryptPasswordHash=" + sha256("rp-pass") + "\n");
		BackupConfiguration configuration = new BackupConfiguration();
		configuration.setDestination(new File(home, "dest").getPath());
		configuration.setEncryptionAlgorithm(1);
		// Start time one day and one second ago, with a 60-minute incremental interval; the
		// next-schedule check derives its expected time from these two values.
		configuration.setBackupStartTime(now - DAY - 1000);
		configuration.setIncrementalInterval(60);
		// Each call overwrites the same session and configuration files, so tests that call it
		// again start from the same state.
		JAXB.marshal(configuration, new File(home, "Configuration/BackupConfiguration.xml"));
		return new File(home, "dest");
	}

	@Test
	public void callersSignInByAuthenticationId() throws Exception {
		// A second client has its own session, so it starts signed out even though the shared
		// client is signed in.
		IFlashService other = AgentTestSupport.client(IFlashService.class, "FlashServiceImpl");
		AgentTestSupport.assertFault("Common_ServiceSessionTimeout", () -> other.getVolumeSize("/"));
		// secret1 is admin's password, so CORP/backup with it is refused.
		AgentTestSupport.assertFault("Login_WrongUserOrPassword", () -> other.getAuthId("CORP", "backup", "secret1"));
		String first = other.getAuthId("", "admin", "secret1"), second = other.getAuthId("CORP", "backup", "secret2");
		assertNotEquals(first, second);
		AgentTestSupport.assertFault("Login_WrongAuthUUID", () -> other.validateUserByUUID("no-such-id"));
		// Validating the id from the second sign-in is enough to make this session usable.
		assertEquals(0, other.validateUserByUUID(second));
		assertTrue(other.getVolumeSize("/") > 0);
	}

	@Test
	public void recoveryPointsAndBackupsOfTheDestination() throws Exception {
		long now = System.currentTimeMillis();
		File dest = backups(now);
		// Only the physical sessions come back, newest first: S3 and then S1, while the virtual S2
		// is left out. A first argument of 1 instead of 0 leaves one point.
		RecoveryPoint[] points = service.getMostRecentRecoveryPoints(0, 5, 0);
		assertEquals(2, points.length);
		assertEquals("S0000000003", points[0].getSessionName());
		assertEquals(300, points[0].getDataSize());
		assertEquals(1, points[0].getEncryptType());
		assertEquals(3, points[0].getSessionID());
		assertEquals("g-3", points[0].getSessionGuid());
		assertEquals("S0000000001", points[1].getSessionName());
		assertEquals(now - 3 * DAY, points[1].getTime().getTime());
		assertEquals(1, service.getMostRecentRecoveryPoints(1, 5, 0).length);

		// Epoch seconds for the last four days; for example, now = 1,000,000,000,000 ms gives to =
		// 1,000,000,000, which fits in an int.
		int from = (int) ((now - 4 * DAY) / 1000), to = (int) (now / 1000);
		// With the right password and the explicit destination, all three sessions are returned.
		assertEquals(3, service.getRecentBackupsByServerTime(from, to, dest.getPath(), "rp-pass", false).length);
		// An empty destination uses the configured one. A wrong password drops the encrypted S3
		// and leaves S2 and S1, newest first.
		points = service.getRecentBackupsByServerTime(from, to, "", "wrong", false);
		assertEquals(2, points.length);
		assertEquals("S0000000002", points[0].getSessionName());
		assertEquals(2, points[0].getSessionID());
		// With the last flag true, all three are returned even with a wrong password.
		assertEquals(3, service.getRecentBackupsByServerTime(from, to, dest.getPath(), "wrong", true).length);
		// A window that starts one day ago holds only S3, whose time is exactly now - DAY.
		assertEquals(1, service.getRecentBackupsByServerTime((int) ((now - DAY) / 1000), to, "", "rp-pass", false).length);
		// A destination path that doesn't exist is refused.
		AgentTestSupport.assertFault("Common_Invalid_Destination", () -> service.getRecentBackupsByServerTime(from, to, "no-such-dest", "", true));
	}

	@Test
	public void activityLogsJobMonitorAndNextSchedule() throws Exception {
		long now = System.currentTimeMillis();
		// Each line holds tab-separated fields: time first, level second, job id third. The call
		// below returns only the two entries whose level isn't 0, newest first.
		write("Logs/ActivityLog.txt", (now - 3000) + "\t0\t7\t0\tMsg\tjob 7 started\t\t\t\t\n"
				+ (now - 2000) + "\t2\t7\t0\tMsg\tjob 7 failed\t\t\t\t\n" + (now - 1000) + "\t1\t8\t0\tMsg\tjob 8 slow\t\t\t\t\n");
		ActivityLogResult logs = service.getActivityLogs(1, 10);
		assertEquals(2, logs.getTotalCount());
		assertEquals("job 8 slow", logs.getLogs()[0].getMessage());
		assertEquals(2, logs.getLogs()[1].getLevel());
		// Job 7's two entries come newest first, so its start entry is second.
		logs = service.getJobActivityLogs(7, 0, 10);
		assertEquals(2, logs.getLogs().length);
		assertEquals("job 7 started", logs.getLogs()[1].getMessage());
		assertEquals(now - 3000, logs.getLogs()[1].getTime().getTime());
		// A second argument of 1 leaves one of job 7's two entries.
		assertEquals(1, service.getJobActivityLogs(7, 1, 10).getLogs().length);
		assertEquals("a count meaning all entries", 1, service.getJobActivityLogs(7, 1, Integer.MAX_VALUE).getLogs().length);
		// A job with no entries gives a total of 0 rather than a fault.
		assertEquals(0, service.getJobActivityLogs(9, 0, 10).getTotalCount());

		// Without Logs/JobMonitor.properties, the service reports no job monitor.
		assertNull(service.getJobMonitor());
		write("Logs/JobMonitor.properties", "jobID=7\njobType=1\njobStatus=0\njobPhase=3\ntotalSize=2000\nprocessedSize=500\n");
		JobMonitor monitor = service.getJobMonitor();
		assertEquals(7, monitor.getJobId());
		assertEquals(3, monitor.getJobPhase());
		assertEquals(500, monitor.getProcessedSize());

		backups(now);
		NextScheduleEvent next = service.getNextScheduleEvent();
		long wait = next.getDate().getTime() - now;
		assertTrue(wait > 0 && wait <= 3600000);
		// Events fall on s + k * 3,600,000 ms, where s = now - DAY - 1000 is the configured start,
		// so the next one keeps s's place within the hour and lies at most an hour ahead. Adding
		// 25 hours keeps the sum positive and doesn't change the remainder; if s is 20 minutes
		// past an hour, so is the next event.
		assertEquals((now - DAY - 1000 + 3600000 * 25) % 3600000, next.getDate().getTime() % 3600000);
		assertEquals(1, next.getBackupType());
	}

	private static RemoteDeployTarget target(String serverName, String password) {
		RemoteDeployTarget target = new RemoteDeployTarget();
		target.setServerName(serverName);
		target.setUsername("administrator");
		target.setPassword(password);
		target.setPort(8014);
		target.setInstallDirectory("C:\\Agent");
		return target;
	}

	@Test
	public void remoteDeployTargetsAreKeptAndADeployIsRecorded() throws Exception {
		// setRemoteDeployTargets returns 0 when it accepts the list; both targets share the port,
		// user and install folder set by target.
		assertEquals(0, service.setRemoteDeployTargets(new RemoteDeployTarget[] { target("srv1", "pw1"), target("srv2", "pw2") }));
		// A null name list returns every stored target.
		assertEquals(2, service.getRemoteDeployTargets(null).length);
		RemoteDeployTarget[] targets = service.getRemoteDeployTargets(new String[] { "srv2" });
		assertEquals(1, targets.length);
		assertEquals(8014, targets[0].getPort());
		// The stored password comes back encrypted and decrypts with AFDecryptString to the one
		// that was set.
		assertEquals("pw2", service.AFDecryptString(targets[0].getPassword()));

		assertEquals(0, service.startRemoteDeploy("vm1", "srv2", "64", new String[] { "A", "B" }));
		// Each deploy adds a tab-separated line with server, port, user, install folder, the vm1
		// and "64" arguments, and the list joined by commas.
		String deploys = read("Logs/RemoteDeploy.txt");
		assertTrue(deploys.contains("\tsrv2\t8014\tadministrator\tC:\\Agent\tvm1\t64\tA,B\n"));
		// Status 1 marks srv2 after its deploy, while srv1, never deployed, stays at 0.
		assertEquals(1, service.getRemoteDeployTargets(new String[] { "srv2" })[0].getStatus());
		assertEquals(0, service.getRemoteDeployTargets(new String[] { "srv1" })[0].getStatus());
		AgentTestSupport.assertFault("RemoteDeploy_UnknownTarget", () -> service.startRemoteDeploy("vm1", "srv3", "64", null));
		// An empty server name is refused, and the refused call adds nothing, so two targets
		// remain.
		AgentTestSupport.assertFault("Common_NullParameter", () -> service.setRemoteDeployTargets(new RemoteDeployTarget[] { target("", "pw") }));
		// An empty name array acts like null and returns both.
		assertEquals(2, service.getRemoteDeployTargets(new String[0]).length);
	}

	private static VirtualMachine vm(String uuid, String host) {
		VirtualMachine vm = new VirtualMachine();
		vm.setVmName("vm-" + uuid);
		vm.setVmInstanceUUID(uuid);
		vm.setVmHostName(host);
		return vm;
	}

	private static File vmSettings(String uuid) {
		BackupVM backupVM = new BackupVM();
		backupVM.setInstanceUUID(uuid);
		backupVM.setVmName("old-" + uuid);
		backupVM.setEsxServerName("esx1");
		VMBackupConfiguration configuration = new VMBackupConfiguration();
		configuration.setPlanGlobalGUID("plan-" + uuid);
		configuration.setBackupVM(backupVM);
		// Settings are one JAXB file per instance UUID under Configuration/vSphere.
		File file = new File(home, "Configuration/vSphere/" + uuid + ".xml");
		file.getParentFile().mkdirs();
		JAXB.marshal(configuration, file);
		return file;
	}

	@Test
	public void vmProtectionInformationUpdatesTheVMSettings() throws Exception {
		File u1 = vmSettings("u1");
		vmSettings("u2");
		// The call returns the name and host held before and writes the new ones to the file.
		VirtualMachine previous = service.updateVMProtectionInformation(vm("u1", "esx2"));
		assertEquals("old-u1", previous.getVmName());
		assertEquals("esx1", previous.getVmHostName());
		assertEquals("esx1", service.updateVMProtectionInformation(vm("u2", "esx3")).getVmHostName());
		// Reading the file back shows the name and host replaced while the plan GUID is kept.
		VMBackupConfiguration kept = JAXB.unmarshal(u1, VMBackupConfiguration.class);
		assertEquals("vm-u1", kept.getBackupVM().getVmName());
		assertEquals("esx2", kept.getBackupVM().getEsxServerName());
		assertEquals("plan-u1", kept.getPlanGlobalGUID());
		// A UUID without a settings file is refused, and an empty UUID counts as a null parameter.
		AgentTestSupport.assertFault("VSphere_ConfigurationNotFound", () -> service.updateVMProtectionInformation(vm("u3", "esx1")));
		AgentTestSupport.assertFault("Common_NullParameter", () -> service.updateVMProtectionInformation(vm("", "esx1")));
	}

	@Test
	public void encryptionAndSessionPasswords() throws Exception {
		// Encrypted text differs from the input and decrypts back to it.
		String first = service.AFEncryptString("first"), second = service.AFEncryptString("second");
		assertNotEquals("first", first);
		assertEquals("first", service.AFDecryptString(first));
		assertEquals("second", service.decryptCred(second));
		// decryptCred hands back text it cannot decrypt unchanged, while AFDecryptString faults on
		// text it didn't produce.
		assertEquals("plain", service.decryptCred("plain"));
		AgentTestSupport.assertFault("Common_CannotDecrypt", () -> service.AFDecryptString("bm90IGVuY3J5cHRlZCBhdCBhbGwgYnkgdGhpcw=="));

		Map<String, String> passwords = new LinkedHashMap<String, String>();
		// Each map key names a wrapper's PassKey, and its value decrypts to the key plus "-pass".
		passwords.put("mail", EncryptDecryptUtil.encrypt("mail-pass", "user-key"));
		passwords.put("proxy", EncryptDecryptUtil.encrypt("proxy-pass", "user-key"));
		assertEquals("a key with non-ASCII letters", "x", EncryptDecryptUtil.decrypt(EncryptDecryptUtil.encrypt("x", "clé-utilisateur1"), "clé-utilisateur1"));
		PasswordWrapper[] wrappers = service.decryptPasswordsWithUserEncryptionKey(passwords, "user-key");
		assertEquals(2, wrappers.length);
		for (PasswordWrapper wrapper : wrappers) {
			assertEquals(wrapper.getPassKey() + "-pass", wrapper.getPassKeyValue());
			assertNull(wrapper.getErrorMessage());
		}
		// A wrong key doesn't throw; the wrapper carries an error message instead.
		assertTrue(service.decryptPasswordsWithUserEncryptionKey(passwords, "other-key")[0].getErrorMessage() != null);

		// The password encrypted with the temporary key comes back in a form that AFDecryptString
		// reads; a wrong temporary key faults.
		String kept = service.processSessionPassword(EncryptDecryptUtil.encrypt("session-pass", "temp"), "temp", "host1");
		assertEquals("session-pass", service.AFDecryptString(kept));
		String encrypted = EncryptDecryptUtil.encrypt("x", "temp");
		AgentTestSupport.assertFault("Common_CannotDecrypt", () -> service.processSessionPassword(encrypted, "other", "host1"));

		// Without TPM.properties marking a TPM present, the call returns 1; once present=true is
		// written it returns 0 and adds a sealed= entry.
		assertEquals(1, service.setTPMIfNeeded("tpm-pass"));
		write("Configuration/TPM.properties", "present=true\n");
		assertEquals(0, service.setTPMIfNeeded("tpm-pass"));
		assertTrue(read("Configuration/TPM.properties").contains("sealed="));
		AgentTestSupport.assertFault("Common_NullParameter", () -> service.setTPMIfNeeded(""));

		backups(System.currentTimeMillis());
		// backups() sets algorithm 1 and an encrypted session with rp-pass; only algorithm 1 with
		// rp-pass counts as unchanged, while a new password or algorithm 0 counts as a change.
		assertFalse(service.isBackupEncryptionAlgorithmAndKeyChangedWithParams(1, "rp-pass"));
		assertTrue(service.isBackupEncryptionAlgorithmAndKeyChangedWithParams(1, "new-pass"));
		assertTrue(service.isBackupEncryptionAlgorithmAndKeyChangedWithParams(0, "new-pass"));
	}

	@Test
	public void sqlServerDetails() throws Exception {
		long now = System.currentTimeMillis();
		// Databases are listed as name:recovery model:time and log backups as name@time, while
		// login.sa holds the sa password.
		write("Configuration/SQLServer.properties", "login.sa=sql-pass\ninstance.MSSQLSERVER=sales:FULL:" + (now - DAY)
				+ ",hr:FULL:" + (now - 2 * DAY) + ",tmp:SIMPLE:" + (now - DAY) + ",new:FULL:" + (now + DAY)
				+ "\nlog.MSSQLSERVER=pay@" + (now - 3000) + ",pay2@" + (now - 2000) + ",other@" + (now - 1000)
				+ ",pay3@" + (now + DAY) + "\navailabilityGroup=true\n");
		// With FULL and time now, sales and hr come back in file order; tmp is SIMPLE and new lies
		// a day ahead.
		assertArrayEquals(new String[] { "sales", "hr" }, service.getSQLDBDetails("sa", "sql-pass", "MSSQLSERVER", "FULL", now, 0));
		// An empty model drops that filter and gives sales, hr and tmp.
		assertEquals(3, service.getSQLDBDetails("sa", "sql-pass", "MSSQLSERVER", "", now, 0).length);
		// pay and pay2 are returned, while other has another name and pay3 lies a day ahead.
		assertArrayEquals(new String[] { "pay@" + (now - 3000), "pay2@" + (now - 2000) },
				service.getSQLPITDBTransactionDetails("sa", "sql-pass", "MSSQLSERVER", "pay", now - DAY, 0, "D:\\", "9", "log1", now));
		assertTrue(service.isSQLDBinAvaialbilityGroup("sa", "sql-pass"));
		AgentTestSupport.assertFault("SQL_Login_Fail", () -> service.getSQLDBDetails("sa", "wrong", "MSSQLSERVER", "FULL", now, 0));
		AgentTestSupport.assertFault("SQL_Login_Fail", () -> service.isSQLDBinAvaialbilityGroup("sa", "wrong"));
	}

	@Test
	public void volumeSizes() throws Exception {
		// The reported size equals File.getTotalSpace of the same path.
		assertEquals(new File("/").getTotalSpace(), (long) service.getVolumeSize("/"));
		AgentTestSupport.assertFault("Common_VolumeNotFound", () -> service.getVolumeSize("Z:"));
	}

	private static RegisteredTenentsNodeForEdge tenant(String applicationId, String userName, String thumbprint, String password) {
		RegisteredTenentsNodeForEdge tenant = new RegisteredTenentsNodeForEdge();
		tenant.setApplicationId(applicationId);
		tenant.setUserName(userName);
		tenant.setCertificateThumbprint(thumbprint);
		tenant.setPrivateKeyCertificatePassword(password);
		return tenant;
	}

	@Test
	public void microsoft365AdminConsentAsksTheTenant() throws Exception {
		Microsoft365OracleServiceTest.makeHosts(home);
		String thumbprint = Microsoft365OracleServiceTest.thumbprint();
		// The same admin and certificate succeed for app-1 and are denied for app-2, so the
		// outcome turns on the application id.
		assertTrue(service.provideAdminConsent(tenant("app-1", "admin@contoso.com", thumbprint, "certpw")));
		AgentTestSupport.assertFault("OneDrive_Application_Access_Denied",
				() -> service.provideAdminConsent(tenant("app-2", "admin@contoso.com", thumbprint, "certpw")));
		AgentTestSupport.assertFault("Common_NullParameter", () -> service.provideAdminConsent(tenant("", "admin@contoso.com", thumbprint, "certpw")));
	}

	private static BackupEmail email(String smtp, boolean oAuth2) {
		BackupEmail email = new BackupEmail();
		email.setSmtp(smtp);
		email.setOAuth2(oAuth2);
		email.setClient_id("client1");
		email.setClient_secret("secret1");
		return email;
	}

	/** Signs in at the page the service returned as a browser would and follows the way back to the callback. */
	private static String signIn(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed so that the 302 and its Location can be read. The Location
		// must start with the agent's own address, and that prefix is cut off so get can request
		// the remaining path.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		String location = connection.getHeaderField("Location");
		return AgentTestSupport.get(location.substring(("http://127.0.0.1:" + AgentTestSupport.PORT).length()))[1];
	}

	@Test
	public void emailSignInStartedByServiceAndFinishedByCallback() throws Exception {
		SignInServer signInServer = new SignInServer(SIGN_IN_FOLDER);
		signInServer.start(443);
		try {
			// Registers client1 with secret1, the pair that email() sends.
			AgentTestSupport.write(new File(SIGN_IN_FOLDER, "clients.properties"), "client1=secret1\n");
			String url = service.authorizeEmailServerSettings(email("smtp.gmail.com", true));
			assertTrue(url.startsWith("https://accounts.google.com/o/oauth2/v2/auth?"));
			assertTrue(signIn(url).contains("Authentication succeeded"));
			OAuth2Configuration configuration = OAuth2Configuration.getInstance();
			assertEquals("client1", configuration.getClientId());
			// The refresh token stored after the callback is 36 characters long.
			assertEquals(36, configuration.getRefreshToken().length());

			url = service.authorizeEmailServerSettings(email("smtp.office365.com", true));
			assertTrue(url.startsWith("https://login.microsoftonline.com/common/oauth2/v2.0/authorize?"));
			// Starting the second sign-in leaves the access token empty until the callback runs;
			// afterwards the token is found in the token cache.
			assertEquals("", configuration.getAccessToken());
			assertTrue(signIn(url).contains("Authentication succeeded"));
			assertTrue(configuration.getTokenCache().contains(configuration.getAccessToken()));
			// An email setting without OAuth2 is refused as a null parameter.
			AgentTestSupport.assertFault("Common_NullParameter", () -> service.authorizeEmailServerSettings(email("smtp.gmail.com", false)));
		} finally {
			signInServer.stop();
		}
	}

	@Test
	public void oracleOperations() throws Exception {
		Microsoft365OracleServiceTest.makeHosts(home);
		// Credentials are checked over port 2222 as root; a wrong root password faults with
		// Oracle_InvalidCredential.
		assertTrue(service.validateOracleNodeCredentials("oracle", "orapw", "dbhost", "root", "rootpw", true, 2222, false, new ArrayList<String>()));
		AgentTestSupport.assertFault(FlashServiceErrorCode.Oracle_InvalidCredential,
				() -> service.validateOracleNodeCredentials("oracle", "orapw", "dbhost", "root", "wrong", true, 2222, false, null));
		// /u01/backup/new passes with the flag false, while /u02 with it true is refused.
		service.validatePath("dbhost", "oracle", "orapw", "root", "/u01/backup/new", 1, false, 2222, false, null);
		AgentTestSupport.assertFault(FlashServiceErrorCode.Oracle_InvalidPath,
				() -> service.validatePath("dbhost", "oracle", "orapw", "root", "/u02", 1, true, 2222, false, null));

		OracleDatabaseService oracle = OracleDatabaseService.getInstance();
		OracleDatabaseItem database = new OracleDatabaseItem();
		database.setPwszDbName("ORCL");
		database.setPwszDbUsername("system");
		database.setPwszDbPassword("manager");
		// The connection string comes from the first database listed for dbhost.
		database.setPwszDbConnectionString(oracle.getOracleDatabaseList("dbhost", "oracle", "orapw", false, 0, false, null).get(0).getConnectionString());
		assertEquals(1, oracle.getOracleDBChildren(database).size());
		// Cleaning the host's cache makes later browsing of the same database throw
		// ServiceException.
		service.cleanOracleDatabaseCache("dbhost");
		try {
			oracle.getOracleDBChildren(database);
			fail("Browsing went on after the cache was cleaned");
		} catch (ServiceException expected) {
		}
	}

	@Test
	public void validateOracleCopySettings() throws Exception {
		ScheduledExportConfiguration configuration = new ScheduledExportConfiguration();
		configuration.setEnableScheduledExport(true);
		configuration.setPlanGlobalUUID("ora-plan");
		configuration.setDestination(new File(home, "ora-copy").getPath());
		// Day 2 from 22:00 to 00:00 with a 60-minute interval is accepted, so an end of 00:00
		// isn't read as before the start.
		AdvanceSchedule schedule = AgentTestSupport.schedule(2, 22, 0, 0, 0);
		ScheduleDetailItem item = schedule.getDailyScheduleDetailItems().get(0).getScheduleDetailItems().get(0);
		item.setInterval(60);
		configuration.setSchedule(schedule);
		assertEquals(0, service.validateOracleScheduledExportConfiguration(configuration, "ora-node"));
		// Moving the end to 21:00, before the 22:00 start, makes the same configuration an invalid
		// schedule.
		item.setEndTime(new DayTime(21, 0));
		AgentTestSupport.assertFault(FlashServiceErrorCode.Common_InvalidSchedule, () -> service.validateOracleScheduledExportConfiguration(configuration, "ora-node"));
	}
}
