/*
 * Records what the inventory reports for one VM: its names, its location in the hypervisor (host,
 * managed-object reference and path, cluster, VMX path), guest details, size, addresses and a set
 * of yes/no traits. Every accessor passes its field through unchanged, so an unset string or list
 * reads as null, a number as 0 and a flag as false. A caller cannot tell an unset flag from one
 * set to false.
 */
package com.ca.arcflash.webservice.data.vsphere;

import java.util.List;

/** A VM in the hypervisor's inventory. */
public class VMInfo {
	private String vmName;
	private String vmInstanceUUID;
	private String vmEsxHost;
	/**
	 * vmMorIDPath and vmMoRef are stored separately, and nothing here derives one from the other.
	 */
	private String vmMorIDPath;
	private String vmMoRef;
	private String vmGuestOS;
	private String vmHostName;
	private String vmVMX;
	private String vmCluster;
	private String vmVersion;
	/**
	 * A free-form string; no set of allowed states is enforced.
	 */
	private String connectionState;
	private int cpuSocketCount;
	/**
	 * A long, so sizes past the int range fit; no unit conversion happens here.
	 */
	private long memoryMB;
	/**
	 * Null until set. The setter keeps the caller's list, so adding to that list later changes
	 * this VMInfo.
	 */
	private List<String> ipAddresses;
	/**
	 * Bean introspection leaves a name unchanged when its first two letters are capitals, so
	 * isUEFI, isIVM and isVCM give the property names UEFI, IVM and VCM.
	 */
	private boolean UEFI;
	private boolean IVM;
	private boolean VCM;
	private boolean essentialLicense;
	private boolean managedByVCloud;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public String getVmEsxHost() {
		return vmEsxHost;
	}

	public void setVmEsxHost(String vmEsxHost) {
		this.vmEsxHost = vmEsxHost;
	}

	public String getVmMorIDPath() {
		return vmMorIDPath;
	}

	public void setVmMorIDPath(String vmMorIDPath) {
		this.vmMorIDPath = vmMorIDPath;
	}

	public String getVmMoRef() {
		return vmMoRef;
	}

	public void setVmMoRef(String vmMoRef) {
		this.vmMoRef = vmMoRef;
	}

	public String getVmGuestOS() {
		return vmGuestOS;
	}

	public void setVmGuestOS(String vmGuestOS) {
		this.vmGuestOS = vmGuestOS;
	}

	public String getVmHostName() {
		return vmHostName;
	}

	public void setVmHostName(String vmHostName) {
		this.vmHostName = vmHostName;
	}

	public String getVmVMX() {
		return vmVMX;
	}

	public void setVmVMX(String vmVMX) {
		this.vmVMX = vmVMX;
	}

	public String getVmCluster() {
		return vmCluster;
	}

	public void setVmCluster(String vmCluster) {
		this.vmCluster = vmCluster;
	}

	public String getVmVersion() {
		return vmVersion;
	}

	public void setVmVersion(String vmVersion) {
		this.vmVersion = vmVersion;
	}

	public String getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(String connectionState) {
		this.connectionState = connectionState;
	}

	public int getCpuSocketCount() {
		return cpuSocketCount;
	}

	public void setCpuSocketCount(int cpuSocketCount) {
		this.cpuSocketCount = cpuSocketCount;
	}

	public long getMemoryMB() {
		return memoryMB;
	}

	public void setMemoryMB(long memoryMB) {
		this.memoryMB = memoryMB;
	}

	public List<String> getIpAddresses() {
		return ipAddresses;
	}

	public void setIpAddresses(List<String> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public boolean isUEFI() {
		return UEFI;
	}

	public void setUEFI(boolean UEFI) {
		this.UEFI = UEFI;
	}

	public boolean isIVM() {
		return IVM;
	}

	public void setIVM(boolean IVM) {
		this.IVM = IVM;
	}

	public boolean isVCM() {
		return VCM;
	}

	public void setVCM(boolean VCM) {
		this.VCM = VCM;
	}

	public boolean isEssentialLicense() {
		return essentialLicense;
	}

	public void setEssentialLicense(boolean essentialLicense) {
		this.essentialLicense = essentialLicense;
	}

	public boolean isManagedByVCloud() {
		return managedByVCloud;
	}

	public void setManagedByVCloud(boolean managedByVCloud) {
		this.managedByVCloud = managedByVCloud;
	}
}
