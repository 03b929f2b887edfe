package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.jni.CloudRepParameterModel;
import com.ca.arcflash.webservice.jni.FileItemModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * Sends the disk files of a session to the standby VM's disks.
 */
public class ReplicationProxy {
	private static final Logger log = Logger.getLogger(ReplicationProxy.class);
	private static final ReplicationProxy instance = new ReplicationProxy();

	public static ReplicationProxy getInstance() {
		return instance;
	}

	/** Copies each disk file of the session to its target; 0 on success, 1 on failure. */
	public int replicate(ReplicationJobScript jobScript, SessionInfo session, long jobID, boolean isSmartCopy, String beginSession,
			String endSession, CloudRepParameterModel repModel) {
		try {
			for (FileItemModel item : repModel.getFiles()) {
				File target = new File(item.getFileVMDKUrl());
				target.getParentFile().mkdirs();
				Files.copy(new File(session.getSessionFolder() + "\\" + item.getFilePath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return 0;
		} catch (Exception e) {
			log.error("Failed to replicate session " + session.getSessionName() + " of " + jobScript.getAFGuid(), e);
			return 1;
		}
	}
}
