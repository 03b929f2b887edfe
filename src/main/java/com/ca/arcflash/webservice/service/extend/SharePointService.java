/*
 * Exposes the SharePoint backup and browse operations as a singleton service over the native
 * facade. The backup queries turn a SharePointBackupConfig into connection credentials with
 * getCONN_INFO, query the native layer for the first listed node, and convert the native results
 * into web-service data objects. For RPS destinations, the summary also asks the RPS server for
 * data store health. The browse methods convert SharePointItem to JSharePointItem and back around
 * each native call. The mailbox lookup builds a command line for an external Office 365 tool and
 * sorts the mailboxes the tool returns.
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
import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.arcflash.webservice.data.backup.extend.RegisteredTenentsNodeForEdge;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointItem;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.BaseService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VSphereMergeService;
import com.ca.arcflash.webservice.service.internal.BackupSummaryConverter;
import com.ca.arcflash.webservice.service.internal.RecoveryPointConverter;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

/**
 * Keeps no per-call state apart from the two converters, which every caller of the shared instance
 * uses.
 */
public final class SharePointService extends BaseService {
	
	/**
	 * Logger 
	 */
	private static final Logger logger = Logger.getLogger(SharePointService.class);
	
	/**
	 * Singleton implementation
	 */
	private static final SharePointService instance = new SharePointService();
	
	/**
	 * RecoveryPoint Converter
	 */
	protected RecoveryPointConverter recoveryPointConverter = new RecoveryPointConverter();
	
	/**
	 * BackupInformationSummary Converter
	 */
	protected BackupSummaryConverter backupSummaryConverter = new BackupSummaryConverter();
	
	/**
	 *  Private constructor
	 */
	private SharePointService(){}
	
	/**
	 * Returns the one eagerly created instance, because the constructor is private.
	 */
	public static SharePointService getInstance(){
		return instance;
	}
	
	/**
	 * Returns null for a null config; any failure, including a missing node list or retention
	 * policy, is logged and turned into an internal-error fault.
	 */
	public RecoveryPoint[] getSharePointRecentBackupsByServerTime(int backupType, int backupStatus, Date beginDate, Date endDate, boolean needCatalogStatus, SharePointBackupConfig config) throws ServiceException {
		logger.debug("getRecentBackupsByServerTime(int) - start");
		try {
			if (config == null) {
				return null;
			}
			// Credentials are split into domain, user and password so that the native call can
			// open the destination as that account.
			AbstractBackupService.CONN_INFO info = getCONN_INFO(config);
			// Only the UUID of the first SharePoint node is passed, so the list must hold at least
			// one node.
			com.ca.arcflash.webservice.jni.model.JBackupInfo[] restorePoints = getNativeFacade().getRecentBackupsByServerTime(
				config.getDestination(),
				info.getDomain(),
				info.getUserName(),
                info.getPwd(),
				backupType,
				backupStatus,
				beginDate,
				endDate,
				config.getSharePointNodeList().get(0).getNodeUUID());
			// The backup-set flag from the retention policy tells the converter how to group the
			// recovery points.
			RecoveryPoint[] result = recoveryPointConverter.convert2RecoveryPointsFromBackupInfo(restorePoints, config.getRetentionPolicy().isUseBackupSet());
			if(logger.isDebugEnabled()){
				logger.debug(StringUtil.convertArray2String(restorePoints));
			}
			logger.debug("getRecoveryPoints - end");	
			return result;
		} catch (Throwable e) {
			logger.error("getRecoveryPoints()", e);
			throw generateInternalErrorAxisFault(); 
		}		
	}
	
	
	public AbstractBackupService.CONN_INFO getCONN_INFO(SharePointBackupConfig config) {
		AbstractBackupService.CONN_INFO info = new AbstractBackupService.CONN_INFO();
		if(config != null){
			String domain = "";
			String userName = config.getUserName();
			String pwd = "";
			// The password is read only when a non-blank user name exists; otherwise it stays
			// empty.
			if(userName != null && userName.trim().length() > 0){
				userName = userName.trim();
				int index = userName.indexOf("\\");
				if(index > 0){
					domain = userName.substring(0, index);
					userName = userName.substring(index + 1);
				}
				pwd = config.getPassword();
			}
			info.setDomain(domain);
			info.setUserName(userName);
			info.setPwd(pwd);
			
		}
		// These checks make sure no field is handed to native code as null, for example when the
		// config or its user name was null.
		if(info.getDomain() == null){
			info.setDomain("");
		}
		if(info.getUserName() == null){
			info.setUserName("");
		}
		if(info.getPwd() == null){
			info.setPwd("");
		}
		return info;
	}
	
	
	/**
	 * Builds the destination summary, then adds schedule, RPS data store state, merge schedule,
	 * retention and licence details. Any Throwable becomes an internal-error fault.
	 */
	public BackupInformationSummary getSharePointBackupInformationSummaryWithLicInfo(SharePointBackupConfig config) throws ServiceException {
		logger.debug("getBackupInformationSummaryWithLicInfo() - start");
		try {
			if (config == null) {
				return null;
			}
			
			AbstractBackupService.CONN_INFO info = getCONN_INFO(config);
			// This reads the destination from the first node, while the recent-backups query and
			// setBackupDestination below use config.getDestination().
			com.ca.arcflash.webservice.jni.model.JBackupInfoSummary summary = getNativeFacade().GetBackupInfoSummary(
					config.getSharePointNodeList().get(0).getDestination(),
					info.getDomain(),
					info.getUserName(),
                    info.getPwd(),
					false,
					config.getSharePointNodeList().get(0).getNodeUUID());
			BackupInformationSummary returnBackupInformationSummary = backupSummaryConverter.convert(summary);
			// Any backup data format above zero is reported as the advanced format.
			returnBackupInformationSummary.setAdvanced(config.getBackupDataFormat() > 0);
			returnBackupInformationSummary.setAdvanceSchedule(config.getAdvanceSchedule());
			if(null != config.getAdvanceSchedule()){
				returnBackupInformationSummary.setPeriodEnabled(config.getAdvanceSchedule().isPeriodEnabled());
			}
			// The RPS block runs only when isD2dOrRPSDestType() is false, and it needs
			// getBackupRpsDestSetting() to be set.
			if (!config.isD2dOrRPSDestType()) {
				//Health and Running Info
				RpsHost tempRPSHost = config.getBackupRpsDestSetting().getRpsHost();
				// Stays UNKNOWN when the client is null or the call throws, so a missing RPS
				// server still yields a summary.
				DataStoreHealthStatus dsHealth = DataStoreHealthStatus.UNKNOWN;
				
				DataStoreStatusListElem[] source = null;
				boolean bNotExist = false;
				// Failures here are caught locally, so a broken RPS connection never fails the
				// whole summary.
				try {
					IRPSService4D2D client = RPSServiceProxyManager.getRPSServiceClient(
							tempRPSHost.getRhostname(),
							tempRPSHost.getUsername(),
							tempRPSHost.getPassword(),
							tempRPSHost.getPort(),
							tempRPSHost.isHttpProtocol() ? "http" : "https",
							tempRPSHost.getUuid());
					if (client != null) {
						dsHealth = client.getDataStoreHealthStatus(config.getBackupRpsDestSetting().getRPSDataStore());
						source = client.getDataStoreStatus(config.getBackupRpsDestSetting().getRPSDataStore());
					}
				} catch (Exception e) {
					logger.error("Failed to get data store status", e);
					if (e instanceof SOAPFaultException) {
						SOAPFaultException se = (SOAPFaultException) e;
						// A SOAP fault whose code matches the session-timeout code marks the data
						// store as gone, and this is used below to report DELETED.
						if (se.getFault().getFaultCode().equalsIgnoreCase(FlashServiceErrorCode.Common_ServiceSessionTimeout)) {
							bNotExist = true;
						}
					}
				}
				
				// Maps the RPS health enum one-to-one onto the web-service enum; any other value
				// leaves the health unset.
				switch (dsHealth) {
				case UNKNOWN:
					returnBackupInformationSummary.setDsHealth(com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus.UNKNOWN);
					break;
				case RED:
					returnBackupInformationSummary.setDsHealth(com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus.RED);
					break;
				case YELLOW:
					returnBackupInformationSummary.setDsHealth(com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus.YELLOW);
					break;
				case GREEN:
					returnBackupInformationSummary.setDsHealth(com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus.GREEN);
					break;
				default:
					break;
				}
				
				DataStoreRunningState runningState = DataStoreRunningState.UNKNOWN;
				// Uses only the first status element. A fetched status takes priority over the
				// timeout flag, and the flag is used only when no status came back.
				if (source != null && source[0] != null) {
					runningState = DataStoreRunningState.parseInt((int) source[0].getDataStoreStatus().getOverallStatus());
				} else if(bNotExist) {
					runningState = DataStoreRunningState.DELETED;
				}
				returnBackupInformationSummary.setDsRunningState(runningState);
				
				//RPSInfo
				com.ca.arcflash.webservice.data.RPSInfo rpsinfo = new com.ca.arcflash.webservice.data.RPSInfo();
				rpsinfo.setRpsHostName(config.getBackupRpsDestSetting().getRpsHost().getRhostname());
				rpsinfo.setRpsPolicy(config.getBackupRpsDestSetting().getRPSPolicy());
				rpsinfo.setRpsDataStore(config.getBackupRpsDestSetting().getRPSDataStoreDisplayName());
				rpsinfo.setRpsDataStoreGuid(config.getBackupRpsDestSetting().getRPSDataStore());
				returnBackupInformationSummary.setRpsInfo(rpsinfo);
				
			}
			
			// The merge schedule is looked up by the first node's UUID, like the other per-node
			// calls.
			String mergeScheduleTime = VSphereMergeService.getInstance().getMergeScheduleTime(config.getSharePointNodeList().get(0).getNodeUUID());
			returnBackupInformationSummary.setMergeJobScheduleTime(mergeScheduleTime);
			// With backup sets off, the plain retention count is shown, and the schedule flag is
			// set only when a schedule string exists. The value "showManualMerge" sets inSchedule
			// to true and any other string sets it to false.
			if(!config.getRetentionPolicy().isUseBackupSet()){
				returnBackupInformationSummary.setRetentionCount(config.getRetentionCount());
				if (mergeScheduleTime != null) {
					if (mergeScheduleTime.equals("showManualMerge")) {
						returnBackupInformationSummary.setInSchedule(true);
					} else {
						returnBackupInformationSummary.setInSchedule(false);
					}
				}
			}else{
				// With backup sets on, the count comes from the backup-set policy and inSchedule
				// is left untouched.
				returnBackupInformationSummary.setRetentionCount(config.getRetentionPolicy().getBackupSetCount());
			}
			returnBackupInformationSummary.setBackupSet(config.getRetentionPolicy().isUseBackupSet());
			returnBackupInformationSummary.setBackupDestination(config.getDestination());
			LicInfo licInfo = getNativeFacade().getLicInfo();
			returnBackupInformationSummary.setLicInfo(licInfo);
			
			// The detail dump is built only at debug level, since converting each object to a
			// string costs work.
			if(logger.isDebugEnabled()){
				logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary));
				if(returnBackupInformationSummary != null){
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getDestinationCapacity()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getRecentFullBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getRecentIncrementalBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getRecentResyncBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getLicInfo()));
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
	 * Passes a null parent to the converter, so children keep only the site type and parent URL
	 * that native code gives them. An empty native result returns the empty list made above.
	 * Errors are logged and rethrown unchanged.
	 */
	public List<SharePointItem> getSharePointChildrenFromSession(String sessionRootPath,String username, String password, long sessionNum, String sessionPass, SharePointItem parent) throws Exception{
		List<SharePointItem> childrens = new ArrayList<SharePointItem>();
		try {
			List<JSharePointItem> jChildrens = new ArrayList<JSharePointItem>();
			jChildrens = getNativeFacade().getSharePointChildrenFromSession(sessionRootPath,username, password, sessionNum, sessionPass, convertItemToJitem(parent));
			if(jChildrens.size()>0){
				childrens = convertToSharePointItems(null, jChildrens);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		}
		return childrens;
	}
	
	/**
	 * Copies the five browse fields into the native form; a null item becomes null, which the
	 * native calls receive as the parent.
	 */
	private JSharePointItem convertItemToJitem(SharePointItem item) {
		if(item == null){
			return null;
		}
		JSharePointItem jitem = new JSharePointItem();
		jitem.setParentUrl(item.getParentUrl());
		jitem.setTitle(item.getTitle());
		jitem.setType(item.getType());
		jitem.setUrl(item.getUrl());
		jitem.setSiteType(item.getSiteType());
		return jitem;
	}

	/**
	 * When native code leaves a child's site type or parent URL null, the value comes from the
	 * parent. For example, a child of a parent with URL "/sites/a" gets "/sites/a" as its parent
	 * URL.
	 */
	private List<SharePointItem> convertToSharePointItems(SharePointItem parent,
			List<JSharePointItem> jChildrens) {
		List<SharePointItem> result = new ArrayList<SharePointItem>();
		for(JSharePointItem i: jChildrens){
			SharePointItem item = new SharePointItem();
			item.setTitle(i.getTitle());
			item.setType(i.getType());
			item.setUrl(i.getUrl());
			if(parent != null && parent.getSiteType() != null && i.getSiteType() == null){
				item.setSiteType(parent.getSiteType());
			}else{
				item.setSiteType(i.getSiteType());
			}
			if(parent != null && parent.getUrl()!= null && i.getParentUrl() == null){
				item.setParentUrl(parent.getUrl());
			}else{
				item.setParentUrl(i.getParentUrl());
			}
			result.add(item);
		}
		return result;
	}
	
	/**
	 * Copies fields as they are, with no parent fallback, and maps null to null.
	 */
	private SharePointItem convertToSharePointItem(JSharePointItem item) {
		if(item == null){
			return null;
		}
		SharePointItem result = new SharePointItem();
		result.setParentUrl(item.getParentUrl());
		result.setTitle(item.getTitle());
		result.setType(item.getType());
		result.setUrl(item.getUrl()); 
		result.setSiteType(item.getSiteType()); 
		return result;
	}
	
	/**
	 * A null native result gives an empty list, never null.
	 */
	public List<SharePointItem> getSpMultiSiteRoots(String user, String password, String siteType) throws Exception {
		List<JSharePointItem> jRoot = getNativeFacade().getSpMultiSiteRoots(user, password, siteType);
		List<SharePointItem> roots = new ArrayList<SharePointItem>();
		if(jRoot != null){
			for(JSharePointItem item:jRoot){
				roots.add(convertToSharePointItem(item));
			}
			return roots;
		}else{
			return roots;
		}
	}
	
	/**
	 * The whole candidate list is converted and sent each time; only the index and page size tell
	 * native code which slice to check.
	 */
	public List<SharePointItem> getValidBsRootSitesByPaging(String user, String password, List<SharePointItem> allSiteList, int lastProcessedIndex, int pageSize) throws Exception {
		List<JSharePointItem> jAllRoots = new ArrayList<JSharePointItem>();
		for (SharePointItem sharePointItem : allSiteList) {
			jAllRoots.add(convertItemToJitem(sharePointItem));
		}
		List<JSharePointItem> jRoot = getNativeFacade().getValidBsRootSitesByPaging(user, password, jAllRoots, lastProcessedIndex, pageSize);
		List<SharePointItem> roots = new ArrayList<SharePointItem>();
		if(jRoot != null){
			for(JSharePointItem item:jRoot){
				roots.add(convertToSharePointItem(item));
			}
			return roots;
		}else{
			return roots;
		}
	}
	
	/**
	 * Same flow as the paging method above, but with application ID and certificate credentials in
	 * place of a password.
	 */
	public List<SharePointItem> getValidMfaRootSitesByPaging(String userName, String applicationId, String  privateKeyCertificate, String privateKeyCertificatePassword, List<SharePointItem> allSiteList, int lastProcessedIndex, int pageSize) throws Exception {
		List<JSharePointItem> jAllRoots = new ArrayList<JSharePointItem>();
		for (SharePointItem sharePointItem : allSiteList) {
			jAllRoots.add(convertItemToJitem(sharePointItem));
		}
		List<JSharePointItem> jRoot = getNativeFacade().getValidMfaRootSitesByPaging(userName, applicationId, privateKeyCertificate, privateKeyCertificatePassword, jAllRoots, lastProcessedIndex, pageSize);
		List<SharePointItem> roots = new ArrayList<SharePointItem>();
		if(jRoot != null){
			for(JSharePointItem item:jRoot){
				roots.add(convertToSharePointItem(item));
			}
			return roots;
		}else{
			return roots;
		}
	}
	
	
	/**
	 * Returns an empty list when native code returns null.
	 */
	public List<SharePointItem> getSpMultiSiteRootsByMfa(String user, String siteType, String appId, String certData, String certPassword, String logonUser, String logonPassword, String logonDomain) throws Exception{
		List<SharePointItem> roots = new ArrayList<SharePointItem>();
				
		List<JSharePointItem> jRoot = getNativeFacade().getSpMultiSiteRootsByMfa(user, siteType, appId, certData, certPassword, logonUser, logonPassword, logonDomain);
		if(jRoot != null){
			for(JSharePointItem item:jRoot){
				roots.add(convertToSharePointItem(item));
			}
			return roots;
		}else{
			return roots;
		}
	}
	
	/**
	 * Returns null when native code finds no root site.
	 */
	public SharePointItem getSharePointRootSiteByMFAClient(String url, String user, String clientId, String clientSecret) throws Exception{
		JSharePointItem jRoot = getNativeFacade().getSharePointRootSiteByMFAClient(url, user, clientId, clientSecret);
		return convertToSharePointItem(jRoot);
	}
	
	/**
	 * Unlike the session variant, this passes the parent so children can inherit its site type and
	 * URL.
	 */
	public List<SharePointItem> getSharePointChildren(SharePointItem parent) throws Exception{
		List<SharePointItem> result = new ArrayList<SharePointItem>();
		List<JSharePointItem> children = getNativeFacade().getSharePointChildren(convertItemToJitem(parent));
		if(children != null){
			result = convertToSharePointItems(parent, children);
		}
		return result;
	}
	
	/**
	 * Clears whatever the native layer has cached for this URL.
	 */
	public void cleanSharePointCache(String url) throws Exception {
		getNativeFacade().cleanSharePointCache(url);
	}
	
	/**
	 * Builds the tool command for certificate authentication; the base64 certificate
	 * is written to a .pfx file in the log folder and passed by path.
	 */
	public String getMFaMailboxesCmd(RegisteredTenentsNodeForEdge registeredTenentsNodeForEdge) {
		// The tool path is quoted because the bin folder path may contain spaces.
		StringBuilder command = new StringBuilder();
		command.append("\"" + ServiceContext.getInstance().getBinFolderPath() + "\\Office365\\Arcserve.Office365.Exchange.DataProtect.Tool.exe\" -JobType:GetSharePointUsers ");
		command.append(" -AuthType:\"ClientCertificate\" -AdminUserName:"+quoteArgument(registeredTenentsNodeForEdge.getUserName()))
		   .append(" -ClientId:"+quoteArgument(registeredTenentsNodeForEdge.getApplicationId()))
		   .append(" -Thumbprint:"+quoteArgument(registeredTenentsNodeForEdge.getCertificateThumbprint()))
		   .append(" -CertificatePassword:\""+base64Encode(registeredTenentsNodeForEdge.getPrivateKeyCertificatePassword())+"\"")
		   .append(" -AdminConsentGranted:\"1\"");
		// The time in milliseconds makes the file name distinct for each call.
		String crtFile =ServiceContext.getInstance().getLogFolderPath() +"\\Certificate_"+new Date().getTime() + ".pfx";
		try {
			FileOutputStream fos = new FileOutputStream(crtFile);
			String encodedString = registeredTenentsNodeForEdge.getPrivateKeyCertificate();
			// The MIME decoder accepts line breaks in the base64 text, which a certificate export
			// may contain.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			fos.write(decoder.decode(encodedString));
			fos.close();
			// The path is added only after the write succeeds; on an IOException, the command is
			// returned without it.
			command.append(" -CertificatePath:\""+crtFile+"\"");	
		} catch (IOException e) {
			e.printStackTrace();
		}
		return command.toString();
	}
	
	/**
	 * Chooses basic authentication when no tenant node or certificate is given; otherwise the
	 * certificate command replaces the whole basic command. Logon credentials, selected sites and
	 * the root site are then appended.
	 */
	public List<Mailbox> getMailboxesFromSharePointServer(String username, String password, 
			RegisteredTenentsNodeForEdge registeredTenentsNodeForEdge,List<String> selected, String rootUrl) throws ServiceException {
		
		String command = "\"" + ServiceContext.getInstance().getBinFolderPath() + "\\Office365\\Arcserve.Office365.Exchange.DataProtect.Tool.exe\" -JobType:GetSharePointUsers ";
		if (null == registeredTenentsNodeForEdge || null == registeredTenentsNodeForEdge.getPrivateKeyCertificate()) {
			// The user name is quoted for the command line, and the password goes through
			// base64Encode rather than quoting.
			command += " -AuthType:\"Basic\" -AdminUserName:" + quoteArgument(username) + " -AdminPassword:" + base64Encode(password);
		}else {
			command = getMFaMailboxesCmd(registeredTenentsNodeForEdge);
		}
		command += generateLogonCredentials4Tool() + generateSelectedList4Tool(selected) + generateRootSite4Tool(rootUrl);
		
		// passwords are masked before logging
		logger.info("######command to get mail box:" + command
				.replaceAll(" -AdminPassword:\\S*", " -AdminPassword:***")
				.replaceAll(" -CertificatePassword:\"[^\"]*\"", " -CertificatePassword:\"***\""));
	
		// The handler parses the tool output into a status, a message and mailboxes.
		Office365MailboxResultSaxParseServiceAgent handler = null;
		try {
			handler = this.executeCommand(command);
		} catch (Exception e) {
			logger.error("[SharePointService] getMailboxesFromSharePointServer() get mailbox list for lisence check failed.", e);
			throw new ServiceException(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL);
		}
		// check result
		if (handler != null && !"UnhandledError".equalsIgnoreCase(handler .getStatus())) {
			if ("Failure".equalsIgnoreCase(handler.getStatus())) {
				throw new ServiceException(handler.getMessage(), FlashServiceErrorCode.Common_General_Message);
			}else {
				
				List<Mailbox> resultList = handler.getMailboxes();
				// Sorts the handler's list in place, case-insensitively by email address and then
				// by display name when the addresses match, so "Bob@x" and "bob@x" are ordered by
				// name.
				Collections.sort(resultList, new Comparator<Object>() {
					
					@Override
					public int compare(Object o1, Object o2) {
						Mailbox mailbox1 = (Mailbox)o1;
						Mailbox mailbox2 = (Mailbox)o2;
						if(0 == mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress()))
						{
							return mailbox1.getAccountDisplayName().compareToIgnoreCase(mailbox2.getAccountDisplayName());
						}
						else
						{
							return mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress());
						}
					}
				});
				return resultList;
			}
		} else {
			throw new ServiceException(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL);
		}
	}
	/**
	 * Quotes a value for a Windows command line. Backslashes are buffered until the next
	 * character: before a quote, each is doubled and one more escapes the quote, and elsewhere
	 * they are kept as they are. For example, a\"b becomes "a\\\"b". A null value becomes the text
	 * "null".
	 */
	private static String quoteArgument(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("\"");
		int backslashes = 0;
		for (char c : text.toCharArray()) {
			if (c == '\\') {
				backslashes++;
				continue;
			}
			int count = (c == '"') ? backslashes * 2 + 1 : backslashes;
			for (int i = 0; i < count; i++) {
				sb.append('\\');
			}
			sb.append(c);
			backslashes = 0;
		}
		// Trailing backslashes are doubled so that the closing quote is not escaped; for example,
		// c:\d\ becomes "c:\d\\".
		for (int i = 0; i < backslashes * 2; i++) {
			sb.append('\\');
		}
		return sb.append('"').toString();
	}
	/**
	 * Null and empty URLs add nothing, so the tool gets no root-site switch.
	 */
	private String generateRootSite4Tool(String rootUrl) {
		if (null == rootUrl || "".equals(rootUrl)){
			return "";
		}
		logger.debug("Site url for Sharepoint License check: " + rootUrl);
		String root = " -RootSite:"+ base64Encode(rootUrl);
		return root;
	}
	/**
	 * Encodes each site and joins them with ';'. The last character is cut to drop the trailing
	 * ';', which is safe here because the list is known to be non-empty. For example, two sites
	 * give " -SiteInfo:X;Y".
	 */
	private String generateSelectedList4Tool(List<String> selected) {
		if (null == selected||0==selected.size()){
			return "";
		}
		 StringBuilder str = new StringBuilder(" -SiteInfo:");
		for (String item:selected){
			str.append(base64Encode(item)+";");
		}
		return str.substring(0, str.length()-1);
	}
	
}
