/*
 * Reads an error object (Status, MessageId, ErrorDetail, Args) from JSON, ignoring unknown keys,
 * and turns it into a ServiceException. convertToServiceException maps the message id to the
 * matching FlashServiceErrorCode. Token and network ids forward the Args list, most OneDrive ids
 * carry no arguments, one id supplies the local host name, and any other id falls back to the
 * program-error code. The three generateServiceException overloads all end in the Object[] one,
 * which picks a constructor by whether there are any arguments.
 */
package com.ca.arcflash.webservice.jni.model;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JOneDriveError {
	@JsonProperty("Status")
	private String status;
	@JsonProperty("MessageId")
	private String messageId;
	@JsonProperty("ErrorDetail")
	private String errorDetail;
	@JsonProperty("Args")
	private List<Object> args;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getErrorDetail() {
		return errorDetail;
	}
	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}
	public List<Object> getArgs() {
		return args;
	}
	public void setArgs(List<Object> args) {
		this.args = args;
	}
	
	public ServiceException convertToServiceException() {
		// messageId must be non-null: a switch on a null String throws NullPointerException before
		// any case is tested.
		switch (this.messageId) {
			case "Get_Token_Error":
				// The JSON Args become the message arguments; if Args is null or empty, the
				// exception is built with no arguments.
				return generateServiceException(FlashServiceErrorCode.Get_Token_Error,this.getArgs());
			case "Network_Err_401_2":
				return generateServiceException(FlashServiceErrorCode.Network_Err_401_2,this.getArgs());
			case "Network_Err_401_3":
				return generateServiceException(FlashServiceErrorCode.Network_Err_401_3,this.getArgs());
			case "Network_Err_401_4":
				return generateServiceException(FlashServiceErrorCode.Network_Err_401_4,this.getArgs());
			case "Network_Err_2":
				return generateServiceException(FlashServiceErrorCode.Network_Err_2,this.getArgs());
			case "Network_Err_3":
				return generateServiceException(FlashServiceErrorCode.Network_Err_3,this.getArgs());
			case "Network_Err_4":
				return generateServiceException(FlashServiceErrorCode.Network_Err_4,this.getArgs());
			case "OneDrive_Invalid_UserName_Password":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Invalid_UserName_Password);
			case "OneDrive_Not_Found_Tenant":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Not_Found_Tenant);
			case "OneDrive_Application_Access_Denied":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Application_Access_Denied);
			case "OneDrive_MFA_ENABLED":
				return generateServiceException(FlashServiceErrorCode.OneDrive_MFA_ENABLED);
			case "OneDrive_Can_Not_Get_Azure_Detail":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Can_Not_Get_Azure_Detail);
			case "OneDrive_Program_Error":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Program_Error);
			case "OneDrive_Can_Not_Connect_Azure":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Can_Not_Connect_Azure);
			case "OneDrive_Can_Not_New_Application":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Can_Not_New_Application);
			case "OneDrive_Can_Not_Set_Application_Access":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Can_Not_Set_Application_Access);
			case "OneDrive_Can_Not_Find_Application":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Can_Not_Find_Application);
			case "OneDrive_Application_Name_Too_Long":
				return generateServiceException(FlashServiceErrorCode.OneDrive_Application_Name_Too_Long);
			case "OneDrive_Application_Not_Install_Azure_AD_Module":
				// This is the only case that supplies its own argument: the local host name as a
				// one-element array.
				return generateServiceException(FlashServiceErrorCode.OneDrive_Application_Not_Install_Azure_AD_Module,
						new Object[]{HostNameUtil.getLocalHostName()});
			// An id not listed here, for example "Network_Err_5", is reported as
			// OneDrive_Program_Error, and its Args are dropped.
			default:
				return generateServiceException(FlashServiceErrorCode.OneDrive_Program_Error);
		}
	}
	
	/**
	 * Passes an empty array, so the Object[] overload always takes its no-argument branch.
	 */
	private ServiceException generateServiceException(String errorCode) {
		return generateServiceException(errorCode,new Object[0]);
	}
	
	private ServiceException generateServiceException(String errorCode,List<Object> args) {
		// A null list becomes a null array rather than an empty one; both reach the same
		// no-argument branch.
		return generateServiceException(errorCode,args == null ? null : args.toArray());
	}
	
	private ServiceException generateServiceException(String errorCode,Object[] args) {
		// Without arguments, the two-string constructor gets an empty first string and the code
		// second; otherwise, the code and the array are passed. Example: Args ["x"] gives
		// ServiceException(code, {"x"}), and Args [] gives ServiceException("", code).
		if(args == null || args.length < 1) {
			return new ServiceException("",errorCode);
		} else {
			return new ServiceException(errorCode,args);
		}
	}
}
