// Stand-in for the vCenter / ESX inventory client: the views of a server's inventory.
package com.ca.arcflash.ha.vmwaremanagerIntf;

import com.ca.arcflash.ha.vmwaremanager.VMwareInfrastructureEntityInfo;

public interface CAVirtualInfrastructureManager {
	VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(String morId, boolean withVMs) throws Exception;

	VMwareInfrastructureEntityInfo browseVMsAndTemplates(String morId, boolean withVMs) throws Exception;

	VMwareInfrastructureEntityInfo browseDatastores(String morId, boolean withVMs, boolean withFolders) throws Exception;

	VMwareInfrastructureEntityInfo browseVMsAndTags(String morId, boolean withVMs) throws Exception;

	void close();
}
