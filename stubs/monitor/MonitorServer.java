// Stand-in for the monitor server of a standby VM (another agent's IFlashService_R16_5), at
// http://127.0.0.1:<port>/services/IFlashService_R16_5. Its machine is described by
// <folder>/cloud.properties (the instance metadata when it runs in a cloud: instanceId,
// availabilityZone, networkId, cloudType); without that file it is not in a cloud. Calls that act are
// recorded in <folder>/calls.txt (a node's bootable session and repository entry in full). It attaches
// a cloud disk to itself with the cloud stand-in account of cloud.properties (accessKey, secretKey,
// region); the disk is then the stand-in's volume file. As the source agent of a standby node it gives
// the node's backup destination (backup-<node>.properties) and checks accounts (users.properties).
package monitor;

import com.arcserve.cloud.CloudProviderFactory;
import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.model.CloudCredentials;
import com.arcserve.cloud.model.CloudProvider;
import com.arcserve.cloud.request.CloudDiskRequest;
import com.ca.arcflash.ha.model.VCMD2DBackupInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.webservice.IFlashService_R16_5;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.data.ServerCloudInfo;
import com.ca.arcflash.webservice.data.VersionInfo;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.jws.WebService;

import soaphost.SoapHost;
import standin.StandInFiles;

@WebService(endpointInterface = "com.ca.arcflash.webservice.IFlashService_R16_5", serviceName = "IFlashService_R16_5")
public class MonitorServer implements IFlashService_R16_5 {
	private final File folder;

	public MonitorServer(File folder) {
		this.folder = folder;
	}

	public VersionInfo getLiteVersionInfo(boolean includeDetails) {
		VersionInfo info = new VersionInfo();
		info.setHostName(HostNameUtil.getLocalHostName());
		info.setOsName(System.getProperty("os.name"));
		File file = new File(folder, "cloud.properties");
		if (file.isFile()) {
			Properties cloud;
			try {
				cloud = StandInFiles.load(file);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			ServerCloudInfo cloudInfo = new ServerCloudInfo();
			cloudInfo.setInstanceId(cloud.getProperty("instanceId"));
			cloudInfo.setAvailablilityZone(cloud.getProperty("availabilityZone"));
			cloudInfo.setNetworkId(cloud.getProperty("networkId"));
			cloudInfo.setCloudType(Integer.parseInt(cloud.getProperty("cloudType", "1")));
			info.setServerCloudInfo(cloudInfo);
		}
		return info;
	}

	private synchronized void record(String call) {
		try {
			StandInFiles.append(new File(folder, "calls.txt"), call);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void startHATransCloudServer() {
		record("startHATransCloudServer");
	}

	/** Attaches the disk to this instance with its cloud account (accessKey, secretKey, region) and gives its volume file. */
	public String getDiskPathforCloudDisk(FlashCloudDisk cloudDisk) throws Exception {
		record("getDiskPathforCloudDisk " + cloudDisk.getCloudDiskID());
		Properties cloud = StandInFiles.load(new File(folder, "cloud.properties"));
		CloudCredentials credentials = new CloudCredentials();
		credentials.setClientID(cloud.getProperty("accessKey"));
		credentials.setClientKey(cloud.getProperty("secretKey"));
		credentials.setCloudRegion(cloud.getProperty("region"));
		ICloudCompute ec2 = CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AMAZON);
		ec2.connect(credentials, null);
		CloudDiskRequest request = new CloudDiskRequest();
		request.setInstanceId(cloudDisk.getProxyInstanceID());
		request.setVolumeId(cloudDisk.getCloudDiskID());
		ec2.attachCloudDisk(request);
		return new File(System.getProperty("arcflash.cloud.dir", "target/cloud"), credentials.getClientID() + "/" + credentials.getCloudRegion()
				+ "/volumes/" + cloudDisk.getCloudDiskID()).getAbsolutePath();
	}

	public int configBootableSession(String afGuid, VMSnapshotsInfo snapshot) {
		record("configBootableSession " + afGuid + " " + snapshot.getSessionName() + " " + snapshot.getSessionGuid() + " "
				+ snapshot.getBootableSnapGuid() + " " + snapshot.getStrBootVolumeId() + " " + snapshot.getStrSystemVolumeId());
		return 0;
	}

	public void reportProductionServerRoot(String afGuid, String productionServerRoot) {
		record("reportProductionServerRoot " + afGuid + " " + productionServerRoot.replaceAll("\\s*\n\\s*", ""));
	}

	public void monitorVMForHA(String afGuid) {
		record("monitorVMForHA " + afGuid);
	}

	/** Arguments: the port and the folder. */
	public static void main(String[] args) throws Exception {
		SoapHost.start(Integer.parseInt(args[0]), "IFlashService_R16_5", new MonitorServer(new File(args[1]))).getServer().await();
	}

	/** The node's backup destination name and policy from <folder>/backup-<node>.properties. */
	public VCMD2DBackupInfo getVCMD2DBackupInfo(String afGuid) {
		Properties p;
		try {
			p = StandInFiles.load(new File(folder, "backup-" + afGuid + ".properties"));
		} catch (IOException e) {
			return null;
		}
		VCMD2DBackupInfo info = new VCMD2DBackupInfo();
		info.setBackupDestName(p.getProperty("backupDestName"));
		info.setRpsPolicyUUID(p.getProperty("rpsPolicyUUID"));
		return info;
	}

	/** Accepts the account of <folder>/users.properties (user=password). */
	public void validateUser(String username, String password, String domain) {
		Properties p;
		try {
			p = StandInFiles.load(new File(folder, "users.properties"));
		} catch (IOException e) {
			throw new IllegalArgumentException("No accounts");
		}
		if (password == null || !password.equals(p.getProperty(username)))
			throw new IllegalArgumentException("Wrong user name or password for " + username);
	}
}
