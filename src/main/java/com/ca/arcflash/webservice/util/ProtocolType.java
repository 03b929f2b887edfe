package com.ca.arcflash.webservice.util;

/** Protocol of a web service connection. */
public enum ProtocolType {
	Http, Https
}
