/*
 * Four health levels. ordinal() follows declaration order, from UNKNOWN 0 to GREEN 3.
 */
package com.ca.arcflash.webservice.data;

public enum RpsDataStoreHealthStatus {
	UNKNOWN, RED, YELLOW, GREEN
}
