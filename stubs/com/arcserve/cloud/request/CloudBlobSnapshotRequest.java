// Stand-in for the cloud client library: names Azure blobs or blob snapshots of a container.
package com.arcserve.cloud.request;

import java.util.HashMap;

public class CloudBlobSnapshotRequest {
	private String storageAccount, container, source, snapshotID, revertToDest;
	private HashMap<String, String> metadata;
	private boolean snapshot;

	public String getStorageAccount() { return storageAccount; }
	public void setStorageAccount(String storageAccount) { this.storageAccount = storageAccount; }
	public String getContainer() { return container; }
	public void setContainer(String container) { this.container = container; }
	/** The blob name; null lists every blob of the container. */
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getSnapshotID() { return snapshotID; }
	public void setSnapshotID(String snapshotID) { this.snapshotID = snapshotID; }
	public String getRevertToDest() { return revertToDest; }
	public void setRevertToDest(String revertToDest) { this.revertToDest = revertToDest; }
	public HashMap<String, String> getMetadata() { return metadata; }
	public void setMetadata(HashMap<String, String> metadata) { this.metadata = metadata; }
	/** True lists snapshots, false the blobs themselves. */
	public boolean isSnapshot() { return snapshot; }
	public void setSnapshot(boolean snapshot) { this.snapshot = snapshot; }
}
