package com.ca.arcflash.webservice.edge.license;

/** Licence definitions. */
public class LicenseDef {

	/** Kinds of licensed client. */
	public static enum UDP_CLIENT_TYPE {
		UDP_CLIENT_VCM, UDP_CLIENT_HBBU
	}
}
