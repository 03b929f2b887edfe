/*
 * Declares, as a JAX-WS web service contract, the console calls that validate a node's UUID and
 * check its license for a client type, machine and required feature.
 */
package com.ca.arcflash.webservice.toedge;

import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.edge.license.LicenseDef;
import com.ca.arcflash.webservice.edge.license.MachineInfo;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import javax.jws.WebService;

/**
 * The console's web service for the nodes it manages.
 */
@WebService
public interface IEdgeCM4D2D {
	/**
	 * Returns nothing, so callers learn of a rejected UUID only through EdgeServiceFault.
	 */
	void validateUserByUUID(String uuid) throws EdgeServiceFault;

	LicenseCheckResultV2 checkLicenseV2(LicenseDef.UDP_CLIENT_TYPE type, MachineInfo machine, long requiredFeature) throws EdgeServiceFault;
}
