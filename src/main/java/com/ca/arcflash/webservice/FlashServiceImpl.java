/*
 * Exposes the agent's SOAP operations as calls into the native engine facade, HAService,
 * VSphereService and the Oracle services, and reads the backup configuration and the remote deploy
 * targets as XML files in the service data folder. Each public operation builds an AspectJ join
 * point from its boxed arguments and packs this, the arguments and the join point into a closure.
 * It hands both to proceed, which logs around the closure's run and turns any failure other than a
 * SOAP fault into a Common_ErrorOccursInService fault. The work itself sits in the static
 * _aroundBody methods, most of which call checkSession first. Reads and writes of the remote
 * deploy file share the class lock.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.service.jni.model.JActivityLog;
import com.ca.arcflash.service.jni.model.JActivityLogResult;
import com.ca.arcflash.service.mail.OAuth2Configuration;
import com.ca.arcflash.service.util.ActivityLogConverter;
import com.ca.arcflash.webservice.aspects.D2DWebServiceEncryptionAtAspectJ;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.NextScheduleEvent;
import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.extend.RegisteredTenentsNodeForEdge;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.data.policy.VCMPolicyDeployParameters;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.service.BaseService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VSphereService;
import com.ca.arcflash.webservice.service.extend.OracleDatabaseCopyService;
import com.ca.arcflash.webservice.service.extend.OracleDatabaseService;
import com.ca.arcflash.webservice.service.internal.RecoveryPointConverter;
import com.ca.arcflash.webservice.util.CommonServiceUtilImpl;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXB;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * The agent's web service. Each operation runs its body (the static _aroundBody methods) through
 * its closure and the logging aspect, as the aspect weaver laid it out.
 */
@WebService(endpointInterface = "com.ca.arcflash.webservice.IFlashService", targetNamespace = "http://webservice.arcflash.ca.com/",
		serviceName = "FlashServiceImpl")
public class FlashServiceImpl extends BaseService implements IFlashService {
	private static final Logger logger = Logger.getLogger(FlashServiceImpl.class);
	/**
	 * Backup types reported by getNextScheduleEvent: full when the configured destination holds no
	 * backups yet, and incremental otherwise.
	 */
	private static final int BACKUP_TYPE_FULL = 0;
	private static final int BACKUP_TYPE_INCREMENTAL = 1;
	/**
	 * Status stored on a target once the engine's remote deploy call returns 0.
	 */
	private static final int REMOTE_DEPLOY_STARTED = 1;
	/**
	 * The two sign-in pages between which authorizeEmailServerSettings chooses, based on the SMTP
	 * host name.
	 */
	private static final String GOOGLE_AUTHORIZE_URL = "https://accounts.google.com/o/oauth2/v2/auth";
	private static final String O365_AUTHORIZE_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";

	/**
	 * The web service runtime injects this field after construction, which is why getCommonUtil
	 * builds its helper lazily at first use instead of in a constructor.
	 */
	@Resource
	private WebServiceContext context;
	private CommonServiceUtilImpl commonUtil;

	/**
	 * Synchronized so that concurrent first calls build only one helper; every later call returns
	 * that same instance, bound to the injected context.
	 */
	private synchronized CommonServiceUtilImpl getCommonUtil() {
		if (commonUtil == null)
			commonUtil = new CommonServiceUtilImpl(context, null);
		return commonUtil;
	}

	private void checkSession() {
		getCommonUtil().checkSession();
	}

	/**
	 * Turns an error code and its message arguments into the exception generateAxisFault builds,
	 * then converts that exception into a SOAP fault; callers throw the returned value themselves.
	 */
	private SOAPFaultException fault(String errorCode, Object... arguments) {
		return getCommonUtil().convertServiceException2AxisFault(generateAxisFault(errorCode, arguments));
	}

	/**
	 * Runs one operation body: it logs entry through the aspect, runs the closure, and logs exit
	 * in the finally block, so exit is logged even when the body throws.
	 */
	private Object proceed(AroundClosure closure, JoinPoint point) {
		D2DWebServiceEncryptionAtAspectJ aspect = D2DWebServiceEncryptionAtAspectJ.aspectOf();
		aspect.loggBefore(point);
		try {
			return closure.run(null);
		} catch (SOAPFaultException e) {
			throw e;
		} catch (Throwable t) {
			logger.error(point.getSignature().getName() + " failed", t);
			throw fault(FlashServiceErrorCode.Common_ErrorOccursInService);
		} finally {
			aspect.loggAfter(point);
		}
	}

	/**
	 * Describes this class's join points once, when the class loads; each ajc$tjp_ field below is
	 * the static part of one operation's join point.
	 */
	private static final Factory ajc$factory = new Factory("FlashServiceImpl.java", FlashServiceImpl.class);
	private static final JoinPoint.StaticPart ajc$tjp_6 = sjp("validateUserByUUID", "java.lang.String", "userSignature", "int");
	private static final JoinPoint.StaticPart ajc$tjp_61 = sjp("updateVMProtectionInformation",
			"com.ca.arcflash.webservice.data.vsphere.VirtualMachine", "vm", "com.ca.arcflash.webservice.data.vsphere.VirtualMachine");
	private static final JoinPoint.StaticPart ajc$tjp_62 = sjp("getMostRecentRecoveryPoints", "int:int:int", "from:to:targetMachineType",
			"[Lcom.ca.arcflash.webservice.data.restore.RecoveryPoint;");
	private static final JoinPoint.StaticPart ajc$tjp_63 = sjp("getRecentBackupsByServerTime",
			"int:int:java.lang.String:java.lang.String:boolean", "from:to:destination:sessionPwd:show",
			"[Lcom.ca.arcflash.webservice.data.restore.RecoveryPoint;");
	private static final JoinPoint.StaticPart ajc$tjp_64 = sjp("getActivityLogs", "int:int", "logLevel:logCount",
			"com.ca.arcflash.webservice.data.activitylog.ActivityLogResult");
	private static final JoinPoint.StaticPart ajc$tjp_65 = sjp("getJobActivityLogs", "long:int:int", "jobId:start:logCount",
			"com.ca.arcflash.webservice.data.activitylog.ActivityLogResult");
	private static final JoinPoint.StaticPart ajc$tjp_66 = sjp("getNextScheduleEvent", "", "", "com.ca.arcflash.webservice.data.NextScheduleEvent");
	private static final JoinPoint.StaticPart ajc$tjp_67 = sjp("getRemoteDeployTargets", "[Ljava.lang.String;", "serverNames",
			"[Lcom.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;");
	private static final JoinPoint.StaticPart ajc$tjp_68 = sjp("setRemoteDeployTargets",
			"[Lcom.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;", "remoteDeployTargets", "int");
	private static final JoinPoint.StaticPart ajc$tjp_69 = sjp("startRemoteDeploy", "java.lang.String:java.lang.String:java.lang.String:[Ljava.lang.String;",
			"vmName:hostName:blockSize:licenseFlags", "int");
	private static final JoinPoint.StaticPart ajc$tjp_70 = sjp("isBackupEncryptionAlgorithmAndKeyChangedWithParams", "int:java.lang.String",
			"readBackupFlag:sessionPassword", "boolean");
	private static final JoinPoint.StaticPart ajc$tjp_71 = sjp("getJobMonitor", "", "", "com.ca.arcflash.webservice.data.JobMonitor");
	private static final JoinPoint.StaticPart ajc$tjp_614 = sjp("provideAdminConsent",
			"com.ca.arcflash.webservice.data.backup.extend.RegisteredTenentsNodeForEdge", "tenant", "boolean");
	private static final JoinPoint.StaticPart ajc$tjp_615 = sjp("cleanOracleDatabaseCache", "java.lang.String", "nodeName", "void");
	private static final JoinPoint.StaticPart ajc$tjp_616 = sjp("validateOracleNodeCredentials",
			"java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:boolean:int:boolean:java.util.ArrayList",
			"userName:password:nodeName:instanceName:recoverMode:fEncryptedPassword:timeOutInSeconds:fOverwrite:destList", "java.lang.Boolean");
	private static final JoinPoint.StaticPart ajc$tjp_618 = sjp("validatePath",
			"java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:int:boolean:int:boolean:java.util.ArrayList",
			"hostname:username:password:serviceName:path:category:passwordEncrypted:timeOutInSeconds:refreshNetwork:domainCandidates", "void");
	private static final JoinPoint.StaticPart ajc$tjp_620 = sjp("validateOracleScheduledExportConfiguration",
			"com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration:java.lang.String", "configuration:nodeName", "long");
	private static final JoinPoint.StaticPart ajc$tjp_617 = sjp("decryptPasswordsWithUserEncryptionKey", "java.util.Map:java.lang.String",
			"passwords:password", "[Lcom.ca.arcflash.webservice.PasswordWrapper;");
	private static final JoinPoint.StaticPart ajc$tjp_619 = sjp("decryptCred", "java.lang.String", "password", "java.lang.String");
	private static final JoinPoint.StaticPart ajc$tjp_621 = sjp("AFDecryptString", "java.lang.String", "encryptedString", "java.lang.String");
	private static final JoinPoint.StaticPart ajc$tjp_622 = sjp("AFEncryptString", "java.lang.String", "plainText", "java.lang.String");
	private static final JoinPoint.StaticPart ajc$tjp_625 = sjp("getAuthId", "java.lang.String:java.lang.String:java.lang.String",
			"sDNSName:sUserName:sPassword", "java.lang.String");
	private static final JoinPoint.StaticPart ajc$tjp_626 = sjp("getSQLDBDetails",
			"java.lang.String:java.lang.String:java.lang.String:java.lang.String:long:int",
			"userName:password:instance:recoveryMode:tickRecoveryDateTime:retValue", "[Ljava.lang.String;");
	private static final JoinPoint.StaticPart ajc$tjp_627 = sjp("getVolumeSize", "java.lang.String", "volumeLetter", "java.lang.Long");
	private static final JoinPoint.StaticPart ajc$tjp_628 = sjp("processSessionPassword", "java.lang.String:java.lang.String:java.lang.String",
			"sSessPwd:sTempPwd:hostName", "java.lang.String");
	private static final JoinPoint.StaticPart ajc$tjp_629 = sjp("getSQLPITDBTransactionDetails",
			"java.lang.String:java.lang.String:java.lang.String:java.lang.String:long:int:java.lang.String:java.lang.String:java.lang.String:long",
			"userName:password:instance:markName:begLogTime:retValue:drivePath:backupVersion:logUUID:endLogTime", "[Ljava.lang.String;");
	private static final JoinPoint.StaticPart ajc$tjp_630 = sjp("isSQLDBinAvaialbilityGroup", "java.lang.String:java.lang.String",
			"userName:password", "boolean");
	private static final JoinPoint.StaticPart ajc$tjp_631 = sjp("authorizeEmailServerSettings",
			"com.ca.arcflash.webservice.data.backup.BackupEmail", "backupEmail", "java.lang.String");
	private static final JoinPoint.StaticPart ajc$tjp_632 = sjp("setTPMIfNeeded", "java.lang.String", "sPassword", "long");
	private static final JoinPoint.StaticPart ajc$tjp_623 = sjp("deployVirtualStandbyPolicy",
			"int:java.lang.String:com.ca.arcflash.ha.model.JobScriptCombo:java.lang.String:com.ca.arcflash.webservice.edge.d2dreg.ApplicationType:com.ca.arcflash.webservice.edge.data.policy.VCMPolicyDeployParameters",
			"sessionId:sourceMachineIP:jobScript:host:appType:vcmDeployParam", "int");
	private static final JoinPoint.StaticPart ajc$tjp_624 = sjp("removeVirtualStandbyPolicy",
			"int:boolean:java.lang.String:com.ca.arcflash.webservice.edge.d2dreg.ApplicationType:com.ca.arcflash.webservice.edge.data.policy.VCMPolicyDeployParameters",
			"sourceID:isFullySelfProtect:policyUUID:appType:vcmDeployParam", "int");

	/**
	 * Builds a method-execution static part from colon-separated parameter types and names. Arrays
	 * use JVM binary names such as [Lpackage.Type;, and an empty string means the method takes no
	 * parameters, as for getJobMonitor.
	 */
	private static JoinPoint.StaticPart sjp(String name, String types, String names, String returnType) {
		return ajc$factory.makeSJP(JoinPoint.METHOD_EXECUTION, ajc$factory.makeMethodSig("1", name,
				"com.ca.arcflash.webservice.FlashServiceImpl", types, names, "", returnType), 0);
	}

	@Override
	public int validateUserByUUID(String userSignature) {
		// Every wrapper follows this pattern: make the join point from the arguments, give proceed
		// a closure whose state array holds this, the same arguments and the join point, then
		// unbox the result with Conversions.
		JoinPoint jp = Factory.makeJP(ajc$tjp_6, this, this, userSignature);
		return Conversions.intValue(proceed(new FlashServiceImpl$AjcClosure13(new Object[] { this, userSignature, jp }), jp));
	}

	/**
	 * Unlike most bodies, this one calls no checkSession before delegating to the helper.
	 */
	static final int validateUserByUUID_aroundBody12(FlashServiceImpl ajc$this, String userSignature, JoinPoint thisJoinPoint) {
		return ajc$this.getCommonUtil().validateUserByUUID(userSignature);
	}

	@Override
	public String getAuthId(String sDNSName, String sUserName, String sPassword) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_625, this, this, new Object[] { sDNSName, sUserName, sPassword });
		return (String) proceed(new FlashServiceImpl$AjcClosure1251(new Object[] { this, sDNSName, sUserName, sPassword, jp }), jp);
	}

	/**
	 * Also delegates straight to the helper without calling checkSession.
	 */
	static final String getAuthId_aroundBody1250(FlashServiceImpl ajc$this, String sDNSName, String sUserName, String sPassword,
			JoinPoint thisJoinPoint) {
		return ajc$this.getCommonUtil().getAuthId(sDNSName, sUserName, sPassword);
	}

	/**
	 * Reads BackupConfiguration.xml with JAXB on every call, so a change to the file takes effect
	 * at the next request; returns null when the file does not exist.
	 */
	private static BackupConfiguration getBackupConfiguration() {
		File file = dataFile("BackupConfiguration.xml");
		return file.exists() ? JAXB.unmarshal(file, BackupConfiguration.class) : null;
	}

	/**
	 * For operations that cannot run without a configuration: a missing file becomes a
	 * Common_NoBackupConfiguration fault instead of a null value.
	 */
	private BackupConfiguration getConfiguredBackup() {
		BackupConfiguration configuration = getBackupConfiguration();
		if (configuration == null)
			throw fault(FlashServiceErrorCode.Common_NoBackupConfiguration);
		return configuration;
	}

	/**
	 * A null session list from the engine is treated as an unreadable destination and raised as
	 * Common_Invalid_Destination with the destination as the message argument; an empty array is
	 * returned as it is.
	 */
	private JBackupInfo[] getSessions(String destination) {
		JBackupInfo[] sessions = getNativeFacade().getRecentBackups(destination);
		if (sessions == null)
			throw fault(FlashServiceErrorCode.Common_Invalid_Destination, destination);
		return sessions;
	}

	/**
	 * Produces the lowercase hex of the SHA-256 digest of the password's UTF-8 bytes, always 64
	 * characters long. The %02x format keeps leading zeros and prints bytes unsigned, so byte 0x0a
	 * gives 0a and byte -1 gives ff. The result is compared with the hash stored with each
	 * encrypted session.
	 */
	private static String hash(String password) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide SHA-256, so this only wraps the checked
			// exception.
			throw new IllegalStateException(e);
		}
		return hex.toString();
	}

	@Override
	public RecoveryPoint[] getMostRecentRecoveryPoints(int from, int to, int targetMachineType) {
		// Primitive arguments are boxed with Conversions so that the join point and the closure's
		// state array can hold them as objects.
		JoinPoint jp = Factory.makeJP(ajc$tjp_62, this, this,
				new Object[] { Conversions.intObject(from), Conversions.intObject(to), Conversions.intObject(targetMachineType) });
		return (RecoveryPoint[]) proceed(new FlashServiceImpl$AjcClosure125(new Object[] { this, Conversions.intObject(from),
				Conversions.intObject(to), Conversions.intObject(targetMachineType), jp }), jp);
	}

	/** The recovery points of the configured destination at positions from (inclusive) to to (exclusive), newest first. */
	static final RecoveryPoint[] getMostRecentRecoveryPoints_aroundBody124(FlashServiceImpl ajc$this, int from, int to,
			int targetMachineType, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// Keeps only the sessions whose machine type equals targetMachineType, in the order the
		// engine returned them.
		List<JBackupInfo> sessions = new ArrayList<JBackupInfo>();
		for (JBackupInfo session : ajc$this.getSessions(ajc$this.getConfiguredBackup().getDestination()))
			if (session.getMachineType() == targetMachineType)
				sessions.add(session);
		// Clamps the range to the filtered list. With 5 matches, from 2 and to 10 give end 5 and
		// subList(2, 5), which is three points. A negative from starts at 0, and a from beyond end
		// gives an empty result instead of an exception.
		int end = Math.min(to, sessions.size());
		return new RecoveryPointConverter().convert2RecoveryPoints(sessions.subList(Math.min(Math.max(from, 0), end), end));
	}

	@Override
	public RecoveryPoint[] getRecentBackupsByServerTime(int from, int to, String destination, String sessionPwd, boolean show) {
		// The boxed arguments are built once and used for both the join point and the closure.
		Object[] args = { Conversions.intObject(from), Conversions.intObject(to), destination, sessionPwd, Conversions.booleanObject(show) };
		JoinPoint jp = Factory.makeJP(ajc$tjp_63, this, this, args);
		return (RecoveryPoint[]) proceed(new FlashServiceImpl$AjcClosure127(new Object[] { this, args[0], args[1], destination,
				sessionPwd, args[4], jp }), jp);
	}

	/**
	 * The backups taken between the server times from and to (seconds since 1970) at the
	 * destination (the configured one when empty). Unless show is set, encrypted backups that
	 * sessionPwd does not open are left out.
	 */
	static final RecoveryPoint[] getRecentBackupsByServerTime_aroundBody126(FlashServiceImpl ajc$this, int from, int to,
			String destination, String sessionPwd, boolean show, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// An empty or null destination falls back to the configured one, which raises a fault if
		// no configuration exists.
		if (StringUtil.isEmptyOrNull(destination))
			destination = ajc$this.getConfiguredBackup().getDestination();
		// The hash is computed once, before the loop; a null password leaves it as an empty
		// string, because hashing null would throw in getBytes.
		String passwordHash = sessionPwd == null ? "" : hash(sessionPwd);
		List<JBackupInfo> sessions = new ArrayList<JBackupInfo>();
		// from and to are in seconds and are scaled by 1000L as longs before being compared with
		// sessionTime; in int arithmetic, 1700000000 times 1000 would overflow. Both ends are
		// inclusive. A session passes when show is set, when its encrypt type is 0, or when its
		// stored hash equals passwordHash.
		for (JBackupInfo session : ajc$this.getSessions(destination))
			if (RecoveryPointConverter.sessionTime(session) >= from * 1000L && RecoveryPointConverter.sessionTime(session) <= to * 1000L
					&& (show || session.getEncryptType() == 0 || passwordHash.equals(session.getEncryptPasswordHash())))
				sessions.add(session);
		return new RecoveryPointConverter().convert2RecoveryPoints(sessions);
	}

	/**
	 * Copies the engine's log list into an array for ActivityLogConverter; the total count is
	 * taken from the engine, not from the length of the converted list.
	 */
	private static ActivityLogResult convert(JActivityLogResult logs) {
		ActivityLogResult result = new ActivityLogResult();
		result.setLogs(new ActivityLogConverter().convert(logs.getLogs().toArray(new JActivityLog[0])));
		result.setTotalCount(logs.getTotalCount());
		return result;
	}

	@Override
	public ActivityLogResult getActivityLogs(int logLevel, int logCount) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_64, this, this, Conversions.intObject(logLevel), Conversions.intObject(logCount));
		return (ActivityLogResult) proceed(new FlashServiceImpl$AjcClosure129(new Object[] { this, Conversions.intObject(logLevel),
				Conversions.intObject(logCount), jp }), jp);
	}

	/** The newest logCount entries at or above logLevel (0 information, 1 warning, 2 error). */
	static final ActivityLogResult getActivityLogs_aroundBody128(FlashServiceImpl ajc$this, int logLevel, int logCount,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// The offset is always 0, so this call can only return the newest logCount entries at the
		// level.
		return convert(ajc$this.getNativeFacade().getActivityLogs(logLevel, 0, logCount));
	}

	@Override
	public ActivityLogResult getJobActivityLogs(long jobId, int start, int logCount) {
		Object[] args = { Conversions.longObject(jobId), Conversions.intObject(start), Conversions.intObject(logCount) };
		JoinPoint jp = Factory.makeJP(ajc$tjp_65, this, this, args);
		return (ActivityLogResult) proceed(new FlashServiceImpl$AjcClosure131(new Object[] { this, args[0], args[1], args[2], jp }), jp);
	}

	static final ActivityLogResult getJobActivityLogs_aroundBody130(FlashServiceImpl ajc$this, long jobId, int start, int logCount,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// jobId, start and logCount are passed to the engine without checks, as one page of that
		// job's entries.
		return convert(ajc$this.getNativeFacade().getJobActivityLogs(jobId, start, logCount));
	}

	@Override
	public NextScheduleEvent getNextScheduleEvent() {
		JoinPoint jp = Factory.makeJP(ajc$tjp_66, this, this);
		return (NextScheduleEvent) proceed(new FlashServiceImpl$AjcClosure133(new Object[] { this, jp }), jp);
	}

	/** The next start of the incremental schedule; the first backup of a destination is a full one. null when nothing is scheduled. */
	static final NextScheduleEvent getNextScheduleEvent_aroundBody132(FlashServiceImpl ajc$this, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		BackupConfiguration configuration = getBackupConfiguration();
		// A missing configuration or an incremental interval of zero or less means nothing is
		// scheduled, and the caller gets null rather than a fault.
		if (configuration == null || configuration.getIncrementalInterval() <= 0)
			return null;
		long now = System.currentTimeMillis(), start = configuration.getBackupStartTime();
		// The interval is given in minutes and converted to milliseconds in long arithmetic.
		long interval = configuration.getIncrementalInterval() * 60000L;
		NextScheduleEvent event = new NextScheduleEvent();
		// Before start, the next event is start itself; after it, the event is the first boundary
		// strictly after now. With start 0, an interval of 900000 ms and now 2000000: 2000000 /
		// 900000 = 2, plus 1 gives 2700000. A now of exactly 1800000 also gives 2700000, never now
		// itself.
		event.setDate(new Date(start > now ? start : start + ((now - start) / interval + 1) * interval));
		// The engine is asked directly instead of through getSessions, so an unreadable
		// destination yields a full backup type rather than a fault.
		JBackupInfo[] sessions = ajc$this.getNativeFacade().getRecentBackups(configuration.getDestination());
		event.setBackupType(sessions == null || sessions.length == 0 ? BACKUP_TYPE_FULL : BACKUP_TYPE_INCREMENTAL);
		return event;
	}

	@Override
	public JobMonitor getJobMonitor() {
		JoinPoint jp = Factory.makeJP(ajc$tjp_71, this, this);
		return (JobMonitor) proceed(new FlashServiceImpl$AjcClosure143(new Object[] { this, jp }), jp);
	}

	/** The running job's progress; null when no job runs. */
	static final JobMonitor getJobMonitor_aroundBody142(FlashServiceImpl ajc$this, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// The engine's null means no job is running; otherwise each field is copied one to one
		// into the service's monitor type.
		JJobMonitor jmon = ajc$this.getNativeFacade().getJobMonitor();
		if (jmon == null)
			return null;
		JobMonitor monitor = new JobMonitor();
		monitor.setJobId(jmon.getUlJobID());
		monitor.setJobType(jmon.getUlJobType());
		monitor.setJobStatus(jmon.getUlJobStatus());
		monitor.setJobPhase(jmon.getUlJobPhase());
		monitor.setTotalSize(jmon.getUlTotalSize());
		monitor.setProcessedSize(jmon.getUlProcessedSize());
		return monitor;
	}

	/**
	 * Every file this class keeps lives under ServiceContext's data folder.
	 */
	private static File dataFile(String name) {
		return new File(ServiceContext.getInstance().getDataFolderPath(), name);
	}

	/**
	 * Returns none when the file does not exist; otherwise it decodes the single array that
	 * writeBeans stored. This class's loader is passed so that the decoder resolves the bean
	 * classes through it.
	 */
	private static Object[] readBeans(String name, Object[] none) {
		File file = dataFile(name);
		if (!file.exists())
			return none;
		try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(file), null, null, FlashServiceImpl.class.getClassLoader())) {
			return (Object[]) decoder.readObject();
		} catch (IOException e) {
			// Wraps I/O errors so that proceed reports them as Common_ErrorOccursInService.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Replaces the whole file with the array; every caller holds the class lock while it writes.
	 */
	private static void writeBeans(String name, Object[] beans) {
		try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream(dataFile(name)))) {
			encoder.writeObject(beans);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * As a static synchronized method it locks FlashServiceImpl.class, the same monitor as the
	 * blocks in setRemoteDeployTargets and startRemoteDeploy. A read therefore waits for any write
	 * in this JVM to finish.
	 */
	private static synchronized RemoteDeployTarget[] loadRemoteDeployTargets() {
		return (RemoteDeployTarget[]) readBeans("RemoteDeployTargets.xml", new RemoteDeployTarget[0]);
	}

	@Override
	public RemoteDeployTarget[] getRemoteDeployTargets(String[] serverNames) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_67, this, this, serverNames);
		return (RemoteDeployTarget[]) proceed(new FlashServiceImpl$AjcClosure135(new Object[] { this, serverNames, jp }), jp);
	}

	/** The kept targets named in serverNames, or all when none is named. */
	static final RemoteDeployTarget[] getRemoteDeployTargets_aroundBody134(FlashServiceImpl ajc$this, String[] serverNames,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// A null or empty serverNames selects every kept target; otherwise a name must equal
		// getServerName exactly, case included.
		List<String> names = serverNames == null ? new ArrayList<String>() : Arrays.asList(serverNames);
		List<RemoteDeployTarget> targets = new ArrayList<RemoteDeployTarget>();
		for (RemoteDeployTarget target : loadRemoteDeployTargets())
			if (names.isEmpty() || names.contains(target.getServerName()))
				targets.add(target);
		return targets.toArray(new RemoteDeployTarget[0]);
	}

	@Override
	public int setRemoteDeployTargets(RemoteDeployTarget[] remoteDeployTargets) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_68, this, this, remoteDeployTargets);
		return Conversions.intValue(proceed(new FlashServiceImpl$AjcClosure137(new Object[] { this, remoteDeployTargets, jp }), jp));
	}

	/** Keeps the targets in place of those kept before, with their passwords encrypted. */
	static final int setRemoteDeployTargets_aroundBody136(FlashServiceImpl ajc$this, RemoteDeployTarget[] remoteDeployTargets,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// A null argument is stored as an empty array, which leaves the file with no targets.
		RemoteDeployTarget[] targets = remoteDeployTargets == null ? new RemoteDeployTarget[0] : remoteDeployTargets;
		for (RemoteDeployTarget target : targets) {
			// A target without a server name stops the save with Common_NullParameter before the
			// file is written.
			if (StringUtil.isEmptyOrNull(target.getServerName()))
				throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
			String password = target.getPassword();
			// A password the engine can already decrypt is taken as encrypted and kept as it is;
			// only one that does not decrypt gets encrypted. Saving targets that were read back
			// from the file therefore does not encrypt their passwords twice.
			if (password != null && ajc$this.getNativeFacade().decrypt(password) == null)
				target.setPassword(ajc$this.getNativeFacade().encrypt(password));
		}
		// Only the write runs under the lock; the checks and encryption above run outside it.
		synchronized (FlashServiceImpl.class) {
			writeBeans("RemoteDeployTargets.xml", targets);
		}
		// Always returns 0; failures reach the caller as faults.
		return 0;
	}

	@Override
	public int startRemoteDeploy(String vmName, String hostName, String blockSize, String[] licenseFlags) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_69, this, this, new Object[] { vmName, hostName, blockSize, licenseFlags });
		return Conversions.intValue(proceed(new FlashServiceImpl$AjcClosure139(new Object[] { this, vmName, hostName, blockSize,
				licenseFlags, jp }), jp));
	}

	/** Hands the deploy to the kept target hostName to the engine and marks the target as started. */
	static final int startRemoteDeploy_aroundBody138(FlashServiceImpl ajc$this, String vmName, String hostName, String blockSize,
			String[] licenseFlags, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// The lock is held across the load, the engine call and the write, so another set or start
		// cannot replace the file between the load and the status write.
		synchronized (FlashServiceImpl.class) {
			RemoteDeployTarget[] targets = loadRemoteDeployTargets();
			for (RemoteDeployTarget target : targets) {
				// Names match case-insensitively here, unlike the exact match in
				// getRemoteDeployTargets, and the first matching target wins.
				if (!target.getServerName().equalsIgnoreCase(hostName))
					continue;
				// The stored password is decrypted only to pass it to the engine; the file keeps
				// the encrypted form.
				int result = ajc$this.getNativeFacade().startRemoteDeploy(target.getServerName(), target.getUsername(),
						ajc$this.getNativeFacade().decrypt(target.getPassword()), target.getPort(), target.getInstallDirectory(),
						vmName, blockSize, licenseFlags);
				// Only a result of 0 marks the target as started and rewrites the file; any other
				// engine result is returned unchanged and nothing is saved.
				if (result == 0) {
					target.setStatus(REMOTE_DEPLOY_STARTED);
					writeBeans("RemoteDeployTargets.xml", targets);
				}
				return result;
			}
		}
		// Reached when no kept target matches; the lock has already been released when the fault
		// is thrown.
		throw ajc$this.fault(FlashServiceErrorCode.RemoteDeploy_UnknownTarget, hostName);
	}

	@Override
	public VirtualMachine updateVMProtectionInformation(VirtualMachine vm) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_61, this, this, vm);
		return (VirtualMachine) proceed(new FlashServiceImpl$AjcClosure123(new Object[] { this, vm, jp }), jp);
	}

	/** Sets the VM's name and host in its backup settings (VSphereService) and returns what they held before. */
	static final VirtualMachine updateVMProtectionInformation_aroundBody122(FlashServiceImpl ajc$this, VirtualMachine vm,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// The instance UUID is the key under which the VM's backup configuration is saved, so it
		// is required.
		if (vm == null || StringUtil.isEmptyOrNull(vm.getVmInstanceUUID()))
			throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
		synchronized (FlashServiceImpl.class) {
			try {
				// Runs under the class lock, so two updates through this method cannot interleave
				// between the read and the save.
				VMBackupConfiguration configuration = VSphereService.getInstance().getVMBackupConfiguration(vm);
				BackupVM kept = configuration.getBackupVM();
				// previous is filled from kept before kept is changed; reversing these steps would
				// return the new values instead of the old ones.
				VirtualMachine previous = new VirtualMachine();
				previous.setVmInstanceUUID(vm.getVmInstanceUUID());
				previous.setVmName(kept.getVmName());
				previous.setVmHostName(kept.getEsxServerName());
				kept.setVmName(vm.getVmName());
				kept.setEsxServerName(vm.getVmHostName());
				// Saves the whole configuration under the instance UUID, with only the VM name and
				// host changed.
				VSphereService.getInstance().saveBackupConfiguration(vm.getVmInstanceUUID(), configuration);
				return previous;
			} catch (ServiceException e) {
				throw ajc$this.getCommonUtil().convertServiceException2AxisFault(e);
			}
		}
	}

	@Override
	public boolean isBackupEncryptionAlgorithmAndKeyChangedWithParams(int readBackupFlag, String sessionPassword) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_70, this, this, Conversions.intObject(readBackupFlag), sessionPassword);
		return Conversions.booleanValue(proceed(new FlashServiceImpl$AjcClosure141(new Object[] { this,
				Conversions.intObject(readBackupFlag), sessionPassword, jp }), jp));
	}

	/**
	 * Whether sessionPassword and the configured algorithm differ from those of the newest backup
	 * (readBackupFlag set) or, else, whether sessionPassword differs from the configured key.
	 */
	static final boolean isBackupEncryptionAlgorithmAndKeyChangedWithParams_aroundBody140(FlashServiceImpl ajc$this,
			int readBackupFlag, String sessionPassword, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		BackupConfiguration configuration = ajc$this.getConfiguredBackup();
		// Flag 0 compares keys only: the configured key is decrypted and compared with
		// sessionPassword, and a null on either side counts as an empty string.
		if (readBackupFlag == 0) {
			String key = configuration.getEncryptionKey() == null ? "" : ajc$this.getNativeFacade().decrypt(configuration.getEncryptionKey());
			return !key.equals(sessionPassword == null ? "" : sessionPassword);
		}
		// Any other flag reads the sessions, and a destination without backups reports no change.
		JBackupInfo[] sessions = ajc$this.getSessions(configuration.getDestination());
		if (sessions.length == 0)
			return false;
		// && binds tighter than ||. The result is true when the first session's encrypt type
		// differs from the configured algorithm, or when that session is encrypted and the hashed
		// sessionPassword does not match its stored hash. An unencrypted first session whose type
		// matches never has its password compared.
		return sessions[0].getEncryptType() != configuration.getEncryptionAlgorithm() || sessions[0].getEncryptType() != 0
				&& !hash(sessionPassword == null ? "" : sessionPassword).equals(sessions[0].getEncryptPasswordHash());
	}

	@Override
	public String AFEncryptString(String plainText) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_622, this, this, plainText);
		return (String) proceed(new FlashServiceImpl$AjcClosure1245(new Object[] { this, plainText, jp }), jp);
	}

	static final String AFEncryptString_aroundBody1244(FlashServiceImpl ajc$this, String plainText, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// Encrypts with the engine's own key, the same form that the decrypt calls elsewhere in
		// this class open.
		return ajc$this.getNativeFacade().encrypt(plainText);
	}

	@Override
	public String AFDecryptString(String encryptedString) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_621, this, this, encryptedString);
		return (String) proceed(new FlashServiceImpl$AjcClosure1243(new Object[] { this, encryptedString, jp }), jp);
	}

	static final String AFDecryptString_aroundBody1242(FlashServiceImpl ajc$this, String encryptedString, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		String plainText = ajc$this.getNativeFacade().decrypt(encryptedString);
		// A non-null input that decrypts to null is raised as Common_CannotDecrypt; when the input
		// is null, whatever the engine returns comes back without a fault.
		if (plainText == null && encryptedString != null)
			throw ajc$this.fault(FlashServiceErrorCode.Common_CannotDecrypt);
		return plainText;
	}

	@Override
	public String decryptCred(String password) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_619, this, this, password);
		return (String) proceed(new FlashServiceImpl$AjcClosure1239(new Object[] { this, password, jp }), jp);
	}

	/** A credential as it was before encryption; one that was never encrypted comes back as it is. */
	static final String decryptCred_aroundBody1238(FlashServiceImpl ajc$this, String password, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		String plainText = ajc$this.getNativeFacade().decrypt(password);
		// Falls back to the input when decryption yields null, so callers can pass plain and
		// encrypted credentials alike.
		return plainText == null ? password : plainText;
	}

	@Override
	public PasswordWrapper[] decryptPasswordsWithUserEncryptionKey(Map<String, String> passwords, String password) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_617, this, this, passwords, password);
		return (PasswordWrapper[]) proceed(new FlashServiceImpl$AjcClosure1235(new Object[] { this, passwords, password, jp }), jp);
	}

	static final PasswordWrapper[] decryptPasswordsWithUserEncryptionKey_aroundBody1234(FlashServiceImpl ajc$this,
			Map<String, String> passwords, String password, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		return EncryptDecryptUtil.decryptPasswordsWithUserEncryptionKey(passwords, password);
	}

	@Override
	public String processSessionPassword(String sSessPwd, String sTempPwd, String hostName) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_628, this, this, new Object[] { sSessPwd, sTempPwd, hostName });
		return (String) proceed(new FlashServiceImpl$AjcClosure1257(new Object[] { this, sSessPwd, sTempPwd, hostName, jp }), jp);
	}

	/** Opens the session password that hostName sent encrypted with the temporary password and encrypts it with this machine's key. */
	static final String processSessionPassword_aroundBody1256(FlashServiceImpl ajc$this, String sSessPwd, String sTempPwd,
			String hostName, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		String sessionPassword;
		try {
			// Any exception from the temporary-password decryption becomes Common_CannotDecrypt,
			// and the warning names the sending host.
			sessionPassword = EncryptDecryptUtil.decrypt(sSessPwd, sTempPwd);
		} catch (Exception e) {
			logger.warn("Cannot open the session password from " + hostName);
			throw ajc$this.fault(FlashServiceErrorCode.Common_CannotDecrypt);
		}
		// The opened password is re-encrypted with the engine's key, the form that
		// getNativeFacade().decrypt opens elsewhere in this class.
		return ajc$this.getNativeFacade().encrypt(sessionPassword);
	}

	@Override
	public long setTPMIfNeeded(String sPassword) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_632, this, this, sPassword);
		return Conversions.longValue(proceed(new FlashServiceImpl$AjcClosure1265(new Object[] { this, sPassword, jp }), jp));
	}

	/** 0 when the password was sealed into the machine's TPM, 1 when the machine has none. */
	static final long setTPMIfNeeded_aroundBody1264(FlashServiceImpl ajc$this, String sPassword, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// A null or empty password is rejected before the engine is asked.
		if (StringUtil.isEmptyOrNull(sPassword))
			throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
		return ajc$this.getNativeFacade().setTPMIfNeeded(sPassword);
	}

	@Override
	public String[] getSQLDBDetails(String userName, String password, String instance, String recoveryMode,
			long tickRecoveryDateTime, int retValue) {
		Object[] args = { userName, password, instance, recoveryMode, Conversions.longObject(tickRecoveryDateTime),
				Conversions.intObject(retValue) };
		JoinPoint jp = Factory.makeJP(ajc$tjp_626, this, this, args);
		return (String[]) proceed(new FlashServiceImpl$AjcClosure1253(new Object[] { this, userName, password, instance,
				recoveryMode, args[4], args[5], jp }), jp);
	}

	/** The databases of the instance in the recovery model (any when empty) that existed at tickRecoveryDateTime. */
	static final String[] getSQLDBDetails_aroundBody1252(FlashServiceImpl ajc$this, String userName, String password,
			String instance, String recoveryMode, long tickRecoveryDateTime, int retValue, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		List<String> databases = ajc$this.getNativeFacade().getSQLDBDetails(userName, password, instance, recoveryMode,
				tickRecoveryDateTime);
		// A null list from the engine is taken as a failed SQL login and raised with userName as
		// the message argument; an empty list comes back as an empty array.
		if (databases == null)
			throw ajc$this.fault(FlashServiceErrorCode.SQL_Login_Fail, userName);
		return databases.toArray(new String[0]);
	}

	@Override
	public String[] getSQLPITDBTransactionDetails(String userName, String password, String instance, String markName,
			long begLogTime, int retValue, String drivePath, String backupVersion, String logUUID, long endLogTime) {
		Object[] args = { userName, password, instance, markName, Conversions.longObject(begLogTime), Conversions.intObject(retValue),
				drivePath, backupVersion, logUUID, Conversions.longObject(endLogTime) };
		JoinPoint jp = Factory.makeJP(ajc$tjp_629, this, this, args);
		return (String[]) proceed(new FlashServiceImpl$AjcClosure1259(new Object[] { this, userName, password, instance, markName,
				args[4], args[5], drivePath, backupVersion, logUUID, args[9], jp }), jp);
	}

	/** The transaction marks named markName... of the instance's log between begLogTime and endLogTime, for a point-in-time restore. */
	static final String[] getSQLPITDBTransactionDetails_aroundBody1258(FlashServiceImpl ajc$this, String userName, String password,
			String instance, String markName, long begLogTime, int retValue, String drivePath, String backupVersion, String logUUID,
			long endLogTime, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		logger.debug("Transaction details of the log " + logUUID + " in " + drivePath + ", backup version " + backupVersion);
		List<String> marks = ajc$this.getNativeFacade().getSQLPITDBTransactionDetails(userName, password, instance, markName,
				begLogTime, endLogTime);
		// Same handling as getSQLDBDetails: a null list is raised as SQL_Login_Fail, and an empty
		// one is returned as an empty array.
		if (marks == null)
			throw ajc$this.fault(FlashServiceErrorCode.SQL_Login_Fail, userName);
		return marks.toArray(new String[0]);
	}

	@Override
	public boolean isSQLDBinAvaialbilityGroup(String userName, String password) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_630, this, this, userName, password);
		return Conversions.booleanValue(proceed(new FlashServiceImpl$AjcClosure1261(new Object[] { this, userName, password, jp }), jp));
	}

	static final boolean isSQLDBinAvaialbilityGroup_aroundBody1260(FlashServiceImpl ajc$this, String userName, String password,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		int result = ajc$this.getNativeFacade().isSQLDBinAvailabilityGroup(userName, password);
		// Negative engine results are raised as SQL_Login_Fail; only 1 counts as true, so 0 or any
		// other value gives false.
		if (result < 0)
			throw ajc$this.fault(FlashServiceErrorCode.SQL_Login_Fail, userName);
		return result == 1;
	}

	@Override
	public Long getVolumeSize(String volumeLetter) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_627, this, this, volumeLetter);
		return (Long) proceed(new FlashServiceImpl$AjcClosure1255(new Object[] { this, volumeLetter, jp }), jp);
	}

	static final Long getVolumeSize_aroundBody1254(FlashServiceImpl ajc$this, String volumeLetter, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// An empty letter is mapped to -1 without asking the engine, so it shares the
		// Common_VolumeNotFound fault with any negative size from the engine.
		long size = StringUtil.isEmptyOrNull(volumeLetter) ? -1 : ajc$this.getNativeFacade().getVolumeSize(volumeLetter);
		if (size < 0)
			throw ajc$this.fault(FlashServiceErrorCode.Common_VolumeNotFound, volumeLetter);
		return size;
	}

	@Override
	public boolean provideAdminConsent(RegisteredTenentsNodeForEdge tenant) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_614, this, this, tenant);
		return Conversions.booleanValue(proceed(new FlashServiceImpl$AjcClosure1229(new Object[] { this, tenant, jp }), jp));
	}

	/** Asks the tenant, through the engine, whether it admits the application for the admin user with its certificate. */
	static final boolean provideAdminConsent_aroundBody1228(FlashServiceImpl ajc$this, RegisteredTenentsNodeForEdge tenant,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// The application id and user name are required; the certificate thumbprint and key
		// password are passed through unchecked and may be null.
		if (tenant == null || StringUtil.isEmptyOrNull(tenant.getApplicationId()) || StringUtil.isEmptyOrNull(tenant.getUserName()))
			throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
		try {
			ajc$this.getNativeFacade().provideAdminConsent(tenant.getApplicationId(), tenant.getUserName(), tenant.getCertificateThumbprint(),
					tenant.getPrivateKeyCertificatePassword());
		} catch (ServiceException e) {
			// The engine's ServiceException is rebuilt as a fault with its own error code and
			// arguments.
			throw ajc$this.fault(e.getErrorCode(), e.getMultipleArguments());
		}
		// Returns true whenever the engine call completes without an exception.
		return true;
	}

	@Override
	public String authorizeEmailServerSettings(BackupEmail backupEmail) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_631, this, this, backupEmail);
		return (String) proceed(new FlashServiceImpl$AjcClosure1263(new Object[] { this, backupEmail, jp }), jp);
	}

	/**
	 * Starts the OAuth2 sign-in of the e-mail server: keeps the client in the OAuth2 configuration
	 * and returns the sign-in page to open in a browser; OAuth2Callback finishes the sign-in. The
	 * sign-in is Microsoft's for an Office 365 or Outlook server, else Google's.
	 */
	static final String authorizeEmailServerSettings_aroundBody1262(FlashServiceImpl ajc$this, BackupEmail backupEmail,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// Only OAuth2 settings that include a client id go on; anything else is rejected as
		// Common_NullParameter.
		if (backupEmail == null || !backupEmail.isOAuth2() || StringUtil.isEmptyOrNull(backupEmail.getClient_id()))
			throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
		OAuth2Configuration configuration = OAuth2Configuration.getInstance();
		configuration.setClientId(backupEmail.getClient_id());
		configuration.setClientSecret(backupEmail.getClient_secret());
		// Clears the tokens, error and result left by any earlier sign-in, then stores a fresh
		// random state for this one.
		configuration.setAccessToken("");
		configuration.setRefreshToken("");
		configuration.setError("");
		configuration.setResult(false);
		configuration.setState(UUID.randomUUID().toString());
		// The configuration is persisted before the sign-in URL is returned, so the client and
		// state are stored before the browser can come back.
		OAuth2Configuration.marshal();

		HttpServletRequest request = ajc$this.getCommonUtil().getRequest();
		// The redirect points back to the callback path on the scheme, host name and port that the
		// caller used for this request.
		String redirect = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ AgentMain.OAUTH2_CALLBACK_PATH;
		String smtp = backupEmail.getSmtp() == null ? "" : backupEmail.getSmtp().toLowerCase();
		// The SMTP host is lowercased before matching, so SMTP.Office365.com or an outlook host
		// selects Microsoft, while any other host, or a null one, selects Google.
		boolean o365 = smtp.contains("office365") || smtp.contains("outlook");
		// The state parameter carries an O365_ prefix for Microsoft, then the redirect,
		// STATE_SEPARATOR and the random state, so all of them travel together in one parameter;
		// every value is URL-encoded as UTF-8.
		String url = (o365 ? O365_AUTHORIZE_URL : GOOGLE_AUTHORIZE_URL) + "?response_type=code&client_id="
				+ URLEncoder.encode(backupEmail.getClient_id(), StandardCharsets.UTF_8) + "&redirect_uri="
				+ URLEncoder.encode(redirect, StandardCharsets.UTF_8) + "&state="
				+ URLEncoder.encode((o365 ? "O365_" : "") + redirect + OAuth2Configuration.STATE_SEPARATOR + configuration.getState(), StandardCharsets.UTF_8);
		// Microsoft gets the SMTP send and offline access scopes; Google gets the mail scope plus
		// offline access and a forced consent prompt.
		return url + (o365 ? "&scope=" + URLEncoder.encode("https://outlook.office.com/SMTP.Send offline_access", StandardCharsets.UTF_8)
				: "&scope=" + URLEncoder.encode("https://mail.google.com/", StandardCharsets.UTF_8) + "&access_type=offline&prompt=consent");
	}

	@Override
	public void cleanOracleDatabaseCache(String nodeName) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_615, this, this, nodeName);
		proceed(new FlashServiceImpl$AjcClosure1231(new Object[] { this, nodeName, jp }), jp);
	}

	static final void cleanOracleDatabaseCache_aroundBody1230(FlashServiceImpl ajc$this, String nodeName, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		try {
			OracleDatabaseService.getInstance().cleanOracleDBCache(nodeName);
		} catch (ServiceException e) {
			// Service errors keep their own error code as SOAP faults.
			throw ajc$this.getCommonUtil().convertServiceException2AxisFault(e);
		} catch (Exception e) {
			// Other exceptions are wrapped in IllegalStateException, which proceed logs and turns
			// into Common_ErrorOccursInService.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Boolean validateOracleNodeCredentials(String userName, String password, String nodeName, String instanceName, String recoverMode,
			boolean fEncryptedPassword, int timeOutInSeconds, boolean fOverwrite, ArrayList<String> destList) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_616, this, this, new Object[] { userName, password, nodeName, instanceName, recoverMode,
				Conversions.booleanObject(fEncryptedPassword), Conversions.intObject(timeOutInSeconds), Conversions.booleanObject(fOverwrite), destList });
		return (Boolean) proceed(new FlashServiceImpl$AjcClosure1233(new Object[] { this, userName, password, nodeName, instanceName, recoverMode,
				Conversions.booleanObject(fEncryptedPassword), Conversions.intObject(timeOutInSeconds), Conversions.booleanObject(fOverwrite), destList, jp }), jp);
	}

	/** The slots after the node's name carry the root user, its password, Linux, the SSH port, SSH key sign-in and the tokens. */
	static final Boolean validateOracleNodeCredentials_aroundBody1232(FlashServiceImpl ajc$this, String userName, String password, String nodeName,
			String instanceName, String recoverMode, boolean fEncryptedPassword, int timeOutInSeconds, boolean fOverwrite,
			ArrayList<String> destList, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		try {
			// The service takes nodeName first and userName second, which differs from this
			// operation's parameter order.
			OracleDatabaseService.getInstance().validateOracleNodeCredentials(nodeName, userName, password, instanceName, recoverMode,
					fEncryptedPassword, timeOutInSeconds, fOverwrite, destList);
		} catch (ServiceException e) {
			throw ajc$this.getCommonUtil().convertServiceException2AxisFault(e);
		}
		// Returns TRUE whenever the service does not throw; invalid credentials reach the caller
		// as faults, never as FALSE.
		return Boolean.TRUE;
	}

	@Override
	public void validatePath(String hostname, String username, String password, String serviceName, String path, int category,
			boolean passwordEncrypted, int timeOutInSeconds, boolean refreshNetwork, ArrayList<String> domainCandidates) {
		Object[] args = { hostname, username, password, serviceName, path, Conversions.intObject(category), Conversions.booleanObject(passwordEncrypted),
				Conversions.intObject(timeOutInSeconds), Conversions.booleanObject(refreshNetwork), domainCandidates };
		JoinPoint jp = Factory.makeJP(ajc$tjp_618, this, this, args);
		proceed(new FlashServiceImpl$AjcClosure1237(new Object[] { this, hostname, username, password, serviceName, path, args[5], args[6],
				args[7], args[8], domainCandidates, jp }), jp);
	}

	/** The slots after the path carry the root user, Linux, whether the path must exist, the SSH port, SSH key sign-in and the tokens. */
	static final void validatePath_aroundBody1236(FlashServiceImpl ajc$this, String hostname, String username, String password, String serviceName,
			String path, int category, boolean passwordEncrypted, int timeOutInSeconds, boolean refreshNetwork, ArrayList<String> domainCandidates,
			JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		try {
			// The service's parameter order differs: username, password and path come before
			// hostname and serviceName.
			OracleDatabaseService.getInstance().validatePath(username, password, path, hostname, serviceName, category, passwordEncrypted,
					timeOutInSeconds, refreshNetwork, domainCandidates);
		} catch (ServiceException e) {
			throw ajc$this.getCommonUtil().convertServiceException2AxisFault(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public long validateOracleScheduledExportConfiguration(ScheduledExportConfiguration configuration, String nodeName) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_620, this, this, configuration, nodeName);
		return Conversions.longValue(proceed(new FlashServiceImpl$AjcClosure1241(new Object[] { this, configuration, nodeName, jp }), jp));
	}

	/** Checks the copy settings of an Oracle plan: 0 when valid, else a fault with the error. */
	static final long validateOracleScheduledExportConfiguration_aroundBody1240(FlashServiceImpl ajc$this, ScheduledExportConfiguration configuration,
			String nodeName, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		if (configuration == null)
			throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
		try {
			// The service's result is returned as it is, and its errors are converted into faults.
			return OracleDatabaseCopyService.getInstance().validateScheduledExportConfiguration(configuration, nodeName);
		} catch (ServiceException e) {
			throw ajc$this.getCommonUtil().convertServiceException2AxisFault(e);
		}
	}

	@Override
	public int deployVirtualStandbyPolicy(int sessionId, String sourceMachineIP, JobScriptCombo jobScript, String host, ApplicationType appType,
			VCMPolicyDeployParameters vcmDeployParam) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_623, this, this,
				new Object[] { Conversions.intObject(sessionId), sourceMachineIP, jobScript, host, appType, vcmDeployParam });
		return Conversions.intValue(proceed(new FlashServiceImpl$AjcClosure1247(
				new Object[] { this, Conversions.intObject(sessionId), sourceMachineIP, jobScript, host, appType, vcmDeployParam, jp }), jp));
	}

	/** Keeps the node's replication and failover job scripts under the policy. */
	static final int deployVirtualStandbyPolicy_aroundBody1246(FlashServiceImpl ajc$this, int sessionId, String sourceMachineIP, JobScriptCombo jobScript,
			String host, ApplicationType appType, VCMPolicyDeployParameters vcmDeployParam, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// The replication script and its AFGuid are required, because the guid is the key that
		// setVCMPolicy links to the policy; the failover script is optional.
		if (jobScript == null || jobScript.getRepJobScript() == null || StringUtil.isEmptyOrNull(jobScript.getRepJobScript().getAFGuid()))
			throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
		// Updates run in order: the replication script, then the failover script, then the policy
		// link. A failure partway through leaves the earlier updates in place.
		HAService.getInstance().updateRepJobScript(jobScript.getRepJobScript());
		if (jobScript.getFailoverJobScript() != null)
			HAService.getInstance().updateFailoverJobScript(jobScript.getFailoverJobScript());
		// A null vcmDeployParam links the guid to a null policy UUID.
		HAService.getInstance().setVCMPolicy(jobScript.getRepJobScript().getAFGuid(), vcmDeployParam == null ? null : vcmDeployParam.getPolicyUUID());
		logger.info("Virtual standby policy deployed for " + jobScript.getRepJobScript().getAFGuid() + " from " + host);
		// Always returns 0; failures reach the caller as faults.
		return 0;
	}

	@Override
	public int removeVirtualStandbyPolicy(int sourceID, boolean isFullySelfProtect, String policyUUID, ApplicationType appType,
			VCMPolicyDeployParameters vcmDeployParam) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_624, this, this,
				new Object[] { Conversions.intObject(sourceID), Conversions.booleanObject(isFullySelfProtect), policyUUID, appType, vcmDeployParam });
		return Conversions.intValue(proceed(new FlashServiceImpl$AjcClosure1249(new Object[] { this, Conversions.intObject(sourceID),
				Conversions.booleanObject(isFullySelfProtect), policyUUID, appType, vcmDeployParam, jp }), jp));
	}

	static final int removeVirtualStandbyPolicy_aroundBody1248(FlashServiceImpl ajc$this, int sourceID, boolean isFullySelfProtect, String policyUUID,
			ApplicationType appType, VCMPolicyDeployParameters vcmDeployParam, JoinPoint thisJoinPoint) {
		ajc$this.checkSession();
		// An empty or null policy UUID is rejected before HAService is asked.
		if (StringUtil.isEmptyOrNull(policyUUID))
			throw ajc$this.fault(FlashServiceErrorCode.Common_NullParameter);
		// HAService's result is returned to the caller unchanged.
		return HAService.getInstance().removeVCMPolicy(policyUUID);
	}
}
