package com.ca.arcflash.webservice.service;

import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_nic;
import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.FailoverCommandFactory;
import com.ca.arcflash.failover.PreFailoverCommand;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.webservice.MonitorWebClientManager;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.DiskModel;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.repository.RepositoryManager;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;
import com.ca.arcflash.webservice.replication.SessionInfo;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.IPAddressInfo;
import com.ca.arcflash.jobscript.failover.IPSetting;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.NutanixAdapterV2;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.replication.BaseReplicationCommand;
import com.ca.arcflash.webservice.replication.CloudAmazonEC2ReplicationCommand;
import com.ca.arcflash.webservice.replication.CloudAzureReplicationCommand;
import com.ca.arcflash.webservice.replication.NutanixReplicationCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Virtual standby of nodes: their job scripts (replication, failover, heartbeat), the replication
 * and failover jobs that run them, session locks, alerts.
 */
public class HAService extends BaseService {
	private static final Logger log = Logger.getLogger(HAService.class);
	private static final HAService instance = new HAService();
	private static final String REPOSITORY_FILE = "repository.xml";
	public static final String DEFAULT_NUTANIX_VIRTIO_DRIVER_PATH = CommonUtil.D2DInstallPath + "VirtIODrivers\\";
	private static final AtomicLong nextFailoverJobID = new AtomicLong(System.currentTimeMillis() / 1000);

	private final Map<String, ReplicationJobScript> repJobScripts = new ConcurrentHashMap<String, ReplicationJobScript>();
	private final Map<String, FailoverJobScript> failoverJobScripts = new ConcurrentHashMap<String, FailoverJobScript>();
	private final Map<String, HeartBeatJobScript> heartBeatJobScripts = new ConcurrentHashMap<String, HeartBeatJobScript>();
	private final Set<String> incrementalBackupComplete = ConcurrentHashMap.newKeySet();
	private final Set<String> forceMergeAllSessions = ConcurrentHashMap.newKeySet();
	private final Map<String, String> vcmPolicies = new ConcurrentHashMap<String, String>();

	public static HAService getInstance() {
		return instance;
	}

	/** A node's job scripts and the policy that deployed them, as kept under the install folder. */
	public static class NodeJobScripts {
		public ReplicationJobScript replication;
		public FailoverJobScript failover;
		public HeartBeatJobScript heartBeat;
		public String policy;
	}

	/** The folder of the nodes' job scripts, one <node>.xml each, sealed with the machine key (they hold passwords). */
	private static File jobScriptFolder() {
		return new File(CommonUtil.D2DInstallPath + "Configuration", "HAJobScripts");
	}

	/** Keeps the node's job scripts for the next start; a node without any is deleted. */
	private synchronized void saveJobScripts(String afGuid) {
		String key = afGuid.toLowerCase();
		NodeJobScripts node = new NodeJobScripts();
		node.replication = repJobScripts.get(key);
		node.failover = failoverJobScripts.get(key);
		node.heartBeat = heartBeatJobScripts.get(key);
		node.policy = vcmPolicies.get(key);
		File file = new File(jobScriptFolder(), key + ".xml");
		try {
			if (node.replication == null && node.failover == null && node.heartBeat == null) {
				Files.deleteIfExists(file.toPath());
				return;
			}
			StringWriter xml = new StringWriter();
			JAXB.marshal(node, xml);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), getNativeFacade().encrypt(xml.toString()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			log.error("Failed to keep the job scripts of " + afGuid + ": " + e.getMessage());
		}
	}

	/** At start: the job scripts and policies the nodes had, as saveJobScripts kept them. */
	public synchronized void loadJobScripts() {
		repJobScripts.clear();
		failoverJobScripts.clear();
		heartBeatJobScripts.clear();
		vcmPolicies.clear();
		File[] files = jobScriptFolder().listFiles((dir, name) -> name.endsWith(".xml"));
		for (File file : files == null ? new File[0] : files)
			try {
				String key = file.getName().substring(0, file.getName().length() - 4);
				String xml = getNativeFacade().decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				NodeJobScripts node = JAXB.unmarshal(new StringReader(xml), NodeJobScripts.class);
				if (node.replication != null)
					repJobScripts.put(key, node.replication);
				if (node.failover != null)
					failoverJobScripts.put(key, node.failover);
				if (node.heartBeat != null)
					heartBeatJobScripts.put(key, node.heartBeat);
				if (node.policy != null)
					vcmPolicies.put(key, node.policy);
			} catch (Exception e) {
				log.error("Failed to read the job scripts " + file + ": " + e.getMessage());
			}
	}

	/** Keeps the node's replication job script and makes sure the repository knows the node. */
	public void updateRepJobScript(ReplicationJobScript jobScript) {
		repJobScripts.put(jobScript.getAFGuid().toLowerCase(), jobScript);
		saveJobScripts(jobScript.getAFGuid());
		RepositoryUtil repository = RepositoryUtil.getInstance(CommonUtil.D2DInstallPath + "Configuration\\repository.xml");
		try {
			if (repository.getProductionServerRoot(jobScript.getAFGuid()) == null) {
				ProductionServerRoot root = new ProductionServerRoot();
				root.setProductionServerAFUID(jobScript.getAFGuid());
				root.setProductionServerHostname(jobScript.getNodeName());
				repository.saveProductionServerRoot(root);
			}
		} catch (Exception e) {
			log.error("Failed to add the node to the repository: " + e.getMessage());
		}
	}

	public void updateFailoverJobScript(FailoverJobScript jobScript) {
		failoverJobScripts.put(jobScript.getAFGuid().toLowerCase(), jobScript);
		saveJobScripts(jobScript.getAFGuid());
	}

	public void updateHeartBeatJobScript(String afGuid, HeartBeatJobScript jobScript) {
		heartBeatJobScripts.put(afGuid.toLowerCase(), jobScript);
		saveJobScripts(afGuid);
	}

	public ReplicationJobScript getReplicationJobScript(String afGuid) {
		return afGuid == null ? null : repJobScripts.get(afGuid.toLowerCase());
	}

	public FailoverJobScript getFailoverJobScript(String afGuid) {
		return afGuid == null ? null : failoverJobScripts.get(afGuid.toLowerCase());
	}

	public HeartBeatJobScript getHeartBeatJobScript(String afGuid) {
		return afGuid == null ? null : heartBeatJobScripts.get(afGuid.toLowerCase());
	}

	private BaseReplicationCommand getReplicationCommand(ReplicationJobScript jobScript) throws ServiceException {
		if (jobScript == null || jobScript.getReplicationDestination() == null || jobScript.getReplicationDestination().isEmpty())
			throw new ServiceException("The node has no replication job", "VCM_NO_REPLICATION_JOB");
		if (jobScript.getReplicationDestination().get(0) instanceof NutanixAHVDestination)
			return new NutanixReplicationCommand();
		if (jobScript.getReplicationDestination().get(0) instanceof AmazonEC2Storage)
			return new CloudAmazonEC2ReplicationCommand();
		if (jobScript.getReplicationDestination().get(0) instanceof MSAzureReplicationDestination)
			return new CloudAzureReplicationCommand();
		throw new ServiceException("Unsupported replication destination", "VCM_NO_REPLICATION_JOB");
	}

	/** Runs the node's replication job now; returns its code (0 done, 1 failed, 2 cancelled, -1 nothing to do). */
	public int startReplication(String afGuid) throws ServiceException {
		ReplicationJobScript jobScript = getReplicationJobScript(afGuid);
		return getReplicationCommand(jobScript).executeReplication(jobScript);
	}

	/** The sessions of the node already on its standby VM, oldest first. */
	public String[] getReplicatedSessions(String afGuid) throws Exception {
		ReplicationJobScript jobScript = getReplicationJobScript(afGuid);
		return getReplicationCommand(jobScript).getReplicatedSessionGuids(jobScript);
	}

	/** Fails the node over to its standby VM at the session sessionGuid, or at the latest when it is null. */
	public int startFailover(String afGuid, String sessionGuid, boolean isAutoFailover) throws Exception {
		FailoverJobScript jobScript = getFailoverJobScript(afGuid);
		if (jobScript == null)
			throw new ServiceException("The node has no failover job", "VCM_NO_FAILOVER_JOB");
		PreFailoverCommand command = FailoverCommandFactory.getFailoverCommand(jobScript.getVirtualType());
		if (command == null)
			throw new ServiceException("Unsupported failover platform " + jobScript.getVirtualType(), "VCM_NO_FAILOVER_JOB");
		return command.executeFailover(String.valueOf(nextFailoverJobID.incrementAndGet()), jobScript, sessionGuid, isAutoFailover);
	}

	/** Locks the sessions start..end of the folder against merge and purge; 0 when they are locked already. */
	public long HALockD2DSessions(String sessionRoot, int start, int end, boolean isForRemoteVCM, List<Integer> resultCodeList) {
		int[] result = new int[1];
		long handle = WSJNI.LockD2DSessions(sessionRoot, start, end, result);
		resultCodeList.add(result[0]);
		return handle;
	}

	public void HAUnlockD2DSessions(long handle) {
		WSJNI.UnlockD2DSessions(handle);
	}

	/** Alert mails go to the alert log, Logs\AlertMail.txt under the install folder. */
	public void sendAlertMail(String resourceKey, String[] params, String afGuid, long jobID, AlertType alertType, String message) {
		log.warn("Alert " + alertType + " for " + afGuid + ": " + message);
		try (Writer w = new OutputStreamWriter(new FileOutputStream(CommonUtil.D2DInstallPath + "Logs\\AlertMail.txt", true), StandardCharsets.UTF_8)) {
			w.write(System.currentTimeMillis() + "\t" + alertType + "\t" + afGuid + "\t" + jobID + "\t" + resourceKey + "\t" + message + "\n");
		} catch (Exception e) {
			log.error("Failed to record the alert: " + e.getMessage());
		}
	}

	public boolean isNextReplicationForcedToMergeAllSessions(String afGuid) {
		return forceMergeAllSessions.contains(afGuid.toLowerCase());
	}

	public boolean isIncrmentalBackupComplete(ReplicationJobScript jobScript) {
		return incrementalBackupComplete.contains(jobScript.getAFGuid().toLowerCase());
	}

	public void clearIncrementalBackupComplete(ReplicationJobScript jobScript) {
		incrementalBackupComplete.remove(jobScript.getAFGuid().toLowerCase());
		forceMergeAllSessions.remove(jobScript.getAFGuid().toLowerCase());
	}

	/** The standby VM gets a NIC on each network of the failover job's Nutanix adapters; null when there are none. */
	public ErrorResponse<Boolean> addNutanixNetworkAdapters(N2P_Export nutanixMgr, long jobID, String vmUUID, FailoverJobScript jobScript, ADRConfigure adrConfigure) {
		if (jobScript == null || jobScript.getFailoverMechanism() == null || jobScript.getFailoverMechanism().isEmpty()
				|| jobScript.getFailoverMechanism().get(0).getNetworkAdapters() == null)
			return null;
		List<Vm_nic> nics = new ArrayList<Vm_nic>();
		for (NetworkAdapter adapter : jobScript.getFailoverMechanism().get(0).getNetworkAdapters())
			if (adapter instanceof NutanixAdapterV2) {
				Vm_nic nic = new Vm_nic();
				nic.setNetwork_uuid(((NutanixAdapterV2) adapter).getNetworkUUID());
				nic.setRequest_ip(true);
				nics.add(nic);
			}
		return nics.isEmpty() ? null : nutanixMgr.addNICsToVM(vmUUID, nics);
	}

	/** Writes the helper script that sets the standby VM's network at first boot; returns its path. */
	public String PrepareInstantVMHelperScript(FailoverJobScript jobScript, List<IPSetting> ipSettings, ADRConfigure adrConfigure, String folder) {
		// Without a folder (EC2 failover) the script is made under the install folder's Temp.
		File file = folder != null ? new File(folder + "InstantVMHelper.ini") : new File(CommonUtil.D2DInstallPath, "Temp/InstantVMHelper.ini");
		file.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
			w.println("[Node]\nAFGuid=" + (jobScript == null ? "" : jobScript.getAFGuid()) + "\nX86=" + adrConfigure.isX86());
			for (int i = 0; ipSettings != null && i < ipSettings.size(); i++) {
				IPSetting s = ipSettings.get(i);
				StringBuilder ips = new StringBuilder();
				for (IPAddressInfo ip : s.getIpAddresses() == null ? new ArrayList<IPAddressInfo>() : s.getIpAddresses())
					ips.append(ips.length() == 0 ? "" : ",").append(ip.getIp());
				w.println("[Adapter" + i + "]\nMAC=" + s.getMACAddress() + "\nDHCP=" + s.isDhcp() + "\nIP=" + ips);
			}
		} catch (Exception e) {
			log.error("Failed to write the helper script: " + e.getMessage());
			return null;
		}
		return file.getPath();
	}

	/** The monitor learns the node's standby state from the repository; without a monitor nothing is sent. */
	public void syncVCMStatus2Monitor(String afGuid) {
		HeartBeatJobScript heartBeat = getHeartBeatJobScript(afGuid);
		if (heartBeat != null)
			log.info("Standby status of " + afGuid + " for the monitor " + heartBeat.getHeartBeatMonitorHostName());
		if (heartBeat != null && heartBeat.getHeartBeatMonitorHostName() != null)
			try {
				sendProductionServerRoot(afGuid);
			} catch (Exception e) {
				log.error("Failed to send the standby status of " + afGuid + " to the monitor: " + e.getMessage());
			}
	}

	/** Only Amazon EC2 and Azure count as cloud. */
	public boolean isHypervisorCloud(VirtualizationType virtualType) {
		return virtualType == VirtualizationType.AmazonEC2 || virtualType == VirtualizationType.MSAzure;
	}

	/** The node's server root in the repository that the agent saved beside its snapshots in cloud storage, or null. */
	public ProductionServerRoot ifVmOwnedByAgent(ICloudStorage storage, String afGuid, String prefix) throws Exception {
		try (InputStream in = VCMCloudManager.getFileFromStorage(storage, prefix, REPOSITORY_FILE, null)) {
			for (ProductionServerRoot root : JAXB.unmarshal(in, RepositoryUtil.Repository.class).servers)
				if (afGuid.equalsIgnoreCase(root.getProductionServerAFUID()))
					return root;
			return null;
		} catch (CloudComputeException e) {
			if ("NoSuchKey".equalsIgnoreCase(e.getErrorCode()))
				return null;
			throw e;
		}
	}

	/** The port of the transfer server on the cloud proxy, from the registry value HATranCloudServerPort. */
	public String getHATranCloudServerPort(String afGuid) throws Exception {
		WindowsRegistry registry = new WindowsRegistry();
		int handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
		try {
			return registry.getValue(handle, "HATranCloudServerPort");
		} finally {
			registry.closeKey(handle);
		}
	}

	/** Keeps the server root in the local repository. */
	public void updateLocalRepository(ProductionServerRoot serverRoot) throws Exception {
		RepositoryUtil.getInstance(CommonUtil.D2DInstallPath + "Configuration\\repository.xml").saveProductionServerRoot(serverRoot);
	}

	public void setFailoverJobScript(FailoverJobScript jobScript) {
		updateFailoverJobScript(jobScript);
	}

	/** 0 when no disk of this machine has one of the signatures. */
	public int CheckDiskSignatureConflict(List<String> signatures) {
		return WSJNI.CheckDiskSignatureConflict(signatures.toArray(new String[0]));
	}

	/** Attaches a cloud disk to this machine (the cloud proxy) and gives its path here. */
	public String getDiskPathforCloudDisk(FlashCloudDisk cloudDisk) throws Exception {
		VCMCloudManager.attachDisk(VCMCloudManager.getCloudManger(getFailoverJobScript(cloudDisk.getAfGuid())), cloudDisk);
		return WSJNI.GetDiskPathForCloudDisk(cloudDisk.getCloudDiskID());
	}

	/** The node's monitor keeps the bootable session for failover; 0 when it took it. */
	public int configBootableSessionByMonitor(String afGuid, VMSnapshotsInfo snapshot, long jobID) {
		try {
			return MonitorWebClientManager.getMonitorWebClientProxy(getHeartBeatJobScript(afGuid)).getFlashServiceR16_5()
					.configBootableSession(afGuid, snapshot);
		} catch (Exception e) {
			log.error("The monitor did not take the bootable session of " + afGuid + ": " + e.getMessage());
			return -1;
		}
	}

	/** Sends the node's repository entry to its monitor. */
	public void reportProductionServerRoot(ReplicationJobScript jobScript, String reserved) throws Exception {
		sendProductionServerRoot(jobScript.getAFGuid());
	}

	private void sendProductionServerRoot(String afGuid) throws Exception {
		StringWriter xml = new StringWriter();
		JAXB.marshal(RepositoryManager.getProductionServerRoot(afGuid), xml);
		MonitorWebClientManager.getMonitorWebClientProxy(getHeartBeatJobScript(afGuid)).getFlashServiceR16_5()
				.reportProductionServerRoot(afGuid, xml.toString());
	}

	/** The web service of the agent that converts the node (its backup proxy). */
	public WebServiceClientProxy getD2DService(FailoverJobScript jobScript) {
		return new WebServiceClientProxy("http://" + jobScript.getConverterHostname() + ":"
				+ System.getProperty("arcflash.monitorPort", "8093") + "/services/IFlashService_R16_5");
	}

	/** A disk of the session is larger than its disk on the standby VM (the replica root's disks; size 0: not known yet). */
	public boolean isDiskSizeChanged(ProductionServerRoot serverRoot, ADRConfigure adrConfigure, SessionInfo session, String afGuid, long jobID) {
		for (DiskDestination dd : serverRoot.getReplicaRoot().getDiskDestinations())
			for (Disk disk : adrConfigure.getDisks())
				if (disk.getSignature().equals(dd.getDisk().getSignature()) && dd.getDisk().getSize() > 0 && disk.getSize() > dd.getDisk().getSize()) {
					log.warn("Disk " + disk.getSignature() + " of session " + session.getSessionName() + " has grown");
					return true;
				}
		return false;
	}

	/** The job's disk destinations follow the disks of the session: each keeps its storage, a new one takes the first's. */
	public void updateReplicationJobScript(ReplicationJobScript jobScript, ADRConfigure adrConfigure) throws Exception {
		ReplicationDestination dest = jobScript.getReplicationDestination().get(0);
		if (dest.getDiskDestinations() == null)
			dest.setDiskDestinations(new ArrayList<DiskDestination>());
		List<DiskDestination> disks = dest.getDiskDestinations();
		for (Disk disk : adrConfigure.getDisks()) {
			DiskDestination found = null;
			for (DiskDestination dd : disks)
				if (dd.getDisk() != null && disk.getSignature().equals(dd.getDisk().getSignature()))
					found = dd;
			if (found == null) {
				found = new DiskDestination();
				found.setDisk(new DiskModel());
				found.getDisk().setSignature(disk.getSignature());
				found.setStorage(disks.isEmpty() ? null : disks.get(0).getStorage());
				disks.add(found);
			}
			found.getDisk().setDiskNumber(disk.getDiskNumber());
			found.getDisk().setSize(disk.getSize());
		}
		updateRepJobScript(jobScript);
	}

	/** Records the virtual standby policy the node's job scripts were deployed by. */
	public void setVCMPolicy(String afGuid, String policyUUID) {
		vcmPolicies.put(afGuid.toLowerCase(), policyUUID == null ? "" : policyUUID);
		saveJobScripts(afGuid);
	}

	/** Removes the job scripts of the nodes deployed by the policy; returns how many nodes. */
	public int removeVCMPolicy(String policyUUID) {
		int removed = 0;
		for (Map.Entry<String, String> node : vcmPolicies.entrySet())
			if (node.getValue().equalsIgnoreCase(policyUUID) && vcmPolicies.remove(node.getKey(), node.getValue())) {
				repJobScripts.remove(node.getKey());
				failoverJobScripts.remove(node.getKey());
				heartBeatJobScripts.remove(node.getKey());
				saveJobScripts(node.getKey());
				removed++;
			}
		return removed;
	}
}
