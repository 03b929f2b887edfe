package com.ca.arcflash.webservice.toedge;

import com.ca.arcflash.webservice.data.edge.datasync.d2d.D2DInfo;
import com.ca.arcflash.webservice.data.edge.datasync.d2d.D2DStatus;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import javax.jws.WebService;

/**
 * The console's web service for the plans it deploys to nodes.
 */
@WebService
public interface IEdgeD2DService {
	void validateUserByUUID(String uuid) throws EdgeServiceFault;

	/** Whether the node's plan and converter are still the console's. */
	D2DStatus checkD2DStatus(D2DInfo d2dInfo) throws EdgeServiceFault;
}
