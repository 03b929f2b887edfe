package com.ca.arcflash.webservice.data.restore;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A restore of items of one recovery point session into a destination folder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RestoreJob implements Serializable {
	private String vmInstanceUUID;
	private String rpsPolicy;
	private String rpsDataStoreName;
	private String rpsDataStoreDisplayName;
	private boolean crpRestore;

	private static final long serialVersionUID = 1L;
	/** Folder of the recovery point session the items come from. */
	private String sessionPath;
	private String destinationPath;
	private String destPass;
	private String password;
	private RpsHost srcRpsHost = new RpsHost();
	private RestoreJobNode[] nodes = new RestoreJobNode[0];

	public String getSessionPath() {
		return sessionPath;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public String getDestPass() {
		return destPass;
	}

	public void setDestPass(String destPass) {
		this.destPass = destPass;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public RpsHost getSrcRpsHost() {
		return srcRpsHost;
	}

	public RestoreJobNode[] getNodes() {
		return nodes;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public String getRpsPolicy() {
		return rpsPolicy;
	}

	public void setRpsPolicy(String rpsPolicy) {
		this.rpsPolicy = rpsPolicy;
	}

	public String getRpsDataStoreName() {
		return rpsDataStoreName;
	}

	public void setRpsDataStoreName(String rpsDataStoreName) {
		this.rpsDataStoreName = rpsDataStoreName;
	}

	public String getRpsDataStoreDisplayName() {
		return rpsDataStoreDisplayName;
	}

	public void setRpsDataStoreDisplayName(String rpsDataStoreDisplayName) {
		this.rpsDataStoreDisplayName = rpsDataStoreDisplayName;
	}

	public boolean isCrpRestore() {
		return crpRestore;
	}

	public void setCrpRestore(boolean crpRestore) {
		this.crpRestore = crpRestore;
	}
}
