/*
 * Supplies the fake hosts and sessions that both extended-service test classes use, and tests the
 * read side of three plan types against them: recovery point lists and summaries, browsing live
 * sources and stored sessions, account and site lists, and Oracle discovery and checks. makeHosts
 * writes every source the program is pointed at under the install folder, and session writes one
 * finished backup session in the S-plus-ten-digit layout that the services read. Tomcat starts
 * once for the class after makeHosts, and ExtendServicesTest reuses the static helpers with its
 * own install folder.
 */
package com.ca.arcflash.webservice.service.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.rps.webservice.data.datastore.DataStoreRunningState;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RetentionPolicy;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveItem;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveNode;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseDetail;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseItem;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseNode;
import com.ca.arcflash.webservice.data.backup.extend.RegisteredTenentsNodeForEdge;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointItem;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * home and tomcat are set by start() and used by every test; the static helpers below take their
 * folder as an argument so ExtendServicesTest can call them too.
 */
public class Microsoft365OracleServiceTest {
	/**
	 * Site roots that makeHosts writes into the tenant file; the browse and listing tests pass
	 * them in and compare the returned URLs with them.
	 */
	static final String ONEDRIVE = "https://contoso-my.sharepoint.com", SHAREPOINT = "https://contoso.sharepoint.com";
	/**
	 * Fixed certificate bytes; thumbprint() hashes them, and both the tenant file and the
	 * certificate login test use the result.
	 */
	static final byte[] CERTIFICATE = "certificate bytes".getBytes(StandardCharsets.UTF_8);
	static File home;
	static Tomcat tomcat;

	/**
	 * SHA-1 of CERTIFICATE as upper-case hex with two digits per byte, so the 20-byte digest gives
	 * 40 characters; %02X keeps a leading zero, turning 0x0A into 0A.
	 */
	public static String thumbprint() throws Exception {
		StringBuilder thumbprint = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(CERTIFICATE))
			thumbprint.append(String.format("%02X", b));
		return thumbprint.toString();
	}

	/** The tenant, the tool's launcher, an Oracle host and a recovery point server under the install folder. */
	public static void makeHosts(File home) throws Exception {
		// Tenant file with the display name, both site roots, the admin login, app ID and secret,
		// the certificate password and the thumbprint, which must match the one the certificate
		// test computes.
		AgentTestSupport.write(new File(home, "Tenant/tenant.properties"), "name=Contoso\noneDriveUrl=" + ONEDRIVE + "\nsharePointUrl=" + SHAREPOINT
				+ "\nadmin=admin@contoso.com\npassword=Secret1\nclientId=app-1\nclientSecret=s3cret\ncertificatePassword=certpw\nthumbprint=" + thumbprint() + "\n");
		// Live OneDrive and SharePoint content under Tenant; browseLiveAndInSessionThenCleanCaches
		// expects two users and two sites from it.
		AgentTestSupport.write(new File(home, "Tenant/OneDrive/alice@contoso.com/Documents/plan.txt"), "alice's plan");
		AgentTestSupport.write(new File(home, "Tenant/OneDrive/bob@contoso.com/Notes.txt"), "bob's notes");
		AgentTestSupport.write(new File(home, "Tenant/SharePoint/TeamSite/sales/Shared Documents/q1.xlsx"), "q1");
		AgentTestSupport.write(new File(home, "Tenant/SharePoint/CommunicationSite/news/Pages/home.aspx"), "home");
		// The tool file is a shell script that runs a Java class from target/classes with the
		// tenant folder in O365_TENANT; setExecutable lets the program launch it.
		File tool = new File(home, "BIN\\Office365\\Arcserve.Office365.Exchange.DataProtect.Tool.exe");
		AgentTestSupport.write(tool, "#!/bin/sh\nO365_TENANT='" + new File(home, "Tenant").getAbsolutePath() + "' exec '" + System.getProperty("java.home")
				+ "/bin/java' -cp '" + new File("target/classes").getAbsolutePath() + "' office365tool.DataProtectTool \"$@\"\n");
		tool.setExecutable(true);
		// Oracle host dbhost with OS and root logins, SSH port 2222 and ORCL's database login,
		// followed by a tnsnames.ora that lists ORCL on port 1521 and SALES on port 1522, which
		// oracleDiscoveryAndValidation reads back.
		AgentTestSupport.write(new File(home, "Oracle/dbhost/node.properties"), "user=oracle\npassword=orapw\nrootUser=root\nrootPassword=rootpw\nsshPort=2222\ndb.ORCL=system:manager\n");
		AgentTestSupport.write(new File(home, "Oracle/dbhost/tnsnames.ora"), "ORCL =\n (DESCRIPTION =\n  (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost)(PORT = 1521))\n"
				+ "  (CONNECT_DATA = (SERVICE_NAME = orcl))\n )\nSALES = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost)(PORT = 1522))(CONNECT_DATA = (SERVICE_NAME = sales)))\n");
		// One datafile under ORCL/USERS, which browsing returns as ORCL/USERS/users01.dbf.
		AgentTestSupport.write(new File(home, "Oracle/dbhost/db/ORCL/USERS/users01.dbf"), "data");
		// The folder that validatePath accepts as existing; /u02 does not exist and is refused.
		new File(home, "Oracle/dbhost/fs/u01/backup").mkdirs();
		// Recovery point server rps1 with one data store, ds-1, named Store 1 and serving policy
		// pol-1.
		AgentTestSupport.write(new File(home, "RPS/rps1/server.properties"), "username=rpsadmin\npassword=rpspw\n");
		AgentTestSupport.write(new File(home, "RPS/rps1/ds-1/datastore.properties"), "name=Store 1\nstate=1\nquota=1000000\npolicies=pol-1\n");
	}

	/**
	 * Writes one finished session for node under destination: a folder named S plus the number in
	 * ten digits, a properties file with type, time, name, GUID and password, and a data file
	 * whose text is "content " followed by the number. Times are number hours past a fixed base,
	 * so session 2 is 3600000 ms after session 1. An empty password is written as an empty value.
	 */
	static void session(File destination, String node, int number, int type, String password, String item) throws IOException {
		File folder = new File(destination, node + String.format("/S%010d", number));
		AgentTestSupport.write(new File(folder, "session.properties"), "type=" + type + "\nstatus=FINISHED\ntime=" + (1700000000000L + number * 3600000L)
				+ "\nname=Backup " + number + "\nguid=g" + number + "\npassword=" + password + "\n");
		AgentTestSupport.write(new File(folder, "data/" + item), "content " + number);
	}

	@BeforeClass
	public static void start() throws Exception {
		// Set before the program starts, as in ExtendServicesTest.
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("m365-home");
		makeHosts(home);
		tomcat = AgentTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		AgentMain.stop(tomcat);
	}

	/** The data store ds-1 of the recovery point server of makeHosts. */
	static BackupRPSDestSetting rpsDestination() {
		// The credentials match server.properties, which makeHosts writes for rps1.
		BackupRPSDestSetting rps = new BackupRPSDestSetting();
		RpsHost host = new RpsHost();
		host.setRhostname("rps1");
		host.setUsername("rpsadmin");
		host.setPassword("rpspw");
		rps.setRpsHost(host);
		rps.setRPSDataStore("ds-1");
		return rps;
	}

	/**
	 * Sets the destination, a default retention policy, a retention count of 7 (read back by the
	 * summary test) and a local destination type; callers may switch to a recovery point server
	 * afterwards.
	 */
	static <T extends BaseBackupConfig> T plan(T config, File destination) {
		config.setDestination(destination.getPath());
		config.setRetentionPolicy(new RetentionPolicy());
		config.setRetentionCount(7);
		config.setD2dOrRPSDestType(true);
		return config;
	}

	@Test
	public void recoveryPointsAndSummaryOfThreePlans() throws Exception {
		File destination = new File(home, "dest");
		// Two sessions for the OneDrive node, full session 1 and incremental session 2, then one
		// full session each for the SharePoint and Oracle nodes.
		session(destination, "n-od", 1, 0, "", "OneDrive/alice@contoso.com/a.txt");
		session(destination, "n-od", 2, 1, "", "OneDrive/alice@contoso.com/b.txt");
		session(destination, "n-sp", 1, 0, "", "SharePoint/TeamSite/sales/x.txt");
		session(destination, "n-ora", 1, 0, "", "Oracle/ORCL/USERS/users01.dbf");
		OneDriveNode od = new OneDriveNode();
		od.setNodeUUID("n-od");
		od.setDestination(destination.getPath());
		OneDriveBackupConfig oneDrive = plan(new OneDriveBackupConfig(), destination);
		oneDrive.setOneDriveNodeList(Arrays.asList(od));
		// The OneDrive plan points at ds-1, so the summary reports that store's health and running
		// state, while its recovery points still come from the sessions in the destination folder.
		oneDrive.setD2dOrRPSDestType(false);
		oneDrive.setBackupRpsDestSetting(rpsDestination());

		// Newest first: point 0 is session 2 with type 1, while the summary's most recent full
		// backup is session 1.
		RecoveryPoint[] points = OneDriveService.getInstance().getOneDriveRecentBackupsByServerTime(-1, -1, null, null, false, oneDrive);
		assertEquals(2, points.length);
		assertEquals(2, points[0].getSessionID());
		assertEquals(1, points[0].getBackupType());
		BackupInformationSummary summary = OneDriveService.getInstance().getOneDriveBackupInformationSummaryWithLicInfo(oneDrive);
		assertEquals(2, summary.getRecoveryPointCount());
		assertEquals(1, summary.getRecentFullBackup().getSessionID());
		assertEquals(RpsDataStoreHealthStatus.GREEN, summary.getDsHealth());
		assertEquals(DataStoreRunningState.RUNNING, summary.getDsRunningState());
		assertEquals(7, summary.getRetentionCount());

		SharePointNode sp = new SharePointNode();
		sp.setNodeUUID("n-sp");
		sp.setDestination(destination.getPath());
		SharePointBackupConfig sharePoint = plan(new SharePointBackupConfig(), destination);
		sharePoint.setSharePointNodeList(Arrays.asList(sp));
		// The first argument differs across the three listing calls: -1 returns both OneDrive
		// sessions, 0 the one SharePoint full session, and 1 none of the Oracle node's sessions,
		// whose only session is full.
		assertEquals(1, SharePointService.getInstance().getSharePointRecentBackupsByServerTime(0, -1, null, null, false, sharePoint).length);
		// 9 matches the nine characters of "content 1" in the SharePoint node's data file.
		assertEquals(9, SharePointService.getInstance().getSharePointBackupInformationSummaryWithLicInfo(sharePoint)
				.getDestinationCapacity().getBackupSize());

		OracleDatabaseNode ora = new OracleDatabaseNode();
		ora.setNodeUUID("n-ora");
		ora.setDestination(destination.getPath());
		OracleDatabaseBackupConfig oracle = plan(new OracleDatabaseBackupConfig(), destination);
		oracle.setOracleDatabaseNodeList(Arrays.asList(ora));
		assertEquals(0, OracleDatabaseService.getInstance().getOracleDBRecentBackupsByServerTime(1, -1, null, null, false, oracle).length);
		assertNull(OracleDatabaseService.getInstance().getOracleDBBackupInformationSummaryWithLicInfo(oracle).getRecentIncrementalBackup());

		// With no nodes, the summary throws Common_ErrorOccursInService instead of returning.
		oracle.setOracleDatabaseNodeList(Collections.emptyList());
		try {
			OracleDatabaseService.getInstance().getOracleDBBackupInformationSummaryWithLicInfo(oracle);
			fail("A plan without nodes has no summary");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Common_ErrorOccursInService, e.getErrorCode());
		}
	}

	@Test
	public void browseLiveAndInSessionThenCleanCaches() throws Exception {
		File destination = new File(home, "browse");
		// Session 1 is password-protected while sessions 2 and 3 are not, and each session holds
		// one source type.
		session(destination, "n1", 1, 0, "sesspw", "OneDrive/alice@contoso.com/Documents/plan.txt");
		session(destination, "n1", 2, 0, "", "SharePoint/TeamSite/sales/Shared Documents/q1.xlsx");
		session(destination, "n1", 3, 0, "", "Oracle/ORCL/USERS/users01.dbf");
		String root = new File(destination, "n1").getPath();

		OneDriveService oneDrive = OneDriveService.getInstance();
		// getOneDriveChildren works after the root login and fails with Get_Token_Error once
		// cleanOneDriveCache is called for the same root.
		assertEquals("Contoso", oneDrive.getOneDriveRootSite(ONEDRIVE, "admin@contoso.com", "Secret1").getDisplayName());
		List<OneDriveItem> users = oneDrive.getOneDriveChildren(null);
		assertEquals(2, users.size());
		assertEquals("alice@contoso.com/Documents", oneDrive.getOneDriveChildren(users.get(0)).get(0).getId());
		// Browsing session 1 needs its password; a wrong password throws IOException.
		assertEquals("Documents", oneDrive.getOneDriveChildrenFromSession(root, null, null, 1, "sesspw", users.get(0)).get(0).getDisplayName());
		try {
			oneDrive.getOneDriveChildrenFromSession(root, null, null, 1, "wrong", users.get(0));
			fail("The session password was not checked");
		} catch (IOException expected) {
		}
		oneDrive.cleanOneDriveCache(ONEDRIVE);
		try {
			oneDrive.getOneDriveChildren(null);
			fail("Browsing went on after the cache was cleaned");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Get_Token_Error, e.getErrorCode());
		}

		SharePointService sharePoint = SharePointService.getInstance();
		// The SharePoint root is opened with the app ID and secret; index 1 of the returned sites
		// is the sales site.
		assertEquals(SHAREPOINT, sharePoint.getSharePointRootSiteByMFAClient(SHAREPOINT, "admin@contoso.com", "app-1", "s3cret").getUrl());
		List<SharePointItem> sites = sharePoint.getSharePointChildren(null);
		assertEquals(2, sites.size());
		SharePointItem sales = sites.get(1);
		assertEquals(SHAREPOINT + "/sites/sales", sales.getUrl());
		// A site's child reports the site type and the URL of its parent.
		SharePointItem documents = sharePoint.getSharePointChildren(sales).get(0);
		assertEquals("TeamSite", documents.getSiteType());
		assertEquals(sales.getUrl(), documents.getParentUrl());
		assertEquals("Shared Documents", sharePoint.getSharePointChildrenFromSession(root, null, null, 2, null, sales).get(0).getTitle());
		sharePoint.cleanSharePointCache(SHAREPOINT);
		try {
			sharePoint.getSharePointChildren(sales);
			fail("Browsing went on after the cache was cleaned");
		} catch (ServiceException expected) {
		}

		OracleDatabaseService oracle = OracleDatabaseService.getInstance();
		// The connection string from discovery is reused to open ORCL with the login from
		// node.properties.
		String connection = oracle.getOracleDatabaseList("dbhost", "oracle", "orapw", false, 0, false, new ArrayList<String>()).get(0).getConnectionString();
		OracleDatabaseItem database = new OracleDatabaseItem();
		database.setPwszDbName("ORCL");
		database.setPwszDbUsername("system");
		database.setPwszDbPassword("manager");
		database.setPwszDbConnectionString(connection);
		// Two levels down from the database, first the tablespace and then its datafile, which is
		// named by its path and flagged as a datafile with 1.
		OracleDatabaseItem users01 = oracle.getOracleDBChildren(oracle.getOracleDBChildren(database).get(0)).get(0);
		assertEquals("ORCL/USERS/users01.dbf", users01.getPwszDbName());
		assertEquals(1, users01.getbDbFileTypeDatafile());
		// Session 3 lists ORCL at its top level.
		assertEquals("ORCL", oracle.getOracleDBChildrenFromSession(root, null, null, 3, null, null).get(0).getPwszDbName());
		oracle.cleanOracleDBCache("dbhost");
		try {
			oracle.getOracleDBChildren(database);
			fail("Browsing went on after the cache was cleaned");
		} catch (ServiceException expected) {
		}
	}

	/**
	 * Formats each mailbox as address=display name, so a whole list can be compared in one
	 * assertEquals.
	 */
	static List<String> addresses(List<Mailbox> mailboxes) {
		List<String> result = new ArrayList<String>();
		for (Mailbox mailbox : mailboxes)
			result.add(mailbox.getEmailAddress() + "=" + mailbox.getAccountDisplayName());
		return result;
	}

	@Test
	public void listUsersAndSitesForTheLicenceCount() throws Exception {
		// A filter list, as in the second and fourth calls, narrows the result to the entries it
		// names; null lists everything.
		assertEquals(Arrays.asList("alice@contoso.com=alice", "bob@contoso.com=bob"),
				addresses(OneDriveService.getInstance().getMailboxesFromOneDriveServer("admin@contoso.com", "Secret1", null, ONEDRIVE)));
		assertEquals(Arrays.asList("bob@contoso.com=bob"), addresses(OracleDatabaseService.getInstance()
				.getMailboxesFromOneDriveServer("admin@contoso.com", "Secret1", Arrays.asList("bob@contoso.com"), null)));
		assertEquals(Arrays.asList(SHAREPOINT + "/sites/news=news", SHAREPOINT + "/sites/sales=sales"), addresses(
				SharePointService.getInstance().getMailboxesFromSharePointServer("admin@contoso.com", "Secret1", null, null, SHAREPOINT)));

		// Certificate login: the certificate is sent in MIME Base64 together with its password and
		// a thumbprint that matches the tenant file's.
		RegisteredTenentsNodeForEdge tenant = new RegisteredTenentsNodeForEdge();
		tenant.setUserName("admin@contoso.com");
		tenant.setApplicationId("app-1");
		tenant.setPrivateKeyCertificate(Base64.getMimeEncoder().encodeToString(CERTIFICATE));
		tenant.setPrivateKeyCertificatePassword("certpw");
		tenant.setCertificateThumbprint(thumbprint());
		assertEquals(Arrays.asList(SHAREPOINT + "/sites/sales=sales"), addresses(SharePointService.getInstance()
				.getMailboxesFromSharePointServer(null, null, tenant, Arrays.asList(SHAREPOINT + "/sites/sales"), null)));

		try {
			// A wrong password gives Common_General_Message with the fixed text asserted below.
			OneDriveService.getInstance().getMailboxesFromOneDriveServer("admin@contoso.com", "wrong", null, null);
			fail("A wrong password listed users");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Common_General_Message, e.getErrorCode());
			assertEquals("The user name or password is incorrect.", e.getMessage());
		}
	}

	@Test
	public void oracleDiscoveryAndValidation() throws Exception {
		OracleDatabaseService oracle = OracleDatabaseService.getInstance();
		// With SSH on port 2222, discovery reads both entries of tnsnames.ora, and SALES comes
		// second with port 1522 and service name sales. A wrong password gives an empty list
		// rather than an exception.
		List<OracleDatabaseDetail> databases = oracle.getOracleDatabaseList("dbhost", "oracle", "orapw", true, 2222, false, new ArrayList<String>());
		assertEquals(2, databases.size());
		assertEquals("SALES", databases.get(1).getSid());
		assertEquals(1522, databases.get(1).getPort());
		assertEquals("sales", databases.get(1).getServiceName());
		assertTrue(oracle.getOracleDatabaseList("dbhost", "oracle", "wrong", false, 0, false, null).isEmpty());

		// validatePath accepts the existing /u01/backup with the flag true and the absent
		// /u01/backup/new with the flag false; the absent /u02 with the flag true is refused with
		// Oracle_InvalidPath.
		oracle.validateOracleNodeCredentials("dbhost", "oracle", "orapw", "root", "rootpw", true, 2222, false, new ArrayList<String>());
		oracle.validatePath("oracle", "orapw", "/u01/backup", "dbhost", "root", 1, true, 2222, false, new ArrayList<String>());
		oracle.validatePath("oracle", "orapw", "/u01/backup/new", "dbhost", "root", 1, false, 2222, false, new ArrayList<String>());
		try {
			// A wrong root password is refused with Oracle_InvalidCredential.
			oracle.validateOracleNodeCredentials("dbhost", "oracle", "orapw", "root", "wrong", true, 2222, false, null);
			fail("A wrong root password was accepted");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Oracle_InvalidCredential, e.getErrorCode());
		}
		try {
			oracle.validatePath("oracle", "orapw", "/u02", "dbhost", "root", 1, true, 2222, false, null);
			fail("A missing path was accepted");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Oracle_InvalidPath, e.getErrorCode());
		}
	}
}
