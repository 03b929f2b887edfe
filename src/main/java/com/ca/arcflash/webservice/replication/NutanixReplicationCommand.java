package com.ca.arcflash.webservice.replication;

import com.arcserve.nutanixmanager.N2P_Export;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.manager.NutanixSnapshotManager;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.service.ServiceException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NutanixReplicationCommand extends BaseReplicationCommand
{
    private static final long serialVersionUID = 594215283216689L;

    private static final Logger log = Logger.getLogger(NutanixReplicationCommand.class);

    N2P_Export nutanixMgr = null;
    
    NutanixSnapshotManager nutanixSnapshotMgr = null;
    
    public static final String NUTANIX_PARAMETER_PATH = CommonUtil.D2DInstallPath + "Configuration\\UploadToNutanix\\";
    
    public static final String UPLOAD_TO_NUTANIX_PARAMETER_FILE_NAME = "UploadToNutanix_%s_%s_%s.xml";
    
    public static final String VOLUME_GROUP_NAME_FORMAT_BOOTABLE = "ARCSERVE_VSB_%s_%s_Bootable";
    public static final String VOLUME_GROUP_NAME_FORMAT_SESSION = "ARCSERVE_VSB_%s_%s";
    public static final String SNAPSHOT_NAME_FORMAT = "%s_%s";
    public static final String SNAPSHOT_NAME_FORMAT_BOOTABLE = "%s_%s_Bootable";
    public static final String DISK_KEY_FORMAT = "Target%dLun%d";
    public static final String VOLUME_GROUP_DESCRIPTION_FORMAT = "%s/%s/%s/%s";

    public static final String SERVICE_BIN_FOLDER = CommonUtil.D2DInstallPath + "BIN\\%s\\";
    
    public static final long NUTANIX_UPLOAD_CANCELLED = 0x6A10000B;

    
    public static final String SCSI_DRIVER_FILE = "vioscsi.inf";  // Binary for SCSI controller driver
    public static final String ADAPTER_DRIVER_FILE = "netkvm.inf";  // Binary for Network adapter driver
    
    public static final String NUTANIX_VM_DESCRIPTION_FORMAT = "%s_%s";
	public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    public void connectNutanix(NutanixAHVDestination destination) throws Exception
    {
        // Connects only once per command. Later calls reuse the existing connection even if given
        // a different destination, and the snapshot manager stays bound to that first connection.
        if(nutanixMgr == null)
        {
            nutanixMgr =  N2P_Export.getNutanixManagerConnection(destination.getAddress(),  
                    destination.getUsername(),
                    destination.getPassword(),
                    destination.getProtocol(),
                    destination.getPort()
                    );
        }
        
        if(nutanixSnapshotMgr == null)
        {
            nutanixSnapshotMgr = new NutanixSnapshotManager(nutanixMgr);
        }
    }

    @Override
	String[] getGuidsOfReplicatedSessions(ReplicationJobScript jobscript)
			throws Exception {
		NutanixReplicaRoot replicaRoot = getReplicaRootFromRepository(jobscript.getAFGuid());
		String vmUUID = null;
		if (replicaRoot != null) {
			vmUUID = replicaRoot.getVmuuid();
		}
		// Without a VM UUID nothing has been converted yet, so the method returns before
		// connecting to Nutanix.
		if (StringUtil.isEmptyOrNull(vmUUID)) {
			return new String[0];
		}
		// Only the first destination is used. An empty destination list makes this call throw.
		NutanixAHVDestination destination = (NutanixAHVDestination)jobscript.getReplicationDestination().get(0);
		connectNutanix(destination);

		NutanixSnapshotModel snapshotModel = getLastConvertedSession(
				jobscript.getAFGuid(), vmUUID, true);

		if (null == snapshotModel) {
			log.info("snapshot model is null");
			return new String[0];
		}

		log.info(String.format("Snapshot Model is %s",
				snapshotModel.getSessionGuid()));

		String lastGuid = snapshotModel.getSessionGuid();
		if (StringUtil.isEmptyOrNull(lastGuid)) {
			return new String[0];
		}
		BackupDestinationInfo infra = null;
		SessionInfo[] sessions = new SessionInfo[0];
		// Failures here are only logged. Infra may then be null, and sessions stays empty, so the
		// method ends up returning an empty array.
		try {

			infra = getBackupDestinationInfo(jobscript, false, -1L);
		} catch (Exception e) {
			log.error(
					"Error getting backup configuration." + e.getMessage(), e);
		}
		try {
			sessions = getSessionsFromBackupDestnation(
					jobscript.getAFGuid(), infra);
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);

		}
		// Collect session guids up to and including the last converted session
		boolean find = false;
		List<String> guids = new ArrayList<String>();
		for (SessionInfo s : sessions) {
			guids.add(s.sessionGuid);
			if (s.sessionGuid.equals(lastGuid)) {
				find = true;
				break;
			}
		}
		// If the last converted session is not among the backup sessions, including when they
		// could not be read, nothing is returned rather than the partial list.
		if (find) {
			return guids.toArray(new String[0]);
		}
		return new String[0];
	}

    /**
     * Returns null when the server has no entry in the repository or when reading it fails; the
     * failure is only logged.
     */
    private NutanixReplicaRoot getReplicaRootFromRepository(String afGuid) 
    {
        ProductionServerRoot prodRoot = null;
        NutanixReplicaRoot replicaRoot = null;
        String rPath = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";

        try
        {
            prodRoot = RepositoryUtil.getInstance(rPath).getProductionServerRoot(afGuid);
            if(null != prodRoot)
            {
                replicaRoot = (NutanixReplicaRoot)prodRoot.getReplicaRoot();
            }
        }
        catch(Exception e)
        {
            log.error("Failed to get the getReplicaRoot:" + e.getMessage());
        }

        return replicaRoot;
    }
    
    /**
     * Read-modify-write of the repository entry, serialized only per command instance. If the
     * server has no entry, the resulting exception is caught and logged and nothing is saved.
     */
    private synchronized void setReplicaRootToRepository(String afGuid, NutanixReplicaRoot replicaRoot) 
    {
        ProductionServerRoot prodRoot = null;
        String rPath = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";

        try
        {
            prodRoot = RepositoryUtil.getInstance(rPath).getProductionServerRoot(afGuid);
            prodRoot.setReplicaRoot(replicaRoot);
            RepositoryUtil.getInstance(rPath).saveProductionServerRoot(prodRoot);
        }
        catch(Exception e)
        {
            log.error("Failed to get the getReplicaRoot:" + e.getMessage(), e);
        }
    }
}
