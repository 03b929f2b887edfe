package com.ca.arcflash.webservice.toedge;

import com.ca.arcflash.webservice.data.edge.datasync.d2d.D2DInfo;
import com.ca.arcflash.webservice.data.edge.datasync.d2d.D2DStatus;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;

import java.util.List;

import javax.jws.WebService;

/**
 * The console's web service for the plans it deploys to nodes.
 */
@WebService
public interface IEdgeD2DService {
	void validateUserByUUID(String uuid) throws EdgeServiceFault;

	/** Whether the node's plan and converter are still the console's. */
	D2DStatus checkD2DStatus(D2DInfo d2dInfo) throws EdgeServiceFault;

	/** 0 when the auto-protection plan is the console's, 1 while it is being deployed, 2 when it is gone. */
	int checkPolicyStatusForAutoProctection(String proxyUUID, String groupUUID, String planUUID, String planGlobalUUID, String vmUUID,
			int viewType) throws EdgeServiceFault;

	/** Tells the console of the VMs found in or gone from auto-protected groups. */
	List<HypervisorEntityChangeResponseInfo> addOrDeleteVMForAutoProtection(String planUUID, List<HypervisorEntityChangeInfo> changes)
			throws EdgeServiceFault;
}
