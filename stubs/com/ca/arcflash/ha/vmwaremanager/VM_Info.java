// Stand-in for the vCenter / ESX inventory client library: a VM of the inventory description, and
// the kind of VM the product made it for (madeFor: VCM, IVM, IVMLinux, ARVM, ARVMLinux, ARIVMLinux, VSBVM), if any.
package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class VM_Info {
	private String name, uuid, instanceUuid, vmx, madeFor, connectionState, cluster, esxHost, guestOS, hostName, version;
	private int cpuSocketCount;
	private long memoryMB;
	private boolean essentialLicense, managedByVCloud, uefi;
	private List<String> ipAddress = new ArrayList<String>();

	public String getVMName() { return name; }
	public String getVMUUID() { return uuid; }
	public String getVMVMX() { return vmx; }
	public String getVMvmInstanceUUID() { return instanceUuid; }
	public String getConnectionState() { return connectionState; }
	public int getCpuSocketCount() { return cpuSocketCount; }
	public boolean isEssentialLicense() { return essentialLicense; }
	public List<String> getIpAddresses() { return ipAddress; }
	public boolean isManagedByVCloud() { return managedByVCloud; }
	public long getMemoryMB() { return memoryMB; }
	public boolean isUEFI() { return uefi; }
	public String getVmCluster() { return cluster; }
	public String getvmEsxHost() { return esxHost; }
	public String getvmGuestOS() { return guestOS; }
	public String getVMHostName() { return hostName; }
	public String getVmVersion() { return version; }

	public boolean isVCM() { return is("VCM"); }
	public boolean isIVM() { return is("IVM"); }
	public boolean isIVMLinux() { return is("IVMLinux"); }
	public boolean isARVM() { return is("ARVM"); }
	public boolean isARVMLinux() { return is("ARVMLinux"); }
	public boolean isARIVMLinux() { return is("ARIVMLinux"); }
	public boolean isVSBVM() { return is("VSBVM"); }

	private boolean is(String kind) { return kind.equalsIgnoreCase(madeFor); }
}
