package com.ca.arcflash.failover.model;

import java.io.InputStream;

import javax.xml.bind.JAXB;

/** Reads a session's ADR configuration (AdrConfigure.xml). */
public class ADRConfigureFactory {
	public static ADRConfigure parseADRConfigureXML(InputStream in) {
		return JAXB.unmarshal(in, ADRConfigure.class);
	}
}
