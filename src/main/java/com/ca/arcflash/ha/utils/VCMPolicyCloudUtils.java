/*
 * Runs pre-flight checks for standby virtual machines hosted on Amazon EC2 or Azure. validateCloud
 * opens a compute connection from the replication job script, then confirms that the proxy
 * instance, subnets and security group it refers to exist and fit together; on success it hands
 * the open connection to the caller. validateCloudInstance checks that the monitor server runs on
 * the configured EC2 proxy instance. checkCloudVMNameExist looks in cloud storage for a previously
 * created VM to reuse. Each method reads only the first replication destination or failover
 * mechanism and casts it to the platform's type. The methods are static and share no state beyond
 * the logger.
 */
package com.ca.arcflash.ha.utils;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudSecurityGroup;
import com.arcserve.cloud.model.compute.CloudSubnet;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.arcserve.cloud.request.CloudSecurityGroupRequest;
import com.arcserve.cloud.request.CloudSubnetRequest;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.ha.model.CloudSnapshotInfo;
import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.manager.CloudSnapshotModelManager;
import com.ca.arcflash.jobscript.failover.AmazonEC2;
import com.ca.arcflash.jobscript.failover.AmazonEC2NetworkAdapter;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.data.ServerCloudInfo;
import com.ca.arcflash.webservice.data.VersionInfo;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.List;

import org.apache.log4j.Logger;

public class VCMPolicyCloudUtils {
	
	/**
	 * Entries are logged under VCMPolicyUtils's category, not this class's.
	 */
	private static final Logger logger = Logger.getLogger(VCMPolicyUtils.class);
	
	/**
	 * Returns null for non-cloud virtualization types or when the cloud manager yields no object;
	 * otherwise it returns a connected ICloudCompute that the caller must disconnect.
	 */
	public static ICloudCompute validateCloud(JobScriptCombo jobScriptCombo) throws Exception {
		FailoverJobScript failoverJobScript = jobScriptCombo.getFailoverJobScript();
		ReplicationJobScript replicationJobScript = jobScriptCombo.getRepJobScript();
		VirtualizationType virtualType = failoverJobScript.getVirtualType();
		if (!HAService.getInstance().isHypervisorCloud(virtualType)) {
			return null;
		}
		
		// Used only in error messages; it stays empty for cloud types other than EC2 and Azure.
		String targetPlatform = "";
		if (virtualType == VirtualizationType.AmazonEC2) {
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage) replicationJobScript.getReplicationDestination().get(0);
			targetPlatform = ec2Storage.getAwsServerName();
		}
		else if (virtualType == VirtualizationType.MSAzure) {
			MSAzureReplicationDestination azureStorage = (MSAzureReplicationDestination) replicationJobScript.getReplicationDestination().get(0);
			targetPlatform = azureStorage.getAzureServerName();
		}
		
		ICloudCompute cloudObject = null;
		String ConverterHostname = failoverJobScript.getConverterHostname();
        try {
        	cloudObject = VCMCloudManager.getCloudManger(replicationJobScript);
        	if (cloudObject == null) {
        		return null;
        	}
        }
        catch(CloudException ce) {
        	logger.error("Failed to create cloudObject for " + targetPlatform + " from " + ConverterHostname + ".", ce);
			if (ce.getErrorCode().equalsIgnoreCase("AuthFailure")) {
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_LOGIN_ERROR, new String[]{targetPlatform, ConverterHostname, ce.getMessage()});
			}
			else {
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_CONNECT_ERROR, new String[]{targetPlatform, ConverterHostname});
			}
		}
        catch (Exception e) {
			logger.error("Failed to create cloudObject for " + targetPlatform + " from " + ConverterHostname + ".", e);
			throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_CONNECT_ERROR, new String[]{targetPlatform, ConverterHostname});
		}
		
		// Any exception from the checks below reaches the outer catch, which disconnects before
		// rethrowing, so a failed validation does not leave the connection open.
		try {
		if (virtualType == VirtualizationType.AmazonEC2) {
			AmazonEC2 ec2 = (AmazonEC2) failoverJobScript.getFailoverMechanism().get(0);
			// Check whether the proxy instance is in the availability zone
			try {
				logger.info("Checking EC2 proxy instance " + ec2.getProxyInstanceID());
				CloudInstanceRequest  instanceRequest = new CloudInstanceRequest();
				instanceRequest.setInstanceId(ec2.getProxyInstanceID());
				CloudInstance inst = cloudObject.getInstance(instanceRequest);
				// A missing instance and an instance with no zone both produce the proxy-instance
				// error.
				if (inst == null || StringUtil.isEmptyOrNull(inst.getAvailabilityZone())) {
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR, new String[]{ec2.getProxyInstanceID()});
				}
				else {
					// Zones compare ignoring case, so "us-east-1a" matches "US-EAST-1A".
					if (inst.getAvailabilityZone().compareToIgnoreCase(ec2.getAvailibilityZone()) != 0) {
						logger.error(String.format("The available zone of cloud instance %s is not %s.", ec2.getProxyInstanceID(), ec2.getAvailibilityZone()));
						throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_AVAILZONE_ERROR, new String[]{ec2.getProxyInstanceID(), ec2.getAvailibilityZone()});
					}
				}
			}
			catch(Exception e) {
				// ServiceExceptions thrown above pass through unchanged, keeping their specific
				// codes; any other failure becomes the generic proxy-instance error.
				if (e instanceof ServiceException) {
					throw e;
				}
				logger.error("Failed to get cloud instance with id " + ec2.getProxyInstanceID(), e);
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_ERROR, new String[]{ec2.getProxyInstanceID()});
			}
			
			// Check whether the subnets are in the availability zone
			String vpcID = "";
			// vpcID is overwritten on each pass, so the security group is checked against the last
			// adapter's VPC; with no adapters it stays empty, and the check fails unless the
			// group's network ID is also empty.
			List<NetworkAdapter> networkAdapters = ec2.getNetworkAdapters();
			for (NetworkAdapter na : networkAdapters) {
				AmazonEC2NetworkAdapter ec2na = (AmazonEC2NetworkAdapter)na;
				vpcID = ec2na.getVpcID();
				try {
					logger.info("Checking EC2 subnet " + ec2na.getSubnetID());
					// An empty subnet ID reports the same availability-zone error code as a subnet
					// in the wrong zone.
					if (StringUtil.isEmptyOrNull(ec2na.getSubnetID())) {
						throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, new String[]{ec2na.getSubnetID()});
					}
					else {
						CloudSubnetRequest subnetRequest = new CloudSubnetRequest();
						subnetRequest.setSubnetId(ec2na.getSubnetID());
						CloudSubnet subnet = cloudObject.getCloudSubnet(subnetRequest);
						// A subnet the cloud does not return also reports the availability-zone
						// code.
						if (subnet == null) {
							throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, new String[]{ec2na.getSubnetID()});
						}
						else {
							if (subnet.getAvailabilityZone().compareToIgnoreCase(ec2.getAvailibilityZone()) != 0) {
								logger.error(String.format("The available zone of subnet %s is not %s.", ec2na.getSubnetID(), ec2.getAvailibilityZone()));
								throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, new String[]{ec2na.getSubnetID()});
							}
						}
					}
				}
				catch(Exception e) {
					if (e instanceof ServiceException) {
						throw e;
					}
					logger.error("Failed to get subnet with id " + ec2na.getSubnetID(), e);
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, new String[]{ec2na.getSubnetID()});
				}
			}
			
			
			// Check whether the security group is in the VPC
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage) replicationJobScript.getReplicationDestination().get(0);
			try {
				logger.info("Checking EC2 security group " + ec2Storage.getVmSecurityGroupID());
				CloudSecurityGroupRequest segroupRequest = new CloudSecurityGroupRequest();
				segroupRequest.setSecurityGroupId(ec2Storage.getVmSecurityGroupID());
				CloudSecurityGroup gp = cloudObject.getSecurityGroup(segroupRequest);
				if (gp == null) {
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, new String[]{ec2Storage.getVmSecurityGroupID()});
				}
				else {
					// The security group must belong to the VPC taken from the adapters, compared
					// ignoring case.
					if (!gp.getNetworkId().equalsIgnoreCase(vpcID)) {
						logger.error(String.format("The VPC %s of security group %s is not same to %s.", gp.getNetworkId(), ec2Storage.getVmSecurityGroupID(), vpcID));
						throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_VPC_ERROR, new String[]{gp.getNetworkId(), ec2Storage.getVmSecurityGroupID(), vpcID});
					}
				}
			}
			catch(Exception e) {
				if (e instanceof ServiceException) {
					throw e;
				}
				logger.error("Failed to get security group with id " + ec2Storage.getVmSecurityGroupID(), e);
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, new String[]{ec2Storage.getVmSecurityGroupID()});
			}
		}
		else if (virtualType == VirtualizationType.MSAzure) {
			// For Azure only the group's existence is checked, by name within the resource group;
			// no zone or network comparison is made.
			MSAzureReplicationDestination azureStorage = (MSAzureReplicationDestination) replicationJobScript.getReplicationDestination().get(0);
			// Check whether the security group exists
			try {
				logger.info("Checking Azure security group " + azureStorage.getSecurityGroup());
				CloudSecurityGroupRequest segroupRequest = new CloudSecurityGroupRequest();
				segroupRequest.setSecurityGroupName(azureStorage.getSecurityGroup());
				segroupRequest.setResourceGroup(azureStorage.getResourceGroup());
				CloudSecurityGroup gp = cloudObject.getSecurityGroup(segroupRequest);
				if (gp == null) {
					throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, new String[]{azureStorage.getSecurityGroup()});
				}
			}
			catch(Exception e) {
				if (e instanceof ServiceException) {
					throw e;
				}
				logger.error("Failed to get security group with id " + azureStorage.getSecurityGroup(), e);
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, new String[]{azureStorage.getSecurityGroup()});
			}
		}
		}
		catch (Exception e) {
			// Errors from disconnecting are swallowed so that the original validation exception is
			// the one that propagates.
			try {
				cloudObject.disconnect();
			}
			catch (Exception de) {
			}
			throw e;
		}
		
		// The connection is still open here, and the caller now owns it.
		return cloudObject;
	}
	
	/**
	 * For EC2, the monitor server's self-reported cloud instance ID must equal the proxy instance
	 * ID in the first replication destination, compared ignoring case; Azure and all other types
	 * pass without a check.
	 */
	public static void validateCloudInstance(ReplicationJobScript replicationJobScript, WebServiceClientProxy monitorClient) throws ServiceException {
		VirtualizationType virtualType = replicationJobScript.getVirtualType();
		if (virtualType == VirtualizationType.AmazonEC2) {
			VersionInfo versionInfo = monitorClient.getServiceV2().getLiteVersionInfo(false);
			ServerCloudInfo serverCloudInfo = null;;
			// Missing version info or missing cloud info is treated as the monitor server not
			// running in the cloud.
			if (versionInfo == null || versionInfo.getServerCloudInfo() == null) {
				logger.info("Could not get server cloud info from monitor server.");
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_IN_CLOUD);
			}
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage) replicationJobScript.getReplicationDestination().get(0);
			serverCloudInfo = versionInfo.getServerCloudInfo();
			if (!ec2Storage.getProxyInstanceID().equalsIgnoreCase(serverCloudInfo.getInstanceId())) {
				logger.info(String.format("The instance ID of the monitor server is %s, which does not match %s configured in VSB task.", serverCloudInfo.getInstanceId(), ec2Storage.getProxyInstanceID()));
				throw new ServiceException(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_MATCH, new String[]{ec2Storage.getProxyInstanceID()});
			}
		}
		else if (virtualType == VirtualizationType.MSAzure) {
			
		}
	}
	
	/**
	 * Returns true and appends the reusable VM's ID to vmUUID when one is found; the builder is
	 * appended to, not cleared. Any exception, a non-cloud type or Azure returns false.
	 */
	public static boolean checkCloudVMNameExist(ReplicationJobScript replicationJobScript, String vmName, StringBuilder vmUUID, ICloudCompute cloudOBJ) {
		VirtualizationType virtualizationType = replicationJobScript.getVirtualType();
		if (!HAService.getInstance().isHypervisorCloud(virtualizationType)) {
			return false;
		}
		
		if (virtualizationType == VirtualizationType.AmazonEC2) {
			ICloudStorage cloudStorageOBJ = null;
			try {
				cloudStorageOBJ = VCMCloudManager.getCloudStorage(replicationJobScript);
				String snapshotPrefix = VCMCloudManager.getCloudSnapshotStoragePrefix(replicationJobScript);
				// The snapshot prefix scopes the lookup, so only records stored under this job's
				// prefix for this agent's GUID count.
				ProductionServerRoot serverRoot = HAService.getInstance().ifVmOwnedByAgent(cloudStorageOBJ, replicationJobScript.getAFGuid(), snapshotPrefix);
				// The server-root record is tried first, and a VM UUID there wins over the
				// snapshot info.
				if (serverRoot != null && serverRoot.getReplicaRoot() != null && !StringUtil.isEmptyOrNull(serverRoot.getReplicaRoot().getVmuuid())) {
					logger.info(String.format("The virtual machine %s (%s) was created against the current agent in ServerRoot on Amazon. Reuse it.", serverRoot.getReplicaRoot().getVmname(), serverRoot.getReplicaRoot().getVmuuid()));
					// The local repository is refreshed from the cloud record before the ID is
					// handed back.
					HAService.getInstance().updateLocalRepository(serverRoot);
					vmUUID.append(serverRoot.getReplicaRoot().getVmuuid());
					return true;
				}
				
	    		// Fallback path: the VM ID saved with the cloud snapshot info.
	    		CloudSnapshotModelManager cloudSnapshotMgr = new CloudSnapshotModelManager(cloudStorageOBJ, snapshotPrefix);
		    	CloudSnapshotInfo snapshotInfo = cloudSnapshotMgr.getSnapshotInfo();
				if (snapshotInfo == null) {
					logger.error("Can't get the snapshot infomation.");
					return false;
		    	}
		    	
		    	if (StringUtil.isEmptyOrNull(snapshotInfo.getVmId())) {
		    		logger.error("No VM ID saved.");
		    		return false;
		    	}
		    	
		    	logger.info(String.format("The virtual machine %s (%s) was created against the current agent in SnapshotInfo on Amazon. Reuse it.", snapshotInfo.getVmName(), snapshotInfo.getVmId()));
		    	// After the append, control passes through the finally block and returns true
		    	// below.
		    	vmUUID.append(snapshotInfo.getVmId());
			}
			catch(Exception e) {
				logger.error("Failed to get Amazon cloud instances, ", e);
				return false;
			}
			finally {
				// The finally block also runs on the early returns above, so the storage
				// connection is closed on every path; disconnect errors are ignored.
				if (cloudStorageOBJ != null) {
					try {
						cloudStorageOBJ.disconnect();
						cloudStorageOBJ = null;
					}
					catch(Exception e) {
						
					}
				}
			}
			return true;
		}
		else if (virtualizationType == VirtualizationType.MSAzure) {
			
		}
		
	    // The empty Azure branch falls through to here, so Azure is reported the same as a missing
	    // VM.
	    return false;
	}
	
	
	// Amazon EC2 targets are treated as not supporting UEFI; all other platforms are assumed to support it
	public static boolean isTargetPlatformSupportUEFI(VirtualizationType virtualType) {
		if (virtualType == VirtualizationType.AmazonEC2) {
			return false;
		}
		
		return true;
	}
}
