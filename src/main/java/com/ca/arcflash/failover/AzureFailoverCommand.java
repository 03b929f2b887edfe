/*
 * Performs a failover to a Microsoft Azure virtual machine from a failover job script. It connects
 * to the cloud and picks the session to boot. If a VM already holds that session it is powered on;
 * otherwise any existing VM is terminated and a new one is built. Building reverts the blobs to
 * the session snapshot, turns each reverted VHD into a disk through prepareDiskParameter, then
 * creates the VM with those disks and the configured adapters and sends an alert mail.
 * executeFailover sets the cloudOBJ and azureSnapshotMgr fields, and prepareDiskParameter reads
 * them, so it must run after executeFailover on the same instance.
 */
package com.ca.arcflash.failover;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.model.compute.CloudInstanceStatus;
import com.arcserve.cloud.request.CloudBlobSnapshotRequest;
import com.arcserve.cloud.request.CloudCreateDiskRequest;
import com.arcserve.cloud.request.CloudCreateVMRequest;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.manager.CloudAzureSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.ha.utils.VirtualConversionEmailAlertUtil;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.failover.MSAzureNetworkAdapter;
import com.ca.arcflash.jobscript.failover.Virtualization;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.util.WebServiceMessages;
import com.ca.arcflash.common.StringUtil;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class AzureFailoverCommand extends CloudFailoverCommand{
	private static final long serialVersionUID = -5804335335540933527L;
	private static final Logger log = Logger.getLogger( AzureFailoverCommand.class );
	/**
	 * OS disk names are "OS_", then the snapshot name, session GUID and region with spaces turned
	 * into underscores; for example snapshot "disk0", session "abc" and region "West US" give
	 * "OS_disk0_abc_West_US".
	 */
	private static final String OS_DISK_NAME_FORMAT = "OS_%s_%s_%s";
	private static final String DISK_NAME_FORMAT = "%s_%s_%s";

	/**
	 * Both fields stay null until executeFailover assigns them.
	 */
	ICloudCompute cloudOBJ = null;
	CloudAzureSnapshotManager azureSnapshotMgr = null;
	@Override
	protected VCMCloudManager.CloudInfo getCloudInfo(String afGuid, Virtualization virtualization) {
		return null;
	}

	@Override
	protected int prepareForDriverInject(String driverPath) {
		return 0;
	}

	@Override
	protected String cloudDriverFolderName() {
		return "MSAzure";
	}

	@Override
	public int executeFailover(String jobID, FailoverJobScript jobScript,
			String sessionGuid, boolean isAutoFailover) throws Exception {
		log.info("Start to failover on Azure");
		log.info("The provided session GUID is " + sessionGuid);
		// An empty or null job ID becomes -1; any other value is parsed, and a non-numeric ID
		// throws NumberFormatException out of the method before any cloud work starts.
		long lJobID = 0;
		if (StringUtil.isEmptyOrNull(jobID)){
			lJobID = -1;
		} else {
			lJobID = Long.parseLong(jobID);
		}
		// A connection failure is only logged here; the null check below turns it into return code
		// 1.
		try{
			cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
		} catch ( Exception e ) {
			log.error("Failed to get cloud connection.", e);
		}
		if ( cloudOBJ == null ) {
			log.error("Can't get the cloud object. job id is " + jobID);
			return 1;
		}
		// Auto failover ignores the caller's session and falls through to the last converted
		// session below.
		if (isAutoFailover){
			log.info("It is auto failover and need always failover to the last session.");
			sessionGuid = null;
		}
		azureSnapshotMgr = new CloudAzureSnapshotManager(cloudOBJ, jobScript.getAFGuid());
		// Only the first failover mechanism is used, and it must be an MSAzure or the cast throws
		// ClassCastException.
		MSAzure msAzure = (MSAzure)jobScript.getFailoverMechanism().get( 0 );
		
		//Get last converted session when session GUID is empty
		if (StringUtil.isEmptyOrNull(sessionGuid)) {
			sessionGuid = azureSnapshotMgr.getLastConvertedSessionGuid(msAzure);
			log.info("Get last converted session GUID " + sessionGuid);
		}
		
		CloudInstanceRequest instanceRequest = new CloudInstanceRequest();
		instanceRequest.setInstanceName(msAzure.getVirtualMachineDisplayName());
		instanceRequest.setResourceGroup(msAzure.getResourceGroup());
		// The lookup is by display name and resource group, so a VM of that name from an earlier
		// failover is found here.
		CloudInstanceStatus status = cloudOBJ.getInstanceStatus(instanceRequest);
		if ( status != null ){
			// A VM built from the chosen session is only started, and the method returns 0 with no
			// disk work or alert. A VM from another session is terminated with deleteAll false, so
			// a new VM of the same name can be created.
			if ( status.getSessionGuid() != null && status.getSessionGuid().equals(sessionGuid)) {
				log.info("The selected snapshot exists, only power on the virtual machine.");
				CloudInstanceRequest request = new CloudInstanceRequest();
				request.setInstanceId(status.getInstanceId());
				request.setWaitRequestComplete(true);
				cloudOBJ.startInstance(request);
				return 0;
			} else {
				CloudInstanceRequest request = new CloudInstanceRequest();
				request.setInstanceId(status.getInstanceId());
				request.setWaitRequestComplete(true);
				request.setDeleteAll(false);
				cloudOBJ.terminateInstance(request);
			}
		}
		try{
			log.info("Revert to session " + sessionGuid);
			ArrayList<String> revertedVHD = new ArrayList<String>();

			boolean ret = false;
			// For auto failover the snapshot manager gets a null session, but sessionGuid still
			// holds the last converted GUID, which is used later in disk names and the VM request.
			// The manager fills revertedVHD with the reverted VHD names.
			if (isAutoFailover){
				ret = azureSnapshotMgr.revertToSnapshot(msAzure, 
														null, 
														jobScript.getProductionServerName(),
														lJobID,
														true,
														revertedVHD);
			} else {
				ret = azureSnapshotMgr.revertToSnapshot(msAzure, 
														sessionGuid, 
														jobScript.getProductionServerName(),
														lJobID,
														true,
														revertedVHD);
			}
			// A failed revert is logged and recorded in the activity log, but the method still
			// returns 0.
			if (!ret) {
				log.error("Failed to revert to snapshot");
				
				String msg = FailoverMessage.getResource("FAILOVER_PROCESS_AZURE_FAIL_REVERT_SNAPSHOT");
				HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_AZURE_FAIL_REVERT_SNAPSHOT",
						new String[0],
						2L,
						-1,
						1075445765L,
						MessageIDEnum.MsgID_failover_azure_fail_revert_snapshot,
						new String[] { msg, "", "", "", "" },
						jobScript.getAFGuid());
				return 0;
			}
			
			//Create disk from snapshot
			log.info("Prepare disk parameter");
			// Errors while preparing are logged inside and rethrown to the catch below. An
			// empty list gives a VM request with no disks.
			ArrayList<CloudCreateDiskRequest> createDiskRequests = prepareDiskParameter(msAzure, jobScript.getProductionServerName(),
					sessionGuid, lJobID, revertedVHD);
			log.info("Create disks");
			
			ArrayList<String> diskIDs = new ArrayList<String>();
			// isUEFI ends up with the flag of the last OS disk request (type 1); data disks never
			// change it.
			boolean isUEFI = false;
			for (CloudCreateDiskRequest r : createDiskRequests) {
				// disk type 1 is the OS disk
				if (r.getDiskType() == 1L){
					isUEFI = r.isUEFI();
				}
				// A disk whose name already exists is reused. Names include the session and
				// region, so a rerun for the same session does not create duplicates.
				String id = cloudOBJ.isDiskExist(r.getName());
				if (id == null){
					id = cloudOBJ.createDiskFormVHD(r);
				}
				diskIDs.add(id);
				log.info(String.format("Disk %s is created.", id));
			}
			
			//Create VM
			log.info(String.format("Create VM %s", msAzure.getVirtualMachineDisplayName()));
			CloudCreateVMRequest createVMRequest = new CloudCreateVMRequest();
			createVMRequest.setDiskIDs(diskIDs);
			createVMRequest.setRegion(msAzure.getRegion());
			createVMRequest.setVmName(msAzure.getVirtualMachineDisplayName());
			// UEFI OS disks use the Gen2 size when one is set, otherwise the normal size.
			if( isUEFI) {
				if ( msAzure.getVmSizeGen2() != null ) {
					createVMRequest.setSize(msAzure.getVmSizeGen2());
				} else {
					createVMRequest.setSize(msAzure.getVmSize());
				}
			} else {
				createVMRequest.setSize(msAzure.getVmSize());
			}
			ArrayList<CloudCreateVMRequest.AzureNetworkInterface> networkInterfaces = new ArrayList<CloudCreateVMRequest.AzureNetworkInterface>();
			// Each adapter becomes one network interface, and every interface shares the VM's
			// security group.
			for (int i = 0; i < msAzure.getNetworkAdapters().size(); i++) {
				CloudCreateVMRequest.AzureNetworkInterface azNetworkInterface = createVMRequest.new AzureNetworkInterface(msAzure.getVirtualMachineDisplayName());
				azNetworkInterface.networkName = ((MSAzureNetworkAdapter) msAzure.getNetworkAdapters().get(i)).getNetworkName();
				azNetworkInterface.subnetName = ((MSAzureNetworkAdapter) msAzure.getNetworkAdapters().get(i)).getSubnetName();
				azNetworkInterface.enableAssignPublicIP =  ((MSAzureNetworkAdapter) msAzure.getNetworkAdapters().get(i)).isEnableAssignPublicIP();
				azNetworkInterface.securityGroupName = msAzure.getSecurityGroupName();
				networkInterfaces.add(azNetworkInterface);
			}
			createVMRequest.setNetworkInterfaces(networkInterfaces);
			// This session GUID is what the status check above compares on a later failover to
			// decide whether only a power-on is needed.
			createVMRequest.setSessionGuid(sessionGuid);
			cloudOBJ.createVMFromVHD(createVMRequest);
			
			String msgFormat = "";
			String alertMsg = "";
			AlertType alertType = AlertType.Unknown;
			if (isAutoFailover){
				alertType = AlertType.AutoFaiover;
				msgFormat = WebServiceMessages.getResource("COLDSTANDBY_ALERT_AUTO_FAILOVER_FOR_AZURE");
				alertMsg =
					String.format(msgFormat, msAzure.getVirtualMachineDisplayName(), jobScript.getProductionServerName());
			} else {
				alertType = AlertType.MaualFaiover;
				msgFormat = WebServiceMessages.getResource("COLDSTANDBY_ALERT_MANUAL_FAILOVER_FOR_AZURE");
				alertMsg =
					String.format(msgFormat, msAzure.getVirtualMachineDisplayName(), jobScript.getProductionServerName());
			}
			VirtualConversionEmailAlertUtil.sendAlertMail((alertType == AlertType.AutoFaiover) ? "COLDSTANDBY_ALERT_AUTO_FAILOVER_FOR_AZURE"
						: "COLDSTANDBY_ALERT_MANUAL_FAILOVER_FOR_AZURE",
					new String[] { msAzure.getVirtualMachineDisplayName(),
						jobScript.getProductionServerName()},
						alertType,
						alertMsg,
						alertMsg,
						jobScript.getAFGuid(),
						-1,
						new Date());
			// A failed sync to the monitor is only logged and does not fail the failover.
			try{
				HAService.getInstance().syncVCMStatus2Monitor(jobScript.getAFGuid());
			} catch ( Exception ee){
				log.error("Sync VSB status to monitor failed.", ee);
			}
		} catch (Exception e){
			log.error(e);
			String msg = FailoverMessage.getResource("FAILOVER_RET_MSG", e.getMessage());
			HACommon.addActivityLogByAFGuid("FAILOVER_RET_MSG",	
					 new String[] { e.getMessage()},
					 2L,
					 -1,
					 1075445765L,
					 MessageIDEnum.MsgID_failover_ret_msg,
					 new String[] { msg, "", "", "", "" },					 
					 jobScript.getAFGuid());
			
			VirtualConversionEmailAlertUtil.sendAlertMail("FAILOVER_RET_MSG",
					new String[] { e.getMessage() },
					AlertType.FailoverFailure,
					e.getMessage(),
					e.getMessage(),
					jobScript.getAFGuid(),
					-1,
					new Date());
		}
		return 0;
	}
	
	/**
	 * Builds one disk request per reverted VHD, in list order. On any exception it logs and
	 * rethrows it as an unchecked exception.
	 */
	public ArrayList<CloudCreateDiskRequest> prepareDiskParameter( MSAzure msAzure, String source, String sessionGuid, long jobID, ArrayList<String> revertedVHD){
		ArrayList<CloudCreateDiskRequest> createDiskRequests = new ArrayList<CloudCreateDiskRequest>();

		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());
		
		try{
			for (String s : revertedVHD){
				BlobSnapshot snapshot = azureSnapshotMgr.getBlobFile(s, msAzure, source, jobID);
				CloudCreateDiskRequest request = new CloudCreateDiskRequest();
				request.setRegion(msAzure.getRegion());
				// Bytes are converted to whole GB by rounding up. For example, 10,737,418,241
				// bytes (10 GiB plus one byte) gives ceil(10.000000001) = 11.
				int sizeInGB = (int)Math.ceil((snapshot.getSize()/1073741824.0d));
				request.setSize(sizeInGB);
				request.setVhdURL(snapshot.getUrl());
				// Only OS disks get type 1 and carry the UEFI flag; all other disks get type 0 and
				// no "OS_" prefix.
				if (snapshot.isOSDisk()) {
					request.setName(String.format(OS_DISK_NAME_FORMAT, snapshot.getName(), sessionGuid,  msAzure.getRegion().replace(" ", "_")));
					request.setDiskType(1L);
					request.setUEFI(snapshot.isUEFIDisk());
				} else {
					request.setName(String.format(DISK_NAME_FORMAT, snapshot.getName(), sessionGuid, msAzure.getRegion().replace(" ", "_")));
					request.setDiskType(0L);
				}
				request.setStorageAccount(msAzure.getStorageAccount());
				createDiskRequests.add(request);
			}
		} catch(Exception e){
			log.error("Failed to prepare disk parameter.");
			log.error(e);
			// Wrapping the exception lets executeFailover's catch report it with the original
			// message.
			throw new RuntimeException(e.getMessage(), e);
		}
		
		return createDiskRequests;
	}
	
	@Override
	public int configureBootableSession(String job,
			FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession, long jobID)
			throws Exception {
		return 0;
	}
}
