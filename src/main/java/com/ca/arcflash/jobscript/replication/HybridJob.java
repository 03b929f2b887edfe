/*
 * Forms the root of an XML document that describes a disk conversion job for one node: the data
 * store location and account, job identity and type codes, a session range given both as numbers
 * and as GUIDs, architecture, firmware and copy flags, proxy and transport settings, a volume
 * group with its attach timeout, OS folders and an offset, and the disks to convert along with
 * driver inf files. JAXB reads and writes it through its getter and setter pairs, including the
 * data store password pair declared after the nested classes. The class only holds values; nothing
 * checks their ranges or that related fields agree.
 */
package com.ca.arcflash.jobscript.replication;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** The parameters of a disk conversion that the engine reads. */
@XmlRootElement
public class HybridJob {
	private String dataStoreRoot;
	private String dataStoreUser;
	private long jobID;
	private String jobUUID;
	private int jobType;
	private int convertType;
	private String nodeName;
	private String nodeUUID;
	/**
	 * The range is carried twice, as session numbers here and as GUIDs in startSessGuid and
	 * endSessGuid. Each setter updates only its own field, so a caller that changes one end also
	 * has to change its twin.
	 */
	private int startSessNum;
	private int endSessNum;
	private String startSessGuid;
	private String endSessGuid;
	/**
	 * The accessors are isSmartCopy and setSmartCopy, so the bean property is smartCopy, unlike
	 * the isSmartCopy property of AzureJobParameter.
	 */
	private boolean smartCopy;
	/**
	 * x86 and UEFI both default to false when they are not set.
	 */
	private boolean x86;
	private boolean UEFI;
	private int backupDescType;
	private String sessPwd;
	/**
	 * proxyUser and proxyPwd form a credential pair; transportMode below is a free string that
	 * nothing here validates.
	 */
	private String proxyUser;
	private String proxyPwd;
	private String transportMode;
	private String volumeGroupUUID;
	private String serviceBinFolder;
	private String windowsFolder;
	/**
	 * A long that is 0 when unset, so values past 2^31 - 1 fit without overflow.
	 */
	private long osExtOffset;
	/**
	 * An int that is not range-checked, so 0 or a negative value is stored as given.
	 */
	private int timeoutForAttachVolumeGroup;
	/**
	 * Both lists start null, and JAXB writes no elements for a null list, so a job without disks
	 * or inf files marshals with none.
	 */
	private List<D2DFile> d2DFiles;
	private List<InfFile> infFiles;

	public String getDataStoreRoot() {
		return dataStoreRoot;
	}

	public void setDataStoreRoot(String dataStoreRoot) {
		this.dataStoreRoot = dataStoreRoot;
	}

	public String getDataStoreUser() {
		return dataStoreUser;
	}

	public void setDataStoreUser(String dataStoreUser) {
		this.dataStoreUser = dataStoreUser;
	}

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public int getConvertType() {
		return convertType;
	}

	public void setConvertType(int convertType) {
		this.convertType = convertType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public int getStartSessNum() {
		return startSessNum;
	}

	public void setStartSessNum(int startSessNum) {
		this.startSessNum = startSessNum;
	}

	public int getEndSessNum() {
		return endSessNum;
	}

	public void setEndSessNum(int endSessNum) {
		this.endSessNum = endSessNum;
	}

	public String getStartSessGuid() {
		return startSessGuid;
	}

	public void setStartSessGuid(String startSessGuid) {
		this.startSessGuid = startSessGuid;
	}

	public String getEndSessGuid() {
		return endSessGuid;
	}

	public void setEndSessGuid(String endSessGuid) {
		this.endSessGuid = endSessGuid;
	}

	public boolean isSmartCopy() {
		return smartCopy;
	}

	public void setSmartCopy(boolean smartCopy) {
		this.smartCopy = smartCopy;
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

	public int getBackupDescType() {
		return backupDescType;
	}

	public void setBackupDescType(int backupDescType) {
		this.backupDescType = backupDescType;
	}

	public String getSessPwd() {
		return sessPwd;
	}

	public void setSessPwd(String sessPwd) {
		this.sessPwd = sessPwd;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyPwd() {
		return proxyPwd;
	}

	public void setProxyPwd(String proxyPwd) {
		this.proxyPwd = proxyPwd;
	}

	public String getTransportMode() {
		return transportMode;
	}

	public void setTransportMode(String transportMode) {
		this.transportMode = transportMode;
	}

	public String getVolumeGroupUUID() {
		return volumeGroupUUID;
	}

	public void setVolumeGroupUUID(String volumeGroupUUID) {
		this.volumeGroupUUID = volumeGroupUUID;
	}

	public String getServiceBinFolder() {
		return serviceBinFolder;
	}

	public void setServiceBinFolder(String serviceBinFolder) {
		this.serviceBinFolder = serviceBinFolder;
	}

	public String getWindowsFolder() {
		return windowsFolder;
	}

	public void setWindowsFolder(String windowsFolder) {
		this.windowsFolder = windowsFolder;
	}

	public long getOsExtOffset() {
		return osExtOffset;
	}

	public void setOsExtOffset(long osExtOffset) {
		this.osExtOffset = osExtOffset;
	}

	public int getTimeoutForAttachVolumeGroup() {
		return timeoutForAttachVolumeGroup;
	}

	public void setTimeoutForAttachVolumeGroup(int timeoutForAttachVolumeGroup) {
		this.timeoutForAttachVolumeGroup = timeoutForAttachVolumeGroup;
	}

	public List<D2DFile> getD2DFiles() {
		return d2DFiles;
	}

	public void setD2DFiles(List<D2DFile> d2DFiles) {
		this.d2DFiles = d2DFiles;
	}

	public List<InfFile> getInfFiles() {
		return infFiles;
	}

	public void setInfFiles(List<InfFile> infFiles) {
		this.infFiles = infFiles;
	}

	/** A disk to convert. */
	public static class D2DFile {
		/**
		 * Shares its name with AzureJobParameter.D2DFile but has no vhdName. The two types are
		 * unrelated, so values pass between them only by copying each field.
		 */
		private String diskName;
		private String diskKey;
		/**
		 * A long, so 3,000,000,000 fits here where it would overflow an int.
		 */
		private long diskSize;
		private boolean OSDisk;

		public String getDiskName() {
			return diskName;
		}

		public void setDiskName(String diskName) {
			this.diskName = diskName;
		}

		public String getDiskKey() {
			return diskKey;
		}

		public void setDiskKey(String diskKey) {
			this.diskKey = diskKey;
		}

		public long getDiskSize() {
			return diskSize;
		}

		public void setDiskSize(long diskSize) {
			this.diskSize = diskSize;
		}

		public boolean isOSDisk() {
			return OSDisk;
		}

		public void setOSDisk(boolean OSDisk) {
			this.OSDisk = OSDisk;
		}
	}

	/** A driver inf file to inject. */
	public static class InfFile {
		/**
		 * One file per entry, held as a plain string.
		 */
		private String file;

		public String getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = file;
		}
	}

	/**
	 * Declared after the nested classes but still a property of HybridJob, and it goes with
	 * dataStoreRoot and dataStoreUser above.
	 */
	private String dataStorePwd;

	public String getDataStorePwd() {
		return dataStorePwd;
	}

	public void setDataStorePwd(String dataStorePwd) {
		this.dataStorePwd = dataStorePwd;
	}
}
