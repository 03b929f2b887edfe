// Stand-in for the cloud client library: an Azure blob or blob snapshot with its metadata,
// ordered by the metadata "Timestamp", then name and snapshot id.
package com.arcserve.cloud.model;

import java.util.HashMap;

public class BlobSnapshot implements Comparable<BlobSnapshot> {
	private final String name, snapshotID, url;
	private final long size;
	private final HashMap<String, String> metadata;

	public BlobSnapshot(String name, String snapshotID, String url, long size, HashMap<String, String> metadata) {
		this.name = name;
		this.snapshotID = snapshotID;
		this.url = url;
		this.size = size;
		this.metadata = metadata;
	}

	public String getName() { return name; }
	public String getSnapshotID() { return snapshotID; }
	public String getUrl() { return url; }
	public long getSize() { return size; }
	public HashMap<String, String> getMetadata() { return metadata; }
	public String getGuid() { return metadata.get("SessionGuid"); }
	public String getSessionNum() { return metadata.get("SessionNum"); }
	public boolean isBootable() { return "true".equalsIgnoreCase(metadata.get("Bootable")); }
	public boolean isOSDisk() { return "true".equalsIgnoreCase(metadata.get("OSDisk")); }
	public boolean isUEFIDisk() { return "true".equalsIgnoreCase(metadata.get("UEFI")); }

	private long timestamp() {
		try {
			return Long.parseLong(metadata.get("Timestamp"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int compareTo(BlobSnapshot o) {
		int c = Long.compare(timestamp(), o.timestamp());
		if (c == 0)
			c = name.compareTo(o.name);
		return c != 0 ? c : String.valueOf(snapshotID).compareTo(String.valueOf(o.snapshotID));
	}
}
