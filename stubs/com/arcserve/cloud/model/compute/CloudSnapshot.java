// Stand-in for the cloud client library: a snapshot of a volume with its state and progress.
package com.arcserve.cloud.model.compute;

public class CloudSnapshot {
	private String id, name, volumeId, state, progress, description;
	private Integer volumeSize;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getVolumeId() { return volumeId; }
	public void setVolumeId(String volumeId) { this.volumeId = volumeId; }
	/** "pending" or "completed". */
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	/** Such as "87%". */
	public String getProgress() { return progress; }
	public void setProgress(String progress) { this.progress = progress; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Integer getVolumeSize() { return volumeSize; }
	public void setVolumeSize(Integer volumeSize) { this.volumeSize = volumeSize; }
}
