// Stand-in for the cloud client library: instances, volumes, snapshots, networks and Azure blobs
// of one account and region (LocalCloud keeps them in a local folder).
package com.arcserve.cloud;

import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.model.CloudCredentials;
import com.arcserve.cloud.model.CloudProxy;
import com.arcserve.cloud.model.compute.CloudDisk;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudInstanceStatus;
import com.arcserve.cloud.model.compute.CloudSecurityGroup;
import com.arcserve.cloud.model.compute.CloudSnapshot;
import com.arcserve.cloud.model.compute.CloudSubnet;
import com.arcserve.cloud.request.*;

public interface ICloudCompute {
	void connect(CloudCredentials credentials, CloudProxy proxy) throws CloudException;
	void setRegion(String region);
	void setResourceGroup(String resourceGroup);
	void disconnect();

	/** The instance is created stopped unless powerOn. */
	CloudInstance createCloudInstance(CloudInstance instance, boolean powerOn) throws CloudComputeException;
	CloudInstance getInstance(CloudInstanceRequest request) throws CloudComputeException;
	CloudInstanceStatus getInstanceStatus(CloudInstanceRequest request) throws CloudComputeException;
	boolean startInstance(CloudInstanceRequest request) throws CloudComputeException;
	boolean stopInstance(CloudInstanceRequest request) throws CloudComputeException;
	void terminateInstance(CloudInstanceRequest request) throws CloudComputeException;
	void assignInstanceType(String instanceId, String instanceType) throws CloudComputeException;
	void assignSecurityGroup(String instanceId, List<String> groups) throws CloudComputeException;
	void UpdateInstanceName(String instanceId, String name) throws CloudComputeException;
	boolean modifyInstanceSettings(CloudModifyInstanceRequest request) throws CloudComputeException;
	boolean waitInstanceStatusChecks(String instanceId) throws CloudComputeException;

	CloudSubnet getCloudSubnet(CloudSubnetRequest request) throws CloudComputeException;
	CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest request) throws CloudComputeException;
	String createNetworkInterface(CloudNetworkRequest request) throws CloudComputeException;
	void attachNetworkInterface(CloudNetworkRequest request) throws CloudComputeException;
	void detachNetworkInterface(CloudNetworkRequest request) throws CloudComputeException;
	void deleteNetworkInterface(CloudNetworkRequest request) throws CloudComputeException;

	CloudDisk createCloudDisk(CloudDisk disk) throws CloudComputeException;
	CloudDisk getCloudDisk(String volumeId) throws CloudComputeException;
	void attachCloudDisk(CloudDiskRequest request) throws CloudComputeException;
	void detachCloudDisk(CloudDiskRequest request) throws CloudComputeException;
	void deleteCloudDisk(String volumeId) throws CloudComputeException;
	CloudSnapshot createCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudComputeException;
	CloudSnapshot getSnapshot(CloudSnapshotRequest request) throws CloudComputeException;
	void deleteCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudComputeException;

	String isDiskExist(String diskName) throws CloudComputeException;
	String createDiskFormVHD(CloudCreateDiskRequest request) throws CloudComputeException;
	String createVMFromVHD(CloudCreateVMRequest request) throws CloudComputeException;
	String getStorageAccountConnectionString(String storageAccount) throws CloudComputeException;
	HashMap<String, String> getBlobFileMetadata(CloudBlobSnapshotRequest request) throws CloudComputeException;
	BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudComputeException;
	SortedSet<BlobSnapshot> listBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudComputeException;
	void deleteBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudComputeException;
	boolean revertBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudComputeException;
}
