// Stand-in for the cloud client library: gives the compute and storage clients of a provider.
package com.arcserve.cloud;

import com.arcserve.cloud.model.CloudProvider;

public class CloudProviderFactory {
	public static ICloudCompute getCloudComputeProviderImpl(CloudProvider provider) {
		return provider == null || provider == CloudProvider.UNKNOWN ? null : new LocalCloud();
	}

	public static ICloudStorage getCloudStorageProviderImpl(CloudProvider provider) {
		return provider == null || provider == CloudProvider.UNKNOWN ? null : new LocalCloud();
	}
}
