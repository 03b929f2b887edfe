/*
 * Serves as the web service endpoint for virtual standby operations: it checks the caller's
 * session and forwards each request to the VirtualStandByService singleton. Session and user
 * checks go through one CommonServiceUtilImpl, which is built lazily from the injected
 * WebServiceContext and HTTP request, so both injections must be in place before the first call
 * that needs it. The public job and power operations call checkSession first, while validateUser
 * and validateUserByUUID go straight to the common utility without it.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfoResult;
import com.ca.arcflash.ha.model.VMSnapshotsInfoWrapper;
import com.ca.arcflash.ha.utils.PowerState;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNode;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNodeJobScript;
import com.ca.arcflash.webservice.data.job.rps.ConversionJobArg;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.arcflash.webservice.edge.data.policy.VSBPolicyDeploymentParamters;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VirtualStandByService;
import com.ca.arcflash.webservice.util.CommonServiceUtilImpl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

@WebService(endpointInterface = "com.ca.arcflash.webservice.IVirtualStandbyService")
@Path("/AgentService")
public class VirtualStandbyServiceImpl implements IVirtualStandbyService {
	/**
	 * Logs under the FlashServiceImpl category, so this class's messages appear with that logger's
	 * name and level settings.
	 */
	private static final Logger logger = Logger
			.getLogger(FlashServiceImpl.class);
	/**
	 * getCommonUtil creates it at most once per instance, and every method of this endpoint then
	 * shares it.
	 */
	CommonServiceUtilImpl commonUtil = null;

	private Object commonUtilLock = new Object();

	@Resource
	private WebServiceContext context;

	@Context
	HttpServletRequest httpRequest;
	
	/**
	 * The double check under commonUtilLock makes concurrent first requests build a single
	 * utility. That utility captures context and httpRequest as they are at that moment.
	 */
	private CommonServiceUtilImpl getCommonUtil() {
		if (commonUtil == null) {
			synchronized (commonUtilLock) {
				if (commonUtil == null)
					commonUtil = new CommonServiceUtilImpl(context, httpRequest);
			}
		}
		return commonUtil;
	}
	
	protected void checkSession() {
		this.getCommonUtil().checkSession();
	}

	@Override
	public List<PolicyDeploymentError> saveVSBJobScriptConfiguration(
			VirtualStandbyJobScript vsbJobScript, String EdgeUUID,
			VSBPolicyDeploymentParamters policyDeployment) {
		logger.info("Started  deploying  the VSB job");
		checkSession();
		VirtualStandByService vsbService = VirtualStandByService.getInstance();
		return vsbService.saveVSBJobScriptConfiquration(vsbJobScript, EdgeUUID,
				policyDeployment);
	}

	@Override
	public void validateUser(String username, String password, String domain) {
		logger.info("Start to validate the User Information");
		this.getCommonUtil().validateUser(username, password, domain);
	}

	@Override
	public void validateUserByUUID(String authUuid) {
		logger.info("Start to validate the User Information by id");
		this.getCommonUtil().validateUserByUUID(authUuid);
	}

	/**
	 * Returns the service's result, or 1 when the launch throws, because result starts at 1 and
	 * the exception is only logged. Callers cannot tell that failure apart from a service result
	 * of 1.
	 */
	@Override
	public long launchVirtualStandbyJob(ConversionJobArg jobArg) {
		checkSession();
		long result = 1;
		logger.debug("convertNow start");

		try {
			VirtualStandByService vsbService = VirtualStandByService
					.getInstance();
			result = vsbService.launchVirtualStandbyService(jobArg);

		} catch (Exception e) {
			logger.error("Fail to execute converNow", e);
			return result;
		}
		return result;
	}

	@Override
	public List<PolicyDeploymentError> removeVirtualStandbyConfiguration(
			String planUUID, String taskUUID,
			List<VirtualStandbyNode> virtualStandbyNodes, String edgeUUID) {
		logger.info("Started  removing the VirtualStandBy plan  the VSB job");
		checkSession();
		VirtualStandByService vsbService = VirtualStandByService.getInstance();
		return vsbService.removeVirtualStandbyConfiguration(planUUID, taskUUID,
				virtualStandbyNodes, edgeUUID);
	}

	/**
	 * Uses the SOAP fault already carried by the exception when there is one, and asks the common
	 * utility to build one only when none is attached.
	 */
	protected SOAPFaultException convertServiceException2AxisFault(
			ServiceException serviceException) {

		if (serviceException.getWebServiceCause() != null)
			return serviceException.getWebServiceCause();
		else
			return this.getCommonUtil().convertServiceException2AxisFault(
					serviceException);
	}

	/**
	 * First resolves the node id through evaluteAFGuid. It then reads the force-merge flag from
	 * the first replication destination of the first policy setting in that node's job script. It
	 * returns false when there is no job script, when that destination is neither Amazon EC2 nor
	 * Azure, or when any step throws, for example on an empty settings or destination list.
	 */
	protected boolean isForceMergeAllSessions(String afGuid) {
		boolean forceMergeAllSessionsEnabled = false;
		try {
			String localAFGuid = VirtualStandByService.getInstance()
					.evaluteAFGuid(afGuid);
			VirtualStandbyNodeJobScript jobScript = VirtualStandByService
					.getInstance().getVirtualStandbyNodeScript(localAFGuid);

			if (null == jobScript) {
				logger.error("There's no VSB job script configured for node "
						+ localAFGuid);
				return false;
			}

			logger.info("Computing the destination information from the webservice "
					+ localAFGuid);
			// Only element 0 of each list is examined, so further settings or destinations do not
			// affect the result.
			if (jobScript.getVirtualStandbyPolicySettings().get(0)
					.getReplicationDestination().get(0) instanceof AmazonEC2Storage) {
				AmazonEC2Storage ec2Storage = (AmazonEC2Storage) jobScript
						.getVirtualStandbyPolicySettings().get(0)
						.getReplicationDestination().get(0);
				forceMergeAllSessionsEnabled = ec2Storage
						.isForceMergeAllSessions();
			} else if (jobScript.getVirtualStandbyPolicySettings().get(0)
					.getReplicationDestination().get(0) instanceof MSAzureReplicationDestination) {
				MSAzureReplicationDestination msStorage = (MSAzureReplicationDestination) jobScript
						.getVirtualStandbyPolicySettings().get(0)
						.getReplicationDestination().get(0);
				forceMergeAllSessionsEnabled = msStorage
						.isForceMergeAllSessions();
			}
		} catch (Exception e) {
			logger.error("failed due to " + e.getMessage());
		}
		return forceMergeAllSessionsEnabled;
	}

	@Override
	public boolean isVirtualStandbyJobInTimeRange(ConversionJobArg jobArg) {
		checkSession();
		VirtualStandByService vsbService = VirtualStandByService.getInstance();
		return vsbService.isVirtualStandbyJobInTimeRange(jobArg);
	}

	/**
	 * Takes the session GUID from the snapshot info, passes null as the second service argument,
	 * and passes the PowerState constant's name as the requested state. PowerOffVirtualMachine
	 * follows the same pattern with Off.
	 */
	@Override
	public long PowerOnVirtualMachine(String nodeUUID,
			VMSnapshotsInfo vmSnapshotInfo) {
		checkSession();
		VirtualStandByService vsbService = VirtualStandByService.getInstance();
		return vsbService.PowerOnOffVirtualMachine(nodeUUID, null,
				vmSnapshotInfo.getSessionGuid(), PowerState.On.name());
	}

	@Override
	public long PowerOffVirtualMachine(String nodeUUID,
			VMSnapshotsInfo vmSnapshotInfo) {
		checkSession();
		VirtualStandByService vsbService = VirtualStandByService.getInstance();
		return vsbService.PowerOnOffVirtualMachine(nodeUUID, null,
				vmSnapshotInfo.getSessionGuid(), PowerState.Off.name());
	}

	/**
	 * Produces one result per wrapper, in list order, each holding the node UUID and the service's
	 * return code, and passes powerState through as given. An exception for any node ends the loop
	 * and propagates, so results collected for earlier nodes are not returned.
	 */
	@Override
	public List<VMSnapshotsInfoResult> powerOnOffVirtualMachine(
			List<VMSnapshotsInfoWrapper> vmSnapshotsInfoList, String powerState) {
		checkSession();
		List<VMSnapshotsInfoResult> vmSnapshotsInfoResult = new ArrayList<VMSnapshotsInfoResult>();
		for (VMSnapshotsInfoWrapper vmSnapshotsInfo : vmSnapshotsInfoList) {
			long result = VirtualStandByService
					.getInstance()
					.PowerOnOffVirtualMachine(vmSnapshotsInfo.getNodeUUID(),
							null,
							vmSnapshotsInfo.getVmSnapshotsInfo()
									.getSessionGuid(), powerState);
			VMSnapshotsInfoResult infoResult = new VMSnapshotsInfoResult();
			infoResult.setNodeUUID(vmSnapshotsInfo.getNodeUUID());
			infoResult.setResultPowerOnVM(result);
			vmSnapshotsInfoResult.add(infoResult);
		}

		return vmSnapshotsInfoResult;
	}

}
