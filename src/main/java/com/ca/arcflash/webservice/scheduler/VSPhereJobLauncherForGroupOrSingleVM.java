/*
 * Runs one scheduled auto-protection pass for a group (container) backup configuration taken from
 * the Quartz job data. It finds which VMs now sit under the container on VMware, Hyper-V or AHV,
 * writes per-VM configuration files for VMs it has not seen before, and records removed, excluded
 * or product-created VMs in three instance lists. It reports those lists to the Console and then
 * triggers a backup for every member VM configuration of the group. When the Console cannot take
 * the change lists, they are saved to AutoProtection_<group>.xml in the parent of the
 * configuration folder, and the constructor reloads them on the next run. A static map keyed by
 * group instance UUID allows only one discovery per group at a time; an overlapping trigger can
 * only raise the running job's schedule and backup type. When registry value FakeVMPlanGUID names
 * this group, backup job scripts are built from FakeVM.xml instead of running discovery.
 */
package com.ca.arcflash.webservice.scheduler;

import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.VM_Info;
import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.ha.vmwaremanager.CAVMwareInfrastructureManagerFactory;
import com.ca.arcflash.ha.vmwaremanager.VMwareInfrastructureEntityInfo;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.instantvm.AutoProtecteeInfo;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.service.common.AxisFault;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.common.LicenseCheckException;
import com.ca.arcflash.webservice.common.LicenseCheckManager;
import com.ca.arcflash.webservice.common.VSphereLicenseCheck;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.edge.EdgeServiceProxyFactory;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.edge.policymanagement.policyapplyers.VMBackupPolicyApplyer;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JJobScriptBackupVM;
import com.ca.arcflash.webservice.jni.model.JJobScriptBackupVol;
import com.ca.arcflash.webservice.jni.model.JJobScriptNode;
import com.ca.arcflash.webservice.jni.model.JJobScriptVSphereNode;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VMCopyService;
import com.ca.arcflash.webservice.service.VSphereService;
import com.ca.arcflash.webservice.service.internal.ScheduledExportConfigurationXMLDAO;
import com.ca.arcflash.webservice.service.internal.VSphereBackupConfigurationXMLDAO;
import com.ca.arcflash.webservice.service.internal.XMLDAO;
import com.ca.arcflash.webservice.toedge.IEdgeD2DService;
import com.ca.arcflash.webservice.util.VSphereArchiveToTapeUtils;
import com.ca.arcflash.webservice.util.WebServiceMessages;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.quartz.impl.JobDetailImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance serves a single job run. startBackendCheckingThread builds it, the constructor
 * loads the configuration and any pending change lists, and then exactly one of fakeVM or
 * checkVMListChanging runs. The discovery helpers all append to the same three lists and share
 * vsphereBkConf as the template for saving new member configurations.
 */
public class VSPhereJobLauncherForGroupOrSingleVM {

	/**
	 * VMs to report to the Console as added. loadVMList seeds it from the saved file and the
	 * discovery helpers append to it. It is cleared only after addOrDeleteVMForAutoProtection
	 * returns an empty response list.
	 */
	private List<VMInfo> newVMList = new LinkedList<VMInfo>();
	/**
	 * VMs to report as removed. If it holds exactly one entry whose UUID equals the group instance
	 * UUID, as cleanUpGroup adds when the container is gone, checkVMListChanging sends
	 * DELETE_GROUP instead of DELETE_VM.
	 */
	private List<VMInfo> deletedVMList = new LinkedList<VMInfo>();
	/**
	 * VMs caught by the isARVM/isIVM/isVCM-style flags or by Hyper-V note prefixes whose cfg file
	 * belonged to this group and was deleted. They are sent as EXCLUDE_VM; saveVMList does not
	 * write them, so they are not carried into the next run.
	 */
	private List<VMInfo> createdByUDPVMList = new LinkedList<VMInfo>();

	private final static Logger logger = Logger.getLogger(VSPhereJobLauncherForGroupOrSingleVM.class);
	/**
	 * Taken once from VSphereService when the class loads; this class uses it only to write
	 * activity log entries.
	 */
	private static final NativeFacade nativeFacade = VSphereService.getInstance().getNativeFacade();
	/**
	 * Folder holding the per-VM and group configuration XML files. The AutoProtection_<group>.xml
	 * and FakeVM.xml files are reached through its parent with "\\..\\".
	 */
	private String cfgFolderPath = null;
	private BackupVM backupVMOfGroup = null;
	private VirtualMachine vm = null;
	private VMBackupConfiguration containerBKCfg = null;
	private VSphereBackupConfiguration vsphereBkConf = null;
	private Map<String, String> mapVMTag = new HashMap<String, String>();
	/**
	 * Set from registry value supportVmwareVMCreatedByUDP. When true, VMs carrying the
	 * product-created flags go through the ordinary new or existing VM handling instead of being
	 * skipped.
	 */
	private boolean doesSupportVmwareVMCreatedByUDP = false;
	private VSphereBackupConfigurationXMLDAO backupConfigurationDAO = new VSphereBackupConfigurationXMLDAO();
	private ScheduledExportConfigurationXMLDAO scheduledExportConfigurationXMLDAO = new ScheduledExportConfigurationXMLDAO();
	/**
	 * Discoveries in progress, keyed by group instance UUID. Every access in this class
	 * synchronizes on the map itself, and the same monitor guards backupType and scheduleType of
	 * the registered instance.
	 */
	static Map<String, VSPhereJobLauncherForGroupOrSingleVM> runningDiscovJob = new HashMap<String, VSPhereJobLauncherForGroupOrSingleVM>();
	/**
	 * Retention value resolved from the job data's periodRetentionIdentity, or 0 when that key is
	 * absent. setScheduleAndBackupType may raise it while the job runs.
	 */
	private int scheduleType;
	private int backupType;
	
	/**
	 * Read from the job data's "manualFlag" when present and passed to every backupVM call in
	 * launchBackupjobForVMWithinGroup.
	 */
	private boolean isManualBackup = false;

	/**
	 * Static lock shared by all instances. In the ESX and AHV paths it wraps the final recheck of
	 * cfg file existence together with the save, so two launchers cannot both write a cfg for the
	 * same VM.
	 */
	private static Object saveVMLock = new Object();

	/**
	 * Quartz entry point that runs synchronously on the caller's thread. A ServiceException from
	 * the first configuration lookup reaches the caller. Any exception from building the launcher
	 * or from the run is logged and swallowed, so the trigger itself does not fail.
	 */
	public static void startBackendCheckingThread(JobExecutionContext context) throws ServiceException {

		JobDetailImpl jobDetail = (JobDetailImpl) context.getJobDetail();
		VirtualMachine vm = (VirtualMachine) jobDetail.getJobDataMap().get("vm");
		VMBackupConfiguration configuration = VSphereService.getInstance().getVMBackupConfiguration(vm);
		BackupVM backupVM = configuration.getBackupVM();
		logger.info("startBackendCheckingThread for " + backupVM.getGroupInstanceUUID());

		String hypervisor = backupVM.getEsxServerName();
		logger.info("checking VM changing list for " + hypervisor);
		try {
			VSPhereJobLauncherForGroupOrSingleVM launcher = new VSPhereJobLauncherForGroupOrSingleVM(jobDetail);
			// True only when registry value FakeVMPlanGUID matches this group's instance UUID,
			// ignoring case. In that case discovery, license checking and backup launching are all
			// skipped.
			if(launcher.runFakeVM()){
				launcher.fakeVM();
			} else {
				launcher.checkVMListChanging();
			}
			
		} catch (Exception e) {
			logger.error("VSPhereJobLauncherForGroupOrSingleVM Exception", e);
		}
		logger.info("checking VM changing list for " + hypervisor + " has done.");

	}

	/**
	 * Needs "vm" and "jobType" in the job data. "jobType" is unboxed into an int, so a missing
	 * entry throws NullPointerException. backupVMOfGroup and cfgFolderPath must be set before
	 * loadVMList, because it builds the saved-list path from both.
	 */
	private VSPhereJobLauncherForGroupOrSingleVM(JobDetailImpl jobDetail) throws ServiceException {
		JobDataMap dataMap = jobDetail.getJobDataMap();
		this.vm = (VirtualMachine) dataMap.get("vm");
        
        if (dataMap.containsKey("periodRetentionIdentity")) {
            String identity = jobDetail.getJobDataMap().getString("periodRetentionIdentity");
            logger.info("indentity is" + identity);
            // Runs only when the key is present; otherwise scheduleType keeps its default of 0,
            // the lowest value setScheduleAndBackupType will compare against.
            this.scheduleType = VSphereService.getInstance().getRetentionValue(identity);
        }
		
		this.containerBKCfg = VSphereService.getInstance().getVMBackupConfiguration(this.vm);
		this.backupVMOfGroup = this.containerBKCfg.getBackupVM();
		this.backupType = (Integer) dataMap.get("jobType");
		// Converted once per run. The discovery helpers later replace its backup VM list with each
		// batch of new VMs before saving, so it also serves as the save template.
		this.vsphereBkConf = backupConfigurationDAO.VMConfigToVSphereConfig(this.containerBKCfg);

		cfgFolderPath = ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath();
		// The exclude list is only logged here. isExcludedFromAutoprotection compares IDs against
		// it during discovery.
		if ( this.backupVMOfGroup.getExcludeList() != null && this.backupVMOfGroup.getExcludeList().length > 0) {
			logger.info("Exclude List is :");
			for(AutoProtecteeInfo each_exclude :this.backupVMOfGroup.getExcludeList())
			{
				logger.info("Exclude node " + each_exclude.getProtecteeType().toString() + " id " + each_exclude.getProtecteeID());
			}
		} else {
			logger.info("Here is no exclude List");
		}
		if (dataMap.containsKey("manualFlag"))
			isManualBackup = dataMap.getBoolean("manualFlag");
		// Must run before discovery, so that changes left over from a previous failed notification
		// are sent again together with the new ones.
		loadVMList();
		this.doesSupportVmwareVMCreatedByUDP = supportVMCreatedBYUDP();
	}
	
	/**
	 * Called on the already running instance, under the runningDiscovJob lock, by a second trigger
	 * for the same group. Both values are replaced only when the incoming schedule type is
	 * strictly greater, and the backup type is taken along even if it is lower. Example: running 1
	 * and incoming 2 gives both incoming values; running 2 and incoming 2 changes nothing.
	 */
	private void setScheduleAndBackupType(int scheduleType, int backupType) {
	    if (scheduleType > this.scheduleType) {
	        logger.info(String.format("Other discover for group %s is running, set schedule type to %d, backup type to %d",
                    this.backupVMOfGroup.getGroupInstanceUUID(), scheduleType, backupType));
	        this.scheduleType = scheduleType;
	        this.backupType = backupType;
	    }
	}

	/**
	 * Returns 2 after removing the local plan because the Console no longer has it, and 0
	 * otherwise. A null proxy, an EdgeServiceFault, and any status other than 2 all return 0, so
	 * the job goes on when the Console cannot be reached.
	 */
	private int checkPolicyStatus() {
		IEdgeD2DService proxy = this.getEdgeConnection();
		if(proxy == null) {
			logger.warn("Failed to connect Console, skip checking policy status");
			return 0;
		}
		
		try {
					
			String proxyUUID = CommonService.getInstance().getNodeUUID();
			String policyUuid = this.containerBKCfg.getPlanGUID();
			String policyGlobalUuid = this.containerBKCfg.getPlanGlobalGUID();
			
			int policyStatus = proxy.checkPolicyStatusForAutoProctection(proxyUUID, 
							this.backupVMOfGroup.getGroupInstanceUUID(), 
							policyUuid, policyGlobalUuid, 
							null, this.backupVMOfGroup.getAutoProtctionVMWareViewType());
			
			logger.info(String.format("checkPolicyStatusForAutoProctection returned %d, (%s, %s, %s, %s, null, %d)",
					policyStatus, proxyUUID, 
					this.backupVMOfGroup.getGroupInstanceUUID(),
					policyUuid, policyGlobalUuid, this.backupVMOfGroup.getAutoProtctionVMWareViewType()));
			// Status 1 is polled again up to 10 more times, back to back with no delay, so at most
			// 11 calls are made. If it is still 1 afterwards, the job continues as if the status
			// were 0.
			int wait_times = 0;
			int max_wait_times = 10;
			while(policyStatus == 1 && wait_times < max_wait_times) {
				policyStatus = proxy.checkPolicyStatusForAutoProctection(proxyUUID, 
						this.backupVMOfGroup.getGroupInstanceUUID(), 
						policyUuid, policyGlobalUuid, 
						null, this.backupVMOfGroup.getAutoProtctionVMWareViewType());
				++wait_times;
			}
			
			if(policyStatus == 1 && wait_times >= max_wait_times) {
				logger.info("checkPolicyStatusForAutoProctection returned 1 after waiting 10 times, stop waiting and continue job");
			}
			
			// Status 2 detaches every member VM configuration of this group, then removes the
			// group's own schedule. The caller stops the run when it sees the non-zero return.
			if(policyStatus == 2) {
				logger.error("checkPolicyStatusForAutoProctection returned 2, which means current policy doesn't exist on console, removing it. " +
						this.backupVMOfGroup.getGroupInstanceUUID());
											
				File cfgFile = new File(cfgFolderPath);
				VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
				for(File file : cfgFile.listFiles()){								
					String filename = file.getName();
					int index = filename.indexOf(".xml");				
					// Only names exactly 40 characters long that contain ".xml" are read as per-VM
					// files, that is a 36-character stem plus the four-character suffix. Every
					// other file in the folder is skipped.
					if(index == -1 || filename.length() != 40)
						continue;
					
					String instUUIDOfVM = filename.substring(0, index);
					logger.info("checking VM " + instUUIDOfVM);
						
					try {
						VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
						BackupVM bkVM = bkCfg.getBackupVM();

						// Drops configurations that have no group and the group configuration
						// itself, leaving only member VMs of any group; the next check narrows
						// these to this group.
						if (bkVM.getGroupInstanceUUID() == null || bkVM.isGroupConfig())
							continue;

						if (bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) != 0)
							continue;

						// Removes the VM's archive-to-tape setting and scheduled export, then
						// detaches its vSphere policy.
						this.removeScheduledJobForVM(bkVM.getInstanceUUID(), policyApplyer);
						
					} catch (ServiceException e) {
						logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
					}					
				}
				logger.info("Cleaning scheduled container job " + this.backupVMOfGroup.getGroupInstanceUUID());
				// Runs after the member loop, so the group schedule is cleaned only once every
				// member has been handled or has failed and been logged.
				VSphereService.getInstance().cleanSchedule(this.backupVMOfGroup.getGroupInstanceUUID());
				
				return policyStatus;
			}
			
			return 0;
		}catch(EdgeServiceFault e1) {
			logger.error("Exception in checkVMListChanging ", e1);
			return 0;
		}
	}
	
	/**
	 * Order of steps: license, then Console policy status, start log entry, single-flight
	 * registration, discovery, building the notifications, notifying the Console, saving or
	 * clearing the lists, and launching backups. Unregistration happens in finally. A failed
	 * license or a non-zero policy status returns before the group is registered, so no cleanup is
	 * needed on those paths.
	 */
	private void checkVMListChanging() throws SchedulerException, ServiceException, LicenseCheckException {
		logger.info("checkVMListChanging start");
		
		if(!checkLicense()) {
			logger.info("Auto protection license checking failed");
			return;
		}
		
		int status = this.checkPolicyStatus();
		if(status != 0) {
			logger.error("CheckpolicyStatus returned " + status + ", returnning");
			return;
		}
				
		String activeLogs = WebServiceMessages.getResource("AutoProtectionStart", vsphereBkConf.getPlanName());
		nativeFacade.addLogActivity("AutoProtectionStart", new String[]{vsphereBkConf.getPlanName()}, 0L,
                1075445765L, MessageIDEnum.MsgID_autoprotectionstart, activeLogs, "", "", "", "");
		
		logger.info("Auto protection job for group " + this.backupVMOfGroup.getGroupInstanceUUID() + " is running.");

		// The check and the put happen under one lock, so two triggers for the same group cannot
		// both pass and run discovery at the same time.
		synchronized (runningDiscovJob) {
			if (runningDiscovJob.containsKey(this.backupVMOfGroup.getGroupInstanceUUID())) {
			    VSPhereJobLauncherForGroupOrSingleVM runningJob = runningDiscovJob.get(this.backupVMOfGroup.getGroupInstanceUUID());
			    // Hands the newer trigger's types to the job that is already running.
			    // launchBackupjobForVMWithinGroup reads them under the same lock, so later backups
			    // in that job use the raised values.
			    runningJob.setScheduleAndBackupType(this.scheduleType, this.backupType);
				
				logger.info("Another discovery job " + this.backupVMOfGroup.getGroupInstanceUUID() + " is running, ruturnning.");
				
				activeLogs = WebServiceMessages.getResource("AutoProtection2JobsRunning", vsphereBkConf.getPlanName());
				logger.info(activeLogs);
				nativeFacade.addLogActivity("AutoProtection2JobsRunning", new String[]{vsphereBkConf.getPlanName()}, 1L,
		                1075445765L, MessageIDEnum.MsgID_autoprotection2jobsrunning, activeLogs, "", "", "", "");
				return;
			}
			runningDiscovJob.put(this.backupVMOfGroup.getGroupInstanceUUID(), this);
		}
		
		try {
			// Appends to the three lists, which may already hold entries loaded from the saved
			// file.
			ifVMListChanged();
	
			List<HypervisorEntityChangeInfo> vmChaneNotification = new LinkedList<HypervisorEntityChangeInfo>();
			
			int vmType = this.backupVMOfGroup.getVmType();
			// Starts as VMWARE, so any vm type not matched below is reported as VMware.
			HypervisorType hypervisorType = HypervisorType.VMWARE;
			if(vmType == BackupVM.Type.VMware.ordinal()) {
				hypervisorType = HypervisorType.VMWARE;
			} else if(vmType == BackupVM.Type.HyperV.ordinal() ||
					vmType == BackupVM.Type.HyperV_Cluster.ordinal()){
				hypervisorType = HypervisorType.HYPERV;
			} else if(vmType == BackupVM.Type.AHV.ordinal()) {
				hypervisorType = HypervisorType.AHV;
			}
			
			if(this.newVMList.size() > 0){
				HypervisorEntityChangeInfo newVMInfo = new HypervisorEntityChangeInfo();
				newVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.ADD_VM);
				newVMInfo.setVmGroupUuid(backupVMOfGroup.getGroupInstanceUUID());
				newVMInfo.setVmInfos(this.newVMList);
				newVMInfo.setViewType(this.backupVMOfGroup.getAutoProtctionVMWareViewType());
				newVMInfo.setHypervisorType(hypervisorType);
				vmChaneNotification.add(newVMInfo);
			}

			if (this.deletedVMList.size() > 0) {
				HypervisorEntityChangeInfo removedVMInfo = new HypervisorEntityChangeInfo();
				// Example: deleted list [groupUUID] gives DELETE_GROUP with no VM infos attached;
				// [groupUUID, vmA] gives DELETE_VM carrying both entries. The UUID comparison
				// ignores case.
				if (this.deletedVMList.size() == 1 && this.deletedVMList.get(0).getVmInstanceUUID()
						.compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) == 0) {
					removedVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.DELETE_GROUP);
				} else {
					removedVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.DELETE_VM);
					removedVMInfo.setVmInfos(this.deletedVMList);
				}
				removedVMInfo.setVmGroupUuid(backupVMOfGroup.getGroupInstanceUUID());
				removedVMInfo.setViewType(this.backupVMOfGroup.getAutoProtctionVMWareViewType());
				removedVMInfo.setHypervisorType(hypervisorType);
				vmChaneNotification.add(removedVMInfo);
			}

			if (this.createdByUDPVMList.size() > 0) { 
				HypervisorEntityChangeInfo newVMInfo = new HypervisorEntityChangeInfo();
				newVMInfo.setChangeStatus(HypervisorEntityChangeInfo.ChangeStatus.EXCLUDE_VM);
				newVMInfo.setVmGroupUuid(backupVMOfGroup.getGroupInstanceUUID());
				newVMInfo.setVmInfos(this.createdByUDPVMList);
				newVMInfo.setViewType(this.backupVMOfGroup.getAutoProtctionVMWareViewType());
				newVMInfo.setHypervisorType(hypervisorType);
				vmChaneNotification.add(newVMInfo);
			}
					
			List<HypervisorEntityChangeResponseInfo> responseList = null;
			
			// The Console is contacted only when at least one list is non-empty. Backups are
			// launched afterwards in every case that reaches that point.
			if(this.newVMList.size() > 0 || this.deletedVMList.size() > 0 || this.createdByUDPVMList.size() > 0){

				if (this.newVMList.size() > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("Found " + this.newVMList.size() + " newly added VMs: \r\n");
					for (VMInfo vmInfo : this.newVMList)
						sb.append(vmInfo.getVmName() + "," + vmInfo.getVmInstanceUUID() + "\r\n");
					logger.info(sb.toString());
				}

				if (this.deletedVMList.size() > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("Found " + this.deletedVMList.size() + " deleted VMs: \r\n");
					for (VMInfo vmInfo : this.deletedVMList)
						sb.append(vmInfo.getVmName() + "," + vmInfo.getVmInstanceUUID() + "\r\n");
					logger.info(sb.toString());
				}
							
				try {
					IEdgeD2DService proxy = this.getEdgeConnection();
					logger.info(String.format("Notifying Console for VM update in plan %s, new %d vms, deleted %d vms, createdByUDPVMList %d vms",
							this.containerBKCfg.getPlanGUID(), this.newVMList.size(),
							this.deletedVMList.size(),this.createdByUDPVMList.size()));
					if(proxy != null) {
						// The response lists the entries the Console reported errors for. A
						// non-empty response keeps the lists and saves them so the next run sends
						// them again.
						responseList = proxy.addOrDeleteVMForAutoProtection(this.containerBKCfg.getPlanGUID(),
								vmChaneNotification);
						
						if(responseList.size() > 0) {
							for (HypervisorEntityChangeResponseInfo response : responseList) {
								logger.info(String.format("addOrDeleteVMForAutoProtection error: group %s,  VM %s, vm type %d",
										response.getVmGroupUuid(), response.getVmInstanceUUID(),
										response.getHypervisorType().ordinal()));
							}
							
							// Only newVMList and deletedVMList are written; createdByUDPVMList is
							// not part of the saved file.
							this.saveVMList();
						} else {
							// remove saved task
							String filename = this.cfgFolderPath + "\\..\\AutoProtection_" 
								+ this.backupVMOfGroup.getGroupInstanceUUID() + ".xml";
							File file = new File(filename);
							if(file.exists()){
								file.delete();
							}
		
							this.newVMList.clear();
							this.deletedVMList.clear();
						}
					} else {
						logger.warn("Proxy is NULL, skip notifying");						
						// With no Console connection the lists are saved, so the constructor of
						// the next run reloads and resends them.
						this.saveVMList();
					}
					
				} catch (EdgeServiceFault e) {
					// On an EdgeServiceFault the lists are neither saved nor cleared, and any
					// earlier saved file stays as it was.
					logger.info("checkVMListChanging EdgeServiceFault", e);
				}
			}

			// Runs for every member configuration of the group, including the ones just written
			// for newly found VMs.
			launchBackupjobForVMWithinGroup();
		} finally {
		    // Unregistering in finally matters: if an exception left the entry in the map, every
		    // later trigger for this group would be turned away as a duplicate.
		    synchronized (runningDiscovJob) {
                runningDiscovJob.remove(this.backupVMOfGroup.getGroupInstanceUUID());
                logger.info("checkVMListChanging has done, removed " + this.backupVMOfGroup.getGroupInstanceUUID() + " from running job list.");
            }
		}
	}
	
	/**
	 * Dispatches on the vm type ordinal. A type that matches no branch does no discovery, so only
	 * the entries loaded from the saved file are reported.
	 */
	private void ifVMListChanged() throws ServiceException{
		int vmType = this.backupVMOfGroup.getVmType();
		logger.info("VM type " + vmType);
		
		if(vmType == BackupVM.Type.VMware.ordinal()) {
			checkIfVMListChangedOnESXGroup();
		} else if ( vmType == BackupVM.Type.HyperV.ordinal() ||
			vmType == BackupVM.Type.HyperV_Cluster.ordinal()){
			
			checkIfVMListChangedOnHyperV();
		} else if(vmType == BackupVM.Type.AHV.ordinal()) {
			checkIfVMListChangedOnAHVGroup();
		}
	}

	/**
	 * Both connections are per-instance fields set by connectToESX and connectToAHV. Each stays
	 * null if its connect call fails; the ESX manager is closed in
	 * checkIfVMListChangedOnESXGroup's finally, and the AHV connection in
	 * checkIfVMListChangedOnAHVGroup's.
	 */
	CAVirtualInfrastructureManager vmwareManager = null;
	N2P_Export nutanixManagerConnection = null;
	
	/**
	 * View type 1 browses the tree root, 2 VMs and templates, 3 datastores, and 4 VMs and tags.
	 * Branches 3 and 4 read the group's view type rather than the parameter; the only caller
	 * passes that same value. Returns null for an unknown view or when the browse throws,
	 * including when vmwareManager is null.
	 */
	private VMwareInfrastructureEntityInfo getVMWareRootEntityByViewType(long viewType) {
		VMwareInfrastructureEntityInfo vmWareRootEntity = null;
		try {	
			if(viewType == 1){		
				vmWareRootEntity = vmwareManager.getVmwareTreeRootEntity(null, true);
			} else if (viewType == 2) {
				vmWareRootEntity = vmwareManager.browseVMsAndTemplates(null, true);
			} else if (this.backupVMOfGroup.getAutoProtctionVMWareViewType() == 3) {
				vmWareRootEntity = vmwareManager.browseDatastores(null, true, true);
			} else if (this.backupVMOfGroup.getAutoProtctionVMWareViewType() == 4) {
				vmWareRootEntity = vmwareManager.browseVMsAndTags ( null,  true);
			} else {
				logger.error("Unknown auto protection VMWare view " + this.backupVMOfGroup.getAutoProtctionVMWareViewType());
			}
		} catch (Exception e) {
			logger.error("Error on getVmwareTreeRootEntity.", e);
		}

		return vmWareRootEntity;
	}
	
	
	/**
	 * Failures are logged only, and vmwareManager keeps its previous value, which is null on the
	 * first call of a run.
	 */
	private void connectToESX(String esxServerName, String username, String pwd, String protocol, int port) {
		logger.info("vmwareManager is null, trying to connect to esx");
		try {
			vmwareManager = CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager(
					esxServerName, username, pwd, protocol, true, port);
								
		} catch (Exception e) {
			logger.error("Error on getVmwareTreeRootEntity.", e);
		}
	}
	
	/**
	 * Returns false whenever it returns. If the root entity is null, getMorId throws, the
	 * exception is logged, and cleanUpGroup is not called, so a failed browse does not report the
	 * group as deleted.
	 */
	private boolean checkIfVMListChangedOnESXGroup() {
		logger.info("entered checkIfVMListChangedOnESXGroup on group " + this.backupVMOfGroup.getGroupInstanceUUID());
		try {
			connectToESX(this.backupVMOfGroup.getEsxServerName(), this.backupVMOfGroup.getEsxUsername(), 
					this.backupVMOfGroup.getEsxPassword(), this.backupVMOfGroup.getProtocol(), this.backupVMOfGroup.getPort());
			
				
			long viewType = this.backupVMOfGroup.getAutoProtctionVMWareViewType();
			VMwareInfrastructureEntityInfo vmWareRootEntity = getVMWareRootEntityByViewType(viewType);
				
			// A one-element array used as an out parameter shared by every level of the recursion.
			Boolean[] foundContainer = new Boolean[]{ false };
			checkIfESXVMListChanged(vmWareRootEntity, vmWareRootEntity.getMorId(), foundContainer);	
			
			logger.info("foundContainer is " + foundContainer[0]);
			// The group container was not found anywhere in the browsed tree, so cleanUpGroup
			// queues the deletion.
			if(!foundContainer[0]){
				this.cleanUpGroup();
			}
			
		} catch (Exception e) {
			logger.error("Error on getVmwareTreeRootEntity.", e);
		} finally {
			if (vmwareManager != null) {
				try {
					vmwareManager.close();
				} catch (Exception e) {
					logger.error("Error on closing vmwareManager.", e);
				}
			}
		}
		logger.info("leaving checkIfVMListChangedOnESXGroup!");
		return false;
	}
	

	/**
	 * AHV counterpart of the ESX check. It connects with N2P_Export, lists every VM on the server,
	 * and disconnects in finally if a connection was made. A failed connect leaves the field null,
	 * and the resulting exception is caught and logged without cleanUpGroup being called.
	 */
	private boolean checkIfVMListChangedOnAHVGroup() {
		logger.info("entered checkIfVMListChangedOnAHVGroup on group "
				+ this.backupVMOfGroup.getGroupInstanceUUID());
		try {
			connectToAHV(this.backupVMOfGroup.getEsxServerName(),
					this.backupVMOfGroup.getEsxUsername(),
					this.backupVMOfGroup.getEsxPassword(),
					this.backupVMOfGroup.getProtocol(),
					this.backupVMOfGroup.getPort());

			List<VM_Info> ahvVms = (List<VM_Info>) nutanixManagerConnection
					.getVMInfoList().getResult();

			Boolean[] foundContainer = new Boolean[] { false };
			checkIfAhvVMListChanged(this.backupVMOfGroup.getEsxServerName(),
					ahvVms, foundContainer);

			logger.info("foundContainer is " + foundContainer[0]);
			if (!foundContainer[0]) {
				this.cleanUpGroup();
			}
		} catch (Exception e) {
			logger.error("Error on getAhvTreeRootEntity.", e);
		} finally {
			if (nutanixManagerConnection != null)
				nutanixManagerConnection.disconnectAHV();
		}
		logger.info("leaving checkIfVMListChangedOnAHVGroup!");
		return false;
	}

	/**
	 * The container test depends only on serverName, not on the child being looked at. If "123" +
	 * serverName equals the group instance UUID, every listed VM goes through
	 * finalCheckIfAHVVMListChanged with its 1-based position i; otherwise none does.
	 */
	private void checkIfAhvVMListChanged(String serverName, List<VM_Info> ahvVms, Boolean[] foundContainer) throws Exception {

		int i=1;
		for (VM_Info child : ahvVms) {

			logger.info(String.format("checking  child name %s. child type %s, morid %s",
							child.getVMName(),
							child.getNodeType(),
							child.getVMUUID()));

			String morsId = "123" + serverName;
			if(morsId.compareToIgnoreCase(this.backupVMOfGroup.getInstanceUUID()) == 0) {
				logger.info("found group " + child.getVMName() + " id " + child.getVMUUID());
				
				foundContainer[0] = true;
				finalCheckIfAHVVMListChanged(child, "\\" + child.getVMUUID(),
						child.getVMName(),i);
			}
			
			logger.info(String.format("child %s, type %s is a container.",
					child.getVMName(),
					child.getNodeType()));

			i++;
		}
		// Runs after the loop whether or not the container matched, and compares this group's AHV
		// member configurations against every VM on the server.
		checkRemovedAhvVMs(serverName, ahvVms);
		
	}
	
	private void connectToAHV(String esxServerName, String esxUsername,
			String esxPassword, String protocol, int port) {
		logger.info("nutanixmanager is null, trying to connect to nutanix");

		try {
			nutanixManagerConnection = new N2P_Export(esxServerName,
					esxUsername, esxPassword, protocol, port);
		} catch (Exception e) {
			logger.error("Error on getNutanixVmTree.", e);
		}

	}
	
	
	/**
	 * Searches for the entity with parentMorID, not descending into VirtualMachine entities. If
	 * that entity is a VM, isChild[0] becomes false. Otherwise its subtree is searched for
	 * childMorID. If the parent is never found, the flag keeps whatever value it had.
	 */
	private void isChildMorID(String parentMorID, String childMorID, VMwareInfrastructureEntityInfo vmWareEntity, Boolean[] isChild) {
		if(vmWareEntity.getMorId().compareToIgnoreCase(parentMorID) != 0){
			for(VMwareInfrastructureEntityInfo anEntity : vmWareEntity.getChildren()){
				if(anEntity.getMorId().compareToIgnoreCase(parentMorID) == 0) {
					if(anEntity.getType().equalsIgnoreCase("VirtualMachine")){
						isChild[0] = false;
						return;
					} 
					
					isChildMorIDFinalCheck(childMorID, anEntity, isChild);
					return;
				}

				if(anEntity.getType().equalsIgnoreCase("VirtualMachine")){
					continue;
				}
				
				// A recursive call returns without signalling whether it found the parent, so this
				// loop continues through the remaining siblings either way.
				isChildMorID(parentMorID, childMorID, anEntity, isChild);
			}
			return;
		}

		if(vmWareEntity.getType().equalsIgnoreCase("VirtualMachine")){
			isChild[0] = false;
			return;
		}
		
		isChildMorIDFinalCheck(childMorID, vmWareEntity, isChild);
	}
	
	/**
	 * Depth-first search below the entity that sets isChild[0] to true on a mor ID match. The
	 * match test comes before the type test, so a VM leaf can match even though VMs are never
	 * descended. A match found deeper does not stop the siblings still being scanned.
	 */
	private void isChildMorIDFinalCheck(String childMorID, VMwareInfrastructureEntityInfo vmWareEntity, Boolean[] isChild) {
		for(VMwareInfrastructureEntityInfo anEntity : vmWareEntity.getChildren()){
			if(anEntity.getMorId().compareToIgnoreCase(childMorID) == 0) {
				isChild[0] = true;
				return;
			}
			
			if(anEntity.getType().equalsIgnoreCase("VirtualMachine")){
				continue;
			}
			
			isChildMorIDFinalCheck(childMorID, anEntity, isChild);
		}
	}

	/**
	 * Depth-first search for the entity whose mor ID equals the group's instance UUID, ignoring
	 * case. morIDPath joins mor IDs with backslashes from the root down: root r, child a and
	 * grandchild b give "r\\a\\b" for b. On a match, new VMs are found first and removed VMs
	 * checked second.
	 */
	private void checkIfESXVMListChanged(VMwareInfrastructureEntityInfo nodeEntityInfo, String morIDPath,
			Boolean[] foundContainer) throws Exception {
		// The root itself can be the container; its path is then just the root's mor ID, as passed
		// in by the caller.
		if (nodeEntityInfo.getMorId().compareToIgnoreCase(this.backupVMOfGroup.getInstanceUUID()) == 0) {
			foundContainer[0] = true;
			finalCheckIfESXVMListChanged(nodeEntityInfo, morIDPath, nodeEntityInfo.getName());
			checkRemovedESXVMs(nodeEntityInfo);
			
			return;
		}

		for (VMwareInfrastructureEntityInfo child : nodeEntityInfo.getChildren()) {
			logger.info(String.format("checking  child name %s. child type %s, morid %s",
					child.getName(),
					child.getType(),
					child.getMorId()));
			if (child.getMorId().compareToIgnoreCase(this.backupVMOfGroup.getInstanceUUID()) == 0) {
				logger.info("found group " + child.getName() + " id " + child.getMorId());
				
				foundContainer[0] = true;
				finalCheckIfESXVMListChanged(child, morIDPath + "\\" + child.getMorId(),
						child.getName());
				checkRemovedESXVMs(child);
				// This return ends only the current frame. A parent frame's loop goes on with its
				// remaining siblings after the recursive call comes back.
				return;
			}
			
			// VMs are leaves and cannot be the container, so only non-VM entities are searched
			// further.
			if(child.getType().equalsIgnoreCase("VirtualMachine")) {
				continue;
			}
			
			logger.info(String.format("child %s, type %s is a container.",
							child.getName(),
							child.getType()));
			
			checkIfESXVMListChanged(child, morIDPath + "\\" + child.getMorId(), 
						foundContainer); 		
		}
	}
	
	/**
	 * For view type 12, the Hyper-V storage-list view in checkIfVMListChangedOnHyperV, every
	 * member VM configuration of the group is queued individually, which makes checkVMListChanging
	 * send DELETE_VM. Every other view queues the single group UUID, which becomes DELETE_GROUP. A
	 * missing or empty configuration folder queues nothing.
	 */
	private void cleanUpGroup() {
		logger.info("cleanUpGroup - start");
		
		long viewType = this.backupVMOfGroup.getAutoProtctionVMWareViewType();
		
		if(viewType == 12) {
			
			String groupUUID = this.containerBKCfg.getBackupVM().getGroupInstanceUUID();
			
			String cfgPath = ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath();
			File file = new File( cfgPath );
            File[] files = file.listFiles();
            if ( files == null || files.length == 0 ) 
            {
                return ;
            }
            
            List<String> retVMs = new LinkedList<String>(); 
            
            
            // This scan has no 40-character name filter. Only names starting with WMConfig are
            // skipped by name, and the group's own configuration is dropped through isGroupConfig.
            for ( File one : files ) 
            {
            	String filename = one.getName ( );
            	int index = filename.indexOf ( ".xml" );
            	if(index == -1)
            		continue;
            	
            	String instanceUUID = new String();
            	instanceUUID = filename.substring ( 0, index );
            	
                // Skip WMConfig*.xml 
                if ( instanceUUID != null && instanceUUID.startsWith ( "WMConfig" ) ) 
                {
                    continue;
                }
                
                try
                {
    				VMBackupConfiguration configuration = null;
    				configuration = VSphereService.getInstance ( ).getBackupConfiguration ( instanceUUID );
    				BackupVM vmBKVM = configuration.getBackupVM ();
    				
    				if(vmBKVM.getGroupInstanceUUID() == null || vmBKVM.isGroupConfig())
    					continue;
    				
    				if (vmBKVM.getGroupInstanceUUID().compareToIgnoreCase ( groupUUID ) == 0 ) {    					
    					
    					VMInfo vmInfo = new VMInfo();
    					vmInfo.setVmInstanceUUID(instanceUUID);
    					this.deletedVMList.add(vmInfo);
    				}
                }
                catch ( ServiceException e )
                {
    				// A configuration that fails to load is logged and left out of the deletions;
    				// the scan continues with the next file.
    				logger.error ( "getPlanUUIDByVMInstanceUUID EXCEPTION " + instanceUUID, e );
                }
            } // end of for
            return;
		} 
		
		VMInfo vmInfo = new VMInfo();
		vmInfo.setVmInstanceUUID(this.backupVMOfGroup.getGroupInstanceUUID());
		this.deletedVMList.add(vmInfo);
		
	}
	
	/**
	 * Collects the UUIDs of every VM anywhere below the container, then takes the set difference
	 * against this group's local VMware member configurations. Example: local {a, b, c} and found
	 * {a, c, d} leave {b}, which is queued as deleted, logged and detached. d is handled as a new
	 * VM in finalCheckIfESXVMListChanged, not here.
	 */
	private void checkRemovedESXVMs(VMwareInfrastructureEntityInfo groupEntity) {		
		List<String> vmWithinGroup = new LinkedList<String>();
		List<String> vmUnderProxy = new LinkedList<String>();
		
		logger.info("checking if VM removed from group " + groupEntity.getName() + " id: " + groupEntity.getMorId());
		for(VMwareInfrastructureEntityInfo child : groupEntity.getChildren()) {
			logger.info("morid " + child.getMorId() + " child name " + child.getName() + " child type " + child.getType());
			// Entities without a type are neither collected nor descended.
			if(child.getType() == null) {
				continue;
			}
			
			if(child.getType().equalsIgnoreCase("VirtualMachine") == false){
				logger.info(String.format("found child %s, type %s", child.getName(), child.getType()));
				checkRemovedESXVMs(child, vmWithinGroup);
				continue;
			}
			
			vmWithinGroup.add(child.getVmInfo().getVMvmInstanceUUID());
		}
		logger.info("Here are " + vmWithinGroup.size() + " VMs under group " + groupEntity.getName());
		
		File cfgFile = new File(cfgFolderPath);
		for(File file : cfgFile.listFiles()){								
			String filename = file.getName();
			int index = filename.indexOf(".xml");				
			if(index == -1 || filename.length() != 40)
				continue;				
			
			String instUUIDOfVM = filename.substring(0, index);
					
			try {
				VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
				BackupVM bkVM = bkCfg.getBackupVM();

				if(bkVM.isGroupConfig() == false && bkVM.getGroupInstanceUUID() != null &&
					bkVM.getVmType() == BackupVM.Type.VMware.ordinal() &&
					bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0){
					vmUnderProxy.add(instUUIDOfVM);
				}
			} catch (ServiceException e) {
				logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
			}
		}
		
		// removeAll compares with String.equals, so this step is case-sensitive, unlike the
		// compareToIgnoreCase checks elsewhere. A UUID differing only in case between the file
		// stem and the browsed VM would be treated as removed.
		vmUnderProxy.removeAll(vmWithinGroup);
		if(vmUnderProxy.size() == 0){
			logger.info("No removed VM found under group " + groupEntity.getName() + ", id " + groupEntity.getMorId());
		} else {
			VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
			
			
			for(String instUUIDOfVM : vmUnderProxy){
				try {
					// Each configuration is loaded again and the same conditions are checked
					// before detaching. A failure for one VM is logged and the loop continues.
					BackupVM bkVM = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM).getBackupVM();
					
					if(bkVM.isGroupConfig() == false && bkVM.getGroupInstanceUUID() != null &&
							bkVM.getVmType() == BackupVM.Type.VMware.ordinal() &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0) {
					
						VMInfo vmInfo = new VMInfo();
						vmInfo.setVmInstanceUUID(bkVM.getInstanceUUID());
						deletedVMList.add(vmInfo);
						
						String activeLogs = WebServiceMessages.getResource("AutoProtectionRemoveVM", bkVM.getVmName(),
								groupEntity.getName(), this.vsphereBkConf.getPlanName());
						nativeFacade.addLogActivity("AutoProtectionRemoveVM", new String[]{bkVM.getVmName(),
								groupEntity.getName(), this.vsphereBkConf.getPlanName()}, 0L,
								1075445765L, MessageIDEnum.MsgID_autoprotectionremovevm, activeLogs, "", "", "", "");
					
						removeScheduledJobForVM(instUUIDOfVM, policyApplyer);
					}
				} catch (Exception e) {
					logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
				}
			}
		}
	}
	
	/**
	 * Runs three steps in order: archive-to-tape removal, then unapplying the scheduled export,
	 * then detaching the vSphere policy. Only the detach step catches its ServiceException here.
	 */
	private void removeScheduledJobForVM(String instUUIDOfVM, VMBackupPolicyApplyer policyApplyer) {
		VSphereArchiveToTapeUtils.removeArchiveToTape(instUUIDOfVM);
		BackupVM bkvm = new BackupVM();
		bkvm.setInstanceUUID(instUUIDOfVM);
		policyApplyer.unapplyScheduledExportSettings(bkvm);
		
		VirtualMachine deled_vm = new VirtualMachine();
		deled_vm.setVmInstanceUUID(instUUIDOfVM);
		try {
			VSphereService.getInstance().detachVSpherePolicy(new VirtualMachine[] { deled_vm });
		} catch (ServiceException e) {
		    logger.info("removeScheduledJobForVM Exception when calling detachVSpherePolicy", e);
		}
	}
	
	/**
	 * Recursive helper that adds the UUID of each VM below a non-VM entity to the caller's list;
	 * entities with a null type are skipped.
	 */
	private void checkRemovedESXVMs(VMwareInfrastructureEntityInfo groupEntity, List<String> vmWithinGroup) {
		for(VMwareInfrastructureEntityInfo child : groupEntity.getChildren()) {
			logger.info("morid " + child.getMorId() + " child name " + child.getName() + " child type " + child.getType());
			if(child.getType() == null) {
				continue;
			}
			
			if(child.getType().equalsIgnoreCase("VirtualMachine") == false){
				checkRemovedESXVMs(child, vmWithinGroup);
				continue;
			}
			
			vmWithinGroup.add(child.getVmInfo().getVMvmInstanceUUID() );
		}
	}
	
	/**
	 * Deletes nothing itself. It walks the excluded container and queues each VM below it as
	 * deleted when that VM has a cfg file here, belongs to this group (which must also match the
	 * group UUID inside the group's own configuration), is not a group configuration, and has this
	 * group's view type.
	 */
	private void removeCfgForExcludeContainer(VMwareInfrastructureEntityInfo containerEntity, VMBackupPolicyApplyer policyApplyer) {
		if(containerEntity == null) {
			return;
		}
		
		for(VMwareInfrastructureEntityInfo child : containerEntity.getChildren()) {
			if(child.getType().equalsIgnoreCase("VirtualMachine") == false){
				removeCfgForExcludeContainer(child, policyApplyer);
				continue;
			}
			
			com.ca.arcflash.ha.vmwaremanager.VM_Info detailInfo = child.getVmInfo();
			String vmInstUUID = detailInfo.getVMvmInstanceUUID();
			
			String vmCfgFile = cfgFolderPath + "\\" + vmInstUUID + ".xml";
			File file = new File(vmCfgFile);
			if(file.exists() == false) {
				continue;
			}
			
			try {
				
				VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
				BackupVM bkVM = bkCfg.getBackupVM();
				
				if(bkVM.getGroupInstanceUUID() == null)
					continue;
				
				// Loading the group's own configuration can throw a ServiceException. That
				// exception is printed, and the walk goes on with the next child.
				BackupVM groupBKVM = (VSphereService.getInstance().getBackupConfiguration ( 
						bkVM.getGroupInstanceUUID() )).getBackupVM ();
				if(bkVM.getGroupInstanceUUID() != null &&  bkVM.isGroupConfig() == false &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(groupBKVM.getGroupInstanceUUID()) == 0 &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) == 0
						&& bkVM.getAutoProtctionVMWareViewType() == this.backupVMOfGroup.getAutoProtctionVMWareViewType()
						) {
					logger.info("Here is an excluded VM " + bkVM.getVmName() + " " +
							bkVM.getInstanceUUID() + " under " + this.backupVMOfGroup.getGroupInstanceUUID() + ", deleting its CFG file.");
					VMInfo vmInfo = new VMInfo();
					vmInfo.setVmInstanceUUID(vmInstUUID);
					deletedVMList.add(vmInfo);
				}
				
			} catch (ServiceException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Single-VM AHV counterpart of removeCfgForExcludeContainer. It adds one more condition, a
	 * matching server name, and likewise only queues the VM in deletedVMList.
	 */
	private void removeAhvCfgForExcludeContainer(VM_Info child, VMBackupPolicyApplyer policyApplyer) {
		if(child == null) {
			return;
		}
		
		VM_Info detailInfo = child;
		String vmInstUUID = detailInfo.getVMvmInstanceUUID();
		
		String vmCfgFile = cfgFolderPath + "\\" + vmInstUUID + ".xml";
		File file = new File(vmCfgFile);
		if(file.exists() == false) {
			return;
		}
		
		try {
			
			VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
			BackupVM bkVM = bkCfg.getBackupVM();
			
			if(bkVM.getGroupInstanceUUID() == null)
				return;
			
			BackupVM groupBKVM = (VSphereService.getInstance().getBackupConfiguration ( 
					bkVM.getGroupInstanceUUID() )).getBackupVM ();
			if(bkVM.getGroupInstanceUUID() != null &&  bkVM.isGroupConfig() == false &&
					bkVM.getEsxServerName().compareToIgnoreCase(this.backupVMOfGroup.getEsxServerName()) == 0 &&
					bkVM.getGroupInstanceUUID().compareToIgnoreCase(groupBKVM.getGroupInstanceUUID()) == 0 &&
					bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) == 0
					&& bkVM.getAutoProtctionVMWareViewType() == this.backupVMOfGroup.getAutoProtctionVMWareViewType()
					) {
				logger.info("Here is an excluded VM " + bkVM.getVmName() + " " +
						bkVM.getInstanceUUID() + " under " + this.backupVMOfGroup.getGroupInstanceUUID() + ", deleting its CFG file.");
				VMInfo vmInfo = new VMInfo();
				vmInfo.setVmInstanceUUID(vmInstUUID);
				deletedVMList.add(vmInfo);
			}
			
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the two helpers above, this one deletes the VM's cfg file. Before that it removes the
	 * archive-to-tape setting and the scheduled export. It does not detach the policy or report
	 * the VM to the Console. The same group, view type and server-name conditions must hold.
	 */
	private void removeCfgForExcludedVM(String vmGUIDOrGroupID, VMBackupPolicyApplyer policyApplyer) {
		
		String vmCfgFile = cfgFolderPath + "\\" + vmGUIDOrGroupID + ".xml";
		File file = new File(vmCfgFile);
		if(file.exists() == false) {
			return;
		}
		
		try {
			
			VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmGUIDOrGroupID);
			BackupVM bkVM = bkCfg.getBackupVM();
			
			if(bkVM.getGroupInstanceUUID() == null)
				return;
			
			BackupVM groupBKVM = (VSphereService.getInstance().getBackupConfiguration ( 
					bkVM.getGroupInstanceUUID() )).getBackupVM ();
			if(bkVM.getGroupInstanceUUID() != null &&  bkVM.isGroupConfig() == false &&
					bkVM.getEsxServerName().compareToIgnoreCase(this.backupVMOfGroup.getEsxServerName()) == 0 &&
					bkVM.getGroupInstanceUUID().compareToIgnoreCase(groupBKVM.getGroupInstanceUUID()) == 0 &&
					bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) == 0
					&& bkVM.getAutoProtctionVMWareViewType() == this.backupVMOfGroup.getAutoProtctionVMWareViewType()
					) {
				logger.info("Here is an excluded VM " + bkVM.getVmName() + " " +
						bkVM.getInstanceUUID() + " under " + this.backupVMOfGroup.getGroupInstanceUUID() + ", deleting its CFG file.");
				VSphereArchiveToTapeUtils.removeArchiveToTape(vmGUIDOrGroupID);
				
				BackupVM bkvm = new BackupVM();
				bkvm.setInstanceUUID(vmGUIDOrGroupID);
				policyApplyer.unapplyScheduledExportSettings(bkvm);
				
				file.delete();
			}
			
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Not a pure test. When the ID matches an exclude entry, ignoring case, the matching cfg file
	 * is removed through removeCfgForExcludedVM before true is returned. An empty exclude list, or
	 * a null or empty ID, gives false with no side effect.
	 */
	private boolean isExcludedFromAutoprotection(String vmGUIDOrGroupID) {
		if ( this.backupVMOfGroup.getExcludeList() == null || this.backupVMOfGroup.getExcludeList().length == 0 || vmGUIDOrGroupID == null || vmGUIDOrGroupID.length() == 0) {
			return false;
		}
		VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
		for(AutoProtecteeInfo excluded : this.backupVMOfGroup.getExcludeList() ) {
			if ( vmGUIDOrGroupID.compareToIgnoreCase ( excluded.getProtecteeID() ) == 0 ) {
				removeCfgForExcludedVM(vmGUIDOrGroupID, policyApplyer);
					
				return true;                	
			}
		}
		return false;
	}
	
	/**
	 * Walks the container subtree and sorts each VM into one case: excluded, product-created,
	 * already configured, or new. New VMs get a configuration built from the group's settings.
	 * Each recursion level collects and saves only its own batch of new VMs, at the end of that
	 * call.
	 */
	private void finalCheckIfESXVMListChanged(VMwareInfrastructureEntityInfo nodeEntityInfo, String morIDPath, String containerName) throws Exception {		
		logger.info("entered final ESX checking. checking node name " + nodeEntityInfo.getName());
		List<BackupVM> newVMListForSavingCfg = new LinkedList<BackupVM>();
		for(VMwareInfrastructureEntityInfo child : nodeEntityInfo.getChildren()){
			logger.info("morid " + child.getMorId() + " child name " + child.getName() + " child type " + child.getType());
			if(child.getType() == null) {
				continue;
			}

			String morId = child.getMorId();
			
			if(child.getType().equalsIgnoreCase("VirtualMachine") == false){
				// An excluded container is not descended. Its member VMs belonging to this group
				// are queued as deleted instead.
				if (isExcludedFromAutoprotection(morId)) {
					logger.info(morId + " is in excluding list, skip");
					VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
					removeCfgForExcludeContainer(child, policyApplyer); 
					continue;
				}
				logger.info(String.format("found child %s, type %s", child.getName(), child.getType()));
				finalCheckIfESXVMListChanged(child, morIDPath + "\\" + child.getMorId(), containerName);
				continue;
			}
			
			com.ca.arcflash.ha.vmwaremanager.VM_Info detailInfo = child.getVmInfo();
			String vmInstUUID = detailInfo.getVMvmInstanceUUID();
			if(isExcludedFromAutoprotection(vmInstUUID)) {
				logger.info(vmInstUUID + " is in excluding list, skip");
				continue;
			}
						
			// With the registry switch on, the flagged VMs fall through to the ordinary handling
			// below, like any other VM.
			if((detailInfo.isARVMLinux() || detailInfo.isARVM() || detailInfo.isARIVMLinux()
					|| detailInfo.isVCM() || detailInfo.isIVM() 
					|| detailInfo.isIVMLinux() || detailInfo.isVSBVM())
					&& doesSupportVmwareVMCreatedByUDP == false){
				
				// Each later check overwrites the label, so the last true flag in the order VCM,
				// IVM, ARVM, IVMLinux, VSB, ARVMLinux wins. Example: isARVM and isARVMLinux both
				// true give "UDP AR Linux". isARIVMLinux alone keeps "UDP".
				String createdBy = "UDP";
				if ( detailInfo.isVCM () )
				{
					createdBy = "UDP VCM";
				}
				if ( detailInfo.isIVM () )
				{
					createdBy = "UDP IVM";
				}
				if ( detailInfo.isARVM () )
				{
					createdBy = "UDP AR";
				}
				if ( detailInfo.isIVMLinux () )
				{
					createdBy = "UDP IVM Linux";
				}
				if ( detailInfo.isVSBVM () )
				{
					createdBy = "UDP VSB";
				}
				if ( detailInfo.isARVMLinux () )
				{
					createdBy = "UDP AR Linux";
				}
				
				String activeLogs = WebServiceMessages.getResource("AutoProtectionSkipVMCreatedByUDP", 
						this.vsphereBkConf.getPlanName(), detailInfo.getVMName(), createdBy, containerName);
				nativeFacade.addLogActivity("AutoProtectionSkipVMCreatedByUDP", new String[]{this.vsphereBkConf.getPlanName(),
						detailInfo.getVMName(), createdBy, containerName}, 0L,
						1075445765L, MessageIDEnum.MsgID_autoprotectionskipvmcreatedbyudp, activeLogs, "", "", "", "");
				logger.info(activeLogs);
				
				// if VM is already protected by this group, delete its CFG file
				String vmCfgFilePath = cfgFolderPath + "\\" + vmInstUUID + ".xml";
				File cfgFile = new File(vmCfgFilePath);
				if(cfgFile.exists() == false){
					continue;
				}
				
				VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
				BackupVM bkVM = bkCfg.getBackupVM();
				
				// The cfg is deleted and the VM reported as excluded only when it belongs to this
				// group; cfg files of other groups stay.
				if(bkVM.getGroupInstanceUUID() == null || bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) != 0){
					continue;
				}
				
				VMInfo vmInfo = new VMInfo();
				vmInfo.setVmInstanceUUID(vmInstUUID);
				createdByUDPVMList.add(vmInfo);
				cfgFile.delete();
				logger.info(vmInstUUID + ", " + detailInfo.getVMName() + " is created by UDP, skip from auto protection and delete its cfg file.");
				
				continue;
			}
						
			String vmCfgFilePath = cfgFolderPath + "\\" + vmInstUUID + ".xml";
			File cfgFile = new File(vmCfgFilePath);
			if(cfgFile.exists()){
				logger.info("Found an exisxing cfg file " + vmInstUUID + ".xml");
				VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
				BackupVM bkVM = bkCfg.getBackupVM();
				if(bkVM.getGroupInstanceUUID() == null)
					continue;
				
				VMBackupConfiguration VMBKCfg = VSphereService.getInstance().getBackupConfiguration(bkVM.getGroupInstanceUUID());
				BackupVM groupBKVM = VMBKCfg.getBackupVM();
				// An existing cfg owned by another group on the same server, with the same view
				// type and under a different plan, is reported to the Console as new for this
				// group. The local cfg is left as it is. Any other existing cfg is simply skipped.
				if(bkVM.getGroupInstanceUUID() != null &&  bkVM.isGroupConfig() == false &&
						bkVM.getEsxServerName().compareToIgnoreCase(this.backupVMOfGroup.getEsxServerName()) == 0 &&
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) != 0 &&
						VMBKCfg.getPlanGUID().compareToIgnoreCase(this.vsphereBkConf.getPlanUUID()) != 0 
						&& bkVM.getAutoProtctionVMWareViewType() == this.backupVMOfGroup.getAutoProtctionVMWareViewType()
						) {
					logger.info(String.format("Here found a VM (%s, %s), under group (%s, %s, %s) but it is protected by other group (%s, %s), notify Console",
							bkVM.getInstanceUUID(), bkVM.getVmName(), this.backupVMOfGroup.getInstanceUUID(),
							this.backupVMOfGroup.getGroupInstanceUUID(), nodeEntityInfo.getName(),
							groupBKVM.getInstanceUUID(), bkVM.getGroupInstanceUUID()));
					
					VMInfo vmInfo = new VMInfo ( );
					vmInfo.setVmEsxHost ( bkVM.getEsxServerName ( ) );
	                vmInfo.setVmInstanceUUID ( bkVM.getInstanceUUID ( ) );
	                vmInfo.setVmMorIDPath ( morIDPath );
	                vmInfo.setVmName(bkVM.getVmName());
	                
	                newVMList.add(vmInfo);
				}
				
				continue;
			}
			
			logger.info("Found newly added ESX VM " + detailInfo.getVMName() + " morid path " + morIDPath);
			// The new member configuration copies connection, node path and destination settings
			// from the group configuration, and is marked as a non-group VMware VM of this group.
			BackupVM newVMOfGroup = new BackupVM();
			
			newVMOfGroup.setInstanceUUID(vmInstUUID);
			newVMOfGroup.setVmName(detailInfo.getVMName());
			newVMOfGroup.setVmVMX ( detailInfo.getVMVMX () );
			newVMOfGroup.setVmType(BackupVM.Type.VMware.ordinal());
			newVMOfGroup.setEsxPassword(this.backupVMOfGroup.getEsxPassword());
			newVMOfGroup.setEsxServerName(this.backupVMOfGroup.getEsxServerName());
			newVMOfGroup.setEsxUsername(this.backupVMOfGroup.getEsxUsername());
			newVMOfGroup.setProtocol(this.backupVMOfGroup.getProtocol());
			newVMOfGroup.setPort(this.backupVMOfGroup.getPort());
			newVMOfGroup.setNodePath(this.backupVMOfGroup.getNodePath());					
			newVMOfGroup.setGroupConfig(false);
			newVMOfGroup.setGroupInstanceUUID(this.backupVMOfGroup.getGroupInstanceUUID());
			newVMOfGroup.setDestination(this.backupVMOfGroup.getDestination());
			newVMOfGroup.setDesPassword(this.backupVMOfGroup.getDesPassword());
			newVMOfGroup.setDesUsername(this.backupVMOfGroup.getDesUsername());
			
			newVMListForSavingCfg.add(newVMOfGroup);		
										
			String activeLogs = WebServiceMessages.getResource("AutoProtectionNewVM", detailInfo.getVMName(),
					containerName, this.vsphereBkConf.getPlanName());
			nativeFacade.addLogActivity("AutoProtectionNewVM", new String[]{detailInfo.getVMName(),
					containerName, this.vsphereBkConf.getPlanName()}, 0L,
					1075445765L, MessageIDEnum.MsgID_autoprotectionnewvm, activeLogs, "", "", "", "");
			// The Console gets the full VM details plus the mor ID path of the container where the
			// VM was found.
			newVMList.add(convertVM_InfoIntoVMInfo(detailInfo, morIDPath));
		}
		
		// Cfg existence is checked again under the static lock because another launcher may have
		// saved a cfg for the same VM since the walk above. Any VM that now has a cfg is dropped
		// from both the save list and newVMList. The save itself also runs under the lock.
		if(newVMListForSavingCfg.size() > 0){
			// The cfg check is repeated under the static lock because another launcher may have
			// saved a cfg for the same VM since the walk above. Any VM that now has a cfg is
			// dropped from both the save list and newVMList.
			synchronized(saveVMLock){
				/* filter out VMs protected by other groups first */
				Map<String, Integer> duplicatedVMs = new HashMap<String, Integer>();
				for(BackupVM newVM : newVMListForSavingCfg){
					String vmCfgFilePath = cfgFolderPath + "\\" + newVM.getInstanceUUID() + ".xml";
					File cfgFile = new File(vmCfgFilePath);
					if(cfgFile.exists()){
						duplicatedVMs.put(newVM.getInstanceUUID(), 0);
					}
				}
				
				Iterator<BackupVM> it = newVMListForSavingCfg.iterator();
				while (it.hasNext()) {
					BackupVM bkvm = it.next();
					String vmUUID = bkvm.getInstanceUUID();
					if(duplicatedVMs.containsKey(vmUUID)){
						it.remove();

						//add to log
						logger.warn("Autoprotection: when saving Cfg file for newly add VMs, here found its cfg files, " + 
								vmUUID + " it could be protected by other container, remove it from newVMListForSavingCfg");			
					}
				}
				
				Iterator<VMInfo> it2 = newVMList.iterator();
				while (it2.hasNext()) {
					VMInfo vmInfo = it2.next();
					String vmUUID = vmInfo.getVmInstanceUUID();
					if(duplicatedVMs.containsKey(vmUUID))
					{
						it2.remove();
					}
				}
			
			logger.info(String.format("After revising new vm list, here are %d VMs in savingCfgList, %d VMs in new VM list", 
					newVMListForSavingCfg.size(), newVMList.size()));

			if(newVMListForSavingCfg.size() == 0)
				return;
			
			// setBackupVMList replaces the list in the shared vsphereBkConf, so each save writes
			// only this batch.
			vsphereBkConf.setBackupVMList( newVMListForSavingCfg.toArray( new BackupVM[newVMListForSavingCfg.size( )] ) );
			VSphereService.getInstance().saveVSphereBackupConfiguration(vsphereBkConf);
			// Export settings are copied only after the VM configurations have been saved.
			this.saveExportCfg(newVMListForSavingCfg);
			}
		}
	}
	
	/**
	 * Runs only when the group has a scheduled-export file named after its instance UUID. The
	 * stored destination is cut back to its parent, for example "D:\\exp\\grp" becomes "D:\\exp",
	 * and is then saved for each new VM. A destination with no backslash makes substring throw,
	 * and that exception is logged.
	 */
	private void saveExportCfg(List<BackupVM> newVMListForSavingCfg){
		
		String exportCfgFile = ServiceContext.getInstance().getVsphereScheduleExportConfigurationFolderPath() 
			+ "\\" + this.backupVMOfGroup.getInstanceUUID() +".xml";
		
		File cfgFile = new File(exportCfgFile);
		if(cfgFile.exists() == false)
			return;
		
		logger.info("getting exoprt cfg from group cfg file " + exportCfgFile);
		try {
			ScheduledExportConfiguration scheduledExportConfiguration = this.scheduledExportConfigurationXMLDAO.get(exportCfgFile);
			String exportDest = scheduledExportConfiguration.getDestination();
			exportDest = exportDest.substring(0,  exportDest.lastIndexOf("\\"));
			scheduledExportConfiguration.setDestination(exportDest);
			for(BackupVM newBkVM : newVMListForSavingCfg)
			{
				VMCopyService.getInstance().saveScheduledExportConfiguration(newBkVM, scheduledExportConfiguration, this.vsphereBkConf);
			}
		} catch (Exception e) {
			logger.error("Exception when saving export cfg " + e.getMessage());
		}				
	}
	
	/**
	 * Standalone Hyper-V plans pass true to the native listing calls, and cluster plans pass
	 * false. View 11 requests the VM list XML and view 12 the storage list XML; any other view is
	 * logged and ends the check. All exceptions, including parse errors, are logged only, and
	 * cleanUpGroup is not reached on those paths.
	 */
	private void checkIfVMListChangedOnHyperV(){
		long viewType = this.backupVMOfGroup.getAutoProtctionVMWareViewType();
		String vmXML = null;
		
		boolean isSpecified = true;
		int vmType =  this.backupVMOfGroup.getVmType();
		if(vmType == BackupVM.Type.HyperV.ordinal()) {
			isSpecified = true;
		} else if(vmType == BackupVM.Type.HyperV_Cluster.ordinal()){
			isSpecified = false;
		} 
		
		try{
			if(viewType == 11l){
				String esxServerName 	= this.backupVMOfGroup.getEsxServerName();
				String esxUsername 		= this.backupVMOfGroup.getEsxUsername();
				String esxPassword 		= this.backupVMOfGroup.getEsxPassword();
				vmXML = WSJNI.GetVmListXml(esxServerName, esxUsername, esxPassword, isSpecified, isSpecified);
			} else if(viewType == 12l){
				String esxServerName 	= this.backupVMOfGroup.getEsxServerName();
				String esxUsername 		= this.backupVMOfGroup.getEsxUsername();
				String esxPassword 		= this.backupVMOfGroup.getEsxPassword();
				vmXML = WSJNI.GetStorageListXml(esxServerName, esxUsername, esxPassword, isSpecified, isSpecified);
			} else {
				logger.error("Unknown view type " + viewType + " under Hypver V plan " + this.backupVMOfGroup.getGroupInstanceUUID());
				return;
			}
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Makes the parser reject any document that contains a DOCTYPE declaration.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// getBytes uses the platform default charset to turn the native XML string back into
			// bytes for the parser.
			InputStream xmlStream = new ByteArrayInputStream(vmXML.getBytes());

			DocumentBuilder builder = factory.newDocumentBuilder(); 
			org.w3c.dom.Document document = builder.parse(xmlStream); 
			
			Boolean[] foundContainer = new Boolean[]{ false };
			// Expects the document's first node to be an element. Anything else throws
			// ClassCastException, which the catch below logs.
			checkVmChangingOnHyperV((Element)document.getFirstChild(), foundContainer );
			logger.info("foundContainer is " + foundContainer[0]);
			if(!foundContainer[0]){
				this.cleanUpGroup();
			}
						
		} catch(Exception e) {
			logger.info("checkIfVMListChangedOnHyperV Exception", e);
		}
	}

	/**
	 * An excluded container cuts off its whole subtree. The element whose InnerName equals the
	 * group instance UUID, ignoring case, is treated as the container. Every child node is cast to
	 * Element, so the XML must not contain text nodes between elements.
	 */
	private void checkVmChangingOnHyperV(Element ele, Boolean[] foundContainer) {
		String name = ele.getAttribute("InnerName");
		if(isExcludedFromAutoprotection(name))
		{
			logger.info("Container " + name + " is excluded from HyperV auto protection, skip");
			return;
		}
		
		if(name.compareToIgnoreCase(this.backupVMOfGroup.getInstanceUUID()) == 0) {
			foundContainer[0] = true;
			// Filled with GUID to name for each VM seen under the container; checkRemovedHyperVVMs
			// treats its keys as the set of VMs still present.
			Map<String, String> vmUnderGroup = new HashMap<String, String>();
			finalCheckVMChaningOnHyperVStorageView(ele, vmUnderGroup);
			this.checkRemovedHyperVVMs(vmUnderGroup);
			return;
		}
		
		NodeList nodeList = ele.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			checkVmChangingOnHyperV((Element)node, foundContainer);
		}
	}

	/*
	 * 	remove each VM of the excluded container
	 */
	private void removeExcludedVMFromHPVContainer(Element hyperVContainer, VMBackupPolicyApplyer policyApplyer) {
		NodeList vmsOfClusterNode = hyperVContainer.getChildNodes();
		for(int excludeIdx = 0; excludeIdx < vmsOfClusterNode.getLength(); excludeIdx++) {
			Element node = (Element)vmsOfClusterNode.item(excludeIdx);
			String vmGuid = node.getAttribute("VMUUID");
			if (vmGuid != null && vmGuid.length() != 0) {
				removeCfgForExcludedVM(vmGuid, policyApplyer);
			} else {
				removeExcludedVMFromHPVContainer(node, policyApplyer);
			}
		}
	}

	/**
	 * Splits the notes on "\n" and returns true when any line starts with one of the listed
	 * prefixes. Example: "backup\nUDP_IVM 1" matches on its second line. A line with leading
	 * spaces, such as "  VCM", does not match.
	 */
	private boolean isHyperVVMCreatedByUDP(String notes_of_vm)
	{
		String[] skipped_symbles = {"VCM", "UDP_IVM", "UDP_ARVM", "UDP_ARVM_LINUX", "UDP_IVM_LINUX", "UDP_VSBVM" };
		
		String[] note_lines = notes_of_vm.split("\n");
		for(String aline : note_lines )
		{
			if(aline == null || aline.length() == 0)
				continue;
			
			for(String skipped_sym : skipped_symbles)
			{
				if(aline.startsWith(skipped_sym) == true)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Adds new VMs under one Hyper-V container level, recursing into sub-containers with the same
	 * vmUnderGroup map. Each level saves its own batch. morId is this level's InnerName and is
	 * stored as the MoRef only when registration reports cloud management.
	 */
	private void finalCheckVMChaningOnHyperVStorageView(Element ele, Map<String, String> vmUnderGroup)
	{			
		Boolean isManagedByArcserveCloud = false;
		try {
			EdgeRegInfo edgeRegInfo = new D2DEdgeRegistration()
					.getEdgeRegInfo(ApplicationType.CentralManagement);
			if (edgeRegInfo != null) {
				isManagedByArcserveCloud = edgeRegInfo.isManagedByArcserveCloud();
			}
		} catch (Exception e) {
			logger.info("failed to get the registration file");
		}
		
		NodeList nodeList = ele.getChildNodes();
		List<BackupVM> newVMListForSavingCfg = new LinkedList<BackupVM> ();
		
		String morId = ele.getAttribute("InnerName");
		
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			String vmGuid = ( (Element)node ).getAttribute("VMUUID");
			// Under cloud management, GUIDs are lowercased before the exclusion check, the cfg
			// lookup and the map insert. Lookups later in the run therefore use the lowercase
			// form.
			if(isManagedByArcserveCloud && StringUtil.isNotEmpty(vmGuid)) {
				vmGuid = vmGuid.toLowerCase();
			}
			// An empty GUID returns false here, so containers reach the name check and the
			// recursion below.
			if(isExcludedFromAutoprotection(vmGuid))
			{
				logger.info("VM " + vmGuid + " is excluded from HyperV auto protection, skip" );
				continue;
			}
			
			String vmQuestOs = ( (Element)node ).getAttribute("VMGuestOS");
			
			String VMorNodeName = ( (Element)node ).getAttribute("Name");
			// A container or cluster node whose Name is in the exclude list has the cfg of each VM
			// below it removed, and it is not searched further.
			if(isExcludedFromAutoprotection(VMorNodeName))
			{
				VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
				this.removeExcludedVMFromHPVContainer((Element)node, policyApplyer);
				logger.info("Cluster Node " + vmGuid + " is excluded from HyperV auto protection, skip" );
				continue;
			}
			
			// recurse into hyper-v containers
			if(vmGuid == null || vmGuid.length() == 0) {
				finalCheckVMChaningOnHyperVStorageView((Element)node, vmUnderGroup);
				continue;
			}
			
			String strVMType = ( (Element)node ).getAttribute("Type");
			if(strVMType == null || strVMType.length() == 0){
				continue;
			}

			int vmType =  backupVMOfGroup.getVmType();
			// A standalone Hyper-V plan skips cluster VMs. A cluster plan takes both kinds.
			if(vmType == BackupVM.Type.HyperV.ordinal() && 
					strVMType.compareToIgnoreCase("VM-Cluster") == 0){
				logger.info(String.format("Requesting VM %d, but %s is %s, skip it",
						vmType, VMorNodeName, strVMType));
				continue;
			}
			
			String notes = ( (Element)node ).getAttribute("Notes");
			if(notes != null && notes.length() > 0 && isHyperVVMCreatedByUDP(notes))
			{
				logger.info(String.format("HyperV %s, %s is created by UDP %s",
						VMorNodeName, vmGuid, notes));
				
				String activeLogs = WebServiceMessages.getResource("AutoProtectionSkipVMCreatedByUDP", 
						this.vsphereBkConf.getPlanName(), VMorNodeName, notes, this.backupVMOfGroup.getInstanceUUID());
				nativeFacade.addLogActivity("AutoProtectionSkipVMCreatedByUDP", new String[]{this.vsphereBkConf.getPlanName(),
						VMorNodeName, notes, this.backupVMOfGroup.getInstanceUUID()}, 0L,
						1075445765L, MessageIDEnum.MsgID_autoprotectionskipvmcreatedbyudp, activeLogs, "", "", "", "");
				logger.info(activeLogs);
				
				// if VM is already protected by this group, delete its CFG file
				String vmCfgFilePath = cfgFolderPath + "\\" + vmGuid + ".xml";
				File cfgFile = new File(vmCfgFilePath);
				if(cfgFile.exists() == false){
					continue;
				}
				
				try {
					VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmGuid);
					BackupVM bkVM = bkCfg.getBackupVM();
					
					if(bkVM.getGroupInstanceUUID() == null || bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) != 0){
						continue;
					}
					
					VMInfo vmInfo = new VMInfo();
					vmInfo.setVmInstanceUUID(vmGuid);
					createdByUDPVMList.add(vmInfo);
					cfgFile.delete();
					logger.info(vmGuid + ", " + VMorNodeName + " is created by UDP, skip from auto protection and delete its cfg file.");
				} catch (ServiceException e) {
					logger.error("isHyperVVMCreatedByUDP -> getBackupConfiguration, Exception ", e);
				}
				
				
				continue;
			}
			
			
			// Every VM that gets this far is recorded as present before its cfg is checked, so
			// checkRemovedHyperVVMs does not report it as removed.
			vmUnderGroup.put(vmGuid, VMorNodeName);
			
			String vmCfgFilePath = cfgFolderPath + "\\" + vmGuid + ".xml";
			File cfgFile = new File(vmCfgFilePath);
			// An existing cfg is never changed here. If it belongs to another group, nothing is
			// reported, unlike the ESX path.
			if(cfgFile.exists()){
				try {
					VMBackupConfiguration VMBKCfg = VSphereService.getInstance().getBackupConfiguration(vmGuid);
					BackupVM groupBKVM = VMBKCfg.getBackupVM();
					if(groupBKVM.getGroupInstanceUUID() != null && groupBKVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) == 0){
						continue;
					}
				} catch (ServiceException e) {
					e.printStackTrace();
				}
			} else {
				BackupVM newVMOfGroup = new BackupVM();
				
				newVMOfGroup.setInstanceUUID(vmGuid);
				newVMOfGroup.setVmName(VMorNodeName);
				// The element's Type chooses the stored vm type: "VM-Cluster", ignoring case,
				// gives HyperV_Cluster, and anything else gives HyperV.
				if(strVMType.compareToIgnoreCase("VM-Cluster") == 0)
					newVMOfGroup.setVmType(BackupVM.Type.HyperV_Cluster.ordinal());
				else
					newVMOfGroup.setVmType(BackupVM.Type.HyperV.ordinal());
				
				newVMOfGroup.setEsxPassword(this.backupVMOfGroup.getEsxPassword());
				newVMOfGroup.setEsxServerName(this.backupVMOfGroup.getEsxServerName());
				newVMOfGroup.setEsxUsername(this.backupVMOfGroup.getEsxUsername());
				newVMOfGroup.setProtocol(this.backupVMOfGroup.getProtocol());
				newVMOfGroup.setPort(this.backupVMOfGroup.getPort());
				newVMOfGroup.setNodePath(this.backupVMOfGroup.getNodePath());					
				newVMOfGroup.setGroupConfig(false);
				newVMOfGroup.setGroupInstanceUUID(this.backupVMOfGroup.getGroupInstanceUUID());
				newVMOfGroup.setDestination(this.backupVMOfGroup.getDestination());
				newVMOfGroup.setDesPassword(this.backupVMOfGroup.getDesPassword());
				newVMOfGroup.setDesUsername(this.backupVMOfGroup.getDesUsername());
				
				newVMListForSavingCfg.add(newVMOfGroup);
				
										
				String activeLogs = WebServiceMessages.getResource("AutoProtectionNewVM", VMorNodeName,
						this.backupVMOfGroup.getEsxServerName(), this.vsphereBkConf.getPlanName());
				nativeFacade.addLogActivity("AutoProtectionNewVM", new String[]{VMorNodeName,
						this.backupVMOfGroup.getEsxServerName(), this.vsphereBkConf.getPlanName()}, 0L,
						1075445765L, MessageIDEnum.MsgID_autoprotectionnewvm, activeLogs, "", "", "", "");
				
				VMInfo vmInfo = new VMInfo();
                vmInfo.setVmName ( VMorNodeName );
                vmInfo.setVmInstanceUUID(vmGuid);
                vmInfo.setVmGuestOS(vmQuestOs);
                if(isManagedByArcserveCloud)
                	vmInfo.setVmMoRef(morId);
                
                newVMList.add(vmInfo);
			}			
		}		
		
		logger.info(String.format("After revising new vm list, here are %d VMs in savingCfgList, %d VMs in new VM list", 
				newVMListForSavingCfg.size(), newVMList.size()));

		// A failed save is only printed, and saveExportCfg still runs for the batch.
		if(newVMListForSavingCfg.size() == 0)
			return;
		
		vsphereBkConf.setBackupVMList( newVMListForSavingCfg.toArray( new BackupVM[newVMListForSavingCfg.size( )] ) );
		try {
			VSphereService.getInstance().saveVSphereBackupConfiguration( vsphereBkConf );
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		this.saveExportCfg(newVMListForSavingCfg);
	}
	
	/**
	 * Host-view variant that lists the VMs through a native handle as a GUID-to-name map. VMs with
	 * no cfg file here that are not excluded get a new configuration and are reported. The whole
	 * map then serves as the presence set for removal checking. Any exception is rethrown as an
	 * AxisFault, and the handle is closed in finally even if opening it failed.
	 */
	private boolean checkIfVMListChangedOnHyperVHostView(){
		
		long handle = 0;
		NativeFacade facade = HAService.getInstance ( ).getNativeFacade();
		try{
			String serverName = this.backupVMOfGroup.getEsxServerName();
			logger.info("checking hyperV server " + serverName);
			String user = this.backupVMOfGroup.getEsxUsername();
			String pwd = this.backupVMOfGroup.getEsxPassword();
			
			handle = facade.OpenHypervHandle(serverName, user, pwd);			
			Map<String, String> vmMap = facade.GetHyperVVmList(handle);
			
			if (vmMap == null || vmMap.size() == 0) {
				logger.info("Got no VM under " + serverName + " using user: " + user);
			} else { 
				logger.info ( "Got " + vmMap.size ( ) + " VMs, from HyperV server " + serverName );
				List<BackupVM> newVMListForSavingCfg = new LinkedList<BackupVM>();
				for(Map.Entry<String, String> entry : vmMap.entrySet()){
					String vmGUID = entry.getKey();
					String vmName = entry.getValue();
					
					String vmCfgFilePath = cfgFolderPath + "\\" + vmGUID + ".xml";
					File cfgFile = new File(vmCfgFilePath);
					if(cfgFile.exists()){					
						continue;
					}
					
					if(isExcludedFromAutoprotection(vmGUID))
					{
						logger.info(vmGUID + " is in hyperV excluding list, skip");
						continue;
					}
					
					facade.GetHyperVVmNotes(handle, vmGUID);
					
					BackupVM newVMOfGroup = new BackupVM();
					newVMOfGroup.setInstanceUUID(vmGUID);
					newVMOfGroup.setVmName(vmName);
					newVMOfGroup.setVmType(BackupVM.Type.HyperV.ordinal());
					newVMOfGroup.setEsxPassword(this.backupVMOfGroup.getEsxPassword());
					newVMOfGroup.setEsxServerName(this.backupVMOfGroup.getEsxServerName());
					newVMOfGroup.setEsxUsername(this.backupVMOfGroup.getEsxUsername());
					newVMOfGroup.setProtocol(this.backupVMOfGroup.getProtocol());
					newVMOfGroup.setPort(this.backupVMOfGroup.getPort());
					newVMOfGroup.setNodePath(serverName);
					newVMOfGroup.setGroupConfig(false);
					newVMOfGroup.setGroupInstanceUUID(this.backupVMOfGroup.getGroupInstanceUUID());
					newVMOfGroup.setDestination(this.backupVMOfGroup.getDestination());
					newVMOfGroup.setDesPassword(this.backupVMOfGroup.getDesPassword());
					newVMOfGroup.setDesUsername(this.backupVMOfGroup.getDesUsername());
					newVMOfGroup.setNodePath(this.backupVMOfGroup.getNodePath());					
					
					newVMListForSavingCfg.add(newVMOfGroup);
					
					VMInfo newVMInfo = new VMInfo();
					newVMInfo.setVmInstanceUUID(vmGUID);
					newVMInfo.setVmEsxHost(this.backupVMOfGroup.getEsxServerName());
					
					newVMList.add(newVMInfo);
		
					logger.info(String.format("HyperV server %s: %s, %s", 
							this.backupVMOfGroup.getEsxServerName(), vmGUID, vmName));
				}
				
				logger.info("hyperv newVMListForSavingCfg size is " + newVMListForSavingCfg.size());
				if(newVMListForSavingCfg.size() > 0){
					vsphereBkConf.setBackupVMList(newVMListForSavingCfg.toArray(new BackupVM[newVMListForSavingCfg.size()]));	
					VSphereService.getInstance().saveVSphereBackupConfiguration(vsphereBkConf);
					this.saveExportCfg(newVMListForSavingCfg);
				}
				
				this.checkRemovedHyperVVMs(vmMap);
			}
			
		} catch(Exception e) {
			logger.error(e.getMessage());
			throw AxisFault.fromAxisFault(e.getMessage(), 
					FlashServiceErrorCode.Common_ErrorOccursInService );
		} finally {
			try {
				logger.debug ( "GetHyperVVmList() - end" );
				facade.CloseHypervHandle(handle);
			} catch (ServiceException e) {
				logger.error("Failed to close hyperv manager handle." + e.getMessage());	
			}	
		}
		
		return false;
	}
	
	/**
	 * Copies the VMware VM details into the VMInfo sent to the Console and attaches the
	 * container's mor ID path.
	 */
	VMInfo convertVM_InfoIntoVMInfo(com.ca.arcflash.ha.vmwaremanager.VM_Info vm_info, String morIDPath){
		VMInfo vmInfo = new VMInfo ( );
		
		vmInfo.setConnectionState(vm_info.getConnectionState());
        vmInfo.setCpuSocketCount(vm_info.getCpuSocketCount());
        vmInfo.setEssentialLicense(vm_info.isEssentialLicense());
        vmInfo.setIpAddresses(vm_info.getIpAddresses());
        vmInfo.setIVM(vm_info.isIVM());
        vmInfo.setManagedByVCloud(vm_info.isManagedByVCloud());
        vmInfo.setMemoryMB(vm_info.getMemoryMB());
        vmInfo.setUEFI(vm_info.isUEFI());
        vmInfo.setVCM(vm_info.isVCM());
        vmInfo.setVmCluster(vm_info.getVmCluster());
        vmInfo.setVmEsxHost(vm_info.getvmEsxHost());
        vmInfo.setVmGuestOS(vm_info.getvmGuestOS());
        vmInfo.setVmHostName(vm_info.getVMHostName());
        vmInfo.setVmInstanceUUID(vm_info.getVMvmInstanceUUID());
        vmInfo.setVmVersion(vm_info.getVmVersion());
        vmInfo.setVmVMX ( vm_info.getVMVMX () );
        vmInfo.setVmMorIDPath ( morIDPath );
        vmInfo.setVmName(vm_info.getVMName());
        
        return vmInfo;
	}

	/**
	 * AHV mapping: the cores-per-vCPU count is narrowed to int and stored as the socket count, and
	 * the UUID comes from getVMUUID.
	 */
	VMInfo convertAhvVM_InfoIntoVMInfo(VM_Info vm_info, String morIDPath){
		VMInfo vmInfo = new VMInfo ( );
		
		vmInfo.setConnectionState(vm_info.getConnectionState());
        vmInfo.setCpuSocketCount((int)vm_info.getNum_cores_per_vcpu());
        vmInfo.setEssentialLicense(vm_info.isEssentialLicense());
        vmInfo.setIpAddresses(vm_info.getIpAddresses());
        vmInfo.setIVM(vm_info.isIVM());
        vmInfo.setManagedByVCloud(vm_info.isManagedByVCloud());
        vmInfo.setMemoryMB(vm_info.getMemoryMB());
        vmInfo.setUEFI(vm_info.isUEFI());
        vmInfo.setVCM(vm_info.isVCM());
        vmInfo.setVmCluster(vm_info.getVmCluster());
        vmInfo.setVmEsxHost(vm_info.getvmEsxHost());
        vmInfo.setVmGuestOS(vm_info.getvmGuestOS());
        vmInfo.setVmHostName(vm_info.getVMHostName());
        vmInfo.setVmInstanceUUID(vm_info.getVMUUID());
        vmInfo.setVmVersion(vm_info.getVmVersion());
        vmInfo.setVmVMX ( vm_info.getVMVMX () );
        vmInfo.setVmMorIDPath ( morIDPath );
        vmInfo.setVmName(vm_info.getVMName());
        
        return vmInfo;
	}
	
	/**
	 * Every 40-character per-VM file belonging to the current plan whose stem is not a key of the
	 * map is queued as deleted and detached. containsKey is case-sensitive.
	 */
	private void checkRemovedHyperVVMs(Map<String, String> VMsOnHyperV){
		File cfgFile = new File(cfgFolderPath);
		
		VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
		
		for(File file : cfgFile.listFiles()){								
			String filename = file.getName();
			int index = filename.indexOf(".xml");				
			if(index == -1 || filename.length() != 40)
				continue;				
			
			String instUUIDOfVM = filename.substring(0, index);
			try {
				VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
				BackupVM bkvm = bkCfg.getBackupVM();
				if(IsVMUnderCurrentPlan(bkvm) == false || VMsOnHyperV.containsKey(instUUIDOfVM))
					continue;
				
				VMInfo vmInfo = new VMInfo();
				vmInfo.setVmInstanceUUID(instUUIDOfVM);
				this.deletedVMList.add(vmInfo);
				logger.info(String.format("A removed VM %s found on Hyper V %s", bkvm.getVmName(), bkvm.getEsxServerName()));
				
				this.removeScheduledJobForVM(instUUIDOfVM, policyApplyer);
			} catch (ServiceException e) {
				logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
			}
		}
	}
	
	/**
	 * True only for a member configuration, not a group one, with this group's UUID (ignoring
	 * case), the same vm type and the same view type. Standalone Hyper-V and cluster members
	 * therefore never match each other's groups.
	 */
	private boolean IsVMUnderCurrentPlan(BackupVM bkvm){
		if(bkvm.isGroupConfig() == true || bkvm.getGroupInstanceUUID() == null)
			return false;
		
		if(bkvm.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) != 0 ||
				bkvm.getVmType() != this.backupVMOfGroup.getVmType() ||
						bkvm.getAutoProtctionVMWareViewType() != this.backupVMOfGroup.getAutoProtctionVMWareViewType())
			return false;
		
		return true;
	}
	
	/**
	 * Starts a backup for each member configuration of the group, whatever its vm type. A
	 * ServiceException for one VM is logged, and the loop goes on with the rest.
	 */
	private void launchBackupjobForVMWithinGroup() {
		logger.info("launchBackupjobForVMWithinGroup - start");
		File cfgFile = new File(cfgFolderPath);
		for(File file : cfgFile.listFiles()){								
			String filename = file.getName();
			int index = filename.indexOf(".xml");				
			if(index == -1 || filename.length() != 40){
				logger.info("Found illeague file name " + filename);
				continue;
			}				
			
			String instUUIDOfVM = filename.substring(0, index);
					
			try {
				VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM);
				BackupVM bkvm = bkCfg.getBackupVM();
				if(bkvm.isGroupConfig() == false && bkvm.getGroupInstanceUUID() != null && 
						bkvm.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) == 0){
					
					VirtualMachine triggeredVM = new VirtualMachine();
					triggeredVM.setVmInstanceUUID(instUUIDOfVM);
					String jobName = "Auto Protection Backup Job for " + bkvm.getVmName();
					logger.info("triggering backup job for " + bkvm.getVmName());
					int curBackupType;
					int curScheduleType;
					// The types are read under the runningDiscovJob lock because
					// setScheduleAndBackupType may raise them from another trigger while this loop
					// runs.
					synchronized (runningDiscovJob) {
						curBackupType = this.backupType;
						curScheduleType = this.scheduleType;
					}
					VSphereService.getInstance().backupVM(curBackupType,
							jobName, triggeredVM, true, null, 0, curScheduleType, isManualBackup);
				}
			} catch (ServiceException e) {
				logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
			}
		}
		logger.info("launchBackupjobForVMWithinGroup - end");
	}
	
	/**
	 * Reads the registration and builds a new proxy on every call. Any failure returns null, which
	 * callers treat as the Console being unreachable.
	 */
	protected synchronized IEdgeD2DService getEdgeConnection() {
		IEdgeD2DService proxy = null;
		try
		{		    
			D2DEdgeRegistration edgeReg = new D2DEdgeRegistration();
			EdgeRegInfo edgeRegInfo = edgeReg.getEdgeRegInfo(ApplicationType.vShpereManager);
			proxy = EdgeServiceProxyFactory.createProxy(IEdgeD2DService.class, edgeRegInfo);
		} catch (Exception ex) {
			logger.error(ex);
			proxy = null;
		}
		return proxy; 
	}
	
	/**
	 * Writes newVMList with GUID, ESXHost, MorIDPath and VMName attributes, and deletedVMList with
	 * GUID only, in the format loadVMList reads. When both lists are empty it returns without
	 * writing and leaves any existing file as it is. Failures are logged only.
	 */
	private void saveVMList() {
		logger.info("entered saveVMList");
		if(this.newVMList.size() == 0 && this.deletedVMList.size() == 0) {
			logger.info("Both new vm list and deleted vm list are empty, return.");
			return;
		}
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc = db.newDocument();			
			
			org.w3c.dom.Element rootEle = doc.createElement("AutoProtectionVMChangingList");
			
			org.w3c.dom.Element newVMEle = doc.createElement("NewVMList");
			for(VMInfo vmInfo : this.newVMList) {
				org.w3c.dom.Element vmEle = doc.createElement("VM");
				vmEle.setAttribute("GUID", vmInfo.getVmInstanceUUID());
				vmEle.setAttribute("ESXHost", vmInfo.getVmEsxHost());
				vmEle.setAttribute("MorIDPath", vmInfo.getVmMorIDPath());
				vmEle.setAttribute("VMName", vmInfo.getVmName());
				newVMEle.appendChild(vmEle);
			}
			
			org.w3c.dom.Element removedVMEle = doc.createElement("RemovedVMList");
			for(VMInfo vmInfo : this.deletedVMList) {				
				org.w3c.dom.Element vmEle = doc.createElement("VM");
				vmEle.setAttribute("GUID", vmInfo.getVmInstanceUUID());
				removedVMEle.appendChild(vmEle);
			}
			
			rootEle.appendChild(newVMEle);
			rootEle.appendChild(removedVMEle);
			doc.appendChild(rootEle);
						
			String filename = this.cfgFolderPath + "\\..\\AutoProtection_" 
							+ this.backupVMOfGroup.getGroupInstanceUUID() + ".xml";
			
			logger.info("saving VM list file to " + filename);
			XMLDAO.doc2XmlFile(doc, filename);
		}catch (Exception e) {
			logger.info("Exception in saveVMList", e);
		}
	}
	
	/**
	 * Reads the file saveVMList writes. A missing file leaves both lists empty. A parse failure is
	 * logged, and whatever was loaded before the failure is kept.
	 */
	private void loadVMList() {		
		String filename = this.cfgFolderPath + "\\..\\AutoProtection_" 
			+ this.backupVMOfGroup.getGroupInstanceUUID() + ".xml";
		
		logger.info("reading VM list file " + filename);
		File file = new File(filename);
		if(file.exists() == false) {
			logger.info("File does not exist: " + filename);
			return;
		}
					
		String[] newVMAttrs = new String[]{"GUID", "ESXHost", "MorIDPath", "VMName"};
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			db = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc = db.parse(file);		
			// The document's first child is taken as the list root element.
			org.w3c.dom.Node vmChangingList = doc.getChildNodes().item(0);
			org.w3c.dom.NodeList childNodeList  = vmChangingList.getChildNodes();
			logger.info("here are " + childNodeList.getLength() + " child nodes");
			for(int j = 0; j < childNodeList.getLength(); j++){
				org.w3c.dom.Node childNode = childNodeList.item(j);
				logger.info("reading child node " + childNode.getNodeName());
				if(childNode.getNodeName().compareToIgnoreCase("NewVMList") == 0){
					logger.info("Found NewVMList");
					org.w3c.dom.NodeList vmList = childNode.getChildNodes();
					
					for(int vmIdx = 0; vmIdx < vmList.getLength(); vmIdx++){
						VMInfo vmInfo = new VMInfo ( );
						
						org.w3c.dom.Node vmNode = vmList.item(vmIdx);
						org.w3c.dom.NamedNodeMap attributes = vmNode.getAttributes();
											
						boolean readVMOK = true;
						for(String vmAtt : newVMAttrs){
							org.w3c.dom.Node attribute = attributes.getNamedItem(vmAtt);
							// A new-VM entry missing any of the four attributes is skipped as a
							// whole; the others are still loaded.
							if(attribute == null){
								logger.error("Here is no attribute " + vmAtt + " in new VM list." );
								readVMOK = false;
								break;
							}
							
							
							if(vmAtt.compareToIgnoreCase("GUID") == 0) {
								vmInfo.setVmInstanceUUID(attribute.getTextContent());
							} else if(vmAtt.compareToIgnoreCase("ESXHost") == 0 ) {
								vmInfo.setVmEsxHost(attribute.getTextContent());
							} else if(vmAtt.compareToIgnoreCase("MorIDPath") == 0) {
								vmInfo.setVmMorIDPath(attribute.getTextContent());
							} else if(vmAtt.compareToIgnoreCase("VMName") == 0) {
								vmInfo.setVmName(attribute.getTextContent());
							}
							
						}
						if(readVMOK){
							logger.info(String.format("load a new VM %s, %s, %s, %s", vmInfo.getVmName(),
									vmInfo.getVmEsxHost(), vmInfo.getVmMorIDPath(),  vmInfo.getVmInstanceUUID()));
							newVMList.add(vmInfo);
						}
					}
				}
				
				if(childNode.getNodeName().compareToIgnoreCase("RemovedVMList") == 0){							
					org.w3c.dom.NodeList vmList = childNode.getChildNodes();					
					logger.info("Found RemovedVMList, size " + vmList.getLength());
					for(int vmIdx = 0; vmIdx < vmList.getLength(); vmIdx++){
						VMInfo vmInfo = new VMInfo ( );
						org.w3c.dom.Node vmNode = vmList.item(vmIdx);
						org.w3c.dom.NamedNodeMap attributes = vmNode.getAttributes();
											
						org.w3c.dom.Node attribute = attributes.getNamedItem("GUID");
						if(attribute == null){
							logger.error("Here is no attribute GUID in removed VM list." );
							// A removed-VM entry without GUID ends the reading of the whole
							// removed list, not just that entry.
							break;
						}
							
						vmInfo.setVmInstanceUUID(attribute.getTextContent());
						logger.info("Load VM " + vmInfo.getVmInstanceUUID() + " from removed VM list");
						deletedVMList.add(vmInfo);
					}
				}
			}
			

            // A VM present in both lists is dropped from the new list and stays in the deleted
            // list. Matching uses case-sensitive equals. The i-- re-examines the element that
            // moved into the gap: new [a, b] and deleted [a] remove a, then check b at index 0.
            for(int i=0; i<newVMList.size(); i++){
               for(int j=0; j<deletedVMList.size(); j++){
                  if( newVMList.size()>0 && 
                      newVMList.get(i).getVmInstanceUUID().equals(deletedVMList.get(j).getVmInstanceUUID())){
                     logger.info(String.format("load a new VM %s, %s, %s, %s", newVMList.get(i).getVmName(),
                           newVMList.get(i).getVmEsxHost(), newVMList.get(i).getVmMorIDPath(),  newVMList.get(i).getVmInstanceUUID())
                           +" - Common in both Lists");
                     VMInfo vminfo = newVMList.remove(i);
                     logger.info(String.format("Removed a new VM %s, %s, %s, %s", vminfo.getVmName(),
                           vminfo.getVmEsxHost(), vminfo.getVmMorIDPath(),  vminfo.getVmInstanceUUID())
                           +" - Common in both Lists");
                     i--;
                     break;

                  }
               }
            }

		}catch (Exception e) {
			logger.info("Exception in loadVMList", e);
		}
	}
	
	/**
	 * Takes the hypervisor details from the first member configuration of the group it finds. AHV
	 * hypervisors use the AHV license check and all others the vSphere one. EXPIRED and unlicensed
	 * results are logged and return false; VALID and TRIAL return true. A LicenseCheckException is
	 * logged and rethrown to the caller.
	 */
	private boolean checkLicense() throws LicenseCheckException, ServiceException {
		VSphereLicenseCheck.HyperVisorInfo hyperVisorInfo = null;
		File cfgFile = new File(cfgFolderPath);
		for(File file : cfgFile.listFiles()){								
			String filename = file.getName();
			int index = filename.indexOf(".xml");				
			if(index == -1 || filename.length() != 40){
				continue;
			}				
			
			String instUUIDOfVM = filename.substring(0, index);
			logger.info("checking VM " + instUUIDOfVM);
					
			try {
				VMBackupConfiguration vmBkConfiguration = null;
                vmBkConfiguration = VSphereService.getInstance ( ).getBackupConfiguration ( instUUIDOfVM );
				BackupVM bkVM = vmBkConfiguration.getBackupVM ( );
				if(bkVM.getGroupInstanceUUID() == null || bkVM.isGroupConfig() ||
						bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) != 0){
					continue;
				}
				hyperVisorInfo = VSphereLicenseCheck.getInstance().getHyperVisorInfo ( vmBkConfiguration );
				break;
			} catch (ServiceException e) {
				logger.info("checkLicense Exception with VM " + instUUIDOfVM, e);
			}
		}		
		
		// With no member VM configuration, for example before the first VM is discovered, the
		// check is skipped and the run continues.
		if(hyperVisorInfo == null){
			logger.error("Falied to get Hyper visor info, returning");
			return true;
		}
		
		logger.info("hyperVisorInfo.getHostname() " + hyperVisorInfo.getHostname());
		
		try {
			//calls license check
	    	LicenseCheckResultV2  licenseResult=new LicenseCheckResultV2();
	    	LICENSEDSTATUS licenseValue = null;
	    	if(hyperVisorInfo.getHyperVisorType() == BackupVM.Type.AHV.ordinal()){
	    		licenseValue = LicenseCheckManager.getInstance().checkAHVLicense(hyperVisorInfo,true,licenseResult);
	    	} else{
		        licenseValue = LicenseCheckManager.getInstance().checkVSphereBackupLicense(hyperVisorInfo, true,licenseResult);
	    	}	        
	        logger.info("Auto protection license checking retruned " + licenseValue);
	        if(licenseValue == LICENSEDSTATUS.EXPIRED)
	        {
	        	String activeLogs = WebServiceMessages.getResource ( "vsphereBackupJobLicenseExpired" );
	        	nativeFacade.addLogActivity("vsphereBackupJobLicenseExpired", new String[]{}, (long)2,
	                    1075445765L, MessageIDEnum.MsgID_vspherebackupjoblicenseexpired, activeLogs, "", "", "", "");
	        	logger.info("License expired");
	        	return false;
	        }else if ( licenseValue == LICENSEDSTATUS.VALID || licenseValue == LICENSEDSTATUS.TRIAL )
	        {
	            return true;
	        }else
	        {	        	
	        	String requiredLicName = null;
	        	// The required license name passed to the log message stays null when the result
	        	// does not name a required license.
	        	if(licenseResult != null && licenseResult.getLic_required() != null){
	        		requiredLicName = licenseResult.getLicDisplayName();
	        	}
	        	
	        	String activeLogs = WebServiceMessages.getResource("AutoProtectionLicenseFailed", vsphereBkConf.getPlanName(), requiredLicName);
	            nativeFacade.addLogActivity("AutoProtectionLicenseFailed", new String[]{vsphereBkConf.getPlanName(), requiredLicName}, (long)2,
	                    1075445765L, MessageIDEnum.MsgID_autoprotectionlicensefailed, activeLogs, "", "", "", "");		        
		        return false;
		    }	
		} catch (LicenseCheckException e) {
			logger.info("checkVSphereBackupLicense Exception", e);
			throw e;
		}
	}
	
	/**
	 * Clears mapVMTag and, for each VirtualMachine child, appends the child's mor ID under the
	 * VM's UUID. Mor IDs for the same UUID are joined with CRLF: x then y give "x\r\ny".
	 */
	private void reorgVMByTag(VMwareInfrastructureEntityInfo nodeEntityInfo){
		mapVMTag.clear();
		for(VMwareInfrastructureEntityInfo child : nodeEntityInfo.getChildren()){
			if(child.getType().equalsIgnoreCase("VirtualMachine") == false){
				reorgVMByTag(nodeEntityInfo);
			} else {
				String vmUUID = child.getVmInfo().getVMvmInstanceUUID();
				if(mapVMTag.containsKey(vmUUID)){
					String tagIds = mapVMTag.get(vmUUID);
					tagIds = tagIds + "\r\n" + child.getMorId();
					mapVMTag.put(vmUUID, tagIds);
				} else {
					mapVMTag.put(vmUUID, child.getMorId());
				}
			}
		}
	}
	
	 /**
	  * Reads registry value supportVmwareVMCreatedByUDP under the product root key. Only a
	  * positive integer gives true. A missing, empty, zero, negative or non-numeric value gives
	  * false. The key is closed whenever it was opened, and failures on close are ignored.
	  */
	 private boolean supportVMCreatedBYUDP()
	    {        
	        WindowsRegistry registry = new WindowsRegistry();
	        
	        int handle = 0;
	        try {
	            handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
	                
	            String value = registry.getValue(handle, "supportVmwareVMCreatedByUDP");
	            if(value != null && value.isEmpty() == false){
	                int temp = Integer.parseInt(value);
	                if(temp > 0){
	                    return true;
	                }
	            }                
	        } catch(Exception e) {
	            logger.error("Failed to parse VMwareMaxJobNum", e);
	            return false;
	        } finally{
	            try{
	                if(handle != 0){
	                    registry.closeKey(handle);
	                }
	            }catch(Exception e){
	                
	            }            
	        }
	        
	        return false;
	    }
	 
	 /**
	  * Same registry pattern for value "FakeVM": true only for a positive integer.
	  */
	 private boolean doesFakeVM()
	   {        
	       WindowsRegistry registry = new WindowsRegistry();
	       
	       int handle = 0;
	       try {
	           handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
	               
	           String value = registry.getValue(handle, "FakeVM");
	           if(value != null && value.isEmpty() == false){
	               int temp = Integer.parseInt(value);
	               if(temp > 0){
	                   return true;
	               }
	           }                
	       } catch(Exception e) {
	           logger.error("Failed to parse VMwareMaxJobNum", e);
	           return false;
	       } finally{
	           try{
	               if(handle != 0){
	                   registry.closeKey(handle);
	               }
	           }catch(Exception e){
	               
	           }            
	       }
	       
	       return false;
	   }
	 
	 /**
	  * True only when registry value FakeVMPlanGUID is non-empty and equals this group's instance
	  * UUID, ignoring case. Any registry failure is logged and gives false.
	  */
	 private boolean runFakeVM(){
		 WindowsRegistry registry = new WindowsRegistry();
	       
	       int handle = 0;
	       String fakeVMPlanGUID = null;
	       boolean ret = false;
	       try {
	           handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot());
	               
	           fakeVMPlanGUID = registry.getValue(handle, "FakeVMPlanGUID");
	           if(fakeVMPlanGUID == null || fakeVMPlanGUID.isEmpty()){
	        	   return ret;
	           }
	           
	           if(fakeVMPlanGUID.compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) == 0){
	        	   ret = true;
	           }
	       } catch(Exception e) {
	           logger.error("Failed to parse FakeVMPlanGUID", e);
	           return ret;
	       } finally{
	           try{
	               if(handle != 0){
	                   registry.closeKey(handle);
	               }
	           }catch(Exception e){
	               
	           }       
	           
	           if(fakeVMPlanGUID != null){
		           logger.info("running FakeVMPlanGUID " + fakeVMPlanGUID);
	           }
	       }
	       
	       return ret;
	 }
	 
	 /**
	  * Each child of the FakeVM.xml root describes one VM through child elements VMName, VMGUID
	  * and any number of DiskSize entries. One job script is built for each VM and submitted to
	  * BackupService.backup, with the job method taken from backupType.
	  */
	 private void fakeVM(){
		 String fakeVMCfgFile = this.cfgFolderPath + "\\..\\FakeVM.xml";
			
			logger.info("reading fake VM list file " + fakeVMCfgFile);
			File file = new File(fakeVMCfgFile);
			if(file.exists() == false) {
				logger.info("File does not exist: " + fakeVMCfgFile);
				return;
			}
						
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				db = dbf.newDocumentBuilder();
				org.w3c.dom.Document doc = db.parse(fakeVMCfgFile);
				org.w3c.dom.Node fakeVMList = doc.getChildNodes().item(0);
				org.w3c.dom.NodeList vmNodeList  = fakeVMList.getChildNodes();
				String fakeVMAttrNames[] = new String[]{"VMName", "VMGUID", "DiskSize"};
				for(int j = 0; j < vmNodeList.getLength(); j++){
					org.w3c.dom.Node fakeVMNode = vmNodeList.item(j);
					org.w3c.dom.NodeList vmPropNodeList = fakeVMNode.getChildNodes();
					
					
					JJobScript result = new JJobScript();
					JJobScriptVSphereNode vsphereNode = new JJobScriptVSphereNode ( );
					JJobScriptBackupVM jobScriptVM = new JJobScriptBackupVM ();
					jobScriptVM.setVmType(7);
	
					result.setPAFNodeList(new ArrayList<JJobScriptNode>(1));
					int disks = 0;
					List<JJobScriptBackupVol> disksizeList = new LinkedList<JJobScriptBackupVol>();

					for(int i=0; i<vmPropNodeList.getLength(); i++){
						org.w3c.dom.Node fakevmAttr = vmPropNodeList.item(i);
						String attrName = fakevmAttr.getNodeName();
						// Each property node must have a text child. A whitespace text node
						// between elements has none, and the resulting exception ends processing
						// of all remaining VMs.
						String attrVal = fakevmAttr.getFirstChild().getNodeValue();
						
						if (attrName.compareToIgnoreCase("VMName") == 0) {
							jobScriptVM.setVmName(attrVal);
						} else if (attrName.compareToIgnoreCase("VMGUID") == 0) {
							result.setLauncherInstanceUUID(attrVal);
							jobScriptVM.setVmUUID(attrVal);
						} else if (attrName.compareToIgnoreCase("DiskSize") == 0) {
							disks ++;
							// The value is multiplied by 2^20 and split into its high and low
							// 32-bit halves. Example: 8192 gives 8192 << 20 = 8589934592, which is
							// 2^33, so the high half is 2 and the low half is 0.
							Long disksize = (long)Long.valueOf(attrVal) << 20;
							JJobScriptBackupVol disksizeNode = new JJobScriptBackupVol();
							disksizeNode.setUlFileSystem((int) ((disksize & 0xFFFFFFFF00000000l)>>32));
							disksizeNode.setUlSessionMethod((int) (disksize & 0x00000000FFFFFFFFl));
							disksizeList.add(disksizeNode);
						}
					}
					
					vsphereNode.setVm(jobScriptVM);
					// Job Type
		            result.setUsJobType(7);

		            // set Job Method
		            result.setUsJobMethod(this.backupType);
		            
		            result.setpVSphereNodeList(new ArrayList<JJobScriptVSphereNode>(1));
		            result.getpVSphereNodeList().add(vsphereNode);
		            
					JJobScriptNode pAFNode = new JJobScriptNode();
					// The volume count is the number of DiskSize entries read for this VM.
					pAFNode.setNVolumeApp(disks);
					pAFNode.setPBackupVolumeList(disksizeList);
					
					result.getPAFNodeList().add(pAFNode);
					BackupService.getInstance().backup(result);
				}
			
			}catch (Exception e) {
				// An exception is printed to standard output and ends the loop, so the VMs after
				// the failing one are not submitted.
				System.out.println(e);
			}
	 }
	 
    /**
     * AHV counterpart of the per-VM branch in finalCheckIfESXVMListChanged, for a single VM. The
     * exclusion test on the container ID uses "123" followed by the position i, then the VM's own
     * UUID is tested. The new VM is saved under saveVMLock after the cfg recheck.
     */
    private void finalCheckIfAHVVMListChanged(VM_Info child, String morIDPath, String containerName,int i) throws Exception {
        logger.info("entered final AHV checking. checking node name " + child.getVMName());
        List<BackupVM> newVMListForSavingCfg = new LinkedList<BackupVM>();

        logger.info("morid 123" + i + " child name " + child.getVMName() + " child type " + child.getNodeType());
        
        // Example: position i = 3 gives the ID "1233".
        String morId = "123"+i;

        if (isExcludedFromAutoprotection(morId)) {
            logger.info(morId + " is in excluding list, skip");
            VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
            removeAhvCfgForExcludeContainer(child, policyApplyer);
            return;
        }

        logger.info(String.format("found child %s, type %s", child.getVMName(), child.getNodeType()));

        VM_Info detailInfo = child;
        String vmInstUUID = detailInfo.getVMUUID();
        if (isExcludedFromAutoprotection(vmInstUUID)) {
            logger.info(vmInstUUID + " is in excluding list, skip");
            return;
        }

        if ((detailInfo.isARVMLinux() || detailInfo.isARVM() || detailInfo.isARIVMLinux() || detailInfo.isVCM()
                || detailInfo.isIVM() || detailInfo.isIVMLinux() || detailInfo.isVSBVM())
                && doesSupportVmwareVMCreatedByUDP == false) {

            String createdBy = "UDP";
            if (detailInfo.isVCM()) {
                createdBy = "UDP VCM";
            }
            if (detailInfo.isIVM()) {
                createdBy = "UDP IVM";
            }
            if (detailInfo.isARVM()) {
                createdBy = "UDP AR";
            }
            if (detailInfo.isIVMLinux()) {
                createdBy = "UDP IVM Linux";
            }
            if (detailInfo.isVSBVM()) {
                createdBy = "UDP VSB";
            }
            if (detailInfo.isARVMLinux()) {
                createdBy = "UDP AR Linux";
            }

            String activeLogs = WebServiceMessages
                    .getResource("AutoProtectionSkipVMCreatedByUDP", this.vsphereBkConf.getPlanName(),
                            detailInfo.getVMName(), createdBy, containerName);
            nativeFacade.addLogActivity("AutoProtectionSkipVMCreatedByUDP",
                    new String[] { this.vsphereBkConf.getPlanName(), detailInfo.getVMName(), createdBy, containerName },
                    0L, 1075445765L,
                    MessageIDEnum.MsgID_autoprotectionskipvmcreatedbyudp, activeLogs, "", "", "", "");
            logger.info(activeLogs);

            // if VM is already protected by this group, delete its CFG file
            String vmCfgFilePath = cfgFolderPath + "\\" + vmInstUUID + ".xml";
            File cfgFile = new File(vmCfgFilePath);
            if (cfgFile.exists() == false) {
                return;
            }

            VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
            BackupVM bkVM = bkCfg.getBackupVM();

            if (bkVM.getGroupInstanceUUID() == null
                    || bkVM.getGroupInstanceUUID().compareToIgnoreCase(this.backupVMOfGroup.getGroupInstanceUUID()) != 0) {
                return;
            }

            VMInfo vmInfo = new VMInfo();
            vmInfo.setVmInstanceUUID(vmInstUUID);
            createdByUDPVMList.add(vmInfo);
            cfgFile.delete();
            logger.info(vmInstUUID + ", " + detailInfo.getVMName()
                    + " is created by UDP, skip from auto protection and delete its cfg file.");

            return;
        }

        String vmCfgFilePath = cfgFolderPath + "\\" + vmInstUUID + ".xml";
        File cfgFile = new File(vmCfgFilePath);
        if (cfgFile.exists()) {
            logger.info("Found an exisxing cfg file " + vmInstUUID + ".xml");
            VMBackupConfiguration bkCfg = VSphereService.getInstance().getBackupConfiguration(vmInstUUID);
            BackupVM bkVM = bkCfg.getBackupVM();
            if (bkVM.getGroupInstanceUUID() == null) {
                return;
            }

            VMBackupConfiguration VMBKCfg = VSphereService.getInstance()
                    .getBackupConfiguration(bkVM.getGroupInstanceUUID());
            BackupVM groupBKVM = VMBKCfg.getBackupVM();
            // As in the ESX path, a cfg owned by another group on the same server, under a
            // different plan and with the same view type, is reported to the Console as new. Other
            // existing cfgs are left alone.
            if (bkVM.getGroupInstanceUUID() != null && bkVM.isGroupConfig() == false && bkVM.getEsxServerName()
                    .compareToIgnoreCase(this.backupVMOfGroup.getEsxServerName()) == 0 &&
                    bkVM.getGroupInstanceUUID()
                            .compareToIgnoreCase(
                                    this.backupVMOfGroup.getGroupInstanceUUID()) != 0
                    && VMBKCfg.getPlanGUID().compareToIgnoreCase(this.vsphereBkConf.getPlanUUID()) != 0
                    && bkVM.getAutoProtctionVMWareViewType() == this.backupVMOfGroup.getAutoProtctionVMWareViewType()) {
                logger.info(String.format(
                        "Here found a VM (%s, %s), under group (%s, %s, %s) but it is protected by other group (%s, %s), notify Console",
                        bkVM.getInstanceUUID(), bkVM.getVmName(), this.backupVMOfGroup.getInstanceUUID(),
                        this.backupVMOfGroup.getGroupInstanceUUID(), child.getVMName(), groupBKVM.getInstanceUUID(),
                        bkVM.getGroupInstanceUUID()));

                VMInfo vmInfo = new VMInfo();
                vmInfo.setVmEsxHost(bkVM.getEsxServerName());
                vmInfo.setVmInstanceUUID(bkVM.getInstanceUUID());
                vmInfo.setVmMorIDPath(morIDPath);
                vmInfo.setVmName(bkVM.getVmName());

                newVMList.add(vmInfo);
            }

            return;
        }

        logger.info("Found newly added ESX VM " + detailInfo.getVMName() + " morid path " + morIDPath);
        BackupVM newVMOfGroup = new BackupVM();

        newVMOfGroup.setInstanceUUID(vmInstUUID);
        newVMOfGroup.setVmName(detailInfo.getVMName());
        newVMOfGroup.setVmVMX(detailInfo.getVMVMX());
        newVMOfGroup.setVmType(BackupVM.Type.AHV.ordinal());
        newVMOfGroup.setEsxPassword(this.backupVMOfGroup.getEsxPassword());
        newVMOfGroup.setEsxServerName(this.backupVMOfGroup.getEsxServerName());
        newVMOfGroup.setEsxUsername(this.backupVMOfGroup.getEsxUsername());
        newVMOfGroup.setProtocol(this.backupVMOfGroup.getProtocol());
        newVMOfGroup.setPort(this.backupVMOfGroup.getPort());
        newVMOfGroup.setNodePath(this.backupVMOfGroup.getNodePath());
        newVMOfGroup.setGroupConfig(false);
        newVMOfGroup.setGroupInstanceUUID(this.backupVMOfGroup.getGroupInstanceUUID());
        newVMOfGroup.setDestination(this.backupVMOfGroup.getDestination());
        newVMOfGroup.setDesPassword(this.backupVMOfGroup.getDesPassword());
        newVMOfGroup.setDesUsername(this.backupVMOfGroup.getDesUsername());

        newVMListForSavingCfg.add(newVMOfGroup);

        String activeLogs = WebServiceMessages.getResource("AutoProtectionNewVM", detailInfo.getVMName(), containerName,
                this.vsphereBkConf.getPlanName());
        nativeFacade.addLogActivity("AutoProtectionNewVM",
                new String[] { detailInfo.getVMName(), containerName, this.vsphereBkConf.getPlanName() }, 0L,
                1075445765L, MessageIDEnum.MsgID_autoprotectionnewvm, activeLogs,
                "", "", "", "");
        newVMList.add(convertAhvVM_InfoIntoVMInfo(detailInfo, morIDPath));

        // Reaching this point means one VM was just queued, but the recheck under the lock can
        // still drop it if another launcher has saved its cfg in the meantime.
        if (newVMListForSavingCfg.size() > 0) {
            synchronized (saveVMLock) {
                /* filter out VMs protected by other groups first */
                Map<String, Integer> duplicatedVMs = new HashMap<String, Integer>();
                for (BackupVM newVM : newVMListForSavingCfg) {
                    String vmCfgFilePath1 = cfgFolderPath + "\\" + newVM.getInstanceUUID() + ".xml";
                    File cfgFile1 = new File(vmCfgFilePath1);
                    if (cfgFile1.exists()) {
                        duplicatedVMs.put(newVM.getInstanceUUID(), 0);
                    }
                }

                Iterator<BackupVM> it = newVMListForSavingCfg.iterator();
                while (it.hasNext()) {
                    BackupVM bkvm = it.next();
                    String vmUUID = bkvm.getInstanceUUID();
                    if (duplicatedVMs.containsKey(vmUUID)) {
                        it.remove();

                        // add to log
                        logger.warn(
                                "Autoprotection: when saving Cfg file for newly add VMs, here found its cfg files, "
                                + vmUUID
                                        + " it could be protected by other container, remove it from newVMListForSavingCfg");
                    }
                }

                Iterator<VMInfo> it2 = newVMList.iterator();
                while (it2.hasNext()) {
                    VMInfo vmInfo = it2.next();
                    String vmUUID = vmInfo.getVmInstanceUUID();
                    if (duplicatedVMs.containsKey(vmUUID)) {
                        it2.remove();
                    }
                }

            logger.info(String.format("After revising new vm list, here are %d VMs in savingCfgList, %d VMs in new VM list",
                    newVMListForSavingCfg.size(), newVMList.size()));

            if (newVMListForSavingCfg.size() == 0) {
                return;
            }

            vsphereBkConf.setBackupVMList(newVMListForSavingCfg.toArray(new BackupVM[newVMListForSavingCfg.size()]));
            VSphereService.getInstance().saveVSphereBackupConfiguration(vsphereBkConf);
            this.saveExportCfg(newVMListForSavingCfg);
            }
        }
	}  
    
    /**
     * Every VM listed on the server counts as present, whatever container it is in. This group's
     * AHV member configurations whose stem is missing from the list are queued as deleted, logged
     * and detached. removeAll uses case-sensitive equals.
     */
    private void checkRemovedAhvVMs(String serverName, List<VM_Info> ahvVms){
        
        List<String> vmWithinGroup = new LinkedList<String>();
        List<String> vmUnderProxy = new LinkedList<String>();
        
        for(VM_Info child : ahvVms){
   
            logger.info("checking if VM removed from group " + child.getVMName() + " id: " + child.getVMUUID());
            logger.info("morid " + child.getVMUUID() + " child name " + child.getVMName()  + " child type " + child.getNodeType());
            logger.info(String.format("found child %s, type %s", child.getVMName(), child.getNodeType()));
            vmWithinGroup.add(child.getVMUUID());
            
            logger.info("Here are " + vmWithinGroup.size() + " VMs under group " + child.getVMName());
            
        }
        
        File cfgFile = new File(cfgFolderPath);
        for(File file : cfgFile.listFiles()){                               
            String filename = file.getName();
            int index = filename.indexOf(".xml");              
            if(index == -1 || filename.length() != 40)
                continue;               
            
            String instUUIDOfVM = filename.substring(0, index);
                    
            try {
                BackupVM bkVM = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM).getBackupVM();

                if(bkVM.isGroupConfig() == false && bkVM.getGroupInstanceUUID() != null &&
                    bkVM.getVmType() == BackupVM.Type.AHV.ordinal() &&
                    bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0){
                    vmUnderProxy.add(instUUIDOfVM);
                }
            } catch (ServiceException e) {
                logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
            }
        }
        
        vmUnderProxy.removeAll(vmWithinGroup);
        if(vmUnderProxy.size() == 0){
            logger.info("No removed VM found under group " + serverName);
        } else {
            VMBackupPolicyApplyer policyApplyer = new VMBackupPolicyApplyer();
            
            for(String instUUIDOfVM : vmUnderProxy){
                try {
                    BackupVM bkVM = VSphereService.getInstance().getBackupConfiguration(instUUIDOfVM).getBackupVM();
                    
                    if(bkVM.isGroupConfig() == false && bkVM.getGroupInstanceUUID() != null &&
                            bkVM.getVmType() == BackupVM.Type.AHV.ordinal() &&
                        bkVM.getGroupInstanceUUID().compareToIgnoreCase(backupVMOfGroup.getGroupInstanceUUID()) == 0) {
                    
                        VMInfo vmInfo = new VMInfo();
                        vmInfo.setVmInstanceUUID(bkVM.getInstanceUUID());
                        deletedVMList.add(vmInfo);
                        
                        String activeLogs = WebServiceMessages.getResource("AutoProtectionRemoveVM", bkVM.getVmName(),
                                bkVM.getInstanceUUID(), this.vsphereBkConf.getPlanName());
                        nativeFacade.addLogActivity("AutoProtectionRemoveVM", new String[]{bkVM.getVmName(),
                                bkVM.getInstanceUUID(), this.vsphereBkConf.getPlanName()}, 0L,
                                1075445765L, MessageIDEnum.MsgID_autoprotectionremovevm, activeLogs, "", "", "", "");
                    
                        removeScheduledJobForVM(instUUIDOfVM, policyApplyer);
                    }
                } catch (Exception e) {
                    logger.info("Exception: getBackupConfiguration " + instUUIDOfVM, e);
                }
            }
        }
    }
}
