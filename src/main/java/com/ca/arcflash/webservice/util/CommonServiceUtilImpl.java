package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.common.AxisFault;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

/**
 * The callers and sessions of the web services: a user signs in with name and password for an
 * authentication ID, and a session becomes signed in when it shows a known ID.
 */
public class CommonServiceUtilImpl {
	private static final Logger logger = Logger.getLogger(CommonServiceUtilImpl.class);
	private static final String SESSION_USER = "com.ca.arcflash.webservice.user";
	/**
	 * Static, so every instance and thread sees the same issued IDs.
	 */
	private static final Map<String, String> authIds = new ConcurrentHashMap<String, String>();

	private final WebServiceContext context;
	private final HttpServletRequest httpRequest;

	public CommonServiceUtilImpl(WebServiceContext context, HttpServletRequest httpRequest) {
		this.context = context;
		this.httpRequest = httpRequest;
	}

	/**
	 * Prefers the request carried by the JAX-WS message context and falls back to the one given to
	 * the constructor, which may be null.
	 */
	public HttpServletRequest getRequest() {
		if (context != null && context.getMessageContext() != null)
			return (HttpServletRequest) context.getMessageContext().get(MessageContext.SERVLET_REQUEST);
		return httpRequest;
	}

	public String getAuthId(String domain, String userName, String password) {
		if (StringUtil.isEmptyOrNull(userName))
			throw convertServiceException2AxisFault(new ServiceException(FlashServiceErrorCode.Common_NullParameter));
		// A nonzero result from the native check means the credentials were refused.
		if (CommonService.getInstance().getNativeFacade().validateUser(userName, password, domain) != 0) {
			logger.warn("Wrong user name or password for " + userName);
			throw convertServiceException2AxisFault(new ServiceException(FlashServiceErrorCode.Login_WrongUserOrPassword));
		}
		String authId = UUID.randomUUID().toString();
		authIds.put(authId, StringUtil.isEmptyOrNull(domain) ? userName : domain + "\\" + userName);
		return authId;
	}

	public int validateUserByUUID(String authUuid) {
		// A null ID is mapped to no user instead of being looked up, because ConcurrentHashMap
		// rejects null keys.
		String user = authUuid == null ? null : authIds.get(authUuid);
		if (user == null)
			throw convertServiceException2AxisFault(new ServiceException(FlashServiceErrorCode.Login_WrongAuthUUID));
		// Creates the session if there is none, so a later checkSession on the same session
		// passes.
		getRequest().getSession(true).setAttribute(SESSION_USER, user);
		return 0;
	}

	/** Signs the session in with the account's name and password. */
	public void validateUser(String userName, String password, String domain) {
		if (StringUtil.isEmptyOrNull(userName) || CommonService.getInstance().getNativeFacade().validateUser(userName, password, domain) != 0)
			throw convertServiceException2AxisFault(new ServiceException(FlashServiceErrorCode.Login_WrongUserOrPassword));
		getRequest().getSession(true).setAttribute(SESSION_USER, StringUtil.isEmptyOrNull(domain) ? userName : domain + "\\" + userName);
	}

	public void checkSession() {
		// getSession(false) creates no session, so a caller who never signed in gets the timeout
		// error instead of an empty new session.
		HttpSession session = getRequest().getSession(false);
		if (session == null || session.getAttribute(SESSION_USER) == null)
			throw convertServiceException2AxisFault(new ServiceException(FlashServiceErrorCode.Common_ServiceSessionTimeout));
	}

	/**
	 * Returns the fault instead of throwing it, so callers write throw
	 * convertServiceException2AxisFault(...).
	 */
	public SOAPFaultException convertServiceException2AxisFault(ServiceException serviceException) {
		return AxisFault.fromAxisFault(serviceException.getMessage(), serviceException.getErrorCode());
	}
}
