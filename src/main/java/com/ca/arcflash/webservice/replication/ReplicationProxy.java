package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.jni.CloudRepParameterModel;
import com.ca.arcflash.webservice.jni.FileItemModel;
import com.ca.arcflash.webservice.service.CommonService;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/** Hands a conversion of backup sessions into cloud disks to the native engine. */
public class ReplicationProxy {
	private static final Logger log = Logger.getLogger(ReplicationProxy.class);
	private static final ReplicationProxy instance = new ReplicationProxy();

	public static ReplicationProxy getInstance() {
		return instance;
	}

	/**
	 * Writes the sessions from beginSession to endSession of session's backup destination into the
	 * disk paths of repModel's files. 0 on success, else the engine's error.
	 */
	public int replicate(ReplicationJobScript jobScript, SessionInfo session, long jobID, boolean isSmartCopy,
			String beginSession, String endSession, CloudRepParameterModel repModel) {
		List<FileItemModel> files = repModel.getFiles();
		String[] sources = new String[files.size()];
		String[] targets = new String[files.size()];
		for (int i = 0; i < sources.length; i++) {
			sources[i] = files.get(i).getFilePath();
			targets[i] = files.get(i).getFileVMDKUrl();
		}
		String destination = new File(session.getSessionFolder()).getParent();
		log.info(String.format("Job %d converts sessions %s to %s of %s", jobID, beginSession, endSession, destination));
		return (int) CommonService.getInstance().getNativeFacade().ConvertSessionsToDisks(destination, beginSession,
				endSession, jobScript.getSessionPassword(), sources, targets);
	}
}
