package com.ca.arcflash.webservice.edge.license;

/**
 * What a cloud virtual standby licence is checked for: the client type, the machine and the feature.
 */
public class CloudLicenseCheck {
	private LicenseDef.UDP_CLIENT_TYPE type;
	private MachineInfo machineInfo;
	private long required_feature;

	public CloudLicenseCheck(LicenseDef.UDP_CLIENT_TYPE type, MachineInfo machineInfo, long required_feature) {
		this.type = type;
		this.machineInfo = machineInfo;
		this.required_feature = required_feature;
	}

	public LicenseDef.UDP_CLIENT_TYPE getType() {
		return type;
	}

	public MachineInfo getMachineInfo() {
		return machineInfo;
	}

	public long getRequired_feature() {
		return required_feature;
	}
}
