/*
 * Binds the generic licence check to a singleton whose subject is a hypervisor, given as a host
 * name plus a type ordinal. getLicenseFromEdge finds the console registration, signs in to that
 * console's web service by its UUID and asks it for a licence. It then copies the answer into the
 * caller's LicenseCheckResultV2 and returns the status, which checkLicense records under the key
 * "type name$$host name".
 */
package com.ca.arcflash.webservice.common;

import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.edge.license.LicenseDef;
import com.ca.arcflash.webservice.edge.license.LicenseInfo;
import com.ca.arcflash.webservice.edge.license.MachineInfo;
import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.arcflash.webservice.toedge.WebServiceFactory;

/**
 * The licence of host-based VM backups, checked for the hypervisor by the console that manages the
 * agent's host-based plans. An agent no console manages has no licence.
 */
public class VSphereLicenseCheck extends LicenseCheck<VSphereLicenseCheck.HyperVisorInfo> {
	/**
	 * The single shared instance, so every check goes through one lock and one licence file.
	 */
	private static final VSphereLicenseCheck instance = new VSphereLicenseCheck();

	/** The hypervisor that a VM runs on. */
	public static class HyperVisorInfo {
		private final String hostname;
		private final int hyperVisorType;

		/**
		 * Package-private, so code outside the package gets a HyperVisorInfo from
		 * getHyperVisorInfo.
		 */
		HyperVisorInfo(String hostname, int hyperVisorType) {
			this.hostname = hostname;
			this.hyperVisorType = hyperVisorType;
		}

		public String getHostname() {
			return hostname;
		}

		/** A BackupVM.Type ordinal. */
		public int getHyperVisorType() {
			return hyperVisorType;
		}
	}

	VSphereLicenseCheck() {
		super("vsphereLicense.lic");
	}

	public static VSphereLicenseCheck getInstance() {
		return instance;
	}

	/**
	 * Reads the ESX server name and the VM type of the configuration's backup VM; a configuration
	 * without a backup VM throws NullPointerException.
	 */
	public HyperVisorInfo getHyperVisorInfo(VMBackupConfiguration configuration) {
		BackupVM vm = configuration.getBackupVM();
		return new HyperVisorInfo(vm.getEsxServerName(), vm.getVmType());
	}

	@Override
	protected String getCacheKey(HyperVisorInfo subject) {
		// The ordinal indexes BackupVM.Type.values(), so an out-of-range ordinal throws
		// ArrayIndexOutOfBoundsException. For host esx01 and a type named T, the key is T$$esx01.
		return BackupVM.Type.values()[subject.getHyperVisorType()] + "$$" + subject.getHostname();
	}

	@Override
	protected LICENSEDSTATUS getLicenseFromEdge(HyperVisorInfo subject, long feature, LicenseCheckResultV2 licenseResult) throws LicenseCheckException {
		// Without a registration of this application type there is no console to ask, and that is
		// reported as FAIL_CONNECT_EDGE.
		EdgeRegInfo info = new D2DEdgeRegistration().getEdgeRegInfo(ApplicationType.vShpereManager);
		if (info == null)
			throw new LicenseCheckException("No console manages the host-based backups of this agent", LicenseCheckException.FAIL_CONNECT_EDGE);
		IEdgeCM4D2D edgeService = (IEdgeCM4D2D) WebServiceFactory.getEdgeService(info.getEdgeWSDL(), IEdgeCM4D2D.class);
		MachineInfo machine = new MachineInfo();
		machine.setHostName(subject.getHostname());
		machine.setServerName(subject.getHostname());
		LicenseCheckResultV2 result;
		try {
			// The session is signed in by the registration's UUID before the check. A failure in
			// either call becomes FAIL_CONNECT_EDGE, and the cause appears only in the log.
			edgeService.validateUserByUUID(info.getEdgeUUID());
			result = edgeService.checkLicenseV2(LicenseDef.UDP_CLIENT_TYPE.UDP_CLIENT_HBBU, machine, feature);
		} catch (Exception e) {
			logger.error("The console " + info.getEdgeHostName() + " did not check the licence", e);
			throw new LicenseCheckException("Fails to check the licence on " + info.getEdgeWSDL(), LicenseCheckException.FAIL_CONNECT_EDGE);
		}
		// A null answer gives INVALID and leaves licenseResult unchanged.
		if (result == null)
			return LICENSEDSTATUS.INVALID;
		// The caller's object is filled field by field; the display name is taken from the
		// required licence and is null when that licence is absent.
		licenseResult.setLicense(result.getLicense());
		licenseResult.setState(result.getState());
		licenseResult.setMachine_name(result.getMachine_name());
		licenseResult.setLic_required(result.getLic_required());
		LicenseInfo required = result.getLic_required();
		licenseResult.setLicDisplayName(required == null ? null : required.getDisplayName());
		// The answer's state is returned only when the answer names a licence; otherwise the
		// result is INVALID.
		return result.getLicense() == null ? LICENSEDSTATUS.INVALID : result.getState();
	}
}
