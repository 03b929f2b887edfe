package com.ca.arcflash.webservice.service;

import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.failover.VirtualizationType;

import java.io.File;
import java.io.InputStream;

import javax.xml.bind.JAXB;

/**
 * Virtual standby and replication of the nodes this agent protects.
 */
public class HAService {
	private static final HAService instance = new HAService();
	private static final String SERVER_ROOT = "ServerRoot";

	public static HAService getInstance() {
		return instance;
	}

	/** Only Amazon EC2 and Azure count as cloud. */
	public boolean isHypervisorCloud(VirtualizationType virtualType) {
		return virtualType == VirtualizationType.AmazonEC2 || virtualType == VirtualizationType.MSAzure;
	}

	/** The server root that the agent saved beside its snapshots in cloud storage, or null. */
	public ProductionServerRoot ifVmOwnedByAgent(ICloudStorage storage, String afGuid, String prefix) throws Exception {
		try (InputStream in = VCMCloudManager.getFileFromStorage(storage, prefix, SERVER_ROOT, null)) {
			ProductionServerRoot root = JAXB.unmarshal(in, ProductionServerRoot.class);
			return afGuid.equalsIgnoreCase(root.getProductionServerAFUID()) ? root : null;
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

	/** Keeps the server root as the node's local repository. */
	public void updateLocalRepository(ProductionServerRoot serverRoot) {
		File file = new File(ServiceContext.getInstance().getDataFolderPath(), "Repository_" + serverRoot.getProductionServerAFUID() + ".xml");
		JAXB.marshal(serverRoot, file);
	}
}
