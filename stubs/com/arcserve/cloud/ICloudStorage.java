// Stand-in for the cloud client library: objects of the account's object storage.
package com.arcserve.cloud;

import java.io.InputStream;

import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.model.CloudCredentials;
import com.arcserve.cloud.model.CloudProxy;
import com.arcserve.cloud.request.CloudObjectRequest;

public interface ICloudStorage {
	void connect(CloudCredentials credentials, CloudProxy proxy) throws CloudException;
	void setStorageRegion(String region);
	void disconnect();
	boolean uploadFile(CloudObjectRequest request) throws CloudComputeException;
	/** A missing object throws CloudComputeException with error code "NoSuchKey". */
	InputStream getFile(CloudObjectRequest request) throws CloudComputeException;
	boolean deleteFile(CloudObjectRequest request) throws CloudComputeException;
	boolean deleteFolder(CloudObjectRequest request) throws CloudComputeException;
	boolean checkIfFolderExist(CloudObjectRequest request) throws CloudComputeException;
}
