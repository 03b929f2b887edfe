package com.ca.arcflash.webservice;

/** A connection to another agent's web service. */
public class WebServiceClientProxy {
	private final IFlashServiceR16_5 flashServiceR16_5;
	private int requestTimeout;

	public WebServiceClientProxy(IFlashServiceR16_5 flashServiceR16_5) {
		this.flashServiceR16_5 = flashServiceR16_5;
	}

	public IFlashServiceR16_5 getFlashServiceR16_5() {
		return flashServiceR16_5;
	}

	public int getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}
}
