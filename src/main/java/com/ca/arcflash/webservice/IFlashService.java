/*
 * Declares, through JAX-WS, the SOAP contract of the agent's web service: each method becomes one
 * operation named after the method, and each @WebParam name becomes the element name a client must
 * send. The operations cover recovery point and activity log queries, job status and schedule
 * lookups, remote deployment, string and password encryption, SQL Server and Oracle checks, path
 * checks and standby policy scripts. Every argument and result crosses the wire as a serialized
 * copy, so the shared state between calls lives only on the service side.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.NextScheduleEvent;
import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.extend.RegisteredTenentsNodeForEdge;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.data.policy.VCMPolicyDeployParameters;

import java.util.ArrayList;
import java.util.Map;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The agent's web service. A caller signs in with getAuthId and validateUserByUUID; the other
 * operations need a signed-in session. Faults carry the error code as their fault code.
 */
@WebService(targetNamespace = "http://webservice.arcflash.ca.com/")
public interface IFlashService {

	/**
	 * The result is a bare int, so the caller reads it as a code; the signature alone fixes no
	 * value for success.
	 */
	int validateUserByUUID(@WebParam(name = "userSignature") String userSignature);

	String getAuthId(@WebParam(name = "sDNSName") String sDNSName, @WebParam(name = "sUserName") String sUserName,
			@WebParam(name = "sPassword") String sPassword);

	/**
	 * from, to and targetMachineType are plain ints, so the contract itself sets no range or
	 * order; an inverted or negative pair is left to the implementation.
	 */
	RecoveryPoint[] getMostRecentRecoveryPoints(@WebParam(name = "from") int from, @WebParam(name = "to") int to,
			@WebParam(name = "targetMachineType") int targetMachineType);

	/**
	 * sessionPwd travels as a plain string argument in the SOAP body, beside the destination it
	 * applies to.
	 */
	RecoveryPoint[] getRecentBackupsByServerTime(@WebParam(name = "from") int from, @WebParam(name = "to") int to,
			@WebParam(name = "destination") String destination, @WebParam(name = "sessionPwd") String sessionPwd,
			@WebParam(name = "show") boolean show);

	ActivityLogResult getActivityLogs(@WebParam(name = "logLevel") int logLevel, @WebParam(name = "logCount") int logCount);

	/**
	 * jobId is a long while start and logCount are ints, which lets a client page through one
	 * job's entries in chunks.
	 */
	ActivityLogResult getJobActivityLogs(@WebParam(name = "jobId") long jobId, @WebParam(name = "start") int start,
			@WebParam(name = "logCount") int logCount);

	NextScheduleEvent getNextScheduleEvent();

	JobMonitor getJobMonitor();

	/**
	 * An array parameter maps to a repeated element, so an empty array and a missing one can reach
	 * the service the same way.
	 */
	RemoteDeployTarget[] getRemoteDeployTargets(@WebParam(name = "serverNames") String[] serverNames);

	int setRemoteDeployTargets(@WebParam(name = "remoteDeployTargets") RemoteDeployTarget[] remoteDeployTargets);

	/**
	 * blockSize is typed as a string, not a number, so any parsing happens on the service side.
	 */
	int startRemoteDeploy(@WebParam(name = "vmName") String vmName, @WebParam(name = "hostName") String hostName,
			@WebParam(name = "blockSize") String blockSize, @WebParam(name = "licenseFlags") String[] licenseFlags);

	/**
	 * The argument is serialized, so changes the service makes never reach the caller's object;
	 * use the returned VirtualMachine.
	 */
	VirtualMachine updateVMProtectionInformation(@WebParam(name = "vm") VirtualMachine vm);

	boolean isBackupEncryptionAlgorithmAndKeyChangedWithParams(@WebParam(name = "readBackupFlag") int readBackupFlag,
			@WebParam(name = "sessionPassword") String sessionPassword);

	/**
	 * The operation name defaults to the method name, so the leading capital is part of the wire
	 * contract and must be kept when renaming.
	 */
	String AFEncryptString(@WebParam(name = "plainText") String plainText);

	String AFDecryptString(@WebParam(name = "encryptedString") String encryptedString);

	String decryptCred(@WebParam(name = "password") String password);

	/**
	 * PasswordWrapper sits in this package, hence no import; the result is an array rather than a
	 * map.
	 */
	PasswordWrapper[] decryptPasswordsWithUserEncryptionKey(@WebParam(name = "passwords") Map<String, String> passwords,
			@WebParam(name = "password") String password);

	String processSessionPassword(@WebParam(name = "sSessPwd") String sSessPwd, @WebParam(name = "sTempPwd") String sTempPwd,
			@WebParam(name = "hostName") String hostName);

	/**
	 * The long result is the only outcome the caller sees apart from a fault.
	 */
	long setTPMIfNeeded(@WebParam(name = "sPassword") String sPassword);

	/**
	 * tickRecoveryDateTime is a long tick count, so a client must send it in the same unit the
	 * service reads.
	 */
	String[] getSQLDBDetails(@WebParam(name = "userName") String userName, @WebParam(name = "password") String password,
			@WebParam(name = "instance") String instance, @WebParam(name = "recoveryMode") String recoveryMode,
			@WebParam(name = "tickRecoveryDateTime") long tickRecoveryDateTime, @WebParam(name = "retValue") int retValue);

	String[] getSQLPITDBTransactionDetails(@WebParam(name = "userName") String userName, @WebParam(name = "password") String password,
			@WebParam(name = "instance") String instance, @WebParam(name = "markName") String markName,
			@WebParam(name = "begLogTime") long begLogTime, @WebParam(name = "retValue") int retValue,
			@WebParam(name = "drivePath") String drivePath, @WebParam(name = "backupVersion") String backupVersion,
			@WebParam(name = "logUUID") String logUUID, @WebParam(name = "endLogTime") long endLogTime);

	boolean isSQLDBinAvaialbilityGroup(@WebParam(name = "userName") String userName, @WebParam(name = "password") String password);

	/**
	 * The boxed Long lets the service answer with null, which a primitive long could not carry.
	 */
	Long getVolumeSize(@WebParam(name = "volumeLetter") String volumeLetter);

	boolean provideAdminConsent(@WebParam(name = "tenant") RegisteredTenentsNodeForEdge tenant);

	String authorizeEmailServerSettings(@WebParam(name = "backupEmail") BackupEmail backupEmail);

	void cleanOracleDatabaseCache(@WebParam(name = "nodeName") String nodeName);

	/**
	 * The boxed Boolean result can likewise come back null, so callers should not unbox it
	 * blindly.
	 */
	Boolean validateOracleNodeCredentials(@WebParam(name = "userName") String userName, @WebParam(name = "password") String password,
			@WebParam(name = "nodeName") String nodeName, @WebParam(name = "instanceName") String instanceName,
			@WebParam(name = "recoverMode") String recoverMode, @WebParam(name = "fEncryptedPassword") boolean fEncryptedPassword,
			@WebParam(name = "timeOutInSeconds") int timeOutInSeconds, @WebParam(name = "fOverwrite") boolean fOverwrite,
			@WebParam(name = "destList") ArrayList<String> destList);

	/**
	 * With a void result, a failed check can reach the caller only as a fault.
	 */
	void validatePath(@WebParam(name = "hostname") String hostname, @WebParam(name = "username") String username,
			@WebParam(name = "password") String password, @WebParam(name = "serviceName") String serviceName, @WebParam(name = "path") String path,
			@WebParam(name = "category") int category, @WebParam(name = "passwordEncrypted") boolean passwordEncrypted,
			@WebParam(name = "timeOutInSeconds") int timeOutInSeconds, @WebParam(name = "refreshNetwork") boolean refreshNetwork,
			@WebParam(name = "domainCandidates") ArrayList<String> domainCandidates);

	/**
	 * Unlike the void checks above, this check answers with a long code.
	 */
	long validateOracleScheduledExportConfiguration(@WebParam(name = "configuration") ScheduledExportConfiguration configuration,
			@WebParam(name = "nodeName") String nodeName);

	/** Deploys a node's standby job scripts (replication and failover) of a policy; 0 when deployed. */
	int deployVirtualStandbyPolicy(@WebParam(name = "sessionId") int sessionId, @WebParam(name = "sourceMachineIP") String sourceMachineIP,
			@WebParam(name = "jobScript") JobScriptCombo jobScript, @WebParam(name = "host") String host,
			@WebParam(name = "appType") ApplicationType appType,
			@WebParam(name = "vcmDeployParam") VCMPolicyDeployParameters vcmDeployParam);

	/** Removes the standby job scripts of the nodes of a policy; returns how many nodes. */
	int removeVirtualStandbyPolicy(@WebParam(name = "sourceID") int sourceID, @WebParam(name = "isFullySelfProtect") boolean isFullySelfProtect,
			@WebParam(name = "policyUUID") String policyUUID, @WebParam(name = "appType") ApplicationType appType,
			@WebParam(name = "vcmDeployParam") VCMPolicyDeployParameters vcmDeployParam);
}
