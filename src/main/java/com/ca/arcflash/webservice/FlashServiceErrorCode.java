/*
 * Names the error codes that FlashServiceImpl's faults carry. Each is a string constant whose
 * value equals its own name, so the code and the message key are one and the same string, and
 * changing a value cuts the constant off from its message. The constants are grouped by prefix:
 * backup configuration, common errors, copy jobs, network, Office 365 and OneDrive applications,
 * VCM and VSB, login, remote deploy, SQL and Oracle, RPS and vSphere.
 */
package com.ca.arcflash.webservice;

/**
 * Error codes that the web service hands its callers in a ServiceException. Each code is also the
 * key of its message in FlashServiceErrorCode.properties.
 */
public class FlashServiceErrorCode {
	public static final String BackupConfig_ERR_Policy_Not_Exist = "BackupConfig_ERR_Policy_Not_Exist";
	public static final String BackupConfig_RPS_SERVER_NOT_REACHABLE = "BackupConfig_RPS_SERVER_NOT_REACHABLE";
	public static final String Common_CannotConnectRPSServer = "Common_CannotConnectRPSServer";
	public static final String Common_CantConnectHost = "Common_CantConnectHost";
	public static final String Common_Disk_Free_Size_Too_Low = "Common_Disk_Free_Size_Too_Low";
	/**
	 * FlashServiceImpl.proceed raises this code for any failure that is not already a SOAP fault,
	 * so it serves as the code for every unexpected error, including I/O errors on the kept files.
	 */
	public static final String Common_ErrorOccursInService = "Common_ErrorOccursInService";
	public static final String Common_General_Message = "Common_General_Message";
	/**
	 * FlashServiceImpl raises this code when a required argument is null or empty, for example a
	 * remote deploy target's server name, a VM's instance UUID, a policy UUID or the OAuth2 client
	 * id.
	 */
	public static final String Common_NullParameter = "Common_NullParameter";
	public static final String Common_OtherJobIsRunning = "Common_OtherJobIsRunning";
	public static final String Common_ServiceSessionTimeout = "Common_ServiceSessionTimeout";
	public static final String CopyJob_InvalidSessionPath = "CopyJob_InvalidSessionPath";
	public static final String CopyJob_SameSourceDestPath = "CopyJob_SameSourceDestPath";
	public static final String DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION = "DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION";
	public static final String Get_Token_Error = "Get_Token_Error";
	public static final String Network_Err_2 = "Network_Err_2";
	public static final String Network_Err_3 = "Network_Err_3";
	public static final String Network_Err_4 = "Network_Err_4";
	public static final String Network_Err_401_2 = "Network_Err_401_2";
	public static final String Network_Err_401_3 = "Network_Err_401_3";
	public static final String Network_Err_401_4 = "Network_Err_401_4";
	public static final String OFFICE365_SERVER_GET_MAILBOX_FAIL = "OFFICE365_SERVER_GET_MAILBOX_FAIL";
	public static final String OneDrive_Application_Access_Denied = "OneDrive_Application_Access_Denied";
	public static final String OneDrive_Application_Name_Too_Long = "OneDrive_Application_Name_Too_Long";
	public static final String OneDrive_Application_Not_Install_Azure_AD_Module = "OneDrive_Application_Not_Install_Azure_AD_Module";
	public static final String OneDrive_Can_Not_Connect_Azure = "OneDrive_Can_Not_Connect_Azure";
	public static final String OneDrive_Can_Not_Find_Application = "OneDrive_Can_Not_Find_Application";
	public static final String OneDrive_Can_Not_Get_Azure_Detail = "OneDrive_Can_Not_Get_Azure_Detail";
	public static final String OneDrive_Can_Not_New_Application = "OneDrive_Can_Not_New_Application";
	public static final String OneDrive_Can_Not_Set_Application_Access = "OneDrive_Can_Not_Set_Application_Access";
	public static final String OneDrive_Invalid_UserName_Password = "OneDrive_Invalid_UserName_Password";
	public static final String OneDrive_MFA_ENABLED = "OneDrive_MFA_ENABLED";
	public static final String OneDrive_Not_Found_Tenant = "OneDrive_Not_Found_Tenant";
	public static final String OneDrive_Program_Error = "OneDrive_Program_Error";
	public static final String VCM_DOESNOT_SUPPORT_LINUX = "VCM_DOESNOT_SUPPORT_LINUX";
	public static final String VCM_DOESNOT_SUPPORT_UEFI = "VCM_DOESNOT_SUPPORT_UEFI";
	public static final String VCM_NOT_SUPPORTED_PLATFORM = "VCM_NOT_SUPPORTED_PLATFORM";
	public static final String VCM_UNKNOWN_TARGET_PLATFORM = "VCM_UNKNOWN_TARGET_PLATFORM";
	public static final String VCM_VSB_CLOUD_CONNECT_ERROR = "VCM_VSB_CLOUD_CONNECT_ERROR";
	public static final String VCM_VSB_CLOUD_LOGIN_ERROR = "VCM_VSB_CLOUD_LOGIN_ERROR";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_AVAILZONE_ERROR = "VCM_VSB_CLOUD_PROXY_INSTANCE_AVAILZONE_ERROR";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR = "VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_IN_CLOUD = "VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_IN_CLOUD";
	public static final String VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_MATCH = "VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_MATCH";
	public static final String VCM_VSB_CLOUD_SECURITY_GROUP_ERROR = "VCM_VSB_CLOUD_SECURITY_GROUP_ERROR";
	public static final String VCM_VSB_CLOUD_SECURITY_GROUP_VPC_ERROR = "VCM_VSB_CLOUD_SECURITY_GROUP_VPC_ERROR";
	public static final String VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR = "VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR";
	public static final String Login_WrongUserOrPassword = "Login_WrongUserOrPassword";
	public static final String Login_WrongAuthUUID = "Login_WrongAuthUUID";
	/**
	 * FlashServiceImpl raises this code when the engine returns no session list for a destination,
	 * and passes the destination as the message argument.
	 */
	public static final String Common_Invalid_Destination = "Common_Invalid_Destination";
	/**
	 * Raised by the operations that need BackupConfiguration.xml when that file does not exist in
	 * the data folder.
	 */
	public static final String Common_NoBackupConfiguration = "Common_NoBackupConfiguration";
	/**
	 * Carries the host name that matched none of the kept remote deploy targets, with names
	 * compared case-insensitively.
	 */
	public static final String RemoteDeploy_UnknownTarget = "RemoteDeploy_UnknownTarget";
	/**
	 * Raised when a non-null encrypted string decrypts to null, or when a session password sent
	 * under a temporary password cannot be opened.
	 */
	public static final String Common_CannotDecrypt = "Common_CannotDecrypt";
	/**
	 * Used by the SQL operations when the engine call returns null or a negative result, with the
	 * user name as the message argument.
	 */
	public static final String SQL_Login_Fail = "SQL_Login_Fail";
	/**
	 * Raised for an empty or null volume letter and for a negative size returned by the engine,
	 * with the letter as the message argument.
	 */
	public static final String Common_VolumeNotFound = "Common_VolumeNotFound";
	public static final String Oracle_InvalidCredential = "Oracle_InvalidCredential";
	public static final String Oracle_InvalidPath = "Oracle_InvalidPath";
	public static final String VCM_NO_BACKUP_DESTINATION = "VCM_NO_BACKUP_DESTINATION";
	public static final String Common_InvalidSchedule = "Common_InvalidSchedule";
	public static final String CopyJob_InvalidDestination = "CopyJob_InvalidDestination";
	public static final String CopyJob_DestPathTooLong = "CopyJob_DestPathTooLong";
	public static final String RPS_DataStoreUnavailable = "RPS_DataStoreUnavailable";
	public static final String VSB_InvalidSnapshotCount = "VSB_InvalidSnapshotCount";
	public static final String VSphere_ConfigurationNotFound = "VSphere_ConfigurationNotFound";
}
