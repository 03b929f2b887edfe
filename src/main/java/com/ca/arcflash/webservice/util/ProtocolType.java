package com.ca.arcflash.webservice.util;

/** Protocol of a web service connection. */
public enum ProtocolType {
	Http, Https;

	public static ProtocolType parse(int protocol) {
		return protocol == 1 ? Http : Https;
	}
}
