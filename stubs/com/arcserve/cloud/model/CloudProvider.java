// Stand-in for the cloud client library: the cloud providers.
package com.arcserve.cloud.model;

public enum CloudProvider {
	AMAZON, AMAZON_CHINA, AZURE, UNKNOWN
}
