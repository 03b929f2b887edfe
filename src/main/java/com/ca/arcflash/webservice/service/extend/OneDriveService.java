/*
 * Serves OneDrive backup and browse requests by calling the native facade and converting its
 * results into web-service types. Recovery-point and summary queries get their credentials from
 * the backup config through getCONN_INFO. Both queries work on the first node in the config's
 * OneDrive node list. When isD2dOrRPSDestType is false, the summary also asks the RPS server for
 * data store state. Item browsing converts between OneDriveItem and JOneDriveItem in both
 * directions, and mailbox listing runs a bundled command-line tool and sorts the parsed result.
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
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveItem;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveUser;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JOneDriveItem;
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

public final class OneDriveService extends BaseService{
	private static final Logger logger = Logger.getLogger(OneDriveService.class);
	/**
	 * Single shared instance; the private constructor leaves getInstance as the only way to obtain
	 * one.
	 */
	private static final OneDriveService instance = new OneDriveService();
	/**
	 * Both converters belong to the singleton and are reused by every call.
	 */
	protected RecoveryPointConverter recoveryPointConverter = new RecoveryPointConverter();
	protected BackupSummaryConverter backupSummaryConverter = new BackupSummaryConverter();

	private OneDriveService() {
 
	}
	public static OneDriveService getInstance() {
		return instance;
	}

	/**
	 * Lists recovery points of the first OneDrive node for the config's destination, limited to
	 * beginDate..endDate by server time and filtered by backupType and backupStatus. Returns null
	 * when config is null.
	 */
	public RecoveryPoint[] getOneDriveRecentBackupsByServerTime(int backupType,
			int backupStatus,
			Date beginDate,
			Date endDate,
			boolean needCatalogStatus,
			OneDriveBackupConfig config) throws ServiceException {
		logger.debug("getRecentBackupsByServerTime(int) - start");

		try {
			if (config == null) return null;
			// Domain, user name and password come from the config's user name, split at a
			// backslash as done in getCONN_INFO.
			AbstractBackupService.CONN_INFO cinfo = getCONN_INFO(config);
			JBackupInfo[] backupinfos  = getNativeFacade().getRecentBackupsByServerTime(config.getDestination(),
																						cinfo.getDomain(), 
																						cinfo.getUserName(),
																						cinfo.getPwd(),
																						backupType, 
																						backupStatus, 
																						beginDate, 
																						endDate,
																						config.getOneDriveNodeList().get(0).getNodeUUID());
			// The retention policy's backup-set flag is handed to the converter together with the
			// raw native entries.
			RecoveryPoint[] returnRecoveryPoints = recoveryPointConverter.convert2RecoveryPointsFromBackupInfo(backupinfos, config.getRetentionPolicy().isUseBackupSet());
			// The array is turned into a string only when debug logging is on, so the cost is
			// skipped otherwise.
			if(logger.isDebugEnabled())
			{
				logger.debug(StringUtil.convertArray2String(backupinfos));
			}
			logger.debug("getRecoveryPoints - end");
			return returnRecoveryPoints;
		}
		catch (Throwable e) {
			logger.error("getRecoveryPoints()", e);
			// Any failure, checked or not, is logged with its cause and replaced by a generic
			// internal-error fault, so callers never see the original exception.
			throw generateInternalErrorAxisFault();
		}
	}
  
	/**
	 * Builds connection info from the config's user name, splitting off an optional domain prefix
	 * at the first backslash. For example, DOM\admin gives domain DOM and user admin. The password
	 * is read only when the user name is non-blank. A null config yields a CONN_INFO whose three
	 * fields are all empty strings because of the defaults at the end.
	 */
	public AbstractBackupService.CONN_INFO getCONN_INFO(OneDriveBackupConfig config)
	{		
		AbstractBackupService.CONN_INFO cinfo = new AbstractBackupService.CONN_INFO();
		
		if( config != null )
		{
			String domain = "";
			String username = config.getUserName();
			String pwd = "";
			if( username != null && username.trim().length() > 0 )
			{
				username = username.trim();
				int idx = username.indexOf("\\");
				
				// Uses idx > 0 rather than >= 0, so \admin, with its backslash at index 0, is kept
				// whole and the domain stays empty.
				if(idx > 0){
					domain = username.substring(0, idx);
					username = username.substring(idx + 1);
				}

				pwd = config.getPassword();
			}
			cinfo.setDomain( domain );
			cinfo.setUserName( username );
			cinfo.setPwd( pwd );
		}
		
		// These defaults cover a null config, a null user name from the config and a null
		// password, so callers always receive non-null strings.
		if( cinfo.getDomain() == null )
		{
			cinfo.setDomain("");
		}
		
		if( cinfo.getUserName() == null )
		{
			cinfo.setUserName("");
		}
		
		if( cinfo.getPwd() == null )
		{
			cinfo.setPwd("");
		}
		return cinfo;
	}
	
	/**
	 * Builds the summary shown for a OneDrive plan from several sources. These are the native
	 * summary for the first node's destination, schedule and data-format flags, RPS data store
	 * health and running state when isD2dOrRPSDestType is false, the merge schedule, the retention
	 * count and license info. Returns null when config is null; any other failure becomes an
	 * internal-error fault.
	 */
	public BackupInformationSummary getOneDriveBackupInformationSummaryWithLicInfo(OneDriveBackupConfig  config)throws ServiceException
	{
		logger.debug("getBackupInformationSummaryWithLicInfo() - start");
		BackupInformationSummary returnBackupInformationSummary = null;
		try
		{
			if (config == null) return null;
			
			AbstractBackupService.CONN_INFO cinfo = getCONN_INFO(config);
			JBackupInfoSummary jbisummary = getNativeFacade().GetBackupInfoSummary(config.getOneDriveNodeList().get(0).getDestination(),
																				   cinfo.getDomain(),
																				   cinfo.getUserName(),
																				   cinfo.getPwd(),
																				   false, 
																				   config.getOneDriveNodeList().get(0).getNodeUUID());

			returnBackupInformationSummary = backupSummaryConverter.convert(jbisummary);

			// Any backup data format value above zero marks the summary as advanced.
			returnBackupInformationSummary.setAdvanced(config.getBackupDataFormat()>0);
			returnBackupInformationSummary.setAdvanceSchedule(config.getAdvanceSchedule());
			if(config.getAdvanceSchedule() != null){
				returnBackupInformationSummary.setPeriodEnabled(config.getAdvanceSchedule().isPeriodEnabled());
			}

            // Only this branch contacts the RPS server; otherwise the data store health, running
            // state and RPS info are not set.
            if (config.isD2dOrRPSDestType() == false){
                RpsHost tempRPSHost = config.getBackupRpsDestSetting().getRpsHost();
                DataStoreHealthStatus dsHealth = DataStoreHealthStatus.UNKNOWN;
                DataStoreStatusListElem[] drs =	null;
                boolean bNotExist = false;
                try{
                    // The protocol string comes from the host's HTTP flag. A null client leaves
                    // health at UNKNOWN and the status array null.
                    IRPSService4D2D client = RPSServiceProxyManager.getRPSServiceClient(tempRPSHost.getRhostname(), tempRPSHost.getUsername(), tempRPSHost.getPassword(),
                            tempRPSHost.getPort(),tempRPSHost.isHttpProtocol()?"http":"https", tempRPSHost.getUuid());
                    if (client != null){
                        dsHealth= client.getDataStoreHealthStatus(config.getBackupRpsDestSetting().getRPSDataStore());
                        drs =	client.getDataStoreStatus(config.getBackupRpsDestSetting().getRPSDataStore());
                    }
                }catch (Exception e) {
                    logger.error("Failed to get data store status", e);
                    // Failures here do not stop the summary. Only a SOAP fault whose code equals
                    // the session-timeout code sets bNotExist, which later turns a missing status
                    // into DELETED.
                    if(e instanceof SOAPFaultException){
                        SOAPFaultException se = (SOAPFaultException) e;
                        if(se.getFault().getFaultCode().equalsIgnoreCase(FlashServiceErrorCode.Common_ServiceSessionTimeout)){
                            bNotExist = true;
                        }
                    }
                }

                // Each listed RPS health value maps to the summary value of the same name.
                switch(dsHealth)
                {
                    case UNKNOWN:
                        returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.UNKNOWN);
                        break;
                    case RED:
                        returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.RED);
                        break;
                    case YELLOW:
                        returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.YELLOW);
                        break;
                    case GREEN:
                        returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.GREEN);
                        break;
                }

                //get the running state
                DataStoreRunningState runningState = DataStoreRunningState.UNKNOWN;
                // Only the first status element is read. Example: no status plus a session-timeout
                // fault gives DELETED; no status plus any other error gives UNKNOWN.
                if (drs!=null && drs[0] != null)
                {
                    runningState = DataStoreRunningState.parseInt((int)drs[0].getDataStoreStatus().getOverallStatus());
                }else{
                    if(bNotExist){
                        runningState = DataStoreRunningState.DELETED;
                    }
                }
                returnBackupInformationSummary.setDsRunningState(runningState);

                // Host name, policy, data store display name and GUID are copied from the config,
                // not from the server response.
                RPSInfo rpsinfo = new RPSInfo();
                rpsinfo.setRpsHostName(config.getBackupRpsDestSetting().getRpsHost().getRhostname());
                rpsinfo.setRpsPolicy(config.getBackupRpsDestSetting().getRPSPolicy());
                rpsinfo.setRpsDataStore(config.getBackupRpsDestSetting().getRPSDataStoreDisplayName());
                rpsinfo.setRpsDataStoreGuid(config.getBackupRpsDestSetting().getRPSDataStore());
                returnBackupInformationSummary.setRpsInfo(rpsinfo);
            }

			//get scheduled time of the merge job
			String  mergeJobScheduleTime = VSphereMergeService.getInstance().getMergeScheduleTime(config.getOneDriveNodeList().get(0).getNodeUUID());
			returnBackupInformationSummary.setMergeJobScheduleTime(mergeJobScheduleTime);
			
			// Without backup sets, the plain retention count applies, and inSchedule is set only
			// when the merge schedule string is non-null: true exactly when it equals
			// showManualMerge. With backup sets, the count is the backup-set count and inSchedule
			// is left as the converter produced it.
			if(config.getRetentionPolicy().isUseBackupSet() == false)
			{
				returnBackupInformationSummary.setRetentionCount(config.getRetentionCount());
				//check whether merge schedule is manual on current job
				if(mergeJobScheduleTime !=null ){
					if(mergeJobScheduleTime.equals("showManualMerge"))
					{
						returnBackupInformationSummary.setInSchedule(true);
					}
					else
					{
						returnBackupInformationSummary.setInSchedule(false);
					}
				}
			}else
			{
				returnBackupInformationSummary.setRetentionCount(config.getRetentionPolicy().getBackupSetCount());
			}

			returnBackupInformationSummary.setBackupSet(config.getRetentionPolicy().isUseBackupSet());
			returnBackupInformationSummary.setBackupDestination(config.getDestination());
			//Start to set the LicInfo
			LicInfo licInfo = getNativeFacade().getLicInfo();
			returnBackupInformationSummary.setLicInfo( licInfo );
			
			// Dumps of the summary and its parts are built only at debug level.
			if(logger.isDebugEnabled())
			{
				logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary));
				if(returnBackupInformationSummary != null)
				{
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getDestinationCapacity()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getRecentFullBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getRecentIncrementalBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getRecentResyncBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getLicInfo()));
				}
			}
			
			logger.debug("getBackupInformationSummaryWithLicInfo() - end");
			return returnBackupInformationSummary;
		}
		catch(Throwable e)
		{
			logger.error("getBackupInformationSummaryWithLicInfo()", e);
			throw generateInternalErrorAxisFault();
		}
	}
	
	/**
	 * Lists the children of parent inside a backup session identified by root path, session number
	 * and session password. A null parent is passed to the native call as null. An empty native
	 * list gives an empty result; errors are logged and rethrown unchanged.
	 */
	public List<OneDriveItem> getOneDriveChildrenFromSession(String sessionRootPath, String username,String password, long sessionNum, String sessionPass , OneDriveItem parent) throws Exception{
	   List<OneDriveItem> childrens = new ArrayList<>();
	    try{
	        List<JOneDriveItem> jChildrens = new ArrayList<>();
	        jChildrens = getNativeFacade().getOneDriveChildrenFromSession(sessionRootPath,username,password,sessionNum,sessionPass,convertItemToJitem(parent));
	        if(jChildrens.size()>0){
	            childrens = convertToOneDriveItems(jChildrens);
            }
	        return childrens;
        }catch (Exception e)
        {
            logger.error(e);
            throw e;
        }


    }
	
	/**
	 * Copies display name, mail, type and id into the native form; null input gives null.
	 */
	private JOneDriveItem convertItemToJitem(OneDriveItem item){
	    if (item == null) return null;
	    JOneDriveItem jitem = new JOneDriveItem();
	    jitem.setDisplayName(item.getDisplayName());
	    jitem.setMail(item.getMail());
	    jitem.setType(item.getType());
	    jitem.setId(item.getId());
        return jitem;
    }
	/**
	 * Converts native items one to one, keeping their order; each item's id is also stored as its
	 * extend info.
	 */
	private List<OneDriveItem> convertToOneDriveItems(List<JOneDriveItem> jChildrens){
	    List<OneDriveItem> result = new ArrayList<>();
	    for(JOneDriveItem i: jChildrens){
	        OneDriveItem item = new OneDriveItem();
	        item.setDisplayName(i.getDisplayName());
	        item.setMail(i.getMail());
	        item.setType(i.getType());
	        item.setId(i.getId());
	        item.setExtendInfo(i.getId());
	        result.add(item);
        }
        return result;
    }
    /**
     * Returns null for null input.
     */
    private OneDriveUser convertToOneDriveUser(JOneDriveItem item){
	    if (item ==null)return null;
	    OneDriveUser result = new OneDriveUser();
	    result.setDisplayName(item.getDisplayName());
	    result.setMail(item.getMail());
	    result.setType(item.getType());
        result.setId(item.getId());
        return result;
    }
	
	/**
	 * Fetches the root site for url with the given credentials; a null native result gives null.
	 */
	public OneDriveUser getOneDriveRootSite(String url, String user,String password) throws Exception{
	    JOneDriveItem jRoot = getNativeFacade().getOneDriveRootSite(url,user,password);
        return convertToOneDriveUser(jRoot);
    }
  
    /**
     * Lists the live children of parent; a null native result gives an empty list rather than
     * null.
     */
    public List<OneDriveItem> getOneDriveChildren(OneDriveItem parent) throws Exception{
        List<OneDriveItem> result = new ArrayList<OneDriveItem>();
        List<JOneDriveItem> children = getNativeFacade().getOneDriveChildren(convertItemToJitem(parent));
        if(children !=null){
            result = convertToOneDriveItems(children);
        }
        return result;
    }
   
    /**
     * Clears the native cached data for url; errors reach the caller unchanged.
     */
    public void cleanOneDriveCache(String url)throws Exception{
			getNativeFacade().cleanOneDriveCache(url);
    }
   
   /**
    * Lists OneDrive users by running the bundled command-line tool with -JobType:GetOneDriveUsers
    * and parsing its output. The user name goes into the command as it is, so it is first checked
    * to be a single argument. A launch failure, a null handler and an UnhandledError status all
    * become the same mailbox-fetch error. A Failure status passes on the tool's own message.
    */
   public List<Mailbox> getMailboxesFromOneDriveServer(String username, String password,List<String> selected,String rootUrl) throws ServiceException {
 	//password, site list and root site are passed base64 encoded.
	   if (!isSingleToolArgument(username)) {
		   throw new ServiceException(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL, new Object[]{});
	   }
	   Office365MailboxResultSaxParseServiceAgent handler = null;
	   // The executable path is wrapped in quotes so that a bin folder path containing spaces
	   // stays one argument.
	   String command = new StringBuilder().append("\"").append(ServiceContext.getInstance().getBinFolderPath())
				.append("\\Office365\\Arcserve.Office365.Exchange.DataProtect.Tool.exe\" ")
				.append("-AdminUserName:").append(username).append(" ")
				.append("-AdminPassword:").append(base64Encode(password))
				.append(generateLogonCredentials4Tool())
	 			.append(" -JobType:GetOneDriveUsers")
	            .append(generateSelectedList4Tool(selected))
				.append(generateRootSite4Tool(rootUrl)).toString();
 		try {
 			handler = executeCommand(command);
 		}
 		catch (Exception ex){
 	 			logger.error("[OneDriveService] getMailboxesFromOneDriveServer() get mailbox list for lisence check failed.", ex);
 	 			throw new ServiceException(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL, new Object[]{});
 		}
 	
 		if (handler == null || "UnhandledError".equalsIgnoreCase(handler.getStatus())){
 			throw new ServiceException(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL, new Object[]{});
 		} 
 		else if ("Failure".equalsIgnoreCase(handler.getStatus())){
 			throw new ServiceException(handler.getMessage(), FlashServiceErrorCode.Common_General_Message);
 		} 
 		else {
 			List<Mailbox> resultList = handler.getMailboxes();
 			// Sorts case-insensitively by email address, then by account display name when
 			// addresses match. Example: b@x, A@x named Zed and a@x named Amy come out as a@x/Amy,
 			// A@x/Zed, b@x.
 			Collections.sort(resultList, new Comparator<Object>() {
 			   					@Override
 				   			    public int compare(Object o1, Object o2) {
 			   						Mailbox mailbox1 = ((Mailbox) o1);
 									Mailbox mailbox2 = ((Mailbox) o2);
 									if (0 ==mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress())){
 										return mailbox1.getAccountDisplayName().compareToIgnoreCase(mailbox2.getAccountDisplayName());
 									}else {
 										return mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress());
 									}
 				   				}
 							});
 			return resultList;
 		}
 	}
    /**
     * Returns true when value contains no whitespace and no double quote, so it cannot split or
     * end a command-line argument; null also passes. Example: dom\admin passes, my admin fails.
     */
    private static boolean isSingleToolArgument(String value){
        if (value == null) return true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || c == '"') {
                return false;
            }
        }
        return true;
    }
    /**
     * A null or empty root URL leaves the option out; otherwise adds -RootSite: followed by the
     * encoded URL.
     */
    private String generateRootSite4Tool(String rootUrl){
	    if (rootUrl==null || "".equals(rootUrl))return "";
        return new StringBuilder()
                .append(" -RootSite").append(":").append(base64Encode(rootUrl))
                .toString();
    }
    /**
     * Joins each encoded site with semicolons after -SiteInfo:, then drops the final semicolon.
     * Example with sites s1 and s2: " -SiteInfo:" + enc(s1) + ";" + enc(s2). A null or empty list
     * leaves the option out.
     */
    private String generateSelectedList4Tool(List<String> selected){
	    if (selected == null || selected.size() == 0 ){
	        return "";
        }
        StringBuilder str = new StringBuilder(" -SiteInfo:");
	    for(String item: selected){
            str.append(base64Encode(item)).append(";");
        }
        return str.substring(0,str.length()-1);
    }
}
