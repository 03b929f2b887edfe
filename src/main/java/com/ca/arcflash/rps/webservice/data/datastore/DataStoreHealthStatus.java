/*
 * Four health levels, declared in the order UNKNOWN, RED, YELLOW, GREEN.
 */
package com.ca.arcflash.rps.webservice.data.datastore;

public enum DataStoreHealthStatus {
	UNKNOWN, RED, YELLOW, GREEN
}
