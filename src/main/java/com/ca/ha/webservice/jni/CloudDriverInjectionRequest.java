/*
 * Holds the inputs of a driver injection as plain properties. These cover boot and system volume
 * identifiers, GUIDs, disk signatures, partition offsets and the system disk index, along with a
 * virtual type, OS version, product type, processor and firmware flags, and the paths of the
 * driver folder, engine and helper script. There is no logic beyond getters and setters, and
 * nothing is checked or derived, so every field stays null, 0 or false until a caller sets it.
 */
package com.ca.ha.webservice.jni;

/** Parameters of a driver injection into a converted disk. */
public class CloudDriverInjectionRequest {
	/**
	 * Separate from bootVolumeId below; setting one leaves the other as it was, so a reader of
	 * either field must be given that field.
	 */
	private String strbootVolumeId;
	/**
	 * Likewise separate from systemVolumeId; the class never keeps the two in step.
	 */
	private String strSystemVolumeId;
	/**
	 * Kept as a bare int; the class holds no mapping from it to named types.
	 */
	private int virtualType;
	private String driverPath;
	private String enginePath;
	private String vmHelperScript;
	private String osVersion;
	private int productType;
	/**
	 * Exposed through isX86, so bean introspection names the property x86.
	 */
	private boolean x86;
	/**
	 * The capitalised name survives introspection as the property UEFI, because a name whose first
	 * two letters are capitals is not decapitalised.
	 */
	private boolean UEFI;
	private String bootVolumeGuid;
	private String bootVolumeId;
	private String bootVolumeDriveLetter;
	private String bootVolumeDiskSignature;
	/**
	 * A long, so an offset beyond the int range still fits; the class fixes no unit.
	 */
	private long bootVolumePartitionOffset;
	private String bootVolumeWindowsSystemRootFolder;
	private String bootVolumeWindowsSystemRootFolderGuidPath;
	private String systemVolumeGuid;
	private String systemVolumeId;
	private String systemVolumeDiskSignature;
	/**
	 * Defaults to 0, which is also a valid first index, so an unset index cannot be told apart
	 * from disk 0.
	 */
	private int systemVolumeDiskIndex;
	/**
	 * A long like the boot volume's offset, and just as unchecked.
	 */
	private long systemVolumePartitionOffset;

	public String getStrbootVolumeId() {
		return strbootVolumeId;
	}

	public void setStrbootVolumeId(String strbootVolumeId) {
		this.strbootVolumeId = strbootVolumeId;
	}

	public String getStrSystemVolumeId() {
		return strSystemVolumeId;
	}

	public void setStrSystemVolumeId(String strSystemVolumeId) {
		this.strSystemVolumeId = strSystemVolumeId;
	}

	public int getVirtualType() {
		return virtualType;
	}

	public void setVirtualType(int virtualType) {
		this.virtualType = virtualType;
	}

	public String getDriverPath() {
		return driverPath;
	}

	public void setDriverPath(String driverPath) {
		this.driverPath = driverPath;
	}

	public String getEnginePath() {
		return enginePath;
	}

	public void setEnginePath(String enginePath) {
		this.enginePath = enginePath;
	}

	public String getVmHelperScript() {
		return vmHelperScript;
	}

	public void setVmHelperScript(String vmHelperScript) {
		this.vmHelperScript = vmHelperScript;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public boolean isX86() {
		return x86;
	}

	public void setX86(boolean x86) {
		this.x86 = x86;
	}

	public boolean isUEFI() {
		return UEFI;
	}

	public void setUEFI(boolean UEFI) {
		this.UEFI = UEFI;
	}

	public String getBootVolumeGuid() {
		return bootVolumeGuid;
	}

	public void setBootVolumeGuid(String bootVolumeGuid) {
		this.bootVolumeGuid = bootVolumeGuid;
	}

	public String getBootVolumeId() {
		return bootVolumeId;
	}

	public void setBootVolumeId(String bootVolumeId) {
		this.bootVolumeId = bootVolumeId;
	}

	public String getBootVolumeDriveLetter() {
		return bootVolumeDriveLetter;
	}

	public void setBootVolumeDriveLetter(String bootVolumeDriveLetter) {
		this.bootVolumeDriveLetter = bootVolumeDriveLetter;
	}

	public String getBootVolumeDiskSignature() {
		return bootVolumeDiskSignature;
	}

	public void setBootVolumeDiskSignature(String bootVolumeDiskSignature) {
		this.bootVolumeDiskSignature = bootVolumeDiskSignature;
	}

	public long getBootVolumePartitionOffset() {
		return bootVolumePartitionOffset;
	}

	public void setBootVolumePartitionOffset(long bootVolumePartitionOffset) {
		this.bootVolumePartitionOffset = bootVolumePartitionOffset;
	}

	public String getBootVolumeWindowsSystemRootFolder() {
		return bootVolumeWindowsSystemRootFolder;
	}

	public void setBootVolumeWindowsSystemRootFolder(String bootVolumeWindowsSystemRootFolder) {
		this.bootVolumeWindowsSystemRootFolder = bootVolumeWindowsSystemRootFolder;
	}

	public String getBootVolumeWindowsSystemRootFolderGuidPath() {
		return bootVolumeWindowsSystemRootFolderGuidPath;
	}

	public void setBootVolumeWindowsSystemRootFolderGuidPath(String bootVolumeWindowsSystemRootFolderGuidPath) {
		this.bootVolumeWindowsSystemRootFolderGuidPath = bootVolumeWindowsSystemRootFolderGuidPath;
	}

	public String getSystemVolumeGuid() {
		return systemVolumeGuid;
	}

	public void setSystemVolumeGuid(String systemVolumeGuid) {
		this.systemVolumeGuid = systemVolumeGuid;
	}

	public String getSystemVolumeId() {
		return systemVolumeId;
	}

	public void setSystemVolumeId(String systemVolumeId) {
		this.systemVolumeId = systemVolumeId;
	}

	public String getSystemVolumeDiskSignature() {
		return systemVolumeDiskSignature;
	}

	public void setSystemVolumeDiskSignature(String systemVolumeDiskSignature) {
		this.systemVolumeDiskSignature = systemVolumeDiskSignature;
	}

	public int getSystemVolumeDiskIndex() {
		return systemVolumeDiskIndex;
	}

	public void setSystemVolumeDiskIndex(int systemVolumeDiskIndex) {
		this.systemVolumeDiskIndex = systemVolumeDiskIndex;
	}

	public long getSystemVolumePartitionOffset() {
		return systemVolumePartitionOffset;
	}

	public void setSystemVolumePartitionOffset(long systemVolumePartitionOffset) {
		this.systemVolumePartitionOffset = systemVolumePartitionOffset;
	}
}
