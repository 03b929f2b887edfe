/*
 * Static helpers that drive cloud failover and replication on Amazon EC2 and Azure. They turn a
 * failover or replication job script into a provider connection, then create, reconfigure, start,
 * stop and delete instances, disks, snapshots and network interfaces through ICloudCompute, and
 * read, write and delete objects in one fixed bucket through ICloudStorage. A second part keeps a
 * local folder of EC2 driver packages current: it compares remote ETag headers with a saved
 * CloudDriverFilesManager record, downloads changed packages with retries and MD5 and size checks,
 * then unzips each package. setOSVersion sets the shared static OSVersion, interDriverDownloadURL
 * and ec2_local_intel_exe, so it has to run before downloadUnzipEC2Drivers for the per-OS driver
 * package to be fetched.
 */
package com.ca.arcflash.ha.utils;

import com.arcserve.cloud.CloudProviderFactory;
import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.exception.CloudNotAuthenticatedException;
import com.arcserve.cloud.export.V2Cloud_Export;
import com.arcserve.cloud.model.CloudCredentials;
import com.arcserve.cloud.model.CloudProvider;
import com.arcserve.cloud.model.CloudProxy;
import com.arcserve.cloud.model.compute.CloudBlockDeviceMapping;
import com.arcserve.cloud.model.compute.CloudDisk;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudInstanceState;
import com.arcserve.cloud.model.compute.CloudNetworkInterface;
import com.arcserve.cloud.model.compute.CloudSnapshot;
import com.arcserve.cloud.request.CloudDiskRequest;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.arcserve.cloud.request.CloudModifyInstanceRequest;
import com.arcserve.cloud.request.CloudNetworkRequest;
import com.arcserve.cloud.request.CloudObjectRequest;
import com.arcserve.cloud.request.CloudSnapshotRequest;
import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.failover.model.BackupInfo;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.CloudDiskSnapshotInfo;
import com.ca.arcflash.ha.model.CloudDriverFileInfo;
import com.ca.arcflash.ha.model.CloudSnapshotSessionInfo;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.model.manager.CloudDriverFilesManager;
import com.ca.arcflash.jobscript.failover.AmazonEC2;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.IPAddressInfo;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;
import com.ca.arcflash.webservice.replication.CloudConversionManager;
import com.ca.arcflash.webservice.replication.SessionInfo;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public class VCMCloudManager {
	private static final Logger logger = Logger.getLogger(VCMCloudManager.class);
	/**
	 * Local file names of the driver packages inside the driver folder. downloadUnzipEC2Drivers
	 * saves each download under these names, and checkIfEc2DriversExist strips the extension to
	 * get each package's unzip folder; for example "EC2Install.zip" becomes folder "EC2Install".
	 */
	public static String ec2_local_config = "EC2Install.zip";
	public static String ec2_local_pv_12 = "AWSPVDriverSetup.zip";
	public static String ec2_local_pv_08 = "Citrix-Win_PV.zip";
	public static String ec2_local_ena_214 = "AwsEnaNetworkDriver.zip";
	public static String ec2_local_nvme = "AWSNVMe.zip";
	public static String ec2_local_pci = "AWSPCISerialDriver.zip";
	/**
	 * Name of the record kept in the driver folder. It stores the file name, MD5 and last-modified
	 * value of each package as last downloaded, and needDownload compares remote headers against
	 * it.
	 */
	private static String cloud_driver_files = "cloud_driver_files.xml";
	/**
	 * Every storage request built here uses this one bucket name; the prefix and remote name
	 * select the object inside it.
	 */
	private static String cloudBucketName = "arcserve-udp-vsb-bucket";
	/**
	 * setOSVersion overwrites ec2_local_intel_exe per OS version, and downloadUnzipEC2Drivers sets
	 * ec2_local_intel_path. These static values therefore depend on call order and are shared by
	 * all threads.
	 */
	public static String ec2_local_intel_exe = "PROWinx64.exe";
	public static String ec2_local_intel_zip = "PROWinx64.zip";
	public static String ec2_local_intel_path = "";
	/**
	 * Optional properties file in the service data folder. When it is present, loadConfigFromFile
	 * takes the package URLs from it; otherwise it reads Links.properties under the install path.
	 */
	private static String ec2_resource = "EC2Resource.properties";
	/**
	 * Result codes of downLoadFile and downloadUnzipEC2Drivers. RES_CONNECTION_RESET makes
	 * downLoadFile retry, and MD5_MISMATCH marks a failed checksum. When downLoadFile returns
	 * RES_DONOTUPDATE, the new copy was not used and the older local file stays in place.
	 */
	private static int RES_OK = 0;
	private static int RES_FAILED = 1;
	private static int RES_CONNECTION_RESET = 2;
	private static int MD5_MISMATCH = 3;
	private static int RES_DONOTUPDATE = 4;
	
	
	/**
	 * Provider, credentials, region and optional proxy gathered by getCloudConnection. proxy stays
	 * null when the job script has no proxy enabled, and connect receives it as it is.
	 */
	private static class VCMCloudConnection {
		CloudProvider provider;
		CloudCredentials credentials;
		String region;
		CloudProxy proxy;
	}
	
	/**
	 * Plan settings for the target instance, filled by callers and read by the instance, disk and
	 * network helpers below. createCloudInstance may overwrite vmInstanceType, and only the first
	 * entry of subnets is used. checkIfConfigurationChanged compares vpcId, subnets,
	 * enableAssignPublicIP, vmInstanceType and vmSecurityGroupID with the live instance.
	 */
	public static class CloudInfo	{
		public VirtualizationType virtualType;
		public String hostname;
		public String username;
		public String password;
		public String vmName;
		public String awsRegion;
		public String proxyInstanceID;
		public String availibilityZone;
		public String vmInstanceType;
		public String vmSecurityGroupID;
		public String ebsVolumeType;
		public int ebsVolumeIOPSRatio;
		public List<String> subnets;
		public String publicIp;
		public String vpcId;
		public BigDecimal vmOSVer;
		public boolean isOSX86;
		public boolean isUEFI;
		public boolean enableAssignPublicIP;
	}
	
	/**
	 * Builds a connected compute client for a failover job script. It returns null when the
	 * virtualization type is not a cloud hypervisor, when the type is neither EC2 nor Azure, or
	 * when the factory has no implementation for the provider. connect runs before setRegion.
	 * Connection errors propagate as CloudException.
	 */
	public static ICloudCompute getCloudManger(FailoverJobScript failoverJobScript) throws CloudException {

		if (HAService.getInstance().isHypervisorCloud(
				failoverJobScript.getVirtualType()) == false) {
			return null;
		}

		VCMCloudConnection conn = getCloudConnection(failoverJobScript);
		if (conn == null) {
			return null;
		}

		ICloudCompute cloudObject = CloudProviderFactory
				.getCloudComputeProviderImpl(conn.provider);
		if (cloudObject == null) {
			return null;
		}

		String msg = String.format(
				"Connect to Amazon EC2 AWS (region %s), ID: %s, %s.",
				conn.region, conn.credentials.getClientID(),
				(conn.proxy == null || conn.proxy.getProxyHost() == null) ? "No Proxy"
						: conn.proxy.toString());
		logger.debug(msg);
		cloudObject.connect(conn.credentials, conn.proxy);
		cloudObject.setRegion(conn.region);

		// Azure clients also get the resource group of the first failover mechanism, cast to
		// MSAzure; EC2 clients are returned right after setRegion.
		if (conn.provider == CloudProvider.AZURE) {
			MSAzure azure = (MSAzure) failoverJobScript
					.getFailoverMechanism().get(0);
			cloudObject.setResourceGroup(azure.getResourceGroup());
		}

		return cloudObject;
	}

	/**
	 * Follows the same sequence as the failover overload. Here the settings and the Azure resource
	 * group come from the first replication destination, and the log line names the provider.
	 */
	public static ICloudCompute getCloudManger(
			ReplicationJobScript replicationJobScript) throws CloudException {

		if (HAService.getInstance().isHypervisorCloud(
				replicationJobScript.getVirtualType()) == false) {
			return null;
		}

		VCMCloudConnection conn = getCloudConnection(replicationJobScript);
		if (conn == null) {
			return null;
		}

		ICloudCompute cloudObject = CloudProviderFactory
				.getCloudComputeProviderImpl(conn.provider);
		if (cloudObject == null) {
			return null;
		}

		String msg = "";
		if (conn.provider == CloudProvider.AZURE) {
			msg = String.format("Connect to Azure (region %s), ID: %s, %s.",
					conn.region, conn.credentials.getClientID(),
					(conn.proxy == null || conn.proxy.getProxyHost() == null) ? "No Proxy"
							: conn.proxy.toString());
		} else {
			msg = String.format(
					"Connect to Amazon EC2 AWS (region %s), ID: %s, %s.",
					conn.region, conn.credentials.getClientID(),
					(conn.proxy == null || conn.proxy.getProxyHost() == null) ? "No Proxy"
							: conn.proxy.toString());
		}

		logger.info(msg);
		cloudObject.connect(conn.credentials, conn.proxy);
		cloudObject.setRegion(conn.region);

		if (conn.provider == CloudProvider.AZURE) {
			MSAzureReplicationDestination azureStorage = (MSAzureReplicationDestination) replicationJobScript
					.getReplicationDestination().get(0);
			cloudObject.setResourceGroup(azureStorage.getResourceGroup());
		}

		return cloudObject;
	}
	
	/**
	 * Returns the Azure container from the first replication destination. It returns null for any
	 * other virtualization type or when the destination list is null or empty.
	 */
	public static String getContainerName(ReplicationJobScript replicationJobScript) {

		if (replicationJobScript.getReplicationDestination() != null
				&& replicationJobScript.getReplicationDestination().size() > 0
				&& replicationJobScript.getVirtualType() == VirtualizationType.MSAzure) {
			MSAzureReplicationDestination repDest = (MSAzureReplicationDestination) replicationJobScript
					.getReplicationDestination().get(0);
			return repDest.getContainer();
		}

		return null;
	}
	
	/**
	 * Failover counterpart: returns the Azure container from the first failover mechanism, and
	 * null in the same cases.
	 */
	public static String getContainerName(FailoverJobScript failoverJobScript) {

		if (failoverJobScript.getFailoverMechanism() != null
				&& failoverJobScript.getFailoverMechanism().size() > 0
				&& failoverJobScript.getVirtualType() == VirtualizationType.MSAzure) {
			MSAzure azure = (MSAzure) failoverJobScript.getFailoverMechanism()
					.get(0);
			return azure.getContainer();
		}

		return null;
	}
	
	/**
	 * Connected storage client for a failover job script, with the same null cases as
	 * getCloudManger. The region is set through setStorageRegion after connect, and no resource
	 * group is applied here.
	 */
	public static ICloudStorage getCloudStorage(FailoverJobScript failoverJobScript) throws CloudException	{
		
		if(HAService.getInstance().isHypervisorCloud(failoverJobScript.getVirtualType()) == false)
		{
			return null;
		}
		
		VCMCloudConnection conn = getCloudConnection(failoverJobScript);
		if(conn == null)
		{
			return null;
		}
		
		ICloudStorage cloudStorage = CloudProviderFactory.getCloudStorageProviderImpl(conn.provider);
		if(cloudStorage == null)
		{
			return null;
		}
		cloudStorage.connect(conn.credentials,conn.proxy);
		cloudStorage.setStorageRegion(conn.region);
		
		return cloudStorage;
	}
	
	/**
	 * Replication counterpart of the storage client builder; its settings come from the first
	 * replication destination.
	 */
	public static ICloudStorage getCloudStorage(ReplicationJobScript replicationJobScript)throws CloudException	{
		
		if(HAService.getInstance().isHypervisorCloud(replicationJobScript.getVirtualType()) == false)
		{
			return null;
		}
		
		VCMCloudConnection conn = getCloudConnection(replicationJobScript);
		if(conn == null)
		{
			return null;
		}
		
		ICloudStorage cloudStorage = CloudProviderFactory.getCloudStorageProviderImpl(conn.provider);
		if(cloudStorage == null)
		{
			return null;
		}
		cloudStorage.connect(conn.credentials,conn.proxy);
		cloudStorage.setStorageRegion(conn.region);
		
		return cloudStorage;
	}
	
	/**
	 * Prefix under which snapshot data for this node is stored. EC2 nests it by region and zone:
	 * GUID "g", region "r" and zone "z" give "g/r/z", while Azure uses only "g". Any other type
	 * yields the empty string.
	 */
	public static String getCloudSnapshotStoragePrefix(FailoverJobScript failoverJobScript)	{
		
		VirtualizationType virtualType = failoverJobScript.getVirtualType();
		String cloudSnapshotStoragePrefix = "";
		//EC2 uses a separate directory per region and zone
		if(virtualType == VirtualizationType.AmazonEC2)	{
			AmazonEC2 ec2 = (AmazonEC2)failoverJobScript.getFailoverMechanism().get(0);
			cloudSnapshotStoragePrefix = failoverJobScript.getAFGuid() + "/" + ec2.getAwsRegion() + "/" + ec2.getAvailibilityZone();			
		}
		else if(virtualType == VirtualizationType.MSAzure) {
			cloudSnapshotStoragePrefix = failoverJobScript.getAFGuid();
		}
		
		return cloudSnapshotStoragePrefix;
	}
	
	/**
	 * Replication counterpart; the EC2 values come from the first replication destination, cast to
	 * AmazonEC2Storage.
	 */
	public static String getCloudSnapshotStoragePrefix(ReplicationJobScript replicationJobScript)	{
			
		VirtualizationType virtualType = replicationJobScript.getVirtualType();
		String cloudSnapshotStoragePrefix = "";
		//EC2 uses a separate directory per region and zone
		if(virtualType == VirtualizationType.AmazonEC2)	{
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage)replicationJobScript.getReplicationDestination().get(0);
			cloudSnapshotStoragePrefix = replicationJobScript.getAFGuid() + "/" + ec2Storage.getAwsRegion() + "/" + ec2Storage.getAvailibilityZone();
		}
		else if(virtualType == VirtualizationType.MSAzure) {
			cloudSnapshotStoragePrefix = replicationJobScript.getAFGuid();
		}
		
		return cloudSnapshotStoragePrefix;
	}
	
	/**
	 * Creates an instance from cloudInfo and returns the plan name and the new instance ID. For
	 * EC2 it first picks an image: ENA instance types try an ENA image for the OS version, and
	 * when that lookup gives null or empty it falls back to the plain image for the same version.
	 * An unsupported OS version returns null before anything is created. Creation errors propagate
	 * to the caller.
	 */
	public static VirtualMachineInfo createCloudInstance(String afGuid, ICloudCompute cloudOBJ, CloudInfo cloudInfo, BackupInfo backupInfo) throws Exception
	{
		CloudInstance instance = new CloudInstance();

		if(cloudInfo.virtualType == VirtualizationType.AmazonEC2)	{
			String architecture = "x86_64";
			// 32-bit guests are limited to the listed small types. Any other type is replaced
			// inside cloudInfo itself, so callers see the change; for example "m3.large" with
			// isOSX86 true becomes "t2.medium". The comparison ignores case.
			if (cloudInfo.isOSX86 == true) {
				architecture = "i386";

				if (cloudInfo.vmInstanceType.compareToIgnoreCase("t1.micro") != 0
						&& cloudInfo.vmInstanceType.compareToIgnoreCase("m1.small") != 0
						&& cloudInfo.vmInstanceType.compareToIgnoreCase("c1.medium") != 0
						&& cloudInfo.vmInstanceType.compareToIgnoreCase("m1.medium") != 0
						&& cloudInfo.vmInstanceType.compareToIgnoreCase("t2.micro") != 0
						&& cloudInfo.vmInstanceType.compareToIgnoreCase("t2.small") != 0
						&& cloudInfo.vmInstanceType.compareToIgnoreCase("t2.medium") != 0)
				{
					cloudInfo.vmInstanceType = "t2.medium"; 
					logger.info("Change instance type to " + cloudInfo.vmInstanceType + " for x86 Windows OSes.");
				}
			}
			instance.setArchitecture(architecture);


			String imageId = "";
			String platform = "";
			// The listed instance families take the ENA image path. For "m4" only "m4.xlarge"
			// qualifies, and the "u-" metal types must match in full. startsWith is
			// case-sensitive, while the exact matches ignore case.
			if (cloudInfo.vmInstanceType.startsWith("c5.")
					|| cloudInfo.vmInstanceType.startsWith("c5d.")
					|| cloudInfo.vmInstanceType.startsWith("c5n.")
					|| cloudInfo.vmInstanceType.startsWith("f1.")
					|| cloudInfo.vmInstanceType.startsWith("g3.")
					|| cloudInfo.vmInstanceType.startsWith("g4.")
					|| cloudInfo.vmInstanceType.startsWith("h1.")
					|| cloudInfo.vmInstanceType.startsWith("i3.")
					|| cloudInfo.vmInstanceType.startsWith("i3en.")
					|| cloudInfo.vmInstanceType.startsWith("inf1.")					
					|| cloudInfo.vmInstanceType.compareToIgnoreCase("m4.xlarge") == 0
					|| cloudInfo.vmInstanceType.startsWith("m5.")
					|| cloudInfo.vmInstanceType.startsWith("m5a.")
					|| cloudInfo.vmInstanceType.startsWith("m5ad.")
					|| cloudInfo.vmInstanceType.startsWith("m5d.")
					|| cloudInfo.vmInstanceType.startsWith("m5dn.")
					|| cloudInfo.vmInstanceType.startsWith("m5n.")
					|| cloudInfo.vmInstanceType.startsWith("p2.")
					|| cloudInfo.vmInstanceType.startsWith("p3.")
					|| cloudInfo.vmInstanceType.startsWith("r4.")
					|| cloudInfo.vmInstanceType.startsWith("r5.")
					|| cloudInfo.vmInstanceType.startsWith("r5a.")
					|| cloudInfo.vmInstanceType.startsWith("r5ad.")
					|| cloudInfo.vmInstanceType.startsWith("r5d.")
					|| cloudInfo.vmInstanceType.startsWith("r5dn.")
					|| cloudInfo.vmInstanceType.startsWith("t3.")
					|| cloudInfo.vmInstanceType.startsWith("t3a.")
					|| cloudInfo.vmInstanceType.compareToIgnoreCase("u-6tb1.metal") == 0
					|| cloudInfo.vmInstanceType.compareToIgnoreCase("u-9tb1.metal") == 0
					|| cloudInfo.vmInstanceType.compareToIgnoreCase("u-12tb1.metal") == 0
					|| cloudInfo.vmInstanceType.compareToIgnoreCase("u-18tb1.metal") == 0
					|| cloudInfo.vmInstanceType.compareToIgnoreCase("u-24tb1.metal") == 0
					|| cloudInfo.vmInstanceType.startsWith("x1.")
					|| cloudInfo.vmInstanceType.startsWith("x1e.")
					|| cloudInfo.vmInstanceType.startsWith("z1d.")) {
				// ENA instance types look up an ENA image first
				if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.1")) == 0) {
					// BigDecimal.compareTo ignores scale, so a version of "6.10" matches "6.1"
					// here where equals would not. Each supported version maps to one platform
					// key, which V2Cloud_Export.getImageId resolves together with the region.
					platform = "ENA windows 2008 R2 C";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.2")) == 0) {
					platform = "ENA windows 2012";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.3")) == 0) {
					platform = "ENA windows 2012 R2";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("10.0")) == 0) {
					platform = "ENA windows 2016";
				} else {
					logger.error("Amazon EC2 does not support source machine's OS version "
							+ cloudInfo.vmOSVer.toString() + ".");
					return null;
				}
				instance.setPlatform(platform);

				imageId = V2Cloud_Export.getImageId(instance, cloudInfo.awsRegion);				
			}
			// Reached for non-ENA types and for ENA types whose image lookup returned nothing.
			// Versions below 6.0 all map to "windows 2003". Versions between the listed ones, such
			// as 6.4, or above 10.0 return null. For example, 6.3 on "m5.large" first tries "ENA
			// windows 2012 R2" and, if no image is found, then "windows 2012 R2".
			if ((imageId == null)
					|| (imageId != null && imageId.isEmpty())) {
				if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.0")) < 0) {
					platform = "windows 2003";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.0")) == 0) {
					platform = "windows 2008";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.1")) == 0) {
					platform = "windows 2008 R2 C";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.2")) == 0) {
					platform = "windows 2012";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("6.3")) == 0) {
					platform = "windows 2012 R2";
				} else if (cloudInfo.vmOSVer.compareTo(new BigDecimal("10.0")) == 0) {
					platform = "windows 2016";
				} else {
					logger.error("Amazon EC2 does not support source machine's OS version "
							+ cloudInfo.vmOSVer.toString() + ".");
					return null;
				}
				instance.setPlatform(platform);
				imageId = V2Cloud_Export.getImageId(instance, cloudInfo.awsRegion);
			}
			
			instance.setImageId(imageId);
			String msg = String.format("Get Image ID %s for platform %s/%s", instance.getImageId(), instance.getPlatform(), instance.getArchitecture());
			logger.info(msg);
		}

		// The remaining settings apply to both providers. One network interface is built, carrying
		// the same single security group as the instance. Its subnet is the first plan subnet and
		// is left unset when subnets is null.
		instance.setAvailabilityZone(cloudInfo.availibilityZone);
		instance.setInstanceName(cloudInfo.vmName);
		instance.setInstanceType(cloudInfo.vmInstanceType);
		List<String> securityGroups = new ArrayList<String>();
		securityGroups.add(cloudInfo.vmSecurityGroupID);
		instance.setSecurityGroups(securityGroups);
		
		List<CloudNetworkInterface> networkInterfaces = new ArrayList<CloudNetworkInterface>();
		CloudNetworkInterface  networkInterface = new CloudNetworkInterface();
		networkInterface.setAssignPublicIp(cloudInfo.enableAssignPublicIP);
		if(cloudInfo.subnets != null)
		networkInterface.setSubnetId(cloudInfo.subnets.get(0));
		networkInterface.setGroups(securityGroups);
		networkInterfaces.add(networkInterface);
		instance.setNetworkInterfaces(networkInterfaces);
		
		// The description holds the formatted backup server details when backupInfo is given, and
		// always ends with "NodeID: " plus the node GUID.
		String vmDesc = "";
		if(backupInfo != null)
		{
			vmDesc = backupInfo.getServerInfo().toFomattedString();
			vmDesc += "\n";
		}
		vmDesc += "NodeID: " + afGuid;
		
		instance.setInstanceDesc(vmDesc);

		String msg = String.format(
				"Create VM %s, type %s, security group %s, subnets %s",
				cloudInfo.vmName,
				cloudInfo.vmInstanceType,
				cloudInfo.vmSecurityGroupID,
				String.valueOf(cloudInfo.subnets));
		logger.info(msg);

		CloudInstance result = cloudOBJ.createCloudInstance(instance,false);
		logger.info(String.format("VM with ID %s is created successfully.", result.getInstanceId()));		

		// The returned info carries the plan name, not the name reported back, and uses the
		// provider instance ID as its GUID.
		VirtualMachineInfo vmInfo = new VirtualMachineInfo();
		vmInfo.setVmName(cloudInfo.vmName);
		vmInfo.setVmGUID(result.getInstanceId());
		
		//Delete the cloud disks that were created together with the instance
		if(cloudInfo.virtualType == VirtualizationType.AmazonEC2)	{			
			// deleteDisk force-detaches each volume before deleting it, so the new EC2 instance
			// ends up with none of the volumes it was created with. A failure on one volume is
			// logged and the loop moves on to the next.
			List<CloudBlockDeviceMapping> blockDevices = result.getBlockMapping();
			for(CloudBlockDeviceMapping blockDevice : blockDevices)	{
				try {
					String volumeID = blockDevice.getVolumeId();
					logger.info(String.format("Delete %s. ", volumeID));
					deleteDisk(cloudOBJ, volumeID);						
				} catch (Exception e) {
					logger.error("Post create VM." + e.getMessage(),e);
				}
			}		
		}
		return vmInfo;
	}
	
	/**
	 * Terminates the instance and waits for the request to complete, because
	 * setWaitRequestComplete is true.
	 */
	public static void deleteCloudInstance(ICloudCompute cloudOBJ, String instanceID) throws CloudException
	{
		logger.info("Deleting VM " + instanceID);
		CloudInstanceRequest request = new CloudInstanceRequest();
		request.setInstanceId(instanceID);
		request.setWaitRequestComplete(true);
		cloudOBJ.terminateInstance(request);
	}
	
	/**
	 * Uploads a local file to prefix/remoteFile in the shared bucket; the returned flag comes
	 * straight from the storage client. No container is set here, unlike in the delete and read
	 * helpers.
	 */
	public static boolean uploadToCloud(ICloudStorage cloudStorageOBJ, String prefix, String localFile, String remoteFile) throws Exception	{
		CloudObjectRequest request = new CloudObjectRequest();
		request.setBucketName(cloudBucketName);
		request.setObjectPrefix(prefix);
		request.setFileName(localFile);
		request.setRemoteName(remoteFile);
	
		logger.info(String.format("Upload file %s to Storage %s/%s", localFile, request.getObjectPrefix(), request.getRemoteName()));
		return cloudStorageOBJ.uploadFile(request);
	}
	
	/**
	 * Deletes one object named by prefix and remoteFile. Both the shared bucket and the given
	 * container are put on the request.
	 */
	public static boolean deleteFileFromCloud(ICloudStorage cloudStorageOBJ, String prefix, String remoteFile, String container) throws Exception
	{
		CloudObjectRequest request = new CloudObjectRequest();
		request.setBucketName(cloudBucketName);
		request.setObjectPrefix(prefix);		
		request.setRemoteName(remoteFile);
		request.setContainer(container);
		logger.info(String.format("Delete files on Storage %s/%s", request.getObjectPrefix(), request.getRemoteName()));
		return cloudStorageOBJ.deleteFile(request);
	}
	
	/**
	 * Returns the object stream from the storage client without reading it; the caller owns the
	 * stream and must close it.
	 */
	public static InputStream getFileFromStorage(ICloudStorage cloudStorageOBJ, String prefix, String remoteFile, String container) throws Exception {
		CloudObjectRequest request = new CloudObjectRequest();
		request.setBucketName(cloudBucketName);
		request.setObjectPrefix(prefix);
		request.setRemoteName(remoteFile);
		request.setContainer(container);
		return cloudStorageOBJ.getFile(request);
	}
	
	/**
	 * Deletes a folder. No object prefix is set, so remoteFile alone names the folder inside the
	 * bucket or container.
	 */
	public static boolean deleteFolderFromCloud(ICloudStorage cloudStorageOBJ, String remoteFile, String container) throws Exception
	{
		CloudObjectRequest request = new CloudObjectRequest();
		request.setBucketName(cloudBucketName);		
		request.setRemoteName(remoteFile);
		request.setContainer(container);
		logger.info(String.format("Delete files on Storage %s/%s", request.getObjectPrefix(), request.getRemoteName()));
		return cloudStorageOBJ.deleteFolder(request);
	}

	/**
	 * Returns true only when the instance exists, is not terminated and sits in the plan's
	 * availability zone (compared ignoring case). In that case its current name is appended to
	 * vmName. Any exception, such as from a lookup of an unknown ID, is logged and gives false.
	 */
	public static boolean isCloudVmExist(ICloudCompute cloudOBJ, CloudInfo cloudInfo,VirtualMachineInfo vmInfo, StringBuilder vmName)	{
		boolean isExist = false;
		try {
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(vmInfo.getVmGUID());
			CloudInstance inst = cloudOBJ.getInstance(request);
			if(inst != null && inst.getState() != CloudInstanceState.Terminated
		    		 && cloudInfo.availibilityZone.equalsIgnoreCase(inst.getAvailabilityZone())) {
		    	vmName.append(inst.getInstanceName());
		    	isExist = true;
		     }
		} catch (Exception e) {
			logger.error("Failed to check if cloud instance " + vmInfo.getVmGUID() + " exists", e);
		}
		return isExist;
	}
	/**
	 * Returns the instance as the client reports it, or null when the lookup throws.
	 */
	public static CloudInstance getCloudVmDetailsById(ICloudCompute cloudOBJ, VirtualMachineInfo vmInfo) {
		CloudInstance inst = null;
		try {
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(vmInfo.getVmGUID());
			inst = cloudOBJ.getInstance(request);
		} catch (Exception e) {
			logger.error("Failed to check if cloud instance " + vmInfo.getVmGUID() + " exists", e);
		}
		return inst;
	}
	
	/**
	 * Compares the live instance with the plan in a fixed order: VPC, subnet of the first network
	 * interface, presence of a public IP, instance type, then the first security group of the
	 * first interface. The first difference stops the checks; the instance is then terminated and
	 * the method returns true. A terminated instance, or one in another zone, counts as unchanged.
	 * Exceptions are logged and the current flag is returned, so a failed termination still
	 * returns true.
	 */
	public static boolean checkIfConfigurationChanged(ICloudCompute cloudOBJ, CloudInfo cloudInfo,VirtualMachineInfo vmInfo)	{
		boolean isChanged = false;
		try {
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(vmInfo.getVmGUID());
			CloudInstance inst = cloudOBJ.getInstance(request);
			if(inst != null && inst.getState() != CloudInstanceState.Terminated
		    		 && cloudInfo.availibilityZone.equalsIgnoreCase(inst.getAvailabilityZone())) {
				// A non-empty public IP address is taken to mean that automatic public IP
				// assignment is on.
				boolean enableAssignPublicIP = (inst.getPublicIpAddress().isEmpty()) ? false : true;
		    	if(!cloudInfo.vpcId.equalsIgnoreCase(inst.getVpcId()))
		    	{
		    		logger.debug("The vpc setting is changed in the plan");
		    		isChanged = true;
		    	}
		    	else if(!cloudInfo.subnets.get(0).equalsIgnoreCase(inst.getNetworkInterfaces().get(0).getSubnetId()))
		    	{
		    		logger.debug("The subnet setting of primary network interface is changed in the plan");
		    		isChanged = true;
		    	}
		    	else if(enableAssignPublicIP != cloudInfo.enableAssignPublicIP)
		    	{
		    		logger.debug("The auto assign public ip setting is changed in the plan");
		    		isChanged = true;		    		
		    	}
		    	else if(!cloudInfo.vmInstanceType.equalsIgnoreCase(inst.getInstanceType()))
		    	{
		    		logger.debug("The instance type setting is changed in the plan");
		    		isChanged = true;		    		
		    	}
		    	else if(!cloudInfo.vmSecurityGroupID.equalsIgnoreCase(inst.getNetworkInterfaces().get(0).getGroups().get(0)))
		    	{
		    		logger.debug("The instance primary network interface security group setting is changed in the plan");
		    		isChanged = true;
		    	}
		     }
			if(isChanged)
			{
				logger.debug("Deleting the existng cloud instance as there is change in the instance settings");
				deleteCloudInstance(cloudOBJ, inst.getInstanceId());
			}
		} catch (Exception e) {
			logger.error("Failed to check if cloud instance " + vmInfo.getVmGUID() + " exists", e);
		}		
		return isChanged;
	}
	
	/**
	 * Brings an existing instance in line with the plan without recreating it: instance type,
	 * security group membership and name. The type check is skipped for x86 guests, whose type
	 * createCloudInstance may have replaced. The name update sits in its own try block so that it
	 * still runs when the first block fails.
	 */
	public static void reconfigCloudVm(ICloudCompute cloudOBJ, CloudInfo cloudInfo,VirtualMachineInfo vmInfo)	{
	
		try {
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(vmInfo.getVmGUID());
			CloudInstance inst = cloudOBJ.getInstance(request);
			
			if (cloudInfo.isOSX86) {
				logger.info("No need to check instance type for x86 Windows OSes.");
			} else if (!inst.getInstanceType().equalsIgnoreCase(
					cloudInfo.vmInstanceType)) {
				String msg = String
						.format("Instance type is changed from %s to %s, need to update",
								inst.getInstanceType(), cloudInfo.vmInstanceType);
				logger.info(msg);
				cloudOBJ.assignInstanceType(vmInfo.getVmGUID(),
						cloudInfo.vmInstanceType);
			}

			// Only membership is checked. If the plan's group is among the instance's groups
			// nothing changes; otherwise the group list is replaced by that single group.
			boolean isSecurityGroupExist = false;
			List<String> sgs = inst.getSecurityGroups();
			for (String sg : sgs) {
				if (sg.equalsIgnoreCase(cloudInfo.vmSecurityGroupID)) {
					isSecurityGroupExist = true;
					break;
				}
			}

			if (!isSecurityGroupExist) {
				String msg = String
						.format("Instance security group is changed from %s to %s, need to update",
								sgs.toString(), cloudInfo.vmSecurityGroupID);
				logger.info(msg);
				List<String> sgList = new ArrayList<String>();
				sgList.add(cloudInfo.vmSecurityGroupID);
				cloudOBJ.assignSecurityGroup(vmInfo.getVmGUID(), sgList);
			}
			
		} catch (Exception e) {
			logger.error("Failed to reconfig cloud instance", e);
		}
		
		try {
			if (!vmInfo.getVmName().equalsIgnoreCase(cloudInfo.vmName)) {
				cloudOBJ.UpdateInstanceName(vmInfo.getVmGUID(),
						cloudInfo.vmName);
				// vmInfo is updated only after the rename call returns, so a failed rename leaves
				// the old name for the next comparison.
				vmInfo.setVmName(cloudInfo.vmName);
			}
		} catch (Exception e) {
			logger.error("Failed to reconfig cloud instance name", e);
		}
	}
	
	/**
	 * Returns the instance's block mappings, or logs and returns null instead of throwing when the
	 * lookup fails.
	 */
	public static List<CloudBlockDeviceMapping> getInstanceDevices(ICloudCompute cloudOBJ, String vmUUID) throws Exception {
		try {
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(vmUUID);
			CloudInstance inst = cloudOBJ.getInstance(request);
			return inst.getBlockMapping();
		} catch (Exception e) {
			logger.error("Failed to get instance devices " + e.getMessage(), e);
			return null;
		}
	}
	/**
	 * Null means either that the client returned no instance or that the lookup threw; callers
	 * cannot tell these apart.
	 */
	public static CloudInstanceState getInstanceState(ICloudCompute cloudOBJ, String vmUUID) throws Exception	{
		try {
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(vmUUID);
			CloudInstance inst = cloudOBJ.getInstance(request);
			if(inst == null)
			{
				logger.debug(String.format("The instance %s may not exist.", vmUUID));
				return null;
			}
			logger.debug("The instance id is " +vmUUID+".The state is " + inst.getState().toString());
			return (inst.getState());
		} catch (Exception e) {
			logger.error("Failed to get state for instance " + vmUUID + ".", e);
			return null;
		}
	}
	
	/**
	 * publicIp, when given, is put on the start request. The call waits for completion and returns
	 * the client's flag.
	 */
	public static boolean startInstance(ICloudCompute cloudOBJ, String vmID, String publicIp) throws Exception	{
		CloudInstanceRequest request = new CloudInstanceRequest();
		request.setInstanceId(vmID);
		request.setWaitRequestComplete(true);
		if(publicIp != null)
		{
			request.setIp(publicIp);
			logger.info(String.format("Starting VM %s with public IP %s", vmID, publicIp));
		}
		else
		{
			logger.info("Starting VM " + vmID);
		}
		return cloudOBJ.startInstance(request);
	}
	
	/**************************************************************************
	 * Method Name   : changeInstanceType()
	 * Arguments     : cloudOBJ------> Cloud compute object used for communication with the cloud
	 *                 vmID----------> Virtual machine ID
	 *                 instanceType--> New instance type
	 *                 enaSupport----> ENA attribute value
	 * Return value  : True if successfully modified the instance type else 
	 *                 false(significance failed to modify the instance type.)
	 * Description   : method is used to change the instance type of the instance whose 
	 *                 ID is specified.
	 * *************************************************************************/
	public static boolean changeInstanceType(ICloudCompute cloudOBJ, String vmID, String instanceType,String enaSupport) throws CloudNotAuthenticatedException, CloudComputeException
	{
		
		CloudModifyInstanceRequest request = new CloudModifyInstanceRequest();
		request.setInstanceId(vmID);
		Map<String, String> attrlist = new HashMap<String, String>();
		// Both attributes go into one map, so the type and the ENA value are sent in a single
		// modifyInstanceSettings request.
		attrlist.put("InstanceType", instanceType);
		attrlist.put("ENA", enaSupport);
		request.setModifyAttributeMap(attrlist);
		return cloudOBJ.modifyInstanceSettings(request);
	}
	
	/*************************************************************************
	 * Method Name   : waitForInstanceStatusChecks()
	 * Arguments     : cloudOBJ  --> Cloud compute object.
	 *                 vmID --> Instance ID whose status needs to be determined.
	 * Return value  : True status checks are passed successfully for this instance 
	 *                 else false(significance, status checks are failed).
	 * Description   : method is used to wait for the instance with specified ID to complete 
	 *                 all its status checks. Returns false if the check fails with an error.
	 *****************************************************************************/
	public static boolean waitForInstanceStatusChecks(ICloudCompute cloudOBJ, String vmID){

		// Only CloudComputeException is caught, and its stack trace goes to standard error rather
		// than to the logger.
		try {
			return cloudOBJ.waitInstanceStatusChecks(vmID);
		} catch (CloudComputeException e) {
			e.printStackTrace();
			return false;
		}		
	}	
	
	/**
	 * The stop request waits for completion before returning the client's flag.
	 */
	public static boolean stopInstance(ICloudCompute cloudOBJ, String vmID) throws Exception	{
		logger.info("Stopping VM " + vmID);		
		CloudInstanceRequest request = new CloudInstanceRequest();
		request.setInstanceId(vmID);
		request.setWaitRequestComplete(true);
		return cloudOBJ.stopInstance(request);
	}
	
	/**
	 * Any state other than Running, and any failure of the lookup, gives false.
	 */
	public static boolean isInstanceRunning(ICloudCompute cloudOBJ, String vmUUID)	{
		
		boolean isRunning = false;		
		try {			
			CloudInstanceRequest request = new CloudInstanceRequest();
			request.setInstanceId(vmUUID);
			CloudInstance inst = cloudOBJ.getInstance(request);
			if(inst.getState() == CloudInstanceState.Running)
			{
				isRunning = true;
				logger.info("VM " + vmUUID + " is in running state.");
			}
		} catch (Exception e) {
			logger.error("Failed to get instance state " + e.getMessage(), e);
		}
		return isRunning;
	}
	
	/**
	 * With needDelete, each attached volume is detached and deleted; otherwise it is only
	 * force-detached, with an empty instance ID. Errors on one volume are logged and the loop goes
	 * on, but a failed instance lookup throws to the caller.
	 */
	public static void DetachAllDisksFromInstance(ICloudCompute cloudOBJ, String vmUUID, boolean needDelete) throws Exception  {
		
		CloudInstanceRequest request = new CloudInstanceRequest();
		request.setInstanceId(vmUUID);
		CloudInstance inst = cloudOBJ.getInstance(request);
		List<CloudBlockDeviceMapping> devices = inst.getBlockMapping();
	
		for(CloudBlockDeviceMapping device : devices)	{
			try {
				if(needDelete) {
					deleteDisk(cloudOBJ, device.getVolumeId());
				} else {
					detachDisk(cloudOBJ, "", device.getVolumeId(),true);
				}
			} catch (Exception e) {
				logger.error("Failed to detach/delete disk " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Returns the snapshot, or null when the ID is null or empty or when the lookup throws.
	 */
	public static CloudSnapshot existSnapshot(ICloudCompute cloudOBJ, String snapshotId)	{

		if(snapshotId != null && snapshotId.isEmpty() == false)
		{
			CloudSnapshotRequest request = new CloudSnapshotRequest();
			request.setSnapshotId(snapshotId);
			
			try {
				  return cloudOBJ.getSnapshot(request);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * A null result or any exception counts as not existing.
	 */
	public static boolean existCloudDisk(ICloudCompute cloudOBJ, String volumeID)	{
		try {
			CloudDisk cloudDisk = cloudOBJ.getCloudDisk(volumeID);
			if(cloudDisk == null)	{
				return false;
			}
				
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Creates a volume from the bootable snapshot of one disk, sized from the cloud snapshot and
	 * placed in the plan's zone. Disk number 0 counts as the boot disk; its type is switched to
	 * gp2 when the plan asks for st1 or sc1. The name joins vmName, session name and disk number
	 * with underscores: vmName "vm1", session "s1" and disk 0 give "vm1_s1_0".
	 */
	public static CloudDisk createDiskWithSnapshot(ICloudCompute cloudOBJ, CloudInfo cloudInfo, CloudSnapshotSessionInfo sessionSnapshot, CloudDiskSnapshotInfo diskSnapshot, CloudSnapshot cloudSnapshot) throws CloudException {
        CloudDisk parameter = new CloudDisk();
		parameter.setAvailabilityZone(cloudInfo.availibilityZone);
		parameter.setSnapshotId(diskSnapshot.getbootableSnapshotId());
		parameter.setVolumeType(cloudInfo.ebsVolumeType);		
        parameter.setSize(cloudSnapshot.getVolumeSize());
		parameter.setIopsRatio(cloudInfo.ebsVolumeIOPSRatio);
		
		//The boot volume cannot be st1/sc1, use gp2 for it instead
		if(diskSnapshot.getDiskNumber() == 0 && (parameter.getVolumeType().equalsIgnoreCase("st1") ||
				parameter.getVolumeType().equalsIgnoreCase("sc1")))	{
			String msg = String.format("Change EBS volume type from %s to gp2 because EC2 does not support sc1/st1 to be the boot volume" , parameter.getVolumeType());
			logger.info(msg);
			parameter.setVolumeType("gp2");
		}

		String diskName = cloudInfo.vmName;
		diskName += "_" + sessionSnapshot.getSessionName() + "_" + diskSnapshot.getDiskNumber();		
		parameter.setDiskName(diskName);
		parameter.setDiskDesc(cloudSnapshot.getDescription());

		String msg = String.format("Creating cloud disk, name %s, zone %s, type %s, snapshot %s, size %s GiB", 
				parameter.getDiskName(),
				parameter.getAvailabilityZone(),
				parameter.getVolumeType(),
				parameter.getSnapshotId(),
				String.valueOf(parameter.getSize()));
		logger.info(msg);
		
		CloudDisk newDisk = cloudOBJ.createCloudDisk(parameter);
		logger.info("Cloud disk ID: " + newDisk.getVolumeId());
		
		return newDisk;
	}
	
	public static CloudSnapshot getSnapshot(ICloudCompute cloudOBJ, String snapshotId) throws Exception	{
		CloudSnapshotRequest request = new CloudSnapshotRequest();
		request.setSnapshotId(snapshotId);
		return cloudOBJ.getSnapshot(request);
	}
	
	/**
	 * Creates one volume for a replicated disk. A snapshot ID is set only when dssInfo is given,
	 * and boot or system volumes get gp2 instead of st1 or sc1. With backupInfo, the name and
	 * description also carry the session, disk signature and backup time and type.
	 */
	public static CloudDisk addDisk(ICloudCompute cloudOBJ, ReplicationJobScript jobScript, CloudInfo cloudInfo, 
									Disk d, CloudDiskSnapshotInfo dssInfo, SessionInfo session, BackupInfo backupInfo) throws CloudException {
		CloudDisk parameter = new CloudDisk();
		parameter.setAvailabilityZone(cloudInfo.availibilityZone);
		// The product 1073741824 fits in an int. The byte size is rounded up to whole GiB:
		// 1073741824 bytes gives 1, and 1073741825 bytes gives (1073741825 + 1073741823) /
		// 1073741824 = 2.
		long oneGB = 1024 * 1024 * 1024;
		long GBsize = (d.getSize() + oneGB - 1) / oneGB;
		parameter.setSize(Integer.parseInt(String.valueOf(GBsize)));
		if(dssInfo != null)
		{
			parameter.setSnapshotId(dssInfo.getSnapshotId());
		}
		parameter.setVolumeType(cloudInfo.ebsVolumeType);
		parameter.setIopsRatio(cloudInfo.ebsVolumeIOPSRatio);
		
		//The boot/system volume cannot be st1/sc1, use gp2 for it instead
		if((d.isBootVolume() || d.isSystemVolume()) && 
				(parameter.getVolumeType().equalsIgnoreCase("st1") ||
						parameter.getVolumeType().equalsIgnoreCase("sc1")))
		{
			String msg = String.format("Change EBS volume type from %s to gp2 because EC2 does not support sc1/st1 to be the boot volume" , parameter.getVolumeType());
			logger.info(msg);
			parameter.setVolumeType("gp2");		
		}

		String diskName = cloudInfo.vmName;
		if(backupInfo != null)
		{
			diskName += "_" + session.getSessionName() + "_" + "disk" + d.getSignature() + ".D2D";
		}
		parameter.setDiskName(diskName);
		String diskDesc = "Backup node: "+jobScript.getAgentNodeName()+"("+jobScript.getAFGuid()+")" ;
		if(backupInfo != null)
		{
			diskDesc += "\nBackup Time: "  + backupInfo.getDate() + " " + backupInfo.getTime();
			diskDesc += "\nBackup Type: "  + backupInfo.getBackupType();
			diskDesc += "\nDisk File: disk" + d.getSignature() + ".D2D";
			if(dssInfo != null)
			{
				diskDesc += "\nSnapshot: "+ dssInfo.getSnapshotId();
			}
		}
		parameter.setDiskDesc(diskDesc);

		String msg = String.format("Creating cloud disk, name %s, zone %s, type %s, snapshot %s, size %s GiB", 
				parameter.getDiskName(),
				parameter.getAvailabilityZone(),
				parameter.getVolumeType(),
				(dssInfo!= null)? dssInfo.getSnapshotId():"NULL",
				String.valueOf(GBsize));
		logger.info(msg);
		
		CloudDisk newDisk = cloudOBJ.createCloudDisk(parameter);
		logger.info("Cloud disk ID: " + newDisk.getVolumeId());
		
		return newDisk;
	}

	/**
	 * Null or empty IDs are skipped. The force-detach runs first and its errors are ignored, since
	 * the volume may not be attached. Only errors from the delete call propagate.
	 */
	public static void deleteDisk(ICloudCompute cloudOBJ, String volumeId) throws CloudException {

		logger.info("Delete disk ID " + volumeId);
		if(StringUtil.isEmptyOrNull(volumeId))
		{
			return;
		}
		try {
			detachDisk(cloudOBJ, "", volumeId,true);
		} catch (Exception e) {
		}
		
		cloudOBJ.deleteCloudDisk(volumeId);
	}	

	/**
	 * Attaches a volume to an instance; errors from the client propagate.
	 */
	public static void attachDisk(ICloudCompute cloudOBJ, String vmId, String volumeId) throws CloudException {

		logger.info(String.format("Attach disk %s to vm %s",
									volumeId, 
									vmId));
		CloudDiskRequest request = new CloudDiskRequest();
		request.setInstanceId(vmId);
		request.setVolumeId(volumeId);
		cloudOBJ.attachCloudDisk(request);
	}	
	
	/**
	 * Attaches the disk to the instance named by its proxy instance ID.
	 */
	public static void attachDisk(ICloudCompute cloudOBJ, FlashCloudDisk cloudDisk) throws CloudException {

		attachDisk(cloudOBJ, cloudDisk.getProxyInstanceID(), cloudDisk.getCloudDiskID());
	}

	/**
	 * A null vmID is logged as "null" and passed on unchanged. deleteDisk and
	 * DetachAllDisksFromInstance pass an empty ID with force set.
	 */
	public static void detachDisk(ICloudCompute cloudOBJ, String vmID, String volumeId, boolean isForce) throws CloudException {

		logger.info(String.format("Detach disk %s from vm %s, isforce %s", 
									volumeId, 
									vmID != null?vmID:"null",
									Boolean.toString(isForce)));		
		CloudDiskRequest request = new CloudDiskRequest();
		request.setInstanceId(vmID);
		request.setVolumeId(volumeId);
		request.setForce(isForce);	
		cloudOBJ.detachCloudDisk(request);
	}	

	/**
	 * Detaches and deletes every network interface except the one at device index 0. A detach
	 * failure throws at once. Each delete is tried up to five times, with a two-second pause after
	 * each failure.
	 */
	public static void removeNetworkinterfaces(ICloudCompute cloudOBJ,String vmID) throws CloudException{
		
		CloudInstanceRequest getInstanceRequest = new CloudInstanceRequest();		
		getInstanceRequest.setInstanceId(vmID);		
		CloudInstance instance=cloudOBJ.getInstance(getInstanceRequest);		
		if(instance.getNetworkInterfaces()!=null){
			CloudNetworkInterface cloudNetworkInterface=null;
			for(int i=0;i<instance.getNetworkInterfaces().size();i++){			
				cloudNetworkInterface=instance.getNetworkInterfaces().get(i);	
				if(cloudNetworkInterface.getDeviceIndex()!=0){	
					CloudNetworkRequest detachRequest=new CloudNetworkRequest();
					detachRequest.setAttachmentId(cloudNetworkInterface.getAttachmentId());
					detachRequest.setForce(true);
					cloudOBJ.detachNetworkInterface(detachRequest);
					logger.info(String.format("Success to detach NetworkInterface %s from VM %s", cloudNetworkInterface.getAttachmentId(), vmID));
					
					CloudNetworkRequest deleteRequest=new CloudNetworkRequest();
					deleteRequest.setNetworkInterfaceId(cloudNetworkInterface.getNetworkId());	
					
					final int tryTimes = 5;
					for(int count = 0; count < tryTimes; count++){
						logger.info(String.format("Delete NetworkInterface %s from VM %s, try #%d", cloudNetworkInterface.getNetworkId(), vmID, count));
						try{
							cloudOBJ.deleteNetworkInterface(deleteRequest);
							break;
						}catch(CloudException ce)	{
							logger.error("Fail to delete network interface, " + ce.getMessage());
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e1) { }
							// On the fifth failure (count 4) the CloudException is rethrown, which
							// ends the whole method. Interrupts during the pause are swallowed.
							if(count == (tryTimes - 1) )
								throw ce;
						}
					}
				}
				else{
					logger.info("DeviceIndex 0 of the network adapter can't be detached and deleted");
				}
			}				
		}
		
	}
	
	/**
	 * Creates a network interface in subnetId with the given private IPs and attaches it at
	 * deviceIndex. The security group is the plan's when set. Otherwise the groups of the
	 * instance's first interface are copied, and none are set when that interface has no groups.
	 */
	public static void addNetworkinterface(ICloudCompute cloudOBJ,String vmID,CloudInfo cloudInfo,int deviceIndex, String subnetId,List<IPAddressInfo> ipAddresses) throws CloudException
	{
		CloudNetworkRequest createRequest = new CloudNetworkRequest();

		List<String> groups=new ArrayList<String>();
		if(cloudInfo.vmSecurityGroupID!=null&&cloudInfo.vmSecurityGroupID.length()>0){
			groups.add(cloudInfo.vmSecurityGroupID);
			createRequest.setGroups(groups);
			logger.info(String.format("The plan setting security group is %s",cloudInfo.vmSecurityGroupID));			
		}
		else{
			CloudInstanceRequest getInstanceRequest = new CloudInstanceRequest();		
			getInstanceRequest.setInstanceId(vmID);
			
			CloudInstance instance=cloudOBJ.getInstance(getInstanceRequest);
			if(instance.getNetworkInterfaces()!=null&&instance.getNetworkInterfaces().size()>0&&instance.getNetworkInterfaces().get(0).getGroups()!=null){
				createRequest.setGroups(instance.getNetworkInterfaces().get(0).getGroups());
				logger.info(String.format("The first NetworkInterface security group is %s",createRequest.getGroups()));
			}
		}
		
		// The order of ipAddresses is kept, and an empty list sends no private addresses.
		List<String> privateIpAddresses=new ArrayList<String>();
		for(int i=0;i<ipAddresses.size();i++){
			privateIpAddresses.add(ipAddresses.get(i).getIp());
		}

		createRequest.setPrivateIpAddresses(privateIpAddresses);
		createRequest.setSubnetId(subnetId);		
		String newNetworkInterfaceId =cloudOBJ.createNetworkInterface(createRequest);
		logger.info(String.format("Success to create NetworkInterface %s with %s",newNetworkInterfaceId,vmID,subnetId));

		CloudNetworkRequest attachRequest=new CloudNetworkRequest();
		attachRequest.setInstanceId(vmID);
		attachRequest.setNetworkInterfaceId(newNetworkInterfaceId);
		attachRequest.setDeviceIndex(deviceIndex);
		cloudOBJ.attachNetworkInterface(attachRequest);
		logger.info(String.format("Success to attch NetworkInterface %s to VM %s", newNetworkInterfaceId, vmID));

	}

	
	/**
	 * Starts a snapshot of the conversion disk without waiting for it to finish. The name is
	 * vmName, plus the session and disk signature when backupInfo is given, plus "_Bootable" when
	 * requested.
	 */
	public static CloudSnapshot createSnapshot(ICloudCompute cloudOBJ, ReplicationJobScript jobScript, CloudConversionManager.CloudDiskConversion disk, CloudInfo cloudInfo, SessionInfo session, BackupInfo backupInfo, boolean isBootable) throws CloudException {
		CloudSnapshotRequest request = new CloudSnapshotRequest();
		request.setWaitToCompleted(false);
		request.setVolumeId(disk.cloudDisk.getVolumeId());
		
		String snapshotName = cloudInfo.vmName;
		if(backupInfo != null)
		{
			snapshotName += "_" + session.getSessionName() + "_" + "disk" + disk.disk.getSignature() + ".D2D"; 
		}
		if(isBootable)
		{
			snapshotName += "_Bootable"; 
		}
		request.setName(snapshotName);
		String snapshotDesc = "Backup node: "+jobScript.getNodeName()+"("+jobScript.getAFGuid()+")"; 
		if(backupInfo != null)
		{
			snapshotDesc += "\nBackup Time: "  + backupInfo.getDate() + " " + backupInfo.getTime();
			snapshotDesc += "\nBackup Type: "  + backupInfo.getBackupType();
			snapshotDesc += "\nDisk File: disk" + disk.disk.getSignature() + ".D2D";
		}
		
		request.setDescription(snapshotDesc);
		
		// Makes up to five attempts. Only the per-volume snapshot rate error is retried, after a
		// five-second pause. Any other error, a missing error code or a failure on the fifth
		// attempt is rethrown.
		final int tryTimes = 5;
		for(int count = 0; count < tryTimes; count++){
			logger.info(String.format("Creating cloud snapshot %s from cloud disk %s, try #%d", snapshotName, request.getVolumeId(), count));
			try{
				return cloudOBJ.createCloudDiskSnapshot(request);
			}catch(CloudException ce)	{
				logger.error("Failed to create snapshot, " + ce.getMessage());
				//Retry only when the snapshot creation rate limit is exceeded
				if(!StringUtil.isEmptyOrNull(ce.getErrorCode()))	{
					if(count < tryTimes - 1 && ce.getErrorCode().equalsIgnoreCase("SnapshotCreationPerVolumeRateExceeded"))	{
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) { }
						continue;
					}	
				}
				throw ce;
				
			}
		}
		return null;
		
	}
	
	/**
	 * The ID is logged first; null or empty IDs then return without a request.
	 */
	public static void deleteSnapshot(ICloudCompute cloudOBJ, String ssId) throws CloudException {
				
		logger.info("Deleting snapshot ID " + ssId);
		if(StringUtil.isEmptyOrNull(ssId))
		{
			return;
		}
		
		CloudSnapshotRequest request = new CloudSnapshotRequest();
		request.setSnapshotId(ssId);	
		cloudOBJ.deleteCloudDiskSnapshot(request);
	}

	/**
	 * Maps the first failover mechanism to a connection. EC2 chooses the AMAZON or AMAZON_CHINA
	 * provider from isAmazonGlobal and uses the access and secret keys. Its proxy settings are not
	 * applied, so proxy stays null. Azure adds subscription and tenant, plus a proxy when enabled.
	 * Other types give null.
	 */
	private static VCMCloudConnection getCloudConnection(
			FailoverJobScript failoverJobScript) {
		VirtualizationType virtualType = failoverJobScript.getVirtualType();
		VCMCloudConnection conn = new VCMCloudConnection();
		
		if (virtualType == VirtualizationType.AmazonEC2) {
			AmazonEC2 ec2 = (AmazonEC2) failoverJobScript.getFailoverMechanism().get(0);
			if (ec2.isAmazonGlobal()) {
				conn.provider = CloudProvider.AMAZON;
			} else {
				conn.provider = CloudProvider.AMAZON_CHINA;
			}
			conn.credentials = new CloudCredentials();
			conn.credentials.setClientID(ec2.getAccessKey());
			conn.credentials.setClientKey(ec2.getSecretKey());
			conn.credentials.setCloudRegion(ec2.getAwsRegion());
			conn.region = ec2.getAwsRegion();

			if (ec2.isEnableProxyServer()) {
				logger.info("Not apply proxy info in failover job script.");
			}
		} else if (virtualType == VirtualizationType.MSAzure) {
			MSAzure azure = (MSAzure) failoverJobScript.getFailoverMechanism().get(0);
			conn.credentials = new CloudCredentials();
			conn.credentials.setClientID(azure.getClientID());
			conn.credentials.setClientKey(azure.getClientKey());
			conn.credentials.setCloudRegion(azure.getRegion());
			conn.credentials.setSubscription(azure.getSubscriptionID());
			conn.credentials.setTenantID(azure.getTenantID());
			conn.region = azure.getRegion();
			conn.provider = CloudProvider.AZURE;

			if (azure.isEnableProxy()) {
				conn.proxy = new CloudProxy();
				conn.proxy.setProxyHost(azure.getProxyServerName());
				conn.proxy.setProxyPort(azure.getProxyServerPort());
				conn.proxy.setProxyUsername(azure.getProxyUserName());
				conn.proxy.setProxyPassword(azure.getProxyPassword());
			}
		} else
			return null;
		
		return conn;
	}

	/**
	 * Replication counterpart. Unlike the failover version, EC2 proxy settings from the
	 * destination are applied when enabled.
	 */
	private static VCMCloudConnection getCloudConnection(
			ReplicationJobScript replicationJobScript) {
		VirtualizationType virtualType = replicationJobScript.getVirtualType();
		VCMCloudConnection conn = new VCMCloudConnection();
		if (virtualType == VirtualizationType.AmazonEC2) {
			AmazonEC2Storage ec2Storage = (AmazonEC2Storage) replicationJobScript.getReplicationDestination().get(0);
			if (ec2Storage.isAmazonGlobal()) {
				conn.provider = CloudProvider.AMAZON;
			} else {
				conn.provider = CloudProvider.AMAZON_CHINA;
			}
			conn.credentials = new CloudCredentials();
			conn.credentials.setClientID(ec2Storage.getAccessKey());
			conn.credentials.setClientKey(ec2Storage.getSecretKey());
			conn.credentials.setCloudRegion(ec2Storage.getAwsRegion());
			conn.region = ec2Storage.getAwsRegion();

			if (ec2Storage.isEnableProxyServer()) {
				conn.proxy = new CloudProxy();
				conn.proxy.setProxyHost(ec2Storage.getProxyServerName());
				conn.proxy.setProxyPort(ec2Storage.getProxyServerPort());
				conn.proxy.setProxyUsername(ec2Storage.getProxyUserName());
				conn.proxy.setProxyPassword(ec2Storage.getProxyPassword());
			}
		} else if (virtualType == VirtualizationType.MSAzure) {
			conn.provider = CloudProvider.AZURE;
			MSAzureReplicationDestination azureStorage = (MSAzureReplicationDestination) replicationJobScript
					.getReplicationDestination().get(0);

			conn.credentials = new CloudCredentials();
			conn.credentials.setClientID(azureStorage.getClientID());
			conn.credentials.setClientKey(azureStorage.getClientKey());
			conn.credentials.setCloudRegion(azureStorage.getRegion());
			conn.credentials.setSubscription(azureStorage.getSubscriptionID());
			conn.credentials.setTenantID(azureStorage.getTenantID());
			conn.region = azureStorage.getRegion();

			if (azureStorage.isEnableProxy()) {
				conn.proxy = new CloudProxy();
				conn.proxy.setProxyHost(azureStorage.getProxyServerName());
				conn.proxy.setProxyPort(azureStorage.getProxyServerPort());
				conn.proxy.setProxyUsername(azureStorage.getProxyUserName());
				conn.proxy.setProxyPassword(azureStorage.getProxyPassword());
			}
		} else
			return null;

		return conn;
	}

	/**
	 * Extracts every entry of the zip into destFolder, appending a backslash when it is missing.
	 * Directory entries are created and parent folders made as needed, and files are copied with
	 * 64 KiB buffers, overwriting existing ones. Any IOException is logged and gives false,
	 * including a missing zip or an entry that resolves outside the folder. Files already written
	 * stay in place.
	 */
	public static boolean unZipFile(String zipFileName, String destFolder) {
		try {
			String dest_folder = destFolder;
			if (!destFolder.endsWith("\\")) {
				dest_folder += "\\";
			}
			
			// try-with-resources closes the zip, the entry stream and the output stream even when
			// a copy fails partway.
			try (ZipFile zipfile = new ZipFile(zipFileName)) {
			Enumeration<? extends ZipEntry> emu = zipfile.entries();

			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();

				if (entry.isDirectory()) {
					resolveZipEntry(dest_folder, entry.getName()).mkdirs();
					continue;
				}

				File file = resolveZipEntry(dest_folder, entry.getName());

				try (BufferedInputStream bufferIs = new BufferedInputStream(zipfile.getInputStream(entry))) {

				File parent = file.getParentFile();

				if (parent != null && (!parent.exists())) {
					parent.mkdirs();
				}

				int buffer_size = 65536;
				try (FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, buffer_size)) {

				int count = 0;
				byte data[] = new byte[buffer_size];

				while ((count = bufferIs.read(data, 0, buffer_size)) != -1) {
					bos.write(data, 0, count);
				}

				bos.flush();
				}
				}
			}
			}
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
			return false;
		}
	}
	
	/**
	 * Resolves the entry against the canonical destination and rejects any path that leaves it.
	 * For example, an entry "../x.dll" resolves into the parent folder and raises IOException.
	 */
	private static File resolveZipEntry(String destFolder, String entryName) throws IOException {
		File dest = new File(destFolder).getCanonicalFile();
		File target = new File(dest, entryName).getCanonicalFile();
		if (!target.toPath().startsWith(dest.toPath())) {
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		return target;
	}
	
	/**
	 * Looks for the saved record with the same file name, matched exactly and case-sensitively.
	 * With no record, the file is needed. With a record, it is not needed when the remote MD5 is
	 * empty or equals the saved one ignoring case. An unreachable server leaves the MD5 empty, so
	 * the saved copy is kept.
	 */
	private static boolean needDownload(CloudDriverFilesManager manager,CloudDriverFileInfo fileInfo)	{
		boolean result = true;
		for(CloudDriverFileInfo info:manager.getDriverFiles().getDriverFiles())
		{
			if(info.getFileName().compareTo(fileInfo.getFileName()) == 0)
			{
				if(fileInfo.getMd5().isEmpty() || info.getMd5().compareToIgnoreCase(fileInfo.getMd5()) == 0)
				{
					result = false;
				}		
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Reads the headers for a package URL without downloading the body. If the first response
	 * carries a Location header, one redirect is followed by hand and its response supplies the
	 * headers. The ETag, with quotes removed, is stored as the MD5, and Last-Modified is stored as
	 * it is. Any error, such as a null URL, is logged and returns the info with an empty MD5.
	 */
	private static CloudDriverFileInfo getRemoteDriverFileInfo(String fileName,String fileUrl)	{
		URL url = null;
		URLConnection con = null;
		URLConnection con1 = null;
		CloudDriverFileInfo fileInfo = new CloudDriverFileInfo();
		
		try {
			fileInfo.setFileName(fileName);
			fileInfo.setMd5("");
			url = new URL(fileUrl);
			con = url.openConnection(); 
			Map<String, List<String>> headers = con.getHeaderFields();
			
			List<String> location = headers.get("Location");
	
			if(location!=null&&location.size()>0)
			{
				URL url1 = new URL(location.get(0));
				con1 = url1.openConnection(); 
				Map<String, List<String>> headers1 = con1.getHeaderFields();
									
				List<String> md5_values = headers1.get("ETag");
	
				if(md5_values!=null&&md5_values.size()>0)
				{
					String md5 = md5_values.get(0);
					fileInfo.setMd5(md5.replace("\"", ""));
				}	
				
				List<String> lastModified = headers1.get("Last-Modified");
				if(lastModified!=null&&lastModified.size()>0)
				{
					fileInfo.setLastModified(lastModified.get(0));
				}
			}
			else
			{	
				// Without a redirect, the headers of the first connection are used directly.
				Map<String, List<String>> headers1 = con.getHeaderFields();
										
				List<String> md5_values = headers1.get("ETag");
	
				if(md5_values!=null&&md5_values.size()>0)
				{
					String md5 = md5_values.get(0);
					fileInfo.setMd5(md5.replace("\"", ""));
				}
				
				List<String> lastModified = headers1.get("Last-Modified");
				if(lastModified!=null&&lastModified.size()>0)
				{
					fileInfo.setLastModified(lastModified.get(0));
				}
			}		
		} catch (Exception e) {
			String errorMsg=String.format("Failed to get remote file [%s], the error is [%s]",fileName, e.getLocalizedMessage());
			logger.info(errorMsg);
		} finally {
			disconnect(con);
			disconnect(con1);
		}
		return fileInfo;
	}
	
	/**
	 * Only HTTP connections have a disconnect; other connection kinds are left alone.
	 */
	private static void disconnect(URLConnection con) {
		if (con instanceof HttpURLConnection) {
			((HttpURLConnection) con).disconnect();
		}
	}

	/**
	 * Null or empty input is returned unchanged. A malformed URL is logged and gives null, which
	 * callers treat like an absent value.
	 */
	private static String testURL(String url) {
		if (StringUtil.isEmptyOrNull(url)) {
			return url;
		}
		try {
			new URL(url);
			return url;
		} catch (MalformedURLException e) {
			logger.warn("input is not a valid url :" + url);
			return null;
		}

	}

	/**
	 * Builds the package URLs. If EC2Resource.properties exists in the data folder, it is read
	 * with keys config, pv08, pv12, ena214, nvme and pci. Otherwise the registry install path
	 * leads to Customization\Links.properties, which uses its own key names. A missing or
	 * malformed value leaves that S3DriverConfig value as it was. A failure to check or read the
	 * first file returns the config without overrides. Registry or Links.properties errors are
	 * printed, and any values set before the error are kept.
	 */
	private static S3DriverConfig loadConfigFromFile() {
		S3DriverConfig ret = new S3DriverConfig();
		Path config = Paths.get(ServiceContext.getInstance().getDataFolderPath(), ec2_resource);
		Properties properties = new Properties();
		boolean isExist = false;
		try {
			isExist = Files.exists(config);
		} catch (Throwable e) {
			logger.error("Fail to check the config return default setting", e);
			return ret;
		}
		if (isExist == true) {

			try {
				try (InputStream in = Files.newInputStream(config)) {
					properties.load(in);
				}
			} catch (Throwable e) {
				logger.error("Fail to load the config", e);
				return ret;
			}
			logger.debug("Load: " + properties);

			String configUrl = testURL(properties.getProperty("config"));
			if (!StringUtil.isEmptyOrNull(configUrl)) {
				ret.setConfigUrl(configUrl);
			}
			String pv08 = testURL(properties.getProperty("pv08"));
			if (!StringUtil.isEmptyOrNull(pv08)) {
				ret.setPvUrl08(pv08);
			}

			String pv12 = testURL(properties.getProperty("pv12"));
			if (!StringUtil.isEmptyOrNull(pv12)) {
				ret.setPvUrl12(pv12);
			}
			
			String ena214 = testURL(properties.getProperty("ena214"));
			if (!StringUtil.isEmptyOrNull(ena214)) {
				ret.setEnaUrl214(ena214);
			}
			
			String nvme = testURL(properties.getProperty("nvme"));
			if (!StringUtil.isEmptyOrNull(nvme)) {
				ret.setNvmeUrl(nvme);
			}
			
			String pci = testURL(properties.getProperty("pci"));
			if (!StringUtil.isEmptyOrNull(pci)) {
				ret.setAwspci(pci);
			}
		} else 
		{
			logger.info("The EC2Resource.properties file doesnt exist.Loading from Links.properties file");
			WindowsRegistry registry;
			try {
				registry = new WindowsRegistry();
				int handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot()+"\\InstallPath");
				String homeFolder = registry.getValue(handle, "Path");
				registry.closeKey(handle);
				Path path = Paths.get(homeFolder, "Customization", "Links.properties");
				Properties linksproperties = new Properties();
				try (InputStream in = Files.newInputStream(path)) {
					linksproperties.load(in);
				}
				String configUrl = testURL(linksproperties.getProperty("EC2InstallDriver"));
				if (!StringUtil.isEmptyOrNull(configUrl)) {
					ret.setConfigUrl(configUrl);
				}
				String pv08 = testURL(linksproperties.getProperty("EC2CitrixPVDriver"));
				if (!StringUtil.isEmptyOrNull(pv08)) {
					ret.setPvUrl08(pv08);
				}
				String pv12 = testURL(linksproperties.getProperty("EC2AWSPVDriver"));
				if (!StringUtil.isEmptyOrNull(pv12)) {
					ret.setPvUrl12(pv12);
				}
				String ena214 = testURL(linksproperties.getProperty("AwsEnaNetworkDriver"));
				if (!StringUtil.isEmptyOrNull(ena214)) {
					ret.setEnaUrl214(ena214);
				}		
				String nvme = testURL(linksproperties.getProperty("AWSNVMe"));
				if (!StringUtil.isEmptyOrNull(nvme)) {
					ret.setNvmeUrl(nvme);
				}
				String pci = testURL(linksproperties.getProperty("AWSPCISerialDriver"));
				if (!StringUtil.isEmptyOrNull(pci)) {
					ret.setAwspci(pci);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}

		return ret;

	}
	
	
	/**
	 * Shared state set by setOSVersion and read by downloadUnzipEC2Drivers. interDriverDownloadURL
	 * stays empty for any version other than 6.1, 6.2, 6.3 and 10.0, and that disables the per-OS
	 * driver folder.
	 */
	public static String OSVersion = "";
	public static String interDriverDownloadURL = "";
	
	public static String getOSVersion() {
		return OSVersion;
	}
	/**
	 * Stores the OS version, then reads Links.properties and picks the package name and URL key by
	 * exact string match. "6.1" uses the legacy exe name and key intelDriverOS61Url, while "6.2",
	 * "6.3" and "10.0" each use their own key. OSVersion is set before anything can fail, but a
	 * registry or file error leaves the package name and URL as they were.
	 */
	public static void setOSVersion(String oSVersion) {
		try{
			OSVersion = oSVersion;
			WindowsRegistry registry = new WindowsRegistry();
			int handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot()+"\\InstallPath");
			String homeFolder = registry.getValue(handle, "Path");
			registry.closeKey(handle);
			Path path = Paths.get(homeFolder, "Customization", "Links.properties");
			Properties linksproperties = new Properties();
			try (InputStream in = Files.newInputStream(path)) {
				linksproperties.load(in);
			}
			if(OSVersion.compareTo(new String("6.1")) == 0){ 

				VCMCloudManager.ec2_local_intel_exe = "PROWinx64Legacy.exe";
				VCMCloudManager.interDriverDownloadURL = testURL(linksproperties.getProperty("intelDriverOS61Url"));
				       
			}else if(OSVersion.compareTo(new String("6.2")) == 0){ 
				VCMCloudManager.ec2_local_intel_exe = "PROWinx64.exe";
				VCMCloudManager.interDriverDownloadURL = testURL(linksproperties.getProperty("intelDriverOS62Url"));
				            
			} else if(OSVersion.compareTo(new String("6.3")) == 0){ 
				VCMCloudManager.ec2_local_intel_exe = "PROWinx64.exe";
				VCMCloudManager.interDriverDownloadURL =  testURL(linksproperties.getProperty("intelDriverOS63Url"));
			} else if(OSVersion.compareTo(new String("10.0")) == 0){ 
				VCMCloudManager.ec2_local_intel_exe = "PROWinx64.exe";
				VCMCloudManager.interDriverDownloadURL =  testURL(linksproperties.getProperty("intelDriverOS10Url"));
			}
		}catch(Exception e){
			logger.error("Failed to load: ",e);
		}		
	}
	

	
	
	/**
	 * Refreshes the driver folder in a fixed order: load the saved record or a default one, read
	 * remote headers for every package, download those that changed or are missing locally, unzip
	 * each package, then save the record for what was updated. A download failure other than
	 * RES_DONOTUPDATE returns its code at once, before anything is unzipped. An unzip failure
	 * returns RES_DONOTUPDATE. A failure of the per-OS package does not stop the run.
	 */
	public static int downloadUnzipEC2Drivers(String driverPath) {
		// driverPath is the local folder
		String cloudPath = driverPath;
		if (!cloudPath.endsWith("\\")) {
			cloudPath += "\\";
		}
		boolean needUpdateManager = false;
		CloudDriverFilesManager manager = new CloudDriverFilesManager();
		String cloud_driver_files_path = cloudPath + cloud_driver_files;
		File driverFiles = new File(cloud_driver_files_path);
		// An existing record is loaded from the folder; otherwise the manager starts from its
		// default file for this folder.
		if (driverFiles.exists()) {
			manager.init(cloud_driver_files_path);
		} else {
			manager.initWithDefaultFile(cloudPath);
		}
		
		String ec2_config_file = cloudPath + ec2_local_config;
		String ec2_pv_12 = cloudPath + ec2_local_pv_12;
		String ec2_pv_08 = cloudPath + ec2_local_pv_08;
		String ec2_ena_214 = cloudPath + ec2_local_ena_214;
		String ec2_pci = cloudPath + ec2_local_pci;
		String ec2_nvme = cloudPath + ec2_local_nvme;
		
		
		String ec2_intel = cloudPath + ec2_local_intel_exe;
		S3DriverConfig config = loadConfigFromFile();
		
		// The per-OS URL from setOSVersion is handed to S3DriverConfig statically before the
		// package headers are read.
		S3DriverConfig.setDefault_ec2_intel(interDriverDownloadURL);
		
		// With a URL set, the per-OS package goes into IntelDrivers\<OSVersion> under the driver
		// folder, for example "IntelDrivers\6.3", which is created if missing.
		if (interDriverDownloadURL.isEmpty() == false) {
			ec2_local_intel_path =  "IntelDrivers\\"+ OSVersion;
			ec2_intel = cloudPath +"IntelDrivers\\"+ OSVersion +"";
			File driverPath1 = new File(ec2_intel);
			if (!driverPath1.exists()) {
				driverPath1.mkdirs();
			}
		    
		}

		CloudDriverFileInfo configFileInfo = getRemoteDriverFileInfo(ec2_local_config, config.getConfigUrl());
		CloudDriverFileInfo pv12FileInfo = getRemoteDriverFileInfo(ec2_local_pv_12, config.getPvUrl12());
		CloudDriverFileInfo pv08FileInfo = getRemoteDriverFileInfo(ec2_local_pv_08, config.getPvUrl08());
		CloudDriverFileInfo ena214FileInfo = getRemoteDriverFileInfo(ec2_local_ena_214, config.getEnaUrl214());
		CloudDriverFileInfo nvmeFileInfo = getRemoteDriverFileInfo(ec2_local_nvme, config.getNvmeUrl());
		CloudDriverFileInfo pciFileInfo = getRemoteDriverFileInfo(ec2_local_pci, config.getAwspci());

		CloudDriverFileInfo intelFileInfo = getRemoteDriverFileInfo(ec2_local_intel_exe, S3DriverConfig
						.getDefault_ec2_intel());	
		
		// A package is downloaded when its remote MD5 differs from the record or its zip is
		// missing locally. Deleting a zip therefore forces a fresh download even when the record
		// matches.
		boolean needUpdateConfig = needDownload(manager, configFileInfo) || !(new File(cloudPath + "EC2Install.zip").exists());
		boolean needUpdatepv12 = needDownload(manager, pv12FileInfo) || !(new File(cloudPath + "AWSPVDriverSetup.zip").exists());
		boolean needUpdatepv08 = needDownload(manager, pv08FileInfo) || !(new File(cloudPath + "Citrix-Win_PV.zip").exists());
		boolean needUpdateena214 = needDownload(manager, ena214FileInfo) || !(new File(cloudPath + "AwsEnaNetworkDriver.zip").exists());
		boolean needUpdateNvme = needDownload(manager, nvmeFileInfo) || !(new File(cloudPath + "AWSNVMe.zip").exists());
		boolean needUpdatePCI = needDownload(manager, pciFileInfo) || !(new File(cloudPath + "AWSPCISerialDriver.zip" ).exists());
		boolean needUpdateIntel = needDownload(manager, intelFileInfo) || !(new File( ec2_intel +"\\"+ ec2_local_intel_zip ).exists());

		int ret = RES_OK;
		int retry_times = 5;
		
		// RES_DONOTUPDATE clears the flag, so the record is not updated for a copy that was not
		// replaced; the older zip is still unzipped below.
		if(needUpdateConfig)
		{
			ret = downLoadFile(config.getConfigUrl(), ec2_config_file, configFileInfo.getMd5(),retry_times);
		
			if (ret != RES_OK)
			{
				if(ret == RES_DONOTUPDATE){
					needUpdateConfig = false;
				}
				else
					return ret;
			}
		}
		if(needUpdatepv12)
		{
			ret = downLoadFile(config.getPvUrl12(), ec2_pv_12,
		     		pv12FileInfo.getMd5(),retry_times);
		
			if (ret != RES_OK) {
				if(ret == RES_DONOTUPDATE){
					needUpdatepv12 = false;
				}
				else
					return ret;
			}
		} 
		if(needUpdatepv08)
		{
			ret = downLoadFile(config.getPvUrl08(), ec2_pv_08,
		     		pv08FileInfo.getMd5(),retry_times);
		
			if (ret != RES_OK) {
				if(ret == RES_DONOTUPDATE){
					needUpdatepv08 = false;
				}
				else
					return ret;
			}
		} 
		
		if(needUpdateena214)
		{
			ret = downLoadFile(config.getEnaUrl214(), ec2_ena_214,
		     		ena214FileInfo.getMd5(),retry_times);
		
			if (ret != RES_OK) {
				if(ret == RES_DONOTUPDATE){
					needUpdateena214 = false;
				}
				else
					return ret;
			}
		} 
		if(needUpdatePCI)
		{
			ret = downLoadFile(config.getAwspci(), ec2_pci,
		     		pciFileInfo.getMd5(),retry_times);
		
			if (ret != RES_OK) {
				if(ret == RES_DONOTUPDATE){
					needUpdatePCI = false;
				}
				else
					return ret;
			}
		} 
		if(needUpdateNvme)
		{
			ret = downLoadFile(config.getNvmeUrl(), ec2_nvme,
		     		nvmeFileInfo.getMd5(),retry_times);
		
			if (ret != RES_OK) {
				if(ret == RES_DONOTUPDATE){
					needUpdateNvme = false;
				}
				else
					return ret;
			}
		} 		
		if(needUpdateIntel)
		{
			// The per-OS package is downloaded with no MD5, so only the size check applies. It is
			// saved under the .exe name and renamed to .zip below.
			ret = downLoadFile(config.getIntelURL(),
					ec2_intel + "\\" + ec2_local_intel_exe, null,retry_times);
		
			// A failed Intel driver download does not stop the process
			if (ret != RES_OK && ret == RES_DONOTUPDATE) {
				needUpdateIntel = false;
			}
			
		} 
		
		/**
		 * The Intel driver package is saved with the .exe name;
		 * rename it to .zip so that it can be unzipped below
		 */
		String ec2_config_intel_zip_path = ec2_intel + "\\"+ ec2_local_intel_zip;
		if(!ec2_intel.isEmpty()){
		
	         // File (or directory) with old name
	         File oldName = new File(ec2_intel + "\\" + ec2_local_intel_exe);

	         // File (or directory) with new name
	         File newName = new File(ec2_config_intel_zip_path);

	         // renameTo returns false and changes nothing when the .exe is absent, for instance
	         // when nothing was downloaded this run. The outcome goes only to standard output.
	         if (oldName.renameTo(newName)) {
	            System.out.println("Renamed successfully");
	         } 
		}
		
		
		
		
		// Each package is unzipped on every run, not only when it was downloaded, so the extracted
		// folders are rewritten from the local zips. The first failure among the six main packages
		// returns RES_DONOTUPDATE and skips saving the record.
		if (!unZipFile(ec2_config_file, cloudPath + "EC2Install\\")) {
			logger.error("Failed to unzip Ec2Install.zip");
			return RES_DONOTUPDATE;
		}

		if (!unZipFile(ec2_pv_12, cloudPath + "AWSPVDriverSetup\\")) {
			logger.error("Failed to unzip AWSPVDriverSetup.zip");
			return RES_DONOTUPDATE;
		}

		if (!unZipFile(ec2_pv_08, cloudPath + "XenPV\\")) {
			logger.error("Failed to unzip XenPV.zip");
			return RES_DONOTUPDATE;
		}
				
		if (!unZipFile(ec2_ena_214, cloudPath + "AwsEnaNetworkDriver\\")) {
			logger.error("Failed to unzip AwsEnaNetworkDriver.zip");
			return RES_DONOTUPDATE;
		}
		
		
		if (!unZipFile(ec2_nvme, cloudPath + "AWSNVMe\\")) {
			logger.error("Failed to unzip AWSNVMe.zip");
			return RES_DONOTUPDATE;
		}
		
		if (!unZipFile(ec2_pci, cloudPath + "AWSPCISerialDriver\\")) {
			logger.error("Failed to unzip AWSPCISerialDriver.zip");
			return RES_DONOTUPDATE;
		}
				
		
		// A failure to unzip the per-OS package is only logged and does not change the result.
		if (!unZipFile(ec2_config_intel_zip_path, ec2_intel+"\\")) {
			logger.error("Failed to unzip IntelDrivers ");
		}

		
		// The record is updated only for packages whose flag is still set, and it is written once
		// at the end if anything changed.
		if(needUpdateConfig)	{
			manager.updateFileInfo(configFileInfo);
			needUpdateManager = true;
		}
		
		if(needUpdatepv12){
			manager.updateFileInfo(pv12FileInfo);
			needUpdateManager = true;
		}
		
		
		if(needUpdatepv08){
			manager.updateFileInfo(pv08FileInfo);
			needUpdateManager = true;
		}
			
		if(needUpdateena214){
			manager.updateFileInfo(ena214FileInfo);
			needUpdateManager = true;
		}
		
		if(needUpdateNvme){
			manager.updateFileInfo(nvmeFileInfo);
			needUpdateManager = true;
		}
		
		if(needUpdatePCI){
			manager.updateFileInfo(pciFileInfo);
			needUpdateManager = true;
		}
		
		if(needUpdateIntel){
			manager.updateFileInfo(intelFileInfo);
			needUpdateManager = true;
		}
		
		if(needUpdateManager)	{
			manager.save(cloud_driver_files_path);
		}
		return RES_OK;

	}
	
	/**
	 * Downloads file_url to localFileName with up to retry attempts, at least one. When the target
	 * already exists, the download goes to a side file named with the thread ID, such as
	 * "EC2Install.zip-42", so the working copy is not touched until the new one is complete. A
	 * connection reset retries, and an MD5 mismatch deletes the side file and retries. Any other
	 * result ends the loop. A null or empty md5 skips the checksum.
	 */
	public static int downLoadFile(String file_url, String localFileName,
			String md5,int retry) {
		int result = RES_OK;
		if (retry < 1) {
			retry = 1;
		}
		logger.info("The thread id is:"+Thread.currentThread().getId());
		File f = new File(localFileName);
		boolean isFileExist = f.exists();
		String driverfilename = localFileName
				+ (isFileExist ? "-" + Thread.currentThread().getId() : "");

		while (retry > 0) {
			retry--;

			result = downLoadaFile(file_url, driverfilename);
			if (result == RES_CONNECTION_RESET) {
				continue;
			} else if (result == RES_OK && !StringUtil.isEmptyOrNull(md5)) {

				String fileMd5 = calcFileMD5(driverfilename);

				// The comparison ignores case; calcFileMD5 produces lower-case hex.
				if (fileMd5.compareToIgnoreCase(md5) == 0) {
					break;
				} else {
					if (retry == 0) {
						logger
								.error("There is md5 mismatch for driver "
										+ localFileName.substring(localFileName
												.lastIndexOf("\\") + 1));
						logger
								.error("The md5 value from URL header is : "
										+ md5
										+ " ,the md5 value calculated from downloaded file is : "
										+ fileMd5);
					}
				}
				// If the last attempt also mismatches, the result stays MD5_MISMATCH and the side
				// file is gone.
				result = MD5_MISMATCH;
				File file = new File(driverfilename);
				file.delete();
			} else {
				break;
			}
		}

		// On success over an existing file, the old file is deleted and the side file renamed onto
		// it under a class-wide lock, so concurrent downloads swap files one at a time. If the old
		// file cannot be deleted, the result is RES_DONOTUPDATE and the old file stays. If the
		// rename fails after the delete, the result is RES_FAILED.
		if (result == RES_OK) {
			if (isFileExist) {
				synchronized (VCMCloudManager.class) {
					File newDriverFile = null;
					try {
						
						newDriverFile = new File(driverfilename);
						if (f.delete()) {
						
							if (newDriverFile.renameTo(f) == false) {
								result = RES_FAILED;
								logger.info("Failed to rename new file and old file is deleted.");
							}
						} else {
							result = RES_DONOTUPDATE;
							logger.info("Failed to delete old file and replace new driver so the old driver is used for driver injection");
						}

					} catch (Exception e) {
						logger.error(String.format("%s", e));
					}
					finally {
						if(newDriverFile.exists() )
						{
							newDriverFile.delete();
						}
					}
					
				}

			}
		} else {
			// On failure the partial file is deleted. When an older copy is present, the result
			// becomes RES_DONOTUPDATE so that callers keep using it.
			File file = new File(driverfilename);
			file.delete();
			if (isFileExist) {
				logger.info("Failed to download new driver .The old driver is used for driver injection");
				result = RES_DONOTUPDATE;
			}

		}

		return result;
	}
	
	/**
	 * Timer for one download. It sleeps for the given number of seconds, and the read loop in
	 * downLoadaFile stops once the thread is no longer alive. Interrupting it ends the sleep
	 * early.
	 */
	private static class  WaitThread extends Thread{
		int waitTime = 0;
		public WaitThread(int waitTimeInSec){
			this.waitTime = waitTimeInSec;
		}
		@Override
		public void run() {

			try {
				Thread.sleep(this.waitTime * 1000);
				return;
			} catch (InterruptedException e) {
			}
		}
		
	}

	/**
	 * Fetches one URL into localFileName. Like getRemoteDriverFileInfo, it follows a single
	 * Location redirect by hand and reads Content-Length. It sets a 60-second connect timeout and
	 * a 300-second read timeout, then copies in 4 KiB blocks while a WaitThread runs. A
	 * SocketException gives RES_CONNECTION_RESET; other IO errors or an expired timer give
	 * RES_FAILED, as does a completed file whose length differs from a known Content-Length.
	 */
	private static int downLoadaFile(String file_url, String localFileName) {
		URL url = null;
		InputStream is = null;
		OutputStream file = null;
		long file_content_length = 0L;
		try {
			url = new URL(file_url);
			URLConnection con = url.openConnection();
			Map<String, List<String>> headers = con.getHeaderFields();

			List<String> location = headers.get("Location");
			if (location != null && location.size() > 0) {
				URL url1 = new URL(location.get(0));
				URLConnection con1 = url1.openConnection();
				Map<String, List<String>> headers1 = con1.getHeaderFields();

				if (headers1 != null && headers1.size() != 0) {
					List<String> content_lengths = headers1.get("Content-Length");
					// A missing Content-Length header gives -1, which disables the size check at
					// the end.
					file_content_length = content_lengths != null ? Long.parseLong(content_lengths.get(0)) : -1L;
				} else {
					logger.error("Couldnt get the content length");
				}
				int timeout = 60000;
				con1.setConnectTimeout(timeout);
				con1.setReadTimeout(timeout * 5);

				is = con1.getInputStream();
				// The first connection is closed once the redirected stream is open.
				disconnect(con);
			} else {
				Map<String, List<String>> headers1 = con.getHeaderFields();

				if (headers1 != null && headers1.size() != 0) {
					List<String> content_lengths = headers1.get("Content-Length");
					file_content_length = content_lengths != null ? Long.parseLong(content_lengths.get(0)) : -1L;
				} else {
					logger.error("Couldnt get the content length");
				}
				int timeout = 60000;
				con.setConnectTimeout(timeout);
				con.setReadTimeout(timeout * 5);
				is = con.getInputStream();
			}

			file = new FileOutputStream(localFileName);
			int read_bytes = 0;
			byte[] buffer = new byte[4096];

			// The total download time defaults to 60 seconds and can be changed through the
			// WaitTimeForDriverDownloadEC2InSec value under the product registry root. An
			// unreadable or non-numeric value is logged and the default is kept.
			int waitTimeinSeconds = 60;
			String rootRegistry = CommonRegistryKey.getD2DRegistryRoot();
			WindowsRegistry registry = new WindowsRegistry();
			int handle = 0;
			try {
				handle = registry.openKey(rootRegistry);
				String value = registry.getValue(handle,
						"WaitTimeForDriverDownloadEC2InSec");
				if (StringUtil.isEmptyOrNull(value) == false) {
					waitTimeinSeconds = Integer.parseInt(value);
				}
			} catch (Exception e1) {
				logger.error(String.format("%s", e1));
			} finally {
				if (handle != 0) {
					try {
						registry.closeKey(handle);
					} catch (Exception e) {
						// Ignore
					}
				}
			}
			WaitThread wait = new WaitThread(waitTimeinSeconds);
			wait.start();
			wait.setName("VSB2EC2WaitingThread");
			// The timer is checked after each read, so a read blocked on the network ends only
			// through the read timeout, not through the timer.
			while ((read_bytes = is.read(buffer)) != -1) {
				if(wait.isAlive() == false)
					break;
				file.write(buffer, 0, read_bytes);
			}
			
			// Stopping with data left means the time limit expired. The result is RES_FAILED, and
			// downLoadFile deletes the partial file.
			if(read_bytes != (-1) && wait.isAlive() == false)
			{
				logger.error("The driver download took more than expected time.");
				return RES_FAILED;
			}
			// On normal completion the timer is interrupted so that its thread ends at once.
			if(read_bytes == (-1) && wait.isAlive() == true )
			{
				wait.interrupt();
			}
			
			
			file.flush();
		} catch (IOException e) {
			logger.error(String.format("%s", e));
			if (e instanceof SocketException) {
				return RES_CONNECTION_RESET;
			}
			return RES_FAILED;
		} finally {
			logger.info("in finally of DownloadaFile");
			try {
				if (file != null) {
					file.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				logger.error(e);
			}

		}
		// The size is checked after the streams are closed, so the length on disk includes
		// everything flushed.
		File driverFile = new File(localFileName);
		long downloadedFileLength = driverFile.length();
		if (file_content_length >= 0 && file_content_length != downloadedFileLength) {
			logger
					.error("The downloaded file size doesnt match.The file size from URL header is:"
							+ file_content_length
							+ " and the ownloaded file size is:"
							+ downloadedFileLength);
			return RES_FAILED;
		}
		return RES_OK;
	}
	
	/**
	 * Returns the file's MD5 as 32 lower-case hex characters. It returns an empty string when the
	 * file is missing and null when reading fails. Each byte is masked with 0xFF and padded to two
	 * digits, so byte 0x0A gives "0a" rather than "a".
	 */
	public static String calcFileMD5(String fileName) {
		if(new File(fileName).exists() == false)
			return "";		
		//64 KiloBytes buffer
		int bufferSize = 65536;
		FileInputStream fileInputStream = null;
		DigestInputStream digestInputStream = null;
		try {
			// Obtain a messagedigest object.
	    	 MessageDigest messageDigest = MessageDigest.getInstance("MD5");

	         // Register the messagedigest with the inputstream		
			fileInputStream = new FileInputStream(fileName);
			digestInputStream = new DigestInputStream(fileInputStream,
					messageDigest);

			// Read stream to EOF as normal...
			byte[] buffer = new byte[bufferSize];
			// The loop only pumps data through the digest; the bytes read are discarded.
			while (digestInputStream.read(buffer) > 0)
				;
			messageDigest = digestInputStream.getMessageDigest();
			// As array of bytes
			byte[] resultBytes = messageDigest.digest();
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < resultBytes.length; i++) {
			 String hexVal= Integer.toHexString(resultBytes[i] & 0xFF);
	
			  if(hexVal.length() < 2) {
			      stringBuilder.append(0);
			   }
			  stringBuilder.append(hexVal);
					}
			
			return stringBuilder.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
			return null;
		}
		finally{

			try{
				if(digestInputStream!=null)
					digestInputStream.close();
				if(fileInputStream!=null) 
					fileInputStream.close();
			}catch(Exception ex){
				//ignore
			}
		
		}
	}
	
	/**
	 * Asks the storage client whether prefix/remoteFile exists as a folder in the shared bucket or
	 * the given container.
	 */
	public static boolean checkIfFolderExist(ICloudStorage cloudStorageOBJ, String prefix, String remoteFile, String container) throws Exception
	{
		CloudObjectRequest request = new CloudObjectRequest();
		request.setBucketName(cloudBucketName);
		request.setObjectPrefix(prefix);		
		request.setRemoteName(remoteFile);
		request.setContainer(container);
		return cloudStorageOBJ.checkIfFolderExist(request);
	}
	
	/**
	 * Checks that each extracted package folder exists under driverPath. The folder names come
	 * from the zip names without their extension, except for the pv08 package, which
	 * downloadUnzipEC2Drivers extracts into "XenPV". Every missing folder is logged, not just the
	 * first, and the per-OS driver folder is not checked.
	 */
	public static boolean checkIfEc2DriversExist(String driverPath) {
		boolean drivers_exist = true;
		String cloudPath = driverPath;
		if (!cloudPath.endsWith("\\")) {
			cloudPath += "\\";
		}
		String ec2_config = cloudPath + ec2_local_config.substring(0, ec2_local_config.indexOf('.'));
		String ec2_pv_12 = cloudPath + ec2_local_pv_12.substring(0, ec2_local_pv_12.indexOf('.'));
		String ecc2_ena_214 = cloudPath + ec2_local_ena_214.substring(0, ec2_local_ena_214.indexOf('.'));
		String ecc2_nvme = cloudPath + ec2_local_nvme.substring(0, ec2_local_nvme.indexOf('.'));
		String ecc2_pci = cloudPath + ec2_local_pci.substring(0, ec2_local_pci.indexOf('.'));
		
		String ec2_pv_08 = cloudPath + "XenPV";
		
		

		// exists() already covers directories, so a plain file with the folder's name also passes
		// this check.
		File ec2_config_file = new File(ec2_config + "\\");
		if ( !(ec2_config_file.exists() || ec2_config_file.isDirectory()) ) {
			logger.error("The "+ec2_local_config.substring(0, ec2_local_config.indexOf('.'))+" driver doesn't exist");
			drivers_exist = false;
		}
		
				
		File ec2_pv_12_file = new File(ec2_pv_12 + "\\");
		if ( !(ec2_pv_12_file.exists() || ec2_pv_12_file.isDirectory()) ) {
			logger.error("The "+ec2_local_pv_12.substring(0, ec2_local_pv_12.indexOf('.'))+" driver doesn't exist");
			drivers_exist = false;
		}
		
		File ec2_pv_08_file = new File(ec2_pv_08 + "\\");
		if ( !(ec2_pv_08_file.exists() || ec2_pv_08_file.isDirectory()) ) {
			logger.error("The XenPV driver doesn't exist");
			drivers_exist = false;
		}	
		
		File ec2_ena_214_file = new File(ecc2_ena_214 + "\\");
		if ( !(ec2_ena_214_file.exists() || ec2_ena_214_file.isDirectory()) ) {
			logger.error("The AwsEnaNetworkDriver driver doesn't exist");
			drivers_exist = false;
		}
		
		
		File ec2_nvme_file = new File(ecc2_nvme + "\\");
		if ( !(ec2_nvme_file.exists() || ec2_nvme_file.isDirectory()) ) {
			logger.error("The AWSNVMe driver doesn't exist");
			drivers_exist = false;
		}
		
		File ec2_pci_file = new File(ecc2_pci + "\\");
		if ( !(ec2_pci_file.exists() || ec2_pci_file.isDirectory()) ) {
			logger.error("The AWSPCISerialDriver driver doesn't exist" );
			drivers_exist = false;
		}
		
		
		return drivers_exist;
	}
}
