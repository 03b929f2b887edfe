package com.ca.arcflash.webservice.service;

import com.ca.arcflash.instantvm.InstantVHDInfo;
import com.ca.arcflash.instantvm.InstantVHDResult;
import com.ca.arcflash.instantvm.InstantVMConfig;
import com.ca.arcflash.instantvm.InstantVMNode;
import com.ca.arcflash.webservice.jni.WSJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Instant VHD jobs: the engine builds the virtual disks of a node's session (the destination's
 * VStore\S<number>) in the VM folder (disk type 2 VHD, 3 VHDX), where they stay until the job is
 * stopped.
 */
public class InstantVMService {
	private static final Logger logger = Logger.getLogger(InstantVMService.class);
	private static final InstantVMService instance = new InstantVMService();
	private final Map<String, CompletableFuture<InstantVHDResult>> jobs = new ConcurrentHashMap<String, CompletableFuture<InstantVHDResult>>();

	public static InstantVMService getInstance() {
		return instance;
	}

	/** The job UUID, or null when the job cannot start. */
	public String startInstantVHD(InstantVMConfig config) {
		if (config.getInstantVMNodes() == null || config.getInstantVMNodes().isEmpty())
			return null;
		String jobUUID = UUID.randomUUID().toString();
		jobs.put(jobUUID, CompletableFuture.supplyAsync(() -> {
			InstantVHDResult result = new InstantVHDResult();
			List<InstantVHDInfo> vhds = new ArrayList<InstantVHDInfo>();
			for (InstantVMNode node : config.getInstantVMNodes()) {
				String session = node.getSessionInfo().getBackupDestination() + "VStore\\" + node.getSessionInfo().getSessionNum();
				List<InstantVHDInfo> built = WSJNI.BuildInstantVHD(session, node.getVmInfo().getVmPath(), config.getDiskType() == 3);
				if (built == null) {
					result.setErrCode(-1);
					break;
				}
				vhds.addAll(built);
			}
			result.setVhdList(vhds);
			return result;
		}));
		return jobUUID;
	}

	/** The job's result, or null when it is unknown or not ready within the timeout (milliseconds). */
	public InstantVHDResult getInstantVHD(String jobUUID, long timeout) {
		CompletableFuture<InstantVHDResult> job = jobs.get(jobUUID);
		try {
			return job == null ? null : job.get(timeout, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			logger.error("Instant VHD job " + jobUUID + " is not ready", e);
			return null;
		}
	}

	/** 0 when stopped; -1 for an unknown job. deleteVHD removes the disks it built. */
	public long stopInstantVHD(String jobUUID, boolean deleteVHD) {
		CompletableFuture<InstantVHDResult> job = jobs.remove(jobUUID);
		if (job == null)
			return -1;
		if (deleteVHD)
			job.thenAccept(result -> {
				if (result != null && result.getVhdList() != null)
					for (InstantVHDInfo vhd : result.getVhdList())
						new File(vhd.getVhdFile()).delete();
			});
		return 0;
	}
}
