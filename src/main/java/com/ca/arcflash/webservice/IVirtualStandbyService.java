/*
 * A contract whose calls take and return plain data objects: plan and task UUIDs, node lists,
 * conversion job arguments and VM snapshot info. The deploy and remove calls return lists of
 * PolicyDeploymentError, and the power calls return longs or lists of VMSnapshotsInfoResult.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfoResult;
import com.ca.arcflash.ha.model.VMSnapshotsInfoWrapper;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNode;
import com.ca.arcflash.webservice.data.job.rps.ConversionJobArg;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.arcflash.webservice.edge.data.policy.VSBPolicyDeploymentParamters;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The virtual standby web service: deploys and removes standby tasks, runs conversions and powers
 * standby VMs. Sign in with validateUser or validateUserByUUID first.
 */
@WebService(targetNamespace = "http://webservice.arcflash.ca.com/")
public interface IVirtualStandbyService {

	/**
	 * The job script is sent together with the console's EdgeUUID and the deployment parameters,
	 * and the answer lists the deployment errors.
	 */
	List<PolicyDeploymentError> saveVSBJobScriptConfiguration(@WebParam(name = "vsbJobScript") VirtualStandbyJobScript vsbJobScript,
			@WebParam(name = "EdgeUUID") String EdgeUUID, @WebParam(name = "policyDeployment") VSBPolicyDeploymentParamters policyDeployment);

	/**
	 * One of the two ways to sign in; validateUserByUUID is the other, and it takes an
	 * authorization UUID instead of a user name, password and domain.
	 */
	void validateUser(@WebParam(name = "username") String username, @WebParam(name = "password") String password,
			@WebParam(name = "domain") String domain);

	void validateUserByUUID(@WebParam(name = "authUuid") String authUuid);

	/**
	 * Takes a ConversionJobArg and returns a long. isVirtualStandbyJobInTimeRange takes the same
	 * argument type.
	 */
	long launchVirtualStandbyJob(@WebParam(name = "jobArg") ConversionJobArg jobArg);

	/**
	 * Removal is addressed by plan UUID and task UUID and names the nodes it covers.
	 */
	List<PolicyDeploymentError> removeVirtualStandbyConfiguration(@WebParam(name = "planUUID") String planUUID,
			@WebParam(name = "taskUUID") String taskUUID, @WebParam(name = "virtualStandbyNodes") List<VirtualStandbyNode> virtualStandbyNodes,
			@WebParam(name = "edgeUUID") String edgeUUID);

	boolean isVirtualStandbyJobInTimeRange(@WebParam(name = "jobArg") ConversionJobArg jobArg);

	/**
	 * Powering on and off each take a node UUID and that node's snapshot info and return a long;
	 * powerOnOffVirtualMachine below handles a list of wrapped snapshot infos, with the wanted
	 * state given as a string.
	 */
	long PowerOnVirtualMachine(@WebParam(name = "nodeUUID") String nodeUUID, @WebParam(name = "vmSnapshotInfo") VMSnapshotsInfo vmSnapshotInfo);

	long PowerOffVirtualMachine(@WebParam(name = "nodeUUID") String nodeUUID, @WebParam(name = "vmSnapshotInfo") VMSnapshotsInfo vmSnapshotInfo);

	List<VMSnapshotsInfoResult> powerOnOffVirtualMachine(@WebParam(name = "vmSnapshotsInfoList") List<VMSnapshotsInfoWrapper> vmSnapshotsInfoList,
			@WebParam(name = "powerState") String powerState);
}
