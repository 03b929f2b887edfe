package com.ca.arcflash.webservice.common;

import java.net.InetAddress;

/**
 * The name of this machine.
 */
public class HostNameUtil {

	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// Where the host name does not resolve (a hosts file without it), the system's name stands.
			String name = System.getenv("HOSTNAME");
			return name != null ? name : "localhost";
		}
	}
}
