/*
 * Describes one listener by an identifier, the WSDL URL of its service, the kind of listener and
 * the event it wants.
 */
package com.ca.arcflash.webservice.data.listener;

/** A listener of job events. */
public class FlashListenerInfo {
	private String uuid;
	private String wsdlURL;
	/**
	 * Each enum has one constant, RPS here and ConversionJob for EventType, so this field and
	 * eventType each hold that constant or null.
	 */
	private ListenerType type;
	private EventType eventType;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getWsdlURL() {
		return wsdlURL;
	}

	public void setWsdlURL(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	public ListenerType getType() {
		return type;
	}

	public void setType(ListenerType type) {
		this.type = type;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	/** Kind of listener. */
	public static enum ListenerType {
		RPS
	}
}
