/*
 * Stand-in for the native engine's cloud standby work (Amazon EC2, Azure), which these machines
 * lack; WSJNI hands these calls here. A session is the folder <destination>\VStore\S<number> as
 * the agent names it (files "<folder>\<name>"): session.properties (guid, bootDisk) and the image
 * of each disk, disk<signature>.D2D. The Azure upload writes a job's disks (convert type 0: the
 * session's images; 1, 2: the bootable VHD files named) as blobs into the
 * storage account folder that the connection string names as BlobEndpoint (the cloud stand-in's
 * blobs/<account>), <container>/<vhd name>, with metadata <blob>.json. The disks attached to this
 * machine (the cloud proxy) are the cloud stand-in's volume files (arcflash.cloud.dir); the
 * signatures of its own disks are listed in Configuration/DiskSignatures.txt. Driver injections
 * (of the files "<driver folder>\<name>") are recorded in Logs/DriverInjection.txt.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.instantvm.InstantVHDInfo;
import com.ca.arcflash.jobscript.replication.AzureJobParameter;
import com.ca.ha.webservice.jni.CloudDriverInjectionRequest;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import standin.StandInFiles;

class CloudEngine {
	private static final Logger log = Logger.getLogger(CloudEngine.class);
	private static final AtomicLong nextJobID = new AtomicLong(System.currentTimeMillis() / 1000);

	static long nextJobID() {
		return nextJobID.incrementAndGet();
	}

	/** A file of a session folder. */
	static File sessionFile(String sessionFolder, String name) {
		return new File(sessionFolder + "\\" + name);
	}

	static Properties sessionProperties(String sessionFolder) throws Exception {
		return StandInFiles.load(sessionFile(sessionFolder, "session.properties"));
	}

	/** The files of a Windows folder as the agent names them here: the names after "<folder>\". */
	static List<String> windowsChildren(String folder) {
		File file = new File(folder).getAbsoluteFile();
		String prefix = file.getName() + "\\";
		List<String> children = new ArrayList<String>();
		String[] names = file.getParentFile().list();
		for (String name : names == null ? new String[0] : names)
			if (name.startsWith(prefix))
				children.add(name.substring(prefix.length()));
		return children;
	}

	static List<InstantVHDInfo> buildInstantVHD(String sessionFolder, String vmPath, boolean vhdx) {
		try {
			String boot = sessionProperties(sessionFolder).getProperty("bootDisk", "");
			List<InstantVHDInfo> vhds = new ArrayList<InstantVHDInfo>();
			for (String image : windowsChildren(sessionFolder)) {
				if (!image.endsWith(".D2D"))
					continue;
				File vhd = new File(vmPath, image.replace(".D2D", vhdx ? ".vhdx" : ".vhd"));
				vhd.getParentFile().mkdirs();
				Files.copy(sessionFile(sessionFolder, image).toPath(), vhd.toPath(), StandardCopyOption.REPLACE_EXISTING);
				InstantVHDInfo info = new InstantVHDInfo();
				info.setVhdFile(vhd.getPath());
				info.setDiskSize(vhd.length());
				info.setBootVhd(image.equals(boot));
				vhds.add(info);
			}
			return vhds;
		} catch (Exception e) {
			log.error("Instant VHD of " + sessionFolder + " failed: " + e.getMessage());
			return null;
		}
	}

	/** The path as Windows reads it: its last backslash may separate the folder from the file. */
	static File windowsFile(String path) {
		File f = new File(path);
		int i = path.lastIndexOf('\\');
		return f.exists() || i < 0 ? f : new File(path.substring(0, i + 1), path.substring(i + 1));
	}

	/** 0 when every disk of the job is a blob of its container; 1 when a disk or the account is missing. */
	static long uploadToAzure(String paramPath) {
		try {
			AzureJobParameter param = JAXB.unmarshal(windowsFile(paramPath), AzureJobParameter.class);
			String endpoint = null;
			for (String part : WSJNI.AFDecryptString(param.getAzureStorConnString()).split(";"))
				if (part.startsWith("BlobEndpoint="))
					endpoint = part.substring("BlobEndpoint=".length());
			File container = new File(new File(new URI(endpoint)), param.getContainer());
			String session = param.getDataStoreRoot() + String.format("VStore\\S%010d", param.getEndSessNum());
			String guid = sessionProperties(session).getProperty("guid");
			container.mkdirs();
			for (AzureJobParameter.D2DFile d2d : param.getD2DFiles()) {
				File source = param.getConvertType() == 0 ? sessionFile(session, d2d.getDiskName()) : new File(d2d.getDiskName());
				String blobName = d2d.getVhdName() != null ? d2d.getVhdName() : source.getName();
				File blob = new File(container, blobName);
				Files.copy(source.toPath(), blob.toPath(), StandardCopyOption.REPLACE_EXISTING);
				JSONObject meta = new JSONObject();
				meta.put("SessionGuid", guid);
				meta.put("SessionNum", String.valueOf(param.getEndSessNum()));
				meta.put("Timestamp", String.valueOf(System.currentTimeMillis()));
				meta.put("OSDisk", String.valueOf(d2d.isOSDisk()));
				meta.put("UEFI", String.valueOf(param.isUEFI()));
				Files.write(new File(container, blobName + ".json").toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
			}
			return 0;
		} catch (Exception e) {
			log.error("Upload to Azure failed: " + e.getMessage(), e);
			return 1;
		}
	}

	/** 0 when injected; 1 when an input is missing: the drivers, the helper script or the boot volume. */
	static long injectDrivers(CloudDriverInjectionRequest request) {
		File drivers = new File(String.valueOf(request.getDriverPath())).getAbsoluteFile();
		String[] files = drivers.getParentFile().list((dir, name) -> name.startsWith(drivers.getName()) && !name.equals(drivers.getName()));
		if (files == null || files.length == 0 || request.getVmHelperScript() == null || !new File(request.getVmHelperScript()).isFile()
				|| request.getBootVolumeGuid() == null || request.getStrbootVolumeId() == null || request.getStrbootVolumeId().isEmpty())
			return 1;
		String line = String.join("\t", String.valueOf(System.currentTimeMillis()), request.getStrbootVolumeId(),
				String.valueOf(request.getStrSystemVolumeId()), request.getBootVolumeWindowsSystemRootFolderGuidPath(),
				String.valueOf(request.getVirtualType()), Arrays.toString(files));
		try {
			StandInFiles.append(WSJNI.file("Logs", "DriverInjection.txt"), line);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	static String diskPath(String volumeId) throws Exception {
		try (Stream<Path> files = Files.walk(new File(System.getProperty("arcflash.cloud.dir", "target/cloud")).toPath())) {
			return files.filter(f -> f.getParent().getFileName().toString().equals("volumes") && f.getFileName().toString().equals(volumeId))
					.findFirst().orElseThrow(() -> new Exception("The disk " + volumeId + " is not attached")).toAbsolutePath().toString();
		}
	}

	static int signatureConflict(String[] signatures) {
		try {
			File file = new File(new File(CommonUtil.D2DInstallPath, "Configuration"), "DiskSignatures.txt");
			List<String> own = file.isFile() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
			for (String signature : signatures)
				if (own.contains(signature))
					return 1;
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Deletes the session bitmaps after lastSession up to endSession, which the next conversion doesn't need. */
	static long removeObsoleteBitmaps(String dest, String lastSession, String endSession) {
		for (String name : windowsChildren(dest + "\\VStore"))
			if (name.endsWith("\\SessionBitmap")) {
				String session = name.substring(0, name.length() - "\\SessionBitmap".length());
				if (session.compareToIgnoreCase(lastSession) > 0 && session.compareToIgnoreCase(endSession) < 0)
					new File(dest + "\\VStore\\" + name).delete();
			}
		return 0;
	}
}
