package com.ca.arcflash.webservice.common;

import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;

/** The licence checks of the agent's jobs, each for the feature the job needs. */
public class LicenseCheckManager {
	private static final LicenseCheckManager instance = new LicenseCheckManager();
	private static final long FEATURE_VSPHERE_BACKUP = 1;
	private static final long FEATURE_AHV_BACKUP = 2;

	public static LicenseCheckManager getInstance() {
		return instance;
	}

	/** The licence of host-based backups of a vSphere or Hyper-V hypervisor. */
	public LICENSEDSTATUS checkVSphereBackupLicense(VSphereLicenseCheck.HyperVisorInfo hypervisor, boolean isAutoProtection,
			LicenseCheckResultV2 licenseResult) throws LicenseCheckException {
		return VSphereLicenseCheck.getInstance().checkLicense(hypervisor, FEATURE_VSPHERE_BACKUP, licenseResult);
	}

	/** The licence of host-based backups of an AHV cluster. */
	public LICENSEDSTATUS checkAHVLicense(VSphereLicenseCheck.HyperVisorInfo hypervisor, boolean isAutoProtection, LicenseCheckResultV2 licenseResult)
			throws LicenseCheckException {
		return VSphereLicenseCheck.getInstance().checkLicense(hypervisor, FEATURE_AHV_BACKUP, licenseResult);
	}
}
