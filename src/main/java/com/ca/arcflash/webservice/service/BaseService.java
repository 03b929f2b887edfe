package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.jni.NativeFacade;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * What the agent's services have in common: the native engine and the faults they raise.
 */
public class BaseService implements Observer {
	private static final Logger logger = Logger.getLogger(BaseService.class);

	protected NativeFacade getNativeFacade() {
		return CommonService.getInstance().getNativeFacade();
	}

	protected ServiceException generateAxisFault(String errorCode) {
		return new ServiceException(errorCode);
	}

	protected ServiceException generateAxisFault(String errorCode, Object[] arguments) {
		return new ServiceException(errorCode, arguments);
	}

	/** Services that watch jobs override this; the others ignore their notifications. */
	@Override
	public void update(Observable o, Object arg) {
	}
}
