// Stand-in for the Nutanix client library: a storage container with its capacity; usage_stats are filled when it is read.
package com.arcserve.nutanixmanager.internal.v2.objects;

import java.util.Map;

public class Storage_container {
	public String storage_container_uuid, name;
	public long capacity;
	public transient Map<String, String> usage_stats;

	public String getStorage_container_uuid() { return storage_container_uuid; }
	public Map<String, String> getUsage_stats() { return usage_stats; }
}
