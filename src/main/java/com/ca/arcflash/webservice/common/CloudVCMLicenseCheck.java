/*
 * Checks a Cloud VCM license by asking the Edge server this agent is registered with, through one
 * shared instance. The base LicenseCheck is bound to the license file name and calls back
 * getCacheKey and getLicenseFromEdge. The check looks up the VirtualConversionManager registration
 * and opens an Edge service. When not in cloud, it logs in by Edge UUID before calling
 * checkLicenseV2. The Edge result fields are copied into the caller's LicenseCheckResultV2, and a
 * LICENSEDSTATUS goes back.
 */
package com.ca.arcflash.webservice.common;

import com.ca.arcflash.webservice.edge.EdgeServiceProxyFactory;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.edge.license.CloudLicenseCheck;
import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.edge.license.LicenseDef;
import com.ca.arcflash.webservice.edge.license.MachineInfo;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.arcflash.webservice.toedge.WebServiceFactory;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

public class CloudVCMLicenseCheck extends LicenseCheck<CloudLicenseCheck> {
	/**
	 * Built eagerly at class load; the package-private constructor keeps other callers outside the
	 * package on this one instance.
	 */
	private static final CloudVCMLicenseCheck instance = new CloudVCMLicenseCheck();

	protected static final String licFileName = "cloudVcmLicense.lic";

	CloudVCMLicenseCheck(){
		super(licFileName);
	}

	public static CloudVCMLicenseCheck getInstance(){
		return instance;
	}

	@Override
	protected String getCacheKey(CloudLicenseCheck subject) {
		// The key joins host and hypervisor names, e.g. host "vm1" on server "esx1" gives
		// "cloudvm$$vm1$$esx1", so the same VM under a different hypervisor gets its own entry.
		return new StringBuilder("cloudvm$$")
			.append(subject.getMachineInfo().getHostName())
			.append("$$")
			.append(subject.getMachineInfo().getServerName()).toString();
	}

	@Override
	protected LICENSEDSTATUS getLicenseFromEdge(CloudLicenseCheck cloudMachineInfo, long feature, LicenseCheckResultV2 licenseResult) throws LicenseCheckException{
		return checkCloudVCMLicense(cloudMachineInfo.getType(), cloudMachineInfo.getMachineInfo(), cloudMachineInfo.getRequired_feature(), licenseResult);
	}
	
	/********************************************************************************/
	/**************************** Private Methods*************************************/
	/********************************************************************************/
	private LICENSEDSTATUS checkCloudVCMLicense(LicenseDef.UDP_CLIENT_TYPE type, MachineInfo machine, long required_feature, LicenseCheckResultV2 licenseResult) throws LicenseCheckException {
		// The result can be VALID when there is no Edge registration, null when the registration
		// lookup throws, INVALID or VALID from Edge, or a LicenseCheckException for connect, login
		// or Edge-side failures.
		EdgeRegInfo info = null;
		try{
			D2DEdgeRegistration edgeRegInfo = new D2DEdgeRegistration();
			info = edgeRegInfo.getEdgeRegInfo(ApplicationType.VirtualConversionManager);
			if(info == null)
				return LICENSEDSTATUS.VALID; // not registered to an Edge server: treat as licensed
		} catch (Exception ex){
			logger.error(new StringBuilder("Unexpected exception occurs. Fail to get Fetch license from Edge:")
			.append(ex.getMessage()).toString(), ex);
			// A failed registration lookup returns null rather than throwing, so callers see a
			// third outcome besides VALID and INVALID.
			return null;
		}
		IEdgeCM4D2D edgeService = null;
		// In cloud the proxy is built straight from the registration info and the UUID login step
		// is skipped.
		boolean isInCloud = ServiceContext.getInstance().isInCloud();
		if(isInCloud){
			edgeService = EdgeServiceProxyFactory.createProxy(IEdgeCM4D2D.class, info);
		}else{
			try {
				edgeService = (IEdgeCM4D2D) WebServiceFactory.getEdgeService(
						info.getEdgeWSDL(), IEdgeCM4D2D.class);
			} catch (Exception ex) {
				logger.error(
						new StringBuilder(
								"Unexpected exception occurs when connecting to Edge. Fail to get Fetch license from Edge:")
								.append(ex.getMessage()).toString(), ex);
				// Both this failure and the login failure below use FAIL_CONNECT_EDGE, so callers
				// cannot tell them apart by code.
				throw new LicenseCheckException(
						new StringBuilder("Fails to connect to Edge:")
								.append(info.getEdgeWSDL()).toString(),
						LicenseCheckException.FAIL_CONNECT_EDGE);
			}
			try {
				edgeService.validateUserByUUID(info.getEdgeUUID());
			} catch (EdgeServiceFault e) {
				logger.error(
						new StringBuilder(
								"CloudVCMLicenseCheck: Check License From Edge failed. Login Edge Server:")
								.append(info.getEdgeHostName())
								.append(" Failed.").toString(), e);
				throw new LicenseCheckException(
						new StringBuilder("Fails to Login Edge:").append(
								info.getEdgeWSDL()).toString(),
						LicenseCheckException.FAIL_CONNECT_EDGE);
			}
		}
		try{
			// The status stays INVALID unless Edge returns a result carrying a license.
			LICENSEDSTATUS status = LICENSEDSTATUS.INVALID;
			String msg = String.format("CloudVCMLicenseCheck: nodeID[%s] hostName[%s] socketCount[%d] hypervisor[%s] hypervisorSocketCount[%d] type[%s] feature[%d]",
				machine.getHostUuid(),
				machine.getHostName(),
				machine.getSocketCount(),	
				machine.getServerName(),
				machine.getServerSocketCount(),
				type,
				required_feature);
			logger.info(msg);
			
			// Any exception in this block, including one thrown by the logging of the result,
			// turns into EDGE_INTERNAL_ERROR.
			LicenseCheckResultV2 result = edgeService.checkLicenseV2(type, machine, required_feature);
			// A null result leaves licenseResult untouched and returns INVALID.
			if(result == null) {
				logger.info("CloudVCMLicenseCheck: overall result is [null]");
			} else {
				//copy values from the Edge result into the caller's result
				licenseResult.setLicense(result.getLicense());
				licenseResult.setState(result.getState());
				licenseResult.setMachine_name(result.getMachine_name());
				licenseResult.setClientType(result.getClientType());
				licenseResult.setUsed_num(result.getUsed_num());
				licenseResult.setSocketCnt(result.getSocketCnt());
				licenseResult.setLic_required(result.getLic_required());
				licenseResult.setLic_required_wrapper(result.getLic_required_wrapper());
				if(licenseResult.getLicense() != null) {
					status = LICENSEDSTATUS.VALID;
					msg = String.format("CloudVCMLicenseCheck: result[%s - %s]", licenseResult.getLicense().getDisplayName(), licenseResult.getState().toString());
					logger.info(msg);
				} else if(licenseResult.getLic_required() != null) {
					msg = String.format("CloudVCMLicenseCheck: current result is [null]. Required license is [%s]", licenseResult.getLicDisplayName());				
					logger.info(msg);
				} else {
					logger.info("CloudVCMLicenseCheck: both current license and required license are [null]");				
				}
			}
			return status;
		} catch(Exception e){
			logger.error(
					new StringBuilder("Internal error occurs in Edge side. Fail to get Fetch license from Edge:")
							.append(e.getMessage()).toString(), e);
			throw new LicenseCheckException("Internal error occurs in Edge side", LicenseCheckException.EDGE_INTERNAL_ERROR);
		}
	}
}
