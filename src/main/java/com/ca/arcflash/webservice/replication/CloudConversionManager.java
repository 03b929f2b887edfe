/*
 * Drives the replication of one session's disks to a cloud instance. doVirtualConversion first
 * checks for cancellation and skips an empty disk set. convert then builds one file entry per
 * disk, resets the replication timing in the shared job monitor and fills a
 * CloudRepParameterModel. It passes everything to ReplicationProxy.replicate, and
 * doVirtualConversion turns the returned code into a 0, 1 or 2 result, logging activity for
 * failures. CloudDiskConversion pairs a disk with its cloud volume and the path used by the cloud
 * server.
 */
package com.ca.arcflash.webservice.replication;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.model.compute.CloudDisk;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.jni.CloudRepParameterModel;
import com.ca.arcflash.webservice.jni.FileItemModel;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.apache.log4j.Logger;

public class CloudConversionManager {

	/**
	 * Ordering, equality and hash code all use only disk, so a sorted set keeps one entry per disk
	 * whatever its cloud volume or path.
	 */
	public static class CloudDiskConversion implements Comparable<CloudDiskConversion>, Serializable {
		private static final long serialVersionUID = 123412432134211L;
		
		public Disk disk;
		public CloudDisk cloudDisk;
		
		public boolean useSnapshot = false;
		public boolean useConvertedVolume = false;
		
		public String diskPath; // use for cloud server
		
		
		@Override
		public int compareTo(CloudDiskConversion o) {
			return this.disk.compareTo(o.disk);
		}

		@Override
		public String toString() {
			// Needs cloudDisk to be non-null, or the call throws NullPointerException.
			return this.disk.toString() + "cloudDiskID" + cloudDisk.getVolumeId() + ", diskPath=" + diskPath;
		}

		@Override
		public int hashCode() {
			return this.disk.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CloudDiskConversion other = (CloudDiskConversion) obj;
			return this.disk.equals(other.disk);
		}
	}
	
	private static final Logger log = Logger.getLogger(CloudConversionManager.class);

	private ICloudCompute cloudOBJ = null;
	private VCMCloudManager.CloudInfo cloudInfo = null;
	private VirtualMachineInfo vmInfo = null;
	private ReplicationJobScript jobScript;
	/**
	 * the session to be converted
	 */
	private SessionInfo session;

	private long jobID;
	private ADRConfigure adrConfigure;
	private boolean isSmartCopy = false;
	private SessionInfo beginSession;
	private SessionInfo endSession;
	
	/**
	 * Passed into the replication model, so it must be set before doVirtualConversion to take
	 * effect.
	 */
	private String privateIpToUse;
	
	
	public String getPrivateIpToUse() {
		return privateIpToUse;
	}

	public void setPrivateIpToUse(String privateIpToUse) {
		this.privateIpToUse = privateIpToUse;
	}

	public CloudConversionManager(ICloudCompute cloudOBJ, VCMCloudManager.CloudInfo cloudInfo,
			VirtualMachineInfo vmInfo, ReplicationJobScript jobScript, SessionInfo session, long jobID, boolean isSmartCopy, SessionInfo beginSession, SessionInfo endSession, ADRConfigure adrConfigure) {
		super();
		this.cloudOBJ = cloudOBJ;
		this.cloudInfo = cloudInfo;
		this.vmInfo = vmInfo;
		this.jobScript = jobScript;
		this.session = session;
		this.jobID = jobID;
		this.adrConfigure = adrConfigure;
		this.isSmartCopy = isSmartCopy;
		this.beginSession = beginSession;
		this.endSession = endSession;
	}

	/**
	 * 
	 * @param disks
	 * @return 
	 * 	0, if convertion is successful<br>
	 *  2, the job is cancelled<br>
	 *  1, other conversion error 
	 */
	public int doVirtualConversion(SortedSet<CloudDiskConversion> disks){
		// A job that is already cancelled returns 2 before any work or logging.
		if (isJobCancelled())
			return 2;
		if (disks.isEmpty()){
			log.info("No disks to be replicated.");
			return 0;
		}
		log.info(disks.size() + " disks to be replicated.");
		try{
			int result = convert(disks);
			if (result != 0)
				log.info("The result of disk conversion is " + result);
			// Only codes 1, 2 and 5 are mapped. Code 5 is reported as a damaged password file and
			// returns 1. Any other non-zero code, for example 3, is only logged and the method
			// returns 0.
			if (result == 2){
				return 2;
			}else if (result == 1){
				String msg = ReplicationMessage.getResource("REPLICATION_FAIL_COMMON_FAILURE", cloudInfo.vmName);
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_FAIL_COMMON_FAILURE",
									new String[]{cloudInfo.vmName},
									2L,
									jobID, 1075445765L, 
									MessageIDEnum.MsgID_replication_fail_common_failure,
									new String[]{msg,"","","",""},
									jobScript.getAFGuid());
				return 1;
			}else if (result == 5) {
				log.error("conversion failed bacuse password file is damaged.");
				String msg = ReplicationMessage.getResource("REPLICATION_SESSION_PASSWORD_FILE_DAMAGE");
				HACommon.addActivityLogByAFGuid(
						"REPLICATION_SESSION_PASSWORD_FILE_DAMAGE",
						new String[]{},
						2L,
								jobID, 1075445765L, 
								MessageIDEnum.MsgID_replication_session_password_file_damage,
								new String[]{msg,"","","",""},
								jobScript.getAFGuid());
				return 1;
			}
			return 0;
		}catch(Exception e){
			log.error("Conversion job failed, " + e.getMessage(), e);
			// An exception escaping convert is treated as a general failure, 1, without an
			// activity-log entry.
			return 1;
		}
	}

	private int convert(SortedSet<CloudDiskConversion> disks) {
		RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());		
		List<FileItemModel> fileItems = new ArrayList<FileItemModel>();
		try{	
			for (CloudDiskConversion d : disks){
				FileItemModel item = new FileItemModel();
				// The file name is built from the disk signature; signature 123 gives
				// "disk123.D2D". Entries follow the set's disk order.
				item.setFilePath("disk" + d.disk.getSignature() + ".D2D");
				item.setFileVMDKUrl(d.diskPath);
				fileItems.add(item);
			}
			// The monitor is shared per AF guid, so the total size and the start times are reset
			// together under its lock before the transfer begins.
			synchronized(jobMonitor)
			{
				//set start time for replication phase
				long startTime = System.currentTimeMillis();
				jobMonitor.setRepTotalSize(0L);
				jobMonitor.setRepStartTime(startTime);
				jobMonitor.setRepStartNanoTime(System.nanoTime());
			}
			
			CloudRepParameterModel repModel = new CloudRepParameterModel();
			// Only AmazonEC2 maps to 1 and MSAzure to 2; any other type leaves the model's default
			// platform value.
			if (jobScript.getVirtualType() == VirtualizationType.AmazonEC2) {
				repModel.setCloudPlatformType(1);
			} else if (jobScript.getVirtualType() == VirtualizationType.MSAzure) {
				repModel.setCloudPlatformType(2);
			}
			repModel.setCloudInstanceID(cloudInfo.proxyInstanceID);
			
			repModel.setFiles(fileItems);
			repModel.setPrivateIpToUse(privateIpToUse);
			repModel.setHATranCloudServerPort(HAService.getInstance().getHATranCloudServerPort(jobScript.getAFGuid()));
			// The beginning and ending sessions must be non-null. A null one throws, the catch
			// logs it and the method returns 1.
			return ReplicationProxy.getInstance().replicate(jobScript, session, jobID, isSmartCopy, beginSession.getSessionName(), endSession.getSessionName(), repModel);
		}catch (Exception e){
			log.error(e.getMessage(), e);
			return 1;
		}
	}
	
	/**
	 * Looks up the monitor for the job's AF guid on each call and reads the cancel flag under its
	 * lock.
	 */
	boolean isJobCancelled() {
		RepJobMonitor jobMonitor = CommonService.getInstance().getRepJobMonitorInternal(jobScript.getAFGuid());
		synchronized (jobMonitor) {
			if (jobMonitor.isCurrentJobCancelled()) {
				log.info("Replication job is cancelled. uuid: " + jobScript.getAFGuid());
				return true;
			}
			return false;
		}
	}
}
