/*
 * Fails over a replicated VM on a Nutanix AHV cluster. It connects to the cluster and restores the
 * standby VM to the snapshot of the chosen or last converted session. When IP settings apply, it
 * injects them into the guest, then powers the VM on and records activity logs and alerts.
 * Injection builds a HybridJob from the session's ADR configuration and clones the snapshot disks
 * into a temporary volume group attached to the hot-add VM. It then replaces the VM's NICs, writes
 * the job as XML and hands it to native code, and finally swaps the VM's disks for the volume
 * group's disks. The nutanixMgr field is the connection shared by every cluster call;
 * executeFailover opens it first and always disconnects and clears it at the end.
 */
package com.ca.arcflash.failover;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Clone_config;
import com.arcserve.nutanixmanager.internal.v2.objects.Disk_addressV2;
import com.arcserve.nutanixmanager.internal.v2.objects.VgInfo;
import com.arcserve.nutanixmanager.internal.v2.objects.Vg_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Virtual_Disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_diskV2;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_nic;
import com.arcserve.nutanixmanager.internal.v2.params.RequestOfAttachDisks;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.ADRConfigureUtil;
import com.ca.arcflash.failover.model.BootVolume;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.failover.model.DiskExtent;
import com.ca.arcflash.failover.model.Volume;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.manager.NutanixSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VirtualConversionEmailAlertUtil;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.DNSUpdaterParameters;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.Gateway;
import com.ca.arcflash.jobscript.failover.IPAddressInfo;
import com.ca.arcflash.jobscript.failover.IPSetting;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.NutanixAHV;
import com.ca.arcflash.jobscript.failover.NutanixAdapterV2;
import com.ca.arcflash.jobscript.failover.Virtualization;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.repository.RepositoryManager;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.model.IPSettingDetail;
import com.ca.arcflash.webservice.replication.BackupDestinationInfo;
import com.ca.arcflash.webservice.replication.BaseReplicationCommand;
import com.ca.arcflash.webservice.replication.NutanixReplicationCommand;
import com.ca.arcflash.webservice.replication.ReplicationMessage;
import com.ca.arcflash.webservice.replication.SessionInfo;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.SortedSet;
import java.util.UUID;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Subclass of PreFailoverCommand whose executeFailover entry point handles Nutanix AHV
 * destinations; the connection fields are overwritten by each call and read by the private helpers
 * during that call.
 */
public class NutanixFailoverCommand extends PreFailoverCommand {
	private static final long serialVersionUID = -4604335335540933527L;
	/**
	 * Cluster connection opened at the start of executeFailover and used by InjectHelperFile and
	 * attachDisksToVM; it is set back to null in executeFailover's finally block.
	 */
	private N2P_Export nutanixMgr = null;
	/**
	 * Wraps nutanixMgr to resolve a session GUID to a snapshot UUID and to find the last converted
	 * session.
	 */
	private NutanixSnapshotManager nutanixSnapshotMgr = null;
	private static final Logger log = Logger.getLogger(NutanixFailoverCommand.class);
	/**
	 * Filled with the VM name and then the session name, so VM "web01" and session "S5" give
	 * "ARCSERVE_VSB_INJECT_HELPER_web01_S5".
	 */
	private static final String HELPER_INJECT_VOLUME_GROUP_NAME = "ARCSERVE_VSB_INJECT_HELPER_%s_%s";
	
	/**
	 * Returns 1 only when the connection, the production server root or the VM power-on fails.
	 * Otherwise it returns 0, even when restore or injection throws, because those errors are
	 * reported through the activity log and an alert instead; the outer catch also falls through
	 * to return 0.
	 */
	@Override
	public int executeFailover(
			String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover)
			throws Exception{
		log.info("Start to failover on Nutanix");
		log.info("The provided session GUID is " + sessionGuid);
		
		// Only the first failover mechanism is used, cast to NutanixAHV; it supplies the
		// connection details and the cluster address shown in alert text.
		NutanixAHV dest = (NutanixAHV)jobScript.getFailoverMechanism().get(0);
		try {
			nutanixMgr = N2P_Export.getNutanixManagerConnection(
					dest.getAddress(), dest.getUsername(), dest.getPassword(),
					dest.getProtocol(), dest.getPort());
			nutanixSnapshotMgr = new NutanixSnapshotManager(nutanixMgr);
			if(nutanixMgr == null) {
				log.error("Can't get the nutanix object. job id is " + jobID);
				// A nonzero return value reports a failure.
				return 1;
			}
			
			// if it is auto failove, should always failover the latest session
			if (isAutoFailover) {
				log.info("It is auto failover and need always failover to the last session.");
				// Clearing the GUID makes the lookup below pick the last converted session.
				sessionGuid = null;
			}		
			
			// A repository read failure is only logged here; the null root it leaves makes the
			// method return 1 just below.
			ProductionServerRoot serverRoot = null;
			try {
				serverRoot = RepositoryManager.getProductionServerRoot(jobScript.getAFGuid());
			}catch(Exception e) {
				log.error("Failed to get vm uuid");
				log.error(e);
			}
			if (serverRoot == null) {
				log.error("Failed to get vm uuid");
				return 1;
			}
			
			// The VM UUID and name from the replica root identify the standby VM that is restored,
			// injected and powered on.
			String vmUUID = serverRoot.getReplicaRoot().getVmuuid();
			String vmName = serverRoot.getReplicaRoot().getVmname();
			
			// Runs when no GUID was given or auto failover cleared it, so the last converted
			// session for this node and VM is used.
			if (StringUtil.isEmptyOrNull(sessionGuid)){
				sessionGuid = nutanixSnapshotMgr.getLastConvertedSessionGuid(jobScript.getAFGuid(), vmUUID);
				log.info("Get last converted session GUID " + sessionGuid);
			}
						
			String snapshotUUID = nutanixSnapshotMgr.getSnapshot(vmUUID, sessionGuid, true);
		    try {
		    	// The VM is reverted to the session snapshot before any guest changes, so
		    	// injection works on that session's disk state.
		    	nutanixMgr.restoreVmToSnapshot(snapshotUUID, vmUUID, true);
		    	// IP injection runs when the job script asks for power-on with IP settings, and
		    	// always for auto failover.
		    	if(jobScript.isPowerOnWithIPSettings() || isAutoFailover){
		    		List<IPSetting> ipSettings = new ArrayList<IPSetting>();
		    		if (jobScript.getFailoverMechanism() != null 
		    				&& jobScript.getFailoverMechanism().size() > 0)
		    		{
		    			//have virutalization info
		    			Virtualization virtualInfo = jobScript.getFailoverMechanism().get(0);
		    			if (virtualInfo.getNetworkAdapters() != null 
		    					&& virtualInfo.getNetworkAdapters().size() > 0)
		    			{
		    				//have adapters
		    				List<NetworkAdapter> networkAdapters = virtualInfo.getNetworkAdapters();
		    				// Only the first IP setting of each adapter is collected, in adapter
		    				// order; three adapters where one has no settings yield two entries.
		    				// InjectHelperFile later finds each entry's adapter again by object
		    				// reference.
		    				for (NetworkAdapter networkAdapter : networkAdapters) {
								if (networkAdapter.getIpSettings() != null 
										&& networkAdapter.getIpSettings().size() > 0) {
									IPSetting ipSetting = networkAdapter.getIpSettings().get(0);
									ipSettings.add(ipSetting);
								}
							}
		    			}
		    		}
		    		
		    		if (ipSettings != null && ipSettings.size() > 0) {
		    			try {
		    				// get session info
		    				SessionInfo[] backupSessions = new SessionInfo[0];
		    				BackupDestinationInfo backupDestinationInfo = null;
		    				ReplicationJobScript repJobScript = HAService.getInstance().
		    						getReplicationJobScript(jobScript.getAFGuid());
		    				// Derives the backup destination from the replication job script so
		    				// the session list below can be read from it.
		    				backupDestinationInfo = BaseReplicationCommand.getBackupDestinationInfo(repJobScript, false, -1);
		    				// The replication destination supplies the storage container for the
		    				// temporary volume group and the UUID of the hot-add VM.
		    				NutanixAHVDestination repDest =  (NutanixAHVDestination) repJobScript.getReplicationDestination().get(0);
		    				
					      	try 
					      	{
					      		// If this throws, backupSessions stays the empty array, no session
					      		// matches, and IP injection is skipped with a warning.
					      		backupSessions = BaseReplicationCommand.getSessionsFromBackupDestnation(
					      				jobScript.getAFGuid(), backupDestinationInfo);    				      		        						                
					      	}
					      	catch (ServiceException e)
						    {
						        log.error(e.getMessage(), e);
						    }
					      	
					      	SessionInfo sessInfo = null;
					      	// Picks the backup session whose GUID matches, ignoring case, the one
					      	// used to find the snapshot.
					      	for (SessionInfo sessionInfo: backupSessions){
					      		if (sessionInfo.getSessionGuid().equalsIgnoreCase(sessionGuid)){
					      			sessInfo = sessionInfo;
					      			break;
					      		}
					      	}
							if (sessInfo != null) {
								// adr.xml
								ADRConfigure adrConfigure = HACommon.getAdrConfigure(sessInfo);
		    					InjectHelperFile(sessInfo, jobScript.getAFGuid(), snapshotUUID, vmName, jobScript, vmUUID, 
		    							repDest.getStorageContainerUUID(), repDest.getHotaddUUID(), adrConfigure, ipSettings);
							} else {
								log.warn("Cannot find the session info, skip IP settings.");
							}
		    			}catch (Exception e) {
		    				// Injection failures are only logged, so the failover still goes on to
		    				// power the VM on.
		    				log.error("Inject InstantVMHelper.xml failed.", e);
		    			}
		    		}
		    	}
		    	
		    	String resString = null;
			      	ErrorResponse<Boolean> response = nutanixMgr.setPowerStateOfVm(vmUUID, "on");
        			// A failed power-on logs two activity entries, sends a failure alert, syncs the
        			// status and returns 1. The finally block still disconnects.
        			if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()){
        				log.error("Failed to detach disks from vm, " + response.getErrorVal().getErrorMsg());
        				resString = FailoverMessage.getResource("FAILOVER_PROCESS_VM_POWER_ON_FAIL", 
        		    			jobScript.getFailoverMechanism().get(0).getVirtualMachineDisplayName());     
        		          	HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_VM_POWER_ON_FAIL", 
        		                    new String[] { jobScript.getFailoverMechanism().get(0).getVirtualMachineDisplayName() }, 
        		                    2, -1L, 1075445765L, MessageIDEnum.MsgID_failover_process_hyperv_returne_message, 
        		                    new String[] { resString, "", "", "", "" }, jobScript.getAFGuid());
        		        	resString = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
        		        	HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() }, 
        		                    2, -1L, 1075445765L, MessageIDEnum.MsgID_failover_process_hyperv_returne_message, 
        		                    new String[] { resString, "", "", "", "" }, jobScript.getAFGuid());
        		        	String errMsg = response.getErrorVal().getErrorMsg();
        		        	VirtualConversionEmailAlertUtil.sendAlertMail("FAILOVER_RET_MSG", new String[]{errMsg},
        		        			AlertType.FailoverFailure, errMsg, errMsg, jobScript.getAFGuid(), -1, new Date());
        		        	try {
        		        		HAService.getInstance().syncVCMStatus2Monitor(jobScript.getAFGuid());
        		        	} catch (Exception e) {
        		        		log.error("Sync VSB status to monitor failed.", e);
        		        	}
        				return 1;
        			}
		      	// Success path: records the power-on activity, then sends an auto or manual
		      	// failover alert.
		      	resString = FailoverMessage.getResource("FAILOVER_PROCESS_VM_POWER_ON", 
	    			jobScript.getFailoverMechanism().get(0).getVirtualMachineDisplayName());     
	          	HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_VM_POWER_ON", 
	                    new String[] { jobScript.getFailoverMechanism().get(0).getVirtualMachineDisplayName() }, 
	                    0, -1L, 1075445765L, MessageIDEnum.MsgID_failover_process_vm_power_on, 
	                    new String[] { resString, "", "", "", "" }, jobScript.getAFGuid()); 	
	          	
	          	String msgFormat = "";
	    		String alertMsg = "";
	    		AlertType alertType = AlertType.Unknown;
			// The alert key and resource format follow the failover type; both formats are filled
			// with the VM name, the production server name and the cluster address.
			if (isAutoFailover)
			{
				alertType = AlertType.AutoFaiover;
				msgFormat = WebServiceMessages.getResource("COLDSTANDBY_ALERT_AUTO_FAILOVER_FOR_NUTANIX");
	    			alertMsg = String.format(msgFormat,
	    					serverRoot.getReplicaRoot().getVmname(),
	    					jobScript.getProductionServerName(),
	    					dest.getAddress());
	        	}
	        	else
	        	{
	        		alertType = AlertType.MaualFaiover;
	        		msgFormat = WebServiceMessages.getResource("COLDSTANDBY_ALERT_MANUAL_FAILOVER_FOR_NUTANIX");
	    			alertMsg = String.format(msgFormat,
	    					serverRoot.getReplicaRoot().getVmname(),
	    					jobScript.getProductionServerName(),
	    					dest.getAddress());        	}   	
	   			
	    		// Send Alert notification
	   			VirtualConversionEmailAlertUtil.sendAlertMail(
	   					(alertType == AlertType.AutoFaiover)? "COLDSTANDBY_ALERT_AUTO_FAILOVER_FOR_NUTANIX":"COLDSTANDBY_ALERT_MANUAL_FAILOVER_FOR_NUTANIX",
	   					new String[]{
	        			serverRoot.getReplicaRoot().getVmname(),
	        			jobScript.getProductionServerName(),
	        			dest.getAddress()
	        		},
	        		alertType,
	        		alertMsg,
	        		alertMsg,
	        		jobScript.getAFGuid(),
	        		-1,
	        		new Date()
	        		);		
		   	} catch (Exception e) {
				// An exception in restore, injection or power-on is logged and sends a
				// FailoverFailure alert. Status is still synced to the monitor, and 0 is returned.
				log.error(e);
				String msg = FailoverMessage.getResource("FAILOVER_RET_MSG", e.getMessage());
	        	HACommon.addActivityLogByAFGuid("FAILOVER_RET_MSG", 
	                    new String[] { e.getMessage() }, 
	                    2, -1L, 1075445765L, MessageIDEnum.MsgID_failover_ret_msg, 
	                    new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
	        	
	   			
	    		// Send Alert notification
	   			VirtualConversionEmailAlertUtil.sendAlertMail(
			        		"FAILOVER_RET_MSG",
			        		new String[]{e.getMessage()},
			        		AlertType.FailoverFailure,
			        		e.getMessage(),
			        		e.getMessage(),
			        		jobScript.getAFGuid(),
			        		-1,
			        		new Date()
			        	    );			
			}
			
			// Sync VSB status to Monitor
			try {
				// Reached after success or after the catch above; the power-on failure path
				// returns earlier and does its own sync.
				HAService.getInstance().syncVCMStatus2Monitor(jobScript.getAFGuid());
			}
			catch (Exception e) {
				log.error("Sync VSB status to monitor failed.", e);
			}
		}catch(Exception e) {
			log.error("Failed to executeFailover.", e);
		}finally{
			// Disconnect errors are swallowed. Clearing the field means a later call starts
			// without a connection.
			try {
				if(nutanixMgr != null){
					nutanixMgr.disconnectAHV();
					nutanixMgr = null;
				}
			}catch(Exception e2) {
			}
		}	

		return 0;
	}
	
	/**
	 * Builds the path as the session folder, with a trailing backslash added when missing, plus
	 * the file name; folder "D:\s\S5" and "disk12.D2D" give "D:\s\S5\disk12.D2D". A null session
	 * or empty name returns false, and a SecurityException counts as the file being present.
	 */
	private boolean d2dFileExist(SessionInfo session, String d2dFile){
		if (session==null || StringUtil.isEmptyOrNull(d2dFile)){
			return false;
		}else{
			String folder = session.getSessionFolder();
			if (folder != null && !folder.endsWith("\\")){
				folder +="\\";
			}
			

			String fullPath = folder + d2dFile;
	        try{
	            File f = new File(fullPath);
	            if (f.exists()){
	                return true;
	            }
	            else{
	                return false;
	            }
	        }
	        catch (SecurityException e){
	            log.warn("Fail to check if D2D file eixsts for security exception is thrown. Assume it exists.", e);
	            return true;
	        }
		}
	}
	
	/**
	 * Finds the volume whose GUID path equals the boot volume's, then returns the offset of an
	 * extent with that volume ID. If no volume matches, bootVolumeID stays null,
	 * equalsIgnoreCase(null) is false for every extent, and the result is 0.
	 */
	private long getBootVolumeOffset(ADRConfigure adrConfig){
		long offset = 0;
		String bootVolumeName = adrConfig.getBootvolume().getGuidPath();
		String bootVolumeID = null;
		List<Volume> volumes = adrConfig.getVolumes();
		for (Volume v : volumes){
			if (v.getGuidPath().equals(bootVolumeName)){
				bootVolumeID = v.getVolumeID();
				break;
			}
		}
		
		SortedSet<Disk> disks = adrConfig.getDisks();
    	// The scan does not stop at a match, so when several extents carry the boot volume ID, the
    	// last one in the disks' sorted order sets the offset.
    	for (Disk d : disks) {
    		for (DiskExtent ex : d.getDiskExtents()) {
    			if (ex.getVolumeID().equalsIgnoreCase(bootVolumeID)) {
    				offset = ex.getOffset();
    			}
    		}
    	}
    	
    	return offset;
	}
	
	/**
	 * Requires nutanixMgr to be connected and the VM already restored to snapshotUUID. It returns
	 * nothing; every failure is logged and ends the injection, and once the volume group creation
	 * step is reached, the finally block removes the group.
	 */
	private void InjectHelperFile(SessionInfo sessInfo, String afGuid, String snapshotUUID, String vmName, 
			FailoverJobScript jobScript, String vmUUID, String containerUUID, String hotaddUUID, ADRConfigure adrConfig, List<IPSetting> ipSettings) {
		String volumeGroupName = String.format(HELPER_INJECT_VOLUME_GROUP_NAME, vmName, sessInfo.getSessionName());
		// A fresh random UUID for each call, so a new volume group is created every time.
		String volumeGroupUUID = UUID.randomUUID().toString();
		NutanixSnapshotModel snapshotModel = new NutanixSnapshotModel();
		
		ProductionServerRoot prodRoot = null;
		NutanixReplicaRoot replicaRoot = null;
		// Reads the replica root from repository.xml under the install's Configuration folder; a
		// read error returns before any cluster change.
		String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
		try{
			prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afGuid);
			if(prodRoot != null){
				replicaRoot = (NutanixReplicaRoot)prodRoot.getReplicaRoot();
			}
		}
		catch (Exception e) {
			log.error("Failed to get the getReplicaRoot:" + e.getMessage());
			return;
		}
		
		SortedSet<NutanixSnapshotModel> snapshotsInFile = replicaRoot.getSnapshots();
		// No recorded snapshots means there is nothing to inject.
		if(snapshotsInFile == null || snapshotsInFile.size() == 0){
			return;
		}
		
		// Finds the recorded model for the restored snapshot, ignoring case. If none matches,
		// snapshotModel stays a new empty model.
		Iterator<NutanixSnapshotModel> snapshotIterator = snapshotsInFile.iterator();
		while (snapshotIterator.hasNext()) {
			NutanixSnapshotModel s = snapshotIterator.next();
			if (s.getSnapshotUUID().equalsIgnoreCase(snapshotUUID)) {
				snapshotModel = s;
				break;
			}
		}
		
		// Parameters for the native helper job: job ID -1, an upper-cased random job UUID that is
		// also passed to doFailoverForNutanix, and the node GUID.
		HybridJob param = new HybridJob();
		String jobUUID = UUID.randomUUID().toString().toUpperCase();
		param.setJobID(-1);
		param.setJobUUID(jobUUID);
		param.setNodeUUID(jobScript.getAFGuid());
		param.setJobType(40);
		param.setX86(adrConfig.isX86());
		BootVolume boot = adrConfig.getBootvolume();
		String windowsDir = boot.getWindowsDir();
		// This keeps the part before the last "\system32", so "C:\Windows\system32" becomes
		// "C:\Windows". The match is case-sensitive, and a path without it throws. That exception
		// propagates to the caller's catch.
		windowsDir = windowsDir.substring(0, windowsDir.lastIndexOf("\\system32"));
		param.setWindowsFolder(windowsDir);
		// The boot volume's extent offset from getBootVolumeOffset, 0 when not found.
		param.setOsExtOffset(getBootVolumeOffset(adrConfig));
		param.setConvertType(2);
		List<HybridJob.D2DFile> d2dFiles = new ArrayList<HybridJob.D2DFile>();
		List<Long> diskSizeList = new ArrayList<Long>();
		// Disks whose D2D file is missing are left out of d2dFiles. The cloning loop below skips
		// them too.
		for (Disk d : adrConfig.getDisks()) {
			boolean isBoot = d.isBootVolume();
			
			// Signature "12345678" gives "disk12345678.D2D". The same string is matched against
			// DiskDestination signatures below.
			String d2dFileName = "disk" + d.getSignature() + ".D2D";
			
			//verify if the d2d file really exists
			if (!d2dFileExist(sessInfo, d2dFileName))
			{
				log.warn(String.format("%s doesn't exist. skip it", d2dFileName));
				continue;
			}
			
			HybridJob.D2DFile d2d = new HybridJob.D2DFile();
			if (isBoot) {
				d2d.setOSDisk(true);
			}
			else {
				d2d.setOSDisk(false);
			}
			d2d.setDiskName(d2dFileName);
			d2d.setDiskSize(d.getSize());
			d2dFiles.add(d2d);
			diskSizeList.add(d.getSize());
		}		

		// Everything from here to the native call and disk swap runs under the finally block that
		// detaches and deletes the volume group.
		try
		{
			ErrorResponse<Boolean> response = null;
			String resString = null;
			log.info(String.format("Create the volume group from snapshot %s, uuid = %s, name = %s", 
					snapshotUUID, volumeGroupUUID, volumeGroupName));			
			// Creates an empty volume group in the replication storage container. On error it
			// writes an activity log and returns; the finally block still runs.
			response = nutanixMgr.createVolumeGroup(volumeGroupName, 
					volumeGroupUUID, new ArrayList<String>(), containerUUID, "");
			if (response.getErrorVal().getErrorID() != ErrorType.Ok.getValue()){
				resString = ReplicationMessage.getResource("REPLICATION_RET_MSG", response.getErrorVal().getErrorMsg());
	        	HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { response.getErrorVal().getErrorMsg() }, 
	                    2, -1L, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, 
	                    new String[] { resString, "", "", "", "" }, afGuid);
	        	
	        	return;
			}
			// The restored VM's current disks and NICs are read once and used for disk matching
			// and NIC removal below.
			Vm vsbVM = nutanixMgr.getVMByUUID_V2(vmUUID).getResult();
			List<Vm_disk> vm_disks = vsbVM.getVm_disk_info();
			// Clone the VSB VM disks into the volume group
			int d2dIndex = 0;
			for (Disk d : adrConfig.getDisks()) {
				String d2dFileName = "disk" + d.getSignature() + ".D2D";
				if (!d2dFileExist(sessInfo, d2dFileName)) {
					continue;
				}

				//find the d2d file first
				DiskDestination diskDest = null;
				// Looks for the snapshot record's disk destination whose signature equals the D2D
				// file name, ignoring case.
				Iterator<DiskDestination> destIterator = snapshotModel.getDiskDestinations().iterator();
				while(destIterator.hasNext()){
					DiskDestination dd = destIterator.next();
					if (dd.getDisk().getSignature().equalsIgnoreCase(d2dFileName)){
						diskDest = dd;
						break;
					}
				}
				
				Virtual_Disk vd = null;
				if (diskDest != null)
				{
					// find the disk
					for (Vm_disk vmd : vm_disks) {
						if (vmd.isIs_cdrom() == false) {
							if (vmd.getSource_disk_address().getVmdisk_uuid().equalsIgnoreCase(diskDest.getDisk().getVmDiskUUID())) {
								// get disk detail
								if (vmd.getSize() == d.getSize()){
									// Poll the virtual disk until it is available or the registry switch stops the loop.
									int breakFromLoop = 0;
									// Each pass sleeps 5 seconds, even when the first read already
									// returned the disk.
									do {
										vd = nutanixMgr.getVirtualDisk(vmd.getDisk_address().getVmdisk_uuid()).getResult();
										log.warn("Retry...");
										try {
											Thread.sleep(5000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										
										breakFromLoop = FlashSwitch.getSwitchIntFromReg("GetVirtualDiskBreak", 0, FlashSwitchDefine.VSB_REG_ROOT);
									} while(vd == null && breakFromLoop == 0);
									break;
								}
							}
						}
					}
				
					if (vd != null)
					{
						log.info("Find disk " + d2dFileName + ", create the disk from snapshot disk. " + "Source disk is " + vd.getUuid());
						log.info(String.format("Map disk %s to index %d", d2dFileName, d.getDiskNumber()));
						// Clones the disk into the volume group using its storage container and
						// NFS file path.
						nutanixMgr.cloneDiskstoVolumeGroup(
								vd.getStorage_container_uuid(), volumeGroupUUID, vd.getNutanix_nfsfile_path());
						d2dIndex++;
					}
					else
					{
						log.error("Do not find disk " + d2dFileName + " on vsb VM, skip inject helper file.");
						d2dFiles.remove(d2dIndex);
					}
				}else
				{
					log.error("Do not find disk " + d2dFileName + " in file, skip inject helper file.");
					d2dFiles.remove(d2dIndex);
				}
			}
		
			// Attach the volume group to the hotadd VM
			long deviceIndex = -1;
			// Attaching the group to the hot-add VM exposes its device index; the finally block
			// detaches it again.
			nutanixMgr.attachVmToVolumeGrp(hotaddUUID, volumeGroupUUID);
			Vm vm = nutanixMgr.getVMByUUID_V2(hotaddUUID).getResult();
			List<Vm_disk> diskInfos = vm.getVm_disk_info();
			// Takes the device index of the hot-add VM's disk entry that belongs to this volume
			// group; the last matching entry wins, and -1 means none was found.
			for (Vm_disk vmd : diskInfos) {
				String vgUUID = vmd.getDisk_address().getVolume_group_uuid();
				if (vgUUID != null) {
					if (vgUUID.equalsIgnoreCase(volumeGroupUUID)) {
						deviceIndex = vmd.getDisk_address().getDevice_index();
					}
				}
			}
		
			if(deviceIndex == -1){
				log.error("Failed to find the disk index.");
				return;
			}
			
			// update LUN ID
			VgInfo vg = nutanixMgr.getVolumeGroupConfiguration(volumeGroupUUID).getResult();
			// Device index 2 and volume group disk index 1 give the key "Target2Lun1". The i-th
			// volume group disk's key goes to the i-th d2dFiles entry, pairing them by position.
			for (int i = 0; i < vg.getDisk_list().size(); i++) {
				String diskKey = String.format("Target%dLun%d", deviceIndex, vg.getDisk_list().get(i).getIndex());
				d2dFiles.get(i).setDiskKey(diskKey);
			}
			param.setD2DFiles(d2dFiles);
			
			// Prepare VSB
		    // prepare nic
			for (Vm_nic nic : vsbVM.getVm_nics()){
		    	nutanixMgr.deleteNICFromVM(vmUUID, nic.getMac_address());
			}
		    Virtualization virtualization = jobScript.getFailoverMechanism().get(0);
		    ArrayList<Vm_nic> nics = new ArrayList<Vm_nic>();
		    List<IPSettingDetail> ipSettingDetails = new ArrayList<IPSettingDetail>();
            // Copies each IP setting into an IPSettingDetail: DHCP flag, DNS servers, gateway
            // addresses, parallel IP and subnet lists, and the virtual network.
            for(int i = 0; i < ipSettings.size(); i++){
            	IPSetting ipSetting = ipSettings.get(i);
            	IPSettingDetail detail = new IPSettingDetail();
            	detail.setDhcp(ipSetting.isDhcp());
            	detail.setDns(ipSetting.getDnses());
            	List<String> gatewayList = new ArrayList<String>();
            	for (Gateway gateway : ipSetting.getGateways()){
            		gatewayList.add(gateway.getGatewayAddress());
            	}
            	detail.setGateways(gatewayList);
            	List<String> ipList = new ArrayList<String>();
            	List<String> subnetList = new ArrayList<String>();
            	for (IPAddressInfo ipAddress : ipSetting.getIpAddresses()){
            		ipList.add(ipAddress.getIp());
            		subnetList.add(ipAddress.getSubnet());
            	}
            	detail.setIps(ipList);
            	detail.setSubnets(subnetList);
            	detail.setVirtualNetwork(ipSetting.getVirtualNetwork());
            	// Only the first two WINS entries are used; any further ones are ignored.
            	for(int winsIndex = 0; winsIndex < ipSetting.getWins().size(); winsIndex++)
            	{
            		if (winsIndex == 0){
            			detail.setWinsPrimary(ipSetting.getWins().get(winsIndex));
            		}
            		if (winsIndex == 1){
            			detail.setWinsSecond(ipSetting.getWins().get(winsIndex));
            		}
            	}
            	// The random MAC is stored on the IP setting, which PrepareInstantVMHelperScript
            	// receives later, and is also given to the new NIC, tying the guest settings to
            	// that NIC.
            	String macAddress = GenRandomMacAddressForNutanix();
            	ipSetting.setMACAddress(macAddress);
            	ipSettingDetails.add(detail);
            	
    			// The adapter is the one whose first IP setting is this ipSettings entry.
    			NutanixAdapterV2 adapter = null;
    			for (NetworkAdapter a : virtualization.getNetworkAdapters()) {
    				// Compared by reference, because ipSettings holds the same objects
    				// executeFailover took from these adapters.
    				if (a.getIpSettings() != null && a.getIpSettings().size() > 0 && a.getIpSettings().get(0) == ipSetting) {
    					adapter = (NutanixAdapterV2)a;
    					break;
    				}
    			}
    			Vm_nic nic = new Vm_nic();
    			nic.setNetwork_uuid(adapter.getNetworkUUID());
    			nic.setRequest_ip(true);
    			nic.setMac_address(macAddress);
    			nics.add(nic);
            }
            
            // All new NICs are added in one call.
            nutanixMgr.addNICsToVM(vmUUID, nics);		
			
			List<DNSUpdaterParameters> dnsParameters = new ArrayList<DNSUpdaterParameters>();
			// Guarantees the job script holds a non-null DNS parameter list, empty if none was
			// set.
			if (jobScript.getDnsParameters() == null){
				jobScript.setDnsParameters(dnsParameters);
			}
			
			// The replication job script supplies the node name, used in the XML file name, and
			// the volume group attach timeout.
			ReplicationJobScript repJobScript = HAService.getInstance().getReplicationJobScript(jobScript.getAFGuid());
			param.setNodeName(repJobScript.getNodeName());
			NutanixAHVDestination dest = (NutanixAHVDestination) repJobScript.getReplicationDestination().get(0);
			param.setTimeoutForAttachVolumeGroup(dest.getTimeoutForAttachVolumeGroup());
			param.setVolumeGroupUUID(volumeGroupUUID);
			// upload script
			String binUUID = UUID.randomUUID().toString();
			param.setServiceBinFolder(String.format(NutanixReplicationCommand.SERVICE_BIN_FOLDER, binUUID));
			File binUUIDFolder = new File(param.getServiceBinFolder());
			binUUIDFolder.mkdirs();
			
			// prepare the helper injection script to bin uuid folder
			log.info("Inject helper file.");
			
			//get the boot volume's windows folder
			String bootVolumeWindowsSystemRootFolder = ADRConfigureUtil.getBootVolumeWindowsSystemRootDirectory(adrConfig);
			if(StringUtil.isEmptyOrNull(bootVolumeWindowsSystemRootFolder)) {
				// use default value.
				bootVolumeWindowsSystemRootFolder = "C:\\Windows";
			}

			// The volume group is attached to the hot-add VM above, whatever the plan's transport mode.
			ReplicationJobScript.TransportMode mode = ReplicationJobScript.TransportMode.HotAdd;
			param.setTransportMode(mode.toString());
			// The XML is written only after the D2D files, volume group UUID, bin folder and
			// transport mode are set on param. The helper script goes into the bin folder, and
			// then native code runs the job using the XML path.
			String scriptFile = saveUploadScript(param);			
			HAService.getInstance().PrepareInstantVMHelperScript(jobScript, ipSettings, adrConfig, param.getServiceBinFolder());
			NativeFacade nativeFacade = HAService.getInstance().getNativeFacade();
			nativeFacade.doFailoverForNutanix(afGuid, 40, -1, jobUUID, scriptFile);
			
			// Detach disk, attach disks 
			ErrorResponse<Boolean> errorResponse = nutanixMgr.detachAllDisksFromVm(vmUUID);
			if (errorResponse.getErrorVal().getErrorID() != ErrorType.Ok.getValue()){
				log.error("Failed to detach disks from vm, " + errorResponse.getErrorVal().getErrorMsg());
				String error_message = ReplicationMessage.getResource("REPLICATION_RET_MSG", errorResponse.getErrorVal().getErrorMsg());
	        	HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { 
	        			errorResponse.getErrorVal().getErrorMsg() }, 
	                    2, -1L, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, 
	                    new String[] { error_message, "", "", "", "" }, param.getNodeUUID());        	
				return ;
			}

			errorResponse = attachDisksToVM(vmUUID, volumeGroupUUID);
			if (errorResponse.getErrorVal().getErrorID() != ErrorType.Ok.getValue()){
				log.error("Failed to attach disks to vm.");
				String error_message = ReplicationMessage.getResource("REPLICATION_RET_MSG", errorResponse.getErrorVal().getErrorMsg());
	        	HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[] { 
	        			errorResponse.getErrorVal().getErrorMsg() }, 
	                    2, -1L, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, 
	                    new String[] { error_message, "", "", "", "" }, param.getNodeUUID());
	        	return ;
			}						
		} catch (Exception e)
		{
			// failures end the injection; the volume group is always removed
			log.error("Failed to inject the helper file.", e);
			return;
		} finally
		{
			// Runs on success, on each early return after volume group creation, and on
			// exceptions, so the temporary group is detached from the hot-add VM and deleted.
			nutanixMgr.detachVmToVolumeGrp(hotaddUUID, volumeGroupUUID);
			nutanixMgr.DeleteVolumeGroup(volumeGroupUUID);
		}
	}
	
    /**
     * Synchronized: it reads the production server root, replaces its replica root and saves it
     * back. Errors are only logged.
     */
    private synchronized void setReplicaRootToRepository(String afGuid, NutanixReplicaRoot replicaRoot){
		ProductionServerRoot prodRoot = null;
        String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
		try
		{
			prodRoot = RepositoryUtil.getInstance(xml).getProductionServerRoot(afGuid);
	        prodRoot.setReplicaRoot(replicaRoot);
	        RepositoryUtil.getInstance(xml).saveProductionServerRoot(prodRoot);
        }catch (Exception e) {
        	log.error("Failed to get the getReplicaRoot:" + e.getMessage(), e);
		}
    }
	
	/**
	 * Builds one disk spec per volume group disk: SCSI bus, passthrough, thin provisioned, and
	 * cloned from that disk's address in the group. All of them are sent in a single attach
	 * request.
	 */
	private ErrorResponse<Boolean>  attachDisksToVM(String vmUUID, String vgUUID){
		RequestOfAttachDisks requestOfAttachDisks = new RequestOfAttachDisks();
		requestOfAttachDisks.setUuid(vmUUID);
		ArrayList<Vm_diskV2> disks = new ArrayList<Vm_diskV2>();
		VgInfo vgInfo = nutanixMgr.getVolumeGroupConfiguration(vgUUID).getResult();
		for (Vg_disk d : vgInfo.getDisk_list()){
			Vm_diskV2 disk = new Vm_diskV2();
			disk.setIs_cdrom(false);
			disk.setIs_empty(false);
			disk.setIs_scsi_passthrough(true);
			disk.setIs_thin_provisioned(true);
			disk.setCreate_config(null);
			Disk_addressV2 addr = new Disk_addressV2();
			addr.setVolume_group_uuid(vgUUID);
			addr.setDevice_bus("SCSI");
			addr.setVmdisk_uuid(d.getVmdisk_uuid());
			Clone_config clone = new Clone_config();
			clone.setDisk_address(addr);
			disk.setClone_config(clone);
			disks.add(disk);
		}
		
		requestOfAttachDisks.setVmDisks(disks);
		return nutanixMgr.attachDisksToVm(vmUUID, requestOfAttachDisks);
	}	
	
	/**
	 * Writes param as XML under NUTANIX_PARAMETER_PATH, creating the folder if needed. The name
	 * comes from node name, end session number and job ID, so "srv1", "7" and -1 give
	 * "UploadToNutanix_srv1_7_-1.xml". Returns the full path, or null on any failure.
	 */
	public String saveUploadScript(HybridJob param) {
	    FileOutputStream fos = null;
	    try {
	        File nutanixParamLocation = new File(NutanixReplicationCommand.NUTANIX_PARAMETER_PATH);
	        if (!nutanixParamLocation.exists()) {
	            nutanixParamLocation.mkdirs();
	        }
	        
	        String xmlName = String.format("UploadToNutanix_%s_%s_%s.xml", param.getNodeName(), param.getEndSessNum(), param.getJobID());
	        fos = new FileOutputStream(new File(nutanixParamLocation, xmlName));
	        JAXB.marshal(param, fos);
	        fos.close();
	        
	        log.info("Save to xml file " + NutanixReplicationCommand.NUTANIX_PARAMETER_PATH + xmlName);
	        
	        return NutanixReplicationCommand.NUTANIX_PARAMETER_PATH + xmlName;
	    } catch (Exception e) {
	        log.error("Fail to upload script.", e);
	    }
	    finally {
	        if(fos != null){
	            try {
	                fos.close();
	            } catch (IOException e) {
	                log.error(e.getMessage());
	            }
	        }
	    }
	    
	    return null;
	}
	
	/**
	 * Returns a MAC made of the fixed first three octets plus three random ones.
	 */
	private String GenRandomMacAddressForNutanix() {
		// The first 3 octets are a fixed prefix; the last 3 are generated randomly.
		String macAddr = "50:6B:8D";
		int address = 0, i = 0; 
		Random random = new Random(); 
		String hexAddr = null;		
		
		// The bound is exclusive, so the value ranges from 0 to 0xFFFFFE and always fits in six
		// hex digits.
		address = random.nextInt((1 << 24) - 1);
		hexAddr = Integer.toHexString(address);
		// Left-pads with zeros; 0xA1B2C gives "a1b2c", padded to "0a1b2c".
		if(hexAddr.length() < 6) {
			int padding = 6 - hexAddr.length();
			for(i = 0; i < padding; i++)
				hexAddr = "0" + hexAddr;
		}
		String tail = hexAddr.substring(hexAddr.length() - 6, hexAddr.length());
		
		// Splits the six digits into pairs, so "0a1b2c" yields "50:6B:8D:0a:1b:2c", with the
		// random part in lower case.
		for(i = 0; i < 3; i++)
			macAddr += ":" + tail.substring(i*2, i*2 + 2);	
		
		return macAddr;
	}		
}
