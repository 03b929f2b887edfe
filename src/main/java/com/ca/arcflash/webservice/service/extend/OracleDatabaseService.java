/*
 * Backs Oracle database protection with a single shared instance that forwards each request to the
 * native facade and converts its results into web-service data objects. The backup queries split
 * the stored user name into domain and account, then ask the facade for recent recovery points or
 * a backup summary. The summary also gathers data store health from the recovery point server for
 * non-local destinations, plus merge schedule, retention and license details. Other calls browse
 * database children, list and parse the databases on a host, validate credentials and paths, and
 * run an external command-line tool to list site users, sorting the parsed result.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreRunningState;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.data.RPSInfo;
import com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus;
import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseDetail;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseItem;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JOracleDatabaseItem;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.BaseService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VSphereMergeService;
import com.ca.arcflash.webservice.service.internal.BackupSummaryConverter;
import com.ca.arcflash.webservice.service.internal.RecoveryPointConverter;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class OracleDatabaseService extends BaseService {
	private static final Logger logger = Logger
			.getLogger(OracleDatabaseService.class);

	/**
	 * Created eagerly when the class loads; with the private constructor, getInstance is the only
	 * way to reach it, so every caller shares the converter fields below.
	 */
	private static final OracleDatabaseService instance = new OracleDatabaseService();

	// private constructor
	private OracleDatabaseService() {
	}

	public static OracleDatabaseService getInstance() {
		return OracleDatabaseService.instance;
	}

	/**
	 * Instance fields of the singleton, so one converter object serves every concurrent caller.
	 */
	protected RecoveryPointConverter recoveryPointConverter = new RecoveryPointConverter();

	protected BackupSummaryConverter backupSummaryConverter = new BackupSummaryConverter();

	/**
	 * Returns null for a null configuration; otherwise the node UUID comes from the first entry of
	 * the node list, which must be non-empty. Any failure, including a runtime exception, is
	 * logged and replaced by a generic internal error fault.
	 */
	public RecoveryPoint[] getOracleDBRecentBackupsByServerTime(
			int backupType, int fromType, Date fromTime, Date toTime,
			boolean refreshed, OracleDatabaseBackupConfig oracleDbBackupConfig)
			throws ServiceException {
		logger.debug("getOracleDBRecentBackupsByServerTime(int) - start");
		try {
			if (oracleDbBackupConfig == null) {
				return null;
			}

			// Supplies domain, user and password with nulls replaced by empty strings, so the
			// native call never gets a null credential.
			AbstractBackupService.CONN_INFO connInfo = getCONN_INFO(oracleDbBackupConfig);
			// Uses the configuration's own destination, unlike the summary method below, which
			// reads the first node's destination.
			JBackupInfo[] jBackupInfos = getNativeFacade()
					.getRecentBackupsByServerTime(
							oracleDbBackupConfig.getDestination(),
							connInfo.getDomain(), connInfo.getUserName(),
							connInfo.getPwd(), backupType, fromType, fromTime,
							toTime,
							oracleDbBackupConfig.getOracleDatabaseNodeList()
									.get(0).getNodeUUID());
			// The backup-set flag from the retention policy is passed through so the converter can
			// shape the recovery points for that retention mode.
			RecoveryPoint[] recoveryPoints = this.recoveryPointConverter
					.convert2RecoveryPointsFromBackupInfo(jBackupInfos,
							oracleDbBackupConfig.getRetentionPolicy()
									.isUseBackupSet());

			if (logger.isDebugEnabled()) {
				logger.debug(StringUtil.convertArray2String(jBackupInfos));
			}
			logger.debug("getRecoveryPoints - end");
			return recoveryPoints;
		} catch (Throwable e) {
			logger.error("getRecoveryPoints()", e);
			throw generateInternalErrorAxisFault();
		}
	}

	public AbstractBackupService.CONN_INFO getCONN_INFO(OracleDatabaseBackupConfig configuration) {
		String domain = "";
		String userName = "";
		String pwd = "";

		AbstractBackupService.CONN_INFO connInfo = new AbstractBackupService.CONN_INFO();
		if (configuration != null) {
			userName = configuration.getUserName();

			if (userName != null && userName.trim().length() > 0) {
				userName = userName.trim();

				pwd = configuration.getPassword();

				// Only the first backslash counts: "A\B\c" gives domain "A" and user "B\c".
				int index = userName.indexOf("\\");
				if (index > 0) {
					domain = userName.substring(0, index);
					userName = userName.substring(index + 1);
				}

			}
			connInfo.setDomain(domain);
			connInfo.setUserName(userName);
			connInfo.setPwd(pwd);
		}

		// Also covers a null configuration, where no setter ran, and a null password from the
		// configuration; the returned object never holds null fields.
		if (connInfo.getDomain() == null) {
			connInfo.setDomain("");
		}

		if (connInfo.getUserName() == null) {
			connInfo.setUserName("");
		}

		if (connInfo.getPwd() == null) {
			connInfo.setPwd("");
		}

		return connInfo;
	}

	/**
	 * Builds the summary from the native backup info of the first node, then adds settings from
	 * the configuration, data store state for non-local destinations, merge schedule, retention
	 * and license. Null configuration returns null; any other failure becomes a generic internal
	 * error fault.
	 */
	public BackupInformationSummary getOracleDBBackupInformationSummaryWithLicInfo(
			OracleDatabaseBackupConfig oracleDbBackupConfig)
			throws ServiceException {
		logger.debug("getBackupInformationSummaryWithLicInfo() - start");
		try {

			if (oracleDbBackupConfig == null) {
				return null;
			}

			AbstractBackupService.CONN_INFO connInfo = getCONN_INFO(oracleDbBackupConfig);

			// Reads the destination and UUID of the first node, so the node list must not be
			// empty.
			JBackupInfoSummary summary = getNativeFacade()
					.GetBackupInfoSummary(
							oracleDbBackupConfig
									.getOracleDatabaseNodeList().get(0)
									.getDestination(), connInfo.getDomain(),
							connInfo.getUserName(), connInfo.getPwd(), false,
							oracleDbBackupConfig.getOracleDatabaseNodeList()
									.get(0).getNodeUUID());

			BackupInformationSummary returnBackupInformationSummary = this.backupSummaryConverter
					.convert(summary);
			// Any backup data format above zero counts as advanced.
			returnBackupInformationSummary.setAdvanced(oracleDbBackupConfig
					.getBackupDataFormat() > 0);
			returnBackupInformationSummary
					.setAdvanceSchedule(oracleDbBackupConfig
							.getAdvanceSchedule());

			if (oracleDbBackupConfig.getAdvanceSchedule() != null) {
				returnBackupInformationSummary
						.setPeriodEnabled(oracleDbBackupConfig
								.getAdvanceSchedule().isPeriodEnabled());
			}

			// get the destination data store status for non-D2D backup
			if (oracleDbBackupConfig.isD2dOrRPSDestType() == false) {
				// Runs only when the destination is not local; this branch needs a non-null RPS
				// destination setting and host.
				RpsHost tempRPSHost = oracleDbBackupConfig
						.getBackupRpsDestSetting().getRpsHost();
				// Stays UNKNOWN if the client is null or the remote calls fail, so the summary is
				// still returned with unknown health.
				DataStoreHealthStatus dsHealth = DataStoreHealthStatus.UNKNOWN;
				DataStoreStatusListElem[] source = null;
				boolean bNotExist = false;
				// Errors reaching the remote server are logged and swallowed here, never surfacing
				// to the caller.
				try {
					IRPSService4D2D client = RPSServiceProxyManager
							.getRPSServiceClient(tempRPSHost.getRhostname(),
									tempRPSHost.getUsername(),
									tempRPSHost.getPassword(),
									tempRPSHost.getPort(),
									tempRPSHost.isHttpProtocol() ? "http"
											: "https", tempRPSHost.getUuid());

					if (client != null) {
						dsHealth = client
								.getDataStoreHealthStatus(oracleDbBackupConfig
										.getBackupRpsDestSetting()
										.getRPSDataStore());
						source = client
								.getDataStoreStatus(oracleDbBackupConfig
										.getBackupRpsDestSetting()
										.getRPSDataStore());
					}
				} catch (Exception e) {
					logger.error("Failed to get data store status", e);

					// A session-timeout fault code sets the flag that later marks the data store
					// as DELETED.
					if (e instanceof SOAPFaultException) {
						SOAPFaultException se = (SOAPFaultException) e;
						if (se.getFault()
								.getFaultCode()
								.equalsIgnoreCase(
										FlashServiceErrorCode.Common_ServiceSessionTimeout)) {
							bNotExist = true;
						}
					}
				}

				// Copies the remote health value onto the local enum constant of the same name;
				// any other value leaves the summary's health unset.
				switch (dsHealth) {
					case UNKNOWN:
						returnBackupInformationSummary
								.setDsHealth(RpsDataStoreHealthStatus.UNKNOWN);
						break;

					case RED:
						returnBackupInformationSummary
								.setDsHealth(RpsDataStoreHealthStatus.RED);
						break;

					case YELLOW:
						returnBackupInformationSummary
								.setDsHealth(RpsDataStoreHealthStatus.YELLOW);
						break;

					case GREEN:
						returnBackupInformationSummary
								.setDsHealth(RpsDataStoreHealthStatus.GREEN);
						break;
				}

				// get the destination data store running state
				DataStoreRunningState runningState = DataStoreRunningState.UNKNOWN;
				// Only the first status entry is read. A real status takes precedence over the
				// timeout flag, so DELETED is used only when no status came back.
				if (source != null && source[0] != null) {
					runningState = DataStoreRunningState
							.parseInt((int) source[0].getDataStoreStatus()
									.getOverallStatus());
				}
				// if cannot find the datastore, set runningState as DELETED
				else if (bNotExist) {
					runningState = DataStoreRunningState.DELETED;
				}
				returnBackupInformationSummary
						.setDsRunningState(runningState);

				// Fills the RPS details for display from the same destination setting, keeping the
				// data store display name and its GUID separately.
				RPSInfo rpsinfo = new RPSInfo();
				rpsinfo.setRpsHostName(oracleDbBackupConfig
						.getBackupRpsDestSetting().getRpsHost().getRhostname());
				rpsinfo.setRpsPolicy(oracleDbBackupConfig
						.getBackupRpsDestSetting().getRPSPolicy());
				rpsinfo.setRpsDataStore(oracleDbBackupConfig
						.getBackupRpsDestSetting().getRPSDataStoreDisplayName());
				rpsinfo.setRpsDataStoreGuid(oracleDbBackupConfig
						.getBackupRpsDestSetting().getRPSDataStore());
				returnBackupInformationSummary.setRpsInfo(rpsinfo);
			}

			// Merge schedule is looked up by the first node's UUID.
			String mergeScheduleTime = VSphereMergeService.getInstance()
					.getMergeScheduleTime(
							oracleDbBackupConfig
									.getOracleDatabaseNodeList().get(0)
									.getNodeUUID());
			returnBackupInformationSummary
					.setMergeJobScheduleTime(mergeScheduleTime);
			// Without backup sets, the plain retention count is used and inSchedule is true only
			// for the exact string "showManualMerge". A null schedule leaves inSchedule untouched.
			// With backup sets, the backup set count is used instead.
			if (!oracleDbBackupConfig.getRetentionPolicy().isUseBackupSet()) {
				returnBackupInformationSummary
						.setRetentionCount(oracleDbBackupConfig
								.getRetentionCount());
				if (mergeScheduleTime != null) {
					if (mergeScheduleTime.equals("showManualMerge")) {
						returnBackupInformationSummary.setInSchedule(true);
					} else {
						returnBackupInformationSummary.setInSchedule(false);
					}
				}
			} else {
				returnBackupInformationSummary
						.setRetentionCount(oracleDbBackupConfig
								.getRetentionPolicy().getBackupSetCount());
			}
			returnBackupInformationSummary
					.setBackupSet(oracleDbBackupConfig.getRetentionPolicy()
							.isUseBackupSet());
			returnBackupInformationSummary
					.setBackupDestination(oracleDbBackupConfig.getDestination());
			// License info comes from the native facade on every call, not from the configuration.
			LicInfo licInfo = getNativeFacade().getLicInfo();
			returnBackupInformationSummary.setLicInfo(licInfo);

			if (logger.isDebugEnabled()) {
				logger.debug(StringUtil
						.convertObject2String(returnBackupInformationSummary));
				if (returnBackupInformationSummary != null) {
					logger.debug(StringUtil
							.convertObject2String(returnBackupInformationSummary
									.getDestinationCapacity()));
					logger.debug(StringUtil
							.convertObject2String(returnBackupInformationSummary
									.getRecentFullBackup()));
					logger.debug(StringUtil
							.convertObject2String(returnBackupInformationSummary
									.getRecentIncrementalBackup()));
					logger.debug(StringUtil
							.convertObject2String(returnBackupInformationSummary
									.getRecentResyncBackup()));
					logger.debug(StringUtil
							.convertObject2String(returnBackupInformationSummary
									.getLicInfo()));
				}
			}
			logger.debug("getBackupInformationSummaryWithLicInfo() - end");
			return returnBackupInformationSummary;
		} catch (Throwable e) {
			logger.error("getBackupInformationSummaryWithLicInfo()", e);
			throw generateInternalErrorAxisFault();
		}
	}
	
	/**
	 * A null item is passed to the facade as null. An empty native result gives an empty list,
	 * never null. Exceptions are logged and rethrown unchanged.
	 */
	public List<OracleDatabaseItem> getOracleDBChildrenFromSession(
			String guidSessionName,
            String username,
            String password,
            long sessionNum,
            String sessionPwd,
            OracleDatabaseItem item) throws Exception {
		
		List<OracleDatabaseItem> childrens = new ArrayList<OracleDatabaseItem>();
		try{
			List<JOracleDatabaseItem> jChildrens = new ArrayList<JOracleDatabaseItem>();
			jChildrens = getNativeFacade().getOracleDBChildrenFromSession(guidSessionName, username, password, sessionNum,sessionPwd,   convertItemToJitem(item));
			if(jChildrens.size()>0){
				 childrens = convertToOracleDatabaseItems(jChildrens);
			}
		}catch(Exception ex){
			logger.error(ex);
			throw ex;
		}
		return childrens;
	}
	
	/**
	 * Copies the same fifteen properties as convertToOracleDatabaseItems, in the opposite
	 * direction. A property added to one side must be added to both, or it is silently dropped on
	 * that trip.
	 */
	private JOracleDatabaseItem convertItemToJitem(OracleDatabaseItem item){
		if(item==null){
			return null;
		}
		JOracleDatabaseItem jItem = new JOracleDatabaseItem();
		
		jItem.setPwszDbName(item.getPwszDbName());
		jItem.setPwszDbUsername(item.getPwszDbUsername());
		jItem.setPwszDbPassword(item.getPwszDbPassword());
		jItem.setbDbFileTypeArchivelog(item.getbDbFileTypeArchivelog());
		jItem.setbDbFileTypeControlfile(item.getbDbFileTypeControlfile());
		jItem.setbDbFileTypeDatabase(item.getbDbFileTypeDatabase());
		jItem.setbDbFileTypeDatafile(item.getbDbFileTypeDatafile());
		jItem.setbDbFileTypeSPfile(item.getbDbFileTypeSPfile());
		jItem.setbDbFileTypeTablespace(item.getbDbFileTypeTablespace());
		jItem.setbDbIsWindows(item.getbDbIsWindows());
		jItem.setbDbToValidate(item.getbDbToValidate());
		jItem.setbDeleteArchivePostBackUp(item.getbDeleteArchivePostBackUp());
		jItem.setbEnableBCT(item.getbEnableBCT());
		jItem.setPwszDbConnectionString(item.getPwszDbConnectionString());
		jItem.setUlDbNumOfChannels(item.getUlDbNumOfChannels());
		
		return jItem;
	}
	
	/**
	 * Produces one item per native element, keeping their order.
	 */
	private List<OracleDatabaseItem> convertToOracleDatabaseItems(List<JOracleDatabaseItem> jChildrens){
		List<OracleDatabaseItem> result = new ArrayList<OracleDatabaseItem>();
		for(JOracleDatabaseItem i: jChildrens){
			OracleDatabaseItem item = new OracleDatabaseItem();
			item.setPwszDbName(i.getPwszDbName());
			item.setPwszDbUsername(i.getPwszDbUsername());
			item.setPwszDbPassword(i.getPwszDbPassword());
			item.setbDbFileTypeArchivelog(i.getbDbFileTypeArchivelog());
			item.setbDbFileTypeControlfile(i.getbDbFileTypeControlfile());
			item.setbDbFileTypeDatabase(i.getbDbFileTypeDatabase());
			item.setbDbFileTypeDatafile(i.getbDbFileTypeDatafile());
			item.setbDbFileTypeSPfile(i.getbDbFileTypeSPfile());
			item.setbDbFileTypeTablespace(i.getbDbFileTypeTablespace());
			item.setbDbIsWindows(i.getbDbIsWindows());
			item.setbDbToValidate(i.getbDbToValidate());
			item.setbDeleteArchivePostBackUp(i.getbDeleteArchivePostBackUp());
			item.setbEnableBCT(i.getbEnableBCT());
			item.setPwszDbConnectionString(i.getPwszDbConnectionString());
			item.setUlDbNumOfChannels(i.getUlDbNumOfChannels());
			result.add(item);
		}
		
		return result;
	}

	/**
	 * Browses without a session. A null native result gives an empty list; exceptions from the
	 * facade propagate.
	 */
	public List<OracleDatabaseItem> getOracleDBChildren(OracleDatabaseItem item) throws Exception{
		List<OracleDatabaseItem> result = new ArrayList<OracleDatabaseItem>() ;
		List<JOracleDatabaseItem> children = getNativeFacade().getOracleDBChildren(convertItemToJitem(item));
		if(children!=null){
			result = convertToOracleDatabaseItems(children);
		}
		return result;
	}
	
	/**
	 * Cache entries are keyed by the session GUID passed to the session-based browse.
	 */
	public void cleanOracleDBCache(String guidSessionName) throws Exception{
		getNativeFacade().cleanOracleDBCache(guidSessionName);
	}
	
	/**
	 * Builds one command line: the quoted tool path under the bin folder, the user name quoted by
	 * quoteArgument, the password passed through base64Encode, the logon credentials, the job
	 * type, and the optional site list and root site. It then parses the tool's output through the
	 * returned handler. A null handler or "UnhandledError" gives the generic mailbox failure code.
	 * "Failure" passes the tool's own message. Otherwise the mailboxes come back sorted.
	 */
	public List<Mailbox> getMailboxesFromOneDriveServer(String username,
            String password,
            List<String> selected,
            String rootUrl) throws ServiceException{
		
		String command = new StringBuilder("\"").append(ServiceContext.getInstance().getBinFolderPath())
				.append("\\Office365\\Arcserve.Office365.Exchange.DataProtect.Tool.exe\"")
				.append(" -AdminUserName:").append(quoteArgument(username))
				.append(" -AdminPassword:").append(base64Encode(password))
				.append(generateLogonCredentials4Tool())
				.append(" -JobType:GetOneDriveUsers")
				.append(generateSelectedList4Tool(selected))
				.append(generateRootSite4Tool(rootUrl)).toString();
		
		//we use a customized hander to parse and get the Job information returned from tool
		Office365MailboxResultSaxParseServiceAgent handler = null;
		
		try{
			handler = executeCommand(command);
		}catch(Exception e){
			logger.error("[OneDriveService] getMailboxesFromOneDriveServer() get mailbox list for lisence check failed.", e);
			throw new ServiceException(FlashServiceErrorCode
					.OFFICE365_SERVER_GET_MAILBOX_FAIL);
		}
		
		// Status is compared ignoring case, so "failure" and "FAILURE" take the same branch.
		if (handler == null
				|| "UnhandledError".equalsIgnoreCase(handler.getStatus())) {
			throw new ServiceException(FlashServiceErrorCode
					.OFFICE365_SERVER_GET_MAILBOX_FAIL);
		}else if("Failure".equalsIgnoreCase(handler.getStatus())){
			throw new ServiceException(
					handler.getMessage(),
					FlashServiceErrorCode.Common_General_Message);
		}
		
		List<Mailbox> resultList = handler.getMailboxes();
		
		// Sorts case-insensitively by email address, then by display name on a tie, e.g. "a@x/Bob"
		// sorts before "A@X/carl".
		Collections.sort(resultList, new Comparator<Object>(){
			public int compare(Object o1, Object o2) {
				Mailbox mailbox1 = (Mailbox)o1;
				Mailbox mailbox2 = (Mailbox)o2;
				if(0 == mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress())){
					return mailbox1.getAccountDisplayName().compareToIgnoreCase(mailbox2.getAccountDisplayName());
				}else{
					return mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress());
				}
				
			}
		});
		
		return resultList;
	}
	
	/**
	 * Wraps a value in double quotes for one command-line argument. Backslashes directly before a
	 * quote are doubled and one more escapes the quote. Other backslashes are kept as they are.
	 * Trailing backslashes are doubled because the closing quote follows them. E.g. a\"b becomes
	 * "a\\\"b" and ab\ becomes "ab\\". A null value becomes the text "null" in quotes.
	 */
	private static String quoteArgument(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("\"");
		int backslashes = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				backslashes++;
				continue;
			}
			// Backslashes counted so far are emitted only once the next non-backslash character
			// shows whether they precede a quote.
			int count = (c == '"') ? backslashes * 2 + 1 : backslashes;
			for (int j = 0; j < count; j++) {
				sb.append('\\');
			}
			sb.append(c);
			backslashes = 0;
		}
		for (int j = 0; j < backslashes * 2; j++) {
			sb.append('\\');
		}
		return sb.append('"').toString();
	}
	
	/**
	 * Null or empty root gives "", so the option is left out of the command entirely.
	 */
	private String generateRootSite4Tool(String rootUrl){
		String root = "";
		if(rootUrl == null || "".equals(rootUrl)){
			return root;
		}
		root = new StringBuilder(" -RootSite:").append(base64Encode(rootUrl)).toString();
		return root;
	}
	
	/**
	 * Joins the encoded entries as " -SiteInfo:e1;e2"; the substring drops the final ";". Null or
	 * empty input leaves the option out.
	 */
	private String generateSelectedList4Tool(List<String> selected){
		if(null == selected || selected.size() == 0){
			return "";
		}
		StringBuilder str = new StringBuilder(" -SiteInfo:");
		for(String item : selected){
			str.append(base64Encode(item)).append(";");
		}
		return str.substring(0,str.length() - 1);
	}
	
	/**
	 * Never throws: any Throwable is logged and the list is returned empty, because result is
	 * replaced only after parsing succeeds.
	 */
	public List<OracleDatabaseDetail> getOracleDatabaseList(
			String host,
            String username,
            String password,
            boolean bLinux,
            int uiLinuxSshPort,
            boolean bSSHKeyAuth,
            ArrayList<String> jsonArrayTokenization) {
		
		List<OracleDatabaseDetail> result = new ArrayList<OracleDatabaseDetail>();
		try{
			logger.info("DB LISTING: in method OracleDatabaseService.getDatabaseList()");
	        String jResult  = getNativeFacade().getOracleDatabaseList(host, username, password, bLinux, uiLinuxSshPort, bSSHKeyAuth, jsonArrayTokenization);
	        logger.info("DB LISTING: getDatabaseList.jResult - " + jResult);
	        result = convertResultToObj(jResult, host);
		}catch (Throwable e) {
			logger.info("Error Occured at OracleDatabaseService.getDatabaseList()");
			logger.info("Error : "+e);
			e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Removes CR, LF and every space, then splits on commas and skips the first field. Each
	 * remaining field must be "SID:descriptor" containing HOST=, PORT= and SERVICE_NAME= entries.
	 * Each value is read up to the next ")". A missing key or a non-numeric port throws, which the
	 * caller catches. Text after a second ":" in a field is lost.
	 */
	private List<OracleDatabaseDetail>  convertResultToObj(String result, String host){
		List<OracleDatabaseDetail> tnsDatabaseDetails = new ArrayList<OracleDatabaseDetail>();
		 result = result.replaceAll("(\\r|\\n)", "");
		 result = result.replaceAll(" ", "");
	     logger.info("inside Method convertResultToObj : "+result);
		 String[] splitVal = result.split(",");
		 // Starts at 1 so the leading field before the first comma is never treated as a database.
		 for(int i=1; i< splitVal.length; i++){
			 OracleDatabaseDetail databaseDetail = new OracleDatabaseDetail();
			 String databaseDetails = splitVal[i];
			 String[] splitValues = databaseDetails.split(":");
			 databaseDetail.setSid(splitValues[0]);
			 String conString =  ("jdbc:oracle:thin:@" + splitValues[1]);
			 // For
			 // "ORCL:(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=orcl.db)))"
			 // this yields SID ORCL, port 1521 and service orcl.db.
			 String parsedHost = conString.split("HOST=")[1].split("\\)")[0];
			 String port = conString.split("PORT=")[1].split("\\)")[0];
			 String serviceName = conString.split("SERVICE_NAME=")[1].split("\\)")[0];
			 // The stored host and the rebuilt URL use the host argument, not the HOST value in
			 // the descriptor.
			 databaseDetail.setHost(host);
			 databaseDetail.setPort(Integer.parseInt(port));
			 databaseDetail.setServiceName(serviceName);
			 String dbURL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=" + databaseDetail.getHost() + ")(PORT=" + databaseDetail.getPort() +
                        "))(CONNECT_DATA=(SERVER = DEDICATED)(SERVICE_NAME=" + databaseDetail.getServiceName() + ")))";
			 databaseDetail.setConnectionString(dbURL);
			 tnsDatabaseDetails.add(databaseDetail);
			 logger.info("Database Found : "+dbURL);
		 }
		 logger.info("Exit Method convertResultToObj ");
		return tnsDatabaseDetails;
		
	}
	
	/**
	 * Only ServiceException reaches the caller; other exceptions are logged and swallowed, so the
	 * call then returns normally as if validation passed.
	 */
	public void validateOracleNodeCredentials(String nodename, String username,
            String password, String rootUsername, String rootPassword, boolean bLinux, int uiLinuxSshPort, boolean bSSHKeyAuth, ArrayList<String> jsonArrayTokenization)
            throws ServiceException {
		
			try {
				logger.info("NODE VALIDATION : in method OracleDatabaseService.validateOracleNodeCredentials");
				getNativeFacade().validateOracleNodeCredentials(nodename,username,password,rootUsername, rootPassword, bLinux, uiLinuxSshPort, bSSHKeyAuth, jsonArrayTokenization);
			}catch(ServiceException e){
				logger.info("Error : "+e);
				throw e;
			}
			catch (Exception e) {
				logger.info("Node validation: Error Occured in OracleDatabaseService.validateOracleNodeCredentials");
				logger.info("Error : "+e);
				e.printStackTrace();
			}
		
	}

	/**
	 * ServiceException is logged and rethrown. Other exceptions pass through uncaught via the
	 * throws clause.
	 */
	public void validatePath(String userName, String password, String dataStorePath,
            String host, String rootUsername, int linux, boolean existPath, int uiLinuxSshPort, boolean bSSHKeyAuth, ArrayList<String> jsonArrayTokenization)
            throws Exception {
		logger.info("inside method validate Path in oracleDatabaseService");
		try{
		getNativeFacade().validatePath(userName, password, dataStorePath, host, rootUsername, linux, existPath, uiLinuxSshPort, bSSHKeyAuth, jsonArrayTokenization);
	}catch(ServiceException e){
		logger.info("Error : "+e);
		throw e;
	}
	}
	
}
