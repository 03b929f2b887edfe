/*
 * Stand-in for the native engine's standby (virtual conversion) work, which these machines lack;
 * WSJNI hands these calls here. Session locks live in memory. The Nutanix work is done on the
 * Nutanix stand-in's cluster folders (arcflash.nutanix.dir): a job's HybridJob XML names the
 * volume group, and each disk key Target<n>Lun<m> its disk of index m, whose data is
 * disks/<vmdisk uuid>. Paths the agent gives Windows-style are used as it gives them.
 */
package com.ca.arcflash.webservice.jni;

import com.arcserve.nutanixmanager.N2P_Export;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.webservice.common.HostNameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

class HAEngine {
	private static final Logger log = Logger.getLogger(HAEngine.class);
	private static final Map<Long, Object[]> locks = new ConcurrentHashMap<Long, Object[]>();
	private static final AtomicLong nextHandle = new AtomicLong(1);

	static synchronized long lock(String root, int start, int end, int[] result) {
		for (Object[] l : locks.values())
			if (l[0].equals(root) && start <= (Integer) l[2] && (Integer) l[1] <= end) {
				result[0] = 0xf0000001;
				return 0;
			}
		long handle = nextHandle.getAndIncrement();
		locks.put(handle, new Object[] { root, start, end });
		return handle;
	}

	static boolean locked(long handle) {
		return locks.containsKey(handle);
	}

	static void unlock(long handle) {
		locks.remove(handle);
	}

	static String proxyIqn() throws Exception {
		return "iqn.1991-05.com.microsoft:" + HostNameUtil.getLocalHostName().toLowerCase();
	}

	private static final Map<Integer, String> iscsiTargets = new ConcurrentHashMap<Integer, String>();

	private static List<File> clusters() {
		List<File> list = new ArrayList<File>();
		File[] hosts = new File(System.getProperty("arcflash.nutanix.dir", "target/nutanix")).listFiles();
		for (File host : hosts == null ? new File[0] : hosts)
			if (new File(host, "cluster.json").isFile())
				list.add(host);
		return list;
	}

	/** The cluster's state, read under the lock that the Nutanix stand-in changes it under. */
	private static JsonNode readCluster(File host) throws IOException {
		synchronized (N2P_Export.class) {
			return new ObjectMapper().readTree(new File(host, "cluster.json"));
		}
	}

	/** The cluster folder holding the volume group (by uuid or iSCSI target), and the group; null when no cluster has it. */
	private static Object[] findVolumeGroup(String uuid, String iqn) throws Exception {
		for (File host : clusters())
			for (Iterator<JsonNode> i = readCluster(host).path("volume_groups").getElements(); i.hasNext();) {
				JsonNode vg = i.next();
				if ((uuid != null && uuid.equalsIgnoreCase(vg.path("uuid").getTextValue()))
						|| (iqn != null && iqn.equals(vg.path("iscsi_target").getTextValue())))
					return new Object[] { host, vg };
			}
		return null;
	}

	/**
	 * The data file of the disk that the key Target<n>Lun<m> names: the disk of index m of the
	 * volume group on the proxy's device n (hot-add) or on the n-th discovered iSCSI target.
	 */
	private static File diskFile(HybridJob job, String diskKey) throws Exception {
		int target = Integer.parseInt(diskKey.substring(6, diskKey.indexOf("Lun")));
		int lun = Integer.parseInt(diskKey.substring(diskKey.indexOf("Lun") + 3));
		String vgUuid = iscsiTargets.get(target);
		if (!"ISCSI".equals(job.getTransportMode())) {
			vgUuid = null;
			for (File host : clusters())
				for (JsonNode vm : readCluster(host).path("vms"))
					for (JsonNode d : vm.path("vm_disk_info"))
						if (d.path("disk_address").path("device_index").getIntValue() == target && d.path("disk_address").has("volume_group_uuid"))
							vgUuid = d.path("disk_address").path("volume_group_uuid").getTextValue();
		}
		Object[] found = vgUuid == null ? null : findVolumeGroup(vgUuid, null);
		if (found == null)
			throw new Exception("No volume group is attached as target " + target);
		for (JsonNode d : ((JsonNode) found[1]).path("disk_list"))
			if (d.path("index").getIntValue() == lun)
				return new File(new File((File) found[0], "disks"), d.path("vmdisk_uuid").getTextValue());
		throw new Exception("The volume group has no disk " + diskKey);
	}

	/** The job XML the agent names. */
	static HybridJob job(String paramPath) {
		return JAXB.unmarshal(CloudEngine.windowsFile(paramPath), HybridJob.class);
	}

	/** Writes each D2D file of the job's end session into its volume group disk. */
	static long upload(String paramPath) {
		try {
			HybridJob job = job(paramPath);
			if (job.getD2DFiles() == null)
				return 1;
			String session = job.getDataStoreRoot() + String.format("VStore\\S%010d\\", job.getEndSessNum());
			for (HybridJob.D2DFile d2d : job.getD2DFiles()) {
				File disk = diskFile(job, d2d.getDiskKey());
				disk.getParentFile().mkdirs();
				Files.copy(new File(session + d2d.getDiskName()).toPath(), disk.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return 0;
		} catch (Exception e) {
			log.error("Upload failed: " + e.getMessage(), e);
			return 1;
		}
	}

	/**
	 * A Windows path as a file here: as it is, or, as Windows reads a doubled separator, the name
	 * after the last backslashes inside the folder named up to the first of them.
	 */
	static File winFile(String path) {
		File file = new File(path);
		Matcher m = Pattern.compile("^(.*\\\\)\\\\+([^\\\\]+)$").matcher(path);
		return file.exists() || !m.matches() ? file : new File(m.group(1), m.group(2));
	}

	/** Writes the drivers and helper files named by the job into its OS disk; all of them must exist. */
	static long inject(String paramPath, String serviceBinFolder, String... files) {
		try {
			HybridJob job = job(paramPath);
			if (job.getD2DFiles() == null || !new File(serviceBinFolder).isDirectory())
				return 1;
			List<String> names = new ArrayList<String>();
			for (HybridJob.InfFile inf : job.getInfFiles() == null ? new ArrayList<HybridJob.InfFile>() : job.getInfFiles())
				names.add(inf.getFile());
			for (String f : files)
				names.add(f);
			for (String name : names)
				if (name == null || !winFile(name).isFile()) {
					log.error("Missing file for injection: " + name);
					return 1;
				}
			for (HybridJob.D2DFile d2d : job.getD2DFiles())
				if (d2d.isOSDisk())
					try (OutputStream out = new FileOutputStream(diskFile(job, d2d.getDiskKey()), true)) {
						out.write(("\n[injected into " + job.getWindowsFolder() + "] " + names + "\n").getBytes(StandardCharsets.UTF_8));
						return 0;
					}
			return 1;
		} catch (Exception e) {
			log.error("Injection failed: " + e.getMessage(), e);
			return 1;
		}
	}

	/** The LUNs of the target volIqn, found when this machine is one of its iSCSI clients. */
	static String[] discover(String dataIp, String volIqn, int diskCount) {
		try {
			Object[] vg = findVolumeGroup(null, volIqn);
			if (vg == null)
				return new String[0];
			JsonNode cluster = readCluster((File) vg[0]);
			boolean client = false;
			for (Iterator<JsonNode> i = ((JsonNode) vg[1]).path("iscsi_clients").getElements(); i.hasNext();)
				client |= proxyIqn().equals(i.next().getTextValue());
			if (!client || !String.valueOf(dataIp).equals(cluster.path("data_ip").getTextValue()))
				return new String[0];
			int target = iscsiTargets.size();
			iscsiTargets.put(target, ((JsonNode) vg[1]).path("uuid").getTextValue());
			String[] luns = new String[Math.min(diskCount, ((JsonNode) vg[1]).path("disk_list").size())];
			for (int i = 0; i < luns.length; i++)
				luns[i] = "Target" + target + "Lun" + ((JsonNode) vg[1]).path("disk_list").get(i).path("index").getIntValue();
			return luns;
		} catch (Exception e) {
			log.error("iSCSI discovery failed: " + e.getMessage());
			return new String[0];
		}
	}
}
