/*
 * Holds where one Oracle database is reached: host, port, SID, service name and a connection
 * string, each set on its own.
 */
package com.ca.arcflash.webservice.data.backup.extend;

/**
 * An Oracle database found on a host: its SID, listener port, service name and connection string.
 */
public class OracleDatabaseDetail {
	private String sid;
	private String host;
	/**
	 * An int that defaults to 0 and takes any value; nothing here keeps it within the TCP port
	 * range 0 to 65535.
	 */
	private int port;
	private String serviceName;
	/**
	 * Stored apart and not built from host, port and serviceName, so changing one of those leaves
	 * this string as it was.
	 */
	private String connectionString;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}
}
