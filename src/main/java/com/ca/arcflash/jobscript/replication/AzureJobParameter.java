/*
 * Forms the root of an XML document that describes uploading a node's backup sessions to Azure
 * storage: job identity and type codes, the node, a session number range, copy and firmware flags,
 * the data store location and credentials, the target connection string and container, an optional
 * web proxy, and the disks to upload. JAXB builds and reads it through its getter and setter
 * pairs, and the two nested static classes give the disk entries and the proxy their own elements.
 * Nothing checks that the fields agree with one another.
 */
package com.ca.arcflash.jobscript.replication;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** The parameters of an upload to Azure that the engine reads. */
@XmlRootElement
public class AzureJobParameter {
	private long jobID;
	private String jobUUID;
	/**
	 * jobType and convertType are int codes with no enum here, and both are 0 when unset.
	 */
	private int jobType;
	private int convertType;
	private String nodeName;
	private String nodeUUID;
	/**
	 * startSessNum and endSessNum hold the two ends of a session number range, and no check keeps
	 * start at or below end.
	 */
	private int startSessNum;
	private int endSessNum;
	/**
	 * The field keeps the is prefix and its accessors are getIsSmartCopy and setIsSmartCopy, so
	 * bean naming gives the property name isSmartCopy, whereas HybridJob exposes the same idea as
	 * smartCopy.
	 */
	private boolean isSmartCopy;
	private boolean UEFI;
	private int backupDescType;
	/**
	 * An int that is 0 until set and not bounded here.
	 */
	private int parallelNumber;
	private String sessPwd;
	private String dataStoreRoot;
	private String dataStoreUser;
	private String dataStorePwd;
	/**
	 * The storage connection string is held whole, and no part of it is parsed here.
	 */
	private String azureStorConnString;
	private String container;
	private WebProxy webProxy;
	/**
	 * Starts null, not empty, so code that iterates it has to handle a job built without disks.
	 */
	private List<D2DFile> d2DFiles;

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

	public boolean getIsSmartCopy() {
		return isSmartCopy;
	}

	public void setIsSmartCopy(boolean isSmartCopy) {
		this.isSmartCopy = isSmartCopy;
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

	public int getParallelNumber() {
		return parallelNumber;
	}

	public void setParallelNumber(int parallelNumber) {
		this.parallelNumber = parallelNumber;
	}

	public String getSessPwd() {
		return sessPwd;
	}

	public void setSessPwd(String sessPwd) {
		this.sessPwd = sessPwd;
	}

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

	public String getDataStorePwd() {
		return dataStorePwd;
	}

	public void setDataStorePwd(String dataStorePwd) {
		this.dataStorePwd = dataStorePwd;
	}

	public String getAzureStorConnString() {
		return azureStorConnString;
	}

	public void setAzureStorConnString(String azureStorConnString) {
		this.azureStorConnString = azureStorConnString;
	}

	public WebProxy getWebProxy() {
		return webProxy;
	}

	public void setWebProxy(WebProxy webProxy) {
		this.webProxy = webProxy;
	}

	public List<D2DFile> getD2DFiles() {
		return d2DFiles;
	}

	public void setD2DFiles(List<D2DFile> d2DFiles) {
		this.d2DFiles = d2DFiles;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	/** A disk to upload. */
	public static class D2DFile {
		/**
		 * This D2DFile is a separate type from HybridJob.D2DFile despite the shared name, and it
		 * adds vhdName, so an import has to pick the right outer class.
		 */
		private String diskName;
		private String diskKey;
		/**
		 * A long, so sizes past 2^31 - 1 fit; 3,000,000,000, for example, would overflow an int
		 * but is held exactly here.
		 */
		private long diskSize;
		private boolean OSDisk;
		private String vhdName;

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

		public String getVhdName() {
			return vhdName;
		}

		public void setVhdName(String vhdName) {
			this.vhdName = vhdName;
		}
	}

	/** The web proxy of an upload. */
	public static class WebProxy {
		private String server;
		/**
		 * Proxy port as an int, 0 until set and not range-checked.
		 */
		private int port;
		private String user;
		private String password;

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
