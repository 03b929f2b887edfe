package com.ca.arcflash.webservice.data.listener;

/** Events a listener is told of. */
public enum EventType {
	ConversionJob
}
