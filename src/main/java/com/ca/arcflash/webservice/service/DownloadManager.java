/*
 * Runs the download sessions for files inside backup recovery points and serves them as a single
 * file or as a zip archive. A request through prepareDownloadLink takes one of two paths. The
 * direct path mounts each item's volume under a base mount directory, and volumes are shared
 * between tasks through mountcounter. The restore path submits a restore job into a folder named
 * after the task. That task stays PREPARING until update() receives the job monitor result and
 * marks it READY or ERROR. Both paths record the task in link under a random uuid, which callers
 * then pass to isNeedArchive, getDownloadFileName and getDownloadStream. A background thread
 * removes expired tasks and dismounts volumes no task still uses, and restore tasks are saved to
 * an XML file with their secrets encrypted.
 */
package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.service.common.io.ConcurrentFile;
import com.ca.arcflash.service.common.io.ConcurrentFileManager;
import com.ca.arcflash.service.zip.ZipEntryMapper;
import com.ca.arcflash.service.zip.ZipHelper;
import com.ca.arcflash.service.zip.ZipOption;
import com.ca.arcflash.spog.client.SpogSiteClient;
import com.ca.arcflash.spog.client.impl.SpogClientBuilder;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.DownloadStatus;
import com.ca.arcflash.webservice.data.restore.DownloadItems;
import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;
import com.ca.arcflash.webservice.data.restore.RestoreJob;
import com.ca.arcflash.webservice.data.restore.RestoreJobNode;
import com.ca.arcflash.webservice.data.restore.SpogJobTask;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JRWLong;
import com.ca.arcflash.webservice.service.internal.DownloadTask;
import com.ca.arcflash.webservice.service.internal.DownloadTaskList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.log4j.Logger;

/**
 * Singleton whose task and mount maps are static, so every caller shares the same state; it also
 * acts as an observer of restore jobs through update().
 */
public class DownloadManager extends BaseService {
	private static final Logger logger = Logger
			.getLogger(DownloadManager.class);

	/**
	 * Set once in the constructor from checkMountEnvironment; when false, prepareDownloadLink
	 * refuses every request.
	 */
	private boolean canMountVolume;
	private static final String NTFS = "NTFS";
	private static final String REFS = "REFS";
	private static final String FAT32 = "FAT32";
	/**
	 * Prefix stripped from volume GUID strings in getMountKey and getRootName.
	 */
	private static final String WINDOWVOLUMEGUIDPREFIX = "\\\\?";

	/**
	 * Starts under the install BIN\MOUNTPOINT folder, but the constructor may move it to another
	 * drive. baseTempPath is computed once from this starting value and is not recomputed after a
	 * move.
	 */
	private static String baseMountPath = Paths.get(CommonUtil.D2DInstallPath,
			"BIN", "MOUNTPOINT").toAbsolutePath().normalize().toString();

	private static String baseTempPath = Paths.get(baseMountPath, "temp")
			.toString();
	private ConcurrentFileManager fileManager = ConcurrentFileManager
			.getInstance();
	/**
	 * File under the install configuration folder that holds the saved restore tasks.
	 */
	private static final String recordName = "RestoreDownload.xml";
	private JAXBContext recordFileContext;

	/**
	 * Time the recycle thread waits between passes: 3*60*1000 = 180000 ms. A notifyAll on synclock
	 * ends the wait early.
	 */
	private static long DEFAULTIDLETIME = 3 * 60 * 1000;
	/**
	 * Lifetime of a direct download task counted from its taskTime (180000 ms), unless the request
	 * gives a positive timeToExpired.
	 */
	private static final long DEFAULTEXPIREDTIME = 3 * 60 * 1000;
	/**
	 * Longest time a restore task may stay PREPARING (86400000 ms) before it is marked EXPIRED.
	 */
	private static final long DEFAULT_RESTORE_EXPIRED_TIME = 24 * 3600 * 1000L;
	/**
	 * Lifetime of a restore task counted from its taskTime (3 days), unless the request gives a
	 * positive timeToExpired.
	 */
	private static final long DEFAULT_RESTORE_SESSION_EXPIRED_TIME = 3 * 24 * 3600 * 1000L;
	private volatile boolean recycling = false;
	private Thread recycleThread;
	/**
	 * Monitor the recycle thread waits on and that getDownloadStream notifies when a task's last
	 * download ends.
	 */
	private static Object synclock = new Object();

	/**
	 * Task uuid to session state. Every access synchronizes on the map itself, and
	 * removeTaskRecord locks mountcounter while holding this lock.
	 */
	private static Map<String, DownloadTaskInfo> link = new HashMap<String, DownloadTaskInfo>();
	/**
	 * Mount key to the volume mounted for it and the uuids of the tasks using it; guarded by
	 * synchronizing on the map.
	 */
	private static final Map<String, MountedVolumeRecord> mountcounter = new HashMap<String, MountedVolumeRecord>();
	/**
	 * Declared after the other static fields so that logger, baseMountPath and both maps are
	 * already set when the constructor runs during class initialization.
	 */
	private static final DownloadManager instance = new DownloadManager();

	/**
	 * Volume could be mounted as a local drive (writable NTFS or ReFS).
	 */
	private static boolean canBeMounted(FileStore volume) {
		// A volume qualifies only when its file store type is NTFS or REFS (case ignored) and it
		// is writable.
		if (!(volume.type().equalsIgnoreCase(NTFS) || volume.type()
				.equalsIgnoreCase(REFS)) || volume.isReadOnly()) {
			return false;
		}
		return true;
	}

	/**
	 * Checks the volume that holds baseMountPath first. If that volume does not qualify, it moves
	 * the base to the first other root that does, as root\Arcserve_DownloadMountPoint{node uuid in
	 * lower case}. It then creates the base folder, or empties it if it already exists, and makes
	 * sure the temp folder exists. The result is whether downloads by mounting are possible.
	 */
	private static boolean checkMountEnvironment() {
		boolean needchange = true;
		boolean canbemounted = false;
		FileStore volume;
		try {
			volume = Files.getFileStore(Paths.get(baseMountPath).getRoot());
			canbemounted = canBeMounted(volume);
			if (canbemounted) {
				needchange = false;
			}
		} catch (IOException e) {
			logger.error(String.format("Fail to get FileStore %s",
					baseMountPath), e);
		}
		if (needchange) {
			for (File root : File.listRoots()) {
				// Skips the root that holds the current base path, since that root was already
				// tested above.
				if (!Paths.get(baseMountPath).startsWith(root.toPath())) {
					try {
						volume = Files.getFileStore(root.toPath().getRoot());
						canbemounted = canBeMounted(volume);
						if (canbemounted) {
							String uuid = CommonService.getInstance()
									.getNodeUUID().toLowerCase();
							baseMountPath = Paths.get(root.getPath().toString(), new StringBuilder("Arcserve_DownloadMountPoint{").append(uuid).append("}").toString()).toString();
							break;
						}

					} catch (IOException e) {
						logger.error(String.format("Fail to get FileStore %s",
								root.toPath().getRoot()), e);

					}
				}

			}

		}
		if (canbemounted) {
			/* if base mount directory does not exist, then create it, otherwise clear it */
			try {
				if (!Files.exists(Paths.get(baseMountPath))) {
					Files.createDirectories(Paths.get(baseMountPath));
				} else {
					// Removes folders and files left from an earlier run, keeping the base and
					// temp folders themselves.
					clearMountPoint();
				}
			} catch (IOException e) {
				logger.error("Fail to create base mount point " + baseMountPath);
				// A base folder that cannot be created counts as not mountable, so the service
				// will reject download requests.
				canbemounted = false;
			}finally{
				// Runs even when creating the base folder failed, so the temp folder is still
				// attempted.
				try {
					if (!Files.exists(Paths.get(baseTempPath))) {
						Files.createDirectories(Paths.get(baseTempPath));
					}
				} catch (IOException e) {
					logger.error("Fail to create  mount point temp"
							+ baseTempPath);
				}		
			}

		}
		
			return canbemounted;

	}

	/**
	 * For each qualifying file store, records one candidate base path on the matching root. The
	 * root of the current base path wins and keeps baseMountPath unchanged. Otherwise the base
	 * moves to root\Arc{random uuid} on whichever candidate the HashMap returns first, and the
	 * folder is created if missing.
	 */
	private static boolean checkEnvironment() {

		Map<String, String> availablemountpoint = new HashMap<String, String>();
		String defaultrootpath = Paths.get(baseMountPath).getRoot().toString();

		Iterable<FileStore> volumes = FileSystems.getDefault()
				.getFileStores();
		File[] roots = File.listRoots();
		boolean canmount = false;
		boolean isRelocatable = true;
		String uuid = UUID.randomUUID().toString();

		for (FileStore volume : volumes) {
			boolean canbemounted = canBeMounted(volume);
			if (logger.isDebugEnabled()) {
				logger.debug(volume + " isMountable=" + canbemounted);
			}
			canmount |= canbemounted;
			if (canbemounted) {
				for (File root : roots) {
					String volumepath = root.getPath().toString();
					// Drops the trailing separator, so "C:\" becomes "C:", to match it against the
					// file store's string form.
					volumepath = volumepath.substring(0,
							volumepath.length() - 1);
					if (volume.toString().contains(volumepath)) {
						/* prefer the volume that holds the default mount path. */
						if (root.getPath().equalsIgnoreCase(defaultrootpath)) {
							availablemountpoint.put(volumepath, Paths.get(baseMountPath).toString());
							isRelocatable = false;
							break;
						} else {
							availablemountpoint
									.put(volumepath, Paths.get(root.getPath().toString(), new StringBuilder("Arc{").append(uuid).append("}").toString()).toString());
							break;
						}
					}
				}
			}
		}
		if (canmount) {
			if (isRelocatable) {
				baseMountPath = availablemountpoint.values().iterator().next();
			}
			File basepath = Paths.get(baseMountPath).toFile();
			if (!basepath.exists()) {
				basepath.mkdirs();
			}
		}
		return canmount;

	}

	/**
	 * Runs during static initialization. If the JAXB context cannot be built, recordFileContext
	 * stays null and flushLinkToDisk and loadRestoreTaskFromDisk silently do nothing.
	 */
	private DownloadManager() {
		canMountVolume = checkMountEnvironment();
		try {
			recordFileContext = JAXBContext
					.newInstance(DownloadTaskList.class);
		} catch (JAXBException e) {
			logger.error("Failed to create unmarshaller \r\n" + e.getMessage(),
					e);
		}
	}

	/**
	 * clear mount point when service start
	 */
	private static void clearMountPoint() {
		// Deletes the tree bottom-up. An IOException thrown by a visitor ends the whole walk, and
		// that failure is only logged at debug level.
		try {
		Files.walkFileTree(Paths.get(baseMountPath), new SimpleFileVisitor<Path>() {
		   @Override
		   public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
		       throws IOException {
		     Files.delete(file);
		     return FileVisitResult.CONTINUE;
		   }

		   @Override
		   public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		       if (!dir.equals(Paths.get(baseMountPath)) && !dir.equals(Paths.get(baseTempPath))) {
		           Files.delete(dir);
		         
		         }
		         return FileVisitResult.CONTINUE;
		   }

		});
		}catch(Exception e1) {
			logger.debug(new StringBuilder("Fail to clear mountpath").append(baseMountPath).toString());
		}

	}

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * Builds the name offered to the client. The uuid must already be in link, because the lookup
	 * result is used without a null check. Archives are named after the node plus the last segment
	 * of the sub path. For example, node "\\srv\node1" with sub path ending "S0000000005" gives
	 * "srv_node1_S0000000005". A single file keeps its own last path segment.
	 */
	public String getDownloadFileName(String taskuuid, boolean isNeedArchive) {
		DownloadTaskInfo task;
		synchronized (link) {
			task = link.get(taskuuid);
		}
		if (isNeedArchive) {
			String subpath = getSubPath(task);
			Path path = Paths.get(subpath);
			int index = path.getNameCount();
			String nodename = task.getParam().getNodename();
			if (nodename.startsWith("\\\\")) {
				nodename = nodename.substring(2).replace("\\", "_");
			}
			return new StringBuilder(nodename).append("_").append(path.getName(index - 1).toString()).toString();
		} else {
			Path path = task.getDownloadFileList().get(0).toPath();
			int index = path.getNameCount();
			return path.getName(index - 1).toString();
		}

	}
	
	/**
	 * Restore tasks always use the fixed name "restore_files"; direct tasks use the first item's
	 * mount sub path.
	 */
	private String getSubPath(DownloadTaskInfo task) {
		if(task instanceof RestoreDownloadTaskInfo) {
			return  "restore_files";
		}
		return task.getParam().getItemList().get(0).getMountParam()
				.getSubPath();
	}
	
	/**
	 * An archive's size is not known until it is streamed, so archives report -1; getFileSize also
	 * returns -1 when the size cannot be read.
	 */
	public long getDownloadFileSize(String taskuuid, boolean isNeedArchive) {
		if (isNeedArchive) {
			return -1;
		}
		DownloadTaskInfo task;
		synchronized (link) {
			task = link.get(taskuuid);
		}
		return getFileSize(task.getDownloadFileList().get(0).toPath());
	}

	private long getFileSize(Path path) {
		try {
			return Files.size(path);
		} catch (Exception e) {
			logger.warn(new StringBuilder("failed to get size for ").append(path).append(".").append(e.getMessage()).toString());
			return -1;
		}
	}

	/**
	 * An archive is needed for more than one item, more than one file, or a single entry that is a
	 * directory. A restore task's single entry is its output folder, so it is archived whenever
	 * that folder exists.
	 */
	public boolean isNeedArchive(String taskuuid) {
		DownloadTaskInfo task;
		synchronized (link) {
			task = link.get(taskuuid);
		}
		if (task.getParam().getItemList().size() > 1) {
			return true;
		}
		List<File> filelist = task.getDownloadFileList();
		if (filelist.size() > 1) {
			return true;
		} else {
			File path = filelist.get(0);
			if (path.isDirectory()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All three kinds of rejection use the same error code. For direct downloads, each filename is
	 * resolved against a throwaway folder under the base. For example, "a\..\..\b" normalizes to
	 * base\b, which is outside base\<uuid>, so it is rejected.
	 */
	private void validateParam(DownloadTaskParam param)
			throws ServiceException {
		if (param == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		} else {
			/* check itemlist */
			if (isNullOrEmpty(param.getItemList())) {
				throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
			}
			for (DownloadItems item : param.getItemList()) {
				if (isNullOrEmpty(item.getFilelist())) {
					throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
				}
			}
			/* each file must stay inside the mount point of its volume */
			if (!param.isNeedRestoreJob()) {
				String mountPath = Paths.get(baseMountPath,
						UUID.randomUUID().toString()).toString();
				for (DownloadItems item : param.getItemList()) {
					for (String filename : item.getFilelist()) {
						if (!isInsideBasePath(mountPath, filename)) {
							throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
						}
					}
				}
			}
		}

	}

	/**
	 * Compares whole path components after normalizing, so "..\" segments that climb out of base
	 * fail. A filename that is not a valid path throws InvalidPathException, which is a
	 * RuntimeException, and gives false.
	 */
	private static boolean isInsideBasePath(String base, String filename) {
		if (filename == null) {
			return false;
		}
		try {
			Path basePath = Paths.get(base).normalize();
			return Paths.get(base, filename).normalize().startsWith(basePath);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean isNullOrEmpty(List<?> list) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Starts even when this node cannot mount, and only logs a warning. Each pass first drops
	 * expired tasks from link and from the mount records, then dismounts volumes whose task set is
	 * now empty. Running them in this order lets one pass free a volume.
	 */
	public void startRecycleThread() {
		if (!canMountVolume) {
			logger.warn("This node can not provide download");
		}
		if (recycling) {
			return;
		}
		recycling = true;
		recycleThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (recycling) {
					try {
						removeTaskRecord();
						recycleMountResource();
						synchronized (synclock) {
							synclock.wait(DEFAULTIDLETIME);
						}
					} catch (InterruptedException e) {
						// An interrupt only ends the current wait; the loop continues while
						// recycling stays true.
						logger.error(e);
					}

				}
				logger.debug("DownloadManager Recycle Thread exit.");
			}
		}, "DownloadManager-recycle");
		recycleThread.start();
	}

	/**
	 * Wakes no one, so the thread notices the cleared flag only after its current wait ends, which
	 * can take up to DEFAULTIDLETIME.
	 */
	public void stopRecycleThread() {
		recycling = false;
		recycleThread = null;

	}

	/**
	 * Under the mountcounter lock, gives each item the mount path base\<mount key>. It reuses an
	 * existing mount by adding this task's uuid to the record, or creates the folder, records it
	 * and mounts the recovery point. The task goes into link only after every item has been
	 * handled.
	 */
	private void prepareDirectDownload(DownloadTaskParam param,
			String nodename, String nodeuuid, String taskUUID) {

		DownloadTaskInfo task = new DownloadTaskInfo(param);
		task.setTaskUUID(taskUUID);

		synchronized (mountcounter) {

			for (DownloadItems items : param.getItemList()) {
				JMountRecoveryPointParams mountparam = items.getMountParam();
				
				/* No node name given: take the last segment of the destination path */
				if (nodename == null) {
					nodename = mountparam.getDest().substring(
							mountparam.getDest().lastIndexOf('\\') + 1);
					param.setNodename(nodename);
				}

				// The same node, sub path and volume always give the same key, so tasks on the
				// same volume share one mount.
				String mountKey = getMountKey(nodename, nodeuuid, mountparam);
				mountparam.setMountPath(Paths.get(baseMountPath, mountKey)
						.toString());
				if (mountcounter.containsKey(mountKey)) {
					logger.debug(String.format("volume %s is already mounted.",
							mountKey));
					mountcounter.get(mountKey).getTaskSet().add(taskUUID);
				} else {
					logger.debug(String.format("mount volume %s to download",
							mountKey));

					File mountpoint = new File(mountparam.getMountPath());
					if (!mountpoint.exists()) {
						mountpoint.mkdirs();
					}

					MountedVolumeRecord record = new MountedVolumeRecord(
							mountparam);
					record.getTaskSet().add(taskUUID);
					mountcounter.put(mountKey, record);

					MountVolumeService.getInstance().mountRecoveryPointItem(
							mountparam, false);
				}

			}
		}
		synchronized (link) {
			link.put(taskUUID, task);
		}
	}

	/**
	 * Returns a new lower-case uuid that identifies the task. When no node uuid is given, the task
	 * uuid takes its place, so the mount keys become unique to this task and its volumes are not
	 * shared.
	 */
	public String prepareDownloadLink(DownloadTaskParam param)
			throws ServiceException {
		if (!isCanMountVolume()) {
			throw generateAxisFault(FlashServiceErrorCode.DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION);
		}
		validateParam(param);
		String nodename = param.getNodename();
		String nodeuuid = param.getNodeuuid();
		String taskUUID = UUID.randomUUID().toString().toLowerCase();
		if (nodeuuid == null) {
			nodeuuid = taskUUID;
			param.setNodeuuid(nodeuuid);
		}

		if (!param.isNeedRestoreJob()) {
			prepareDirectDownload(param, nodename, nodeuuid, taskUUID);
		} else {
			submitRestoreJob(param, taskUUID);
		}

		return taskUUID;
	}

	/**
	 * Takes the caller's gateway task info, or an empty one, and stores it on the task record
	 * instead of in param. The job is submitted before the task enters link, with status PREPARING
	 * and the current time.
	 */
	private void submitRestoreJob(DownloadTaskParam param, String taskUUID)
			throws ServiceException {

		SpogJobTask info = param.getSpogTask() != null ? param.getSpogTask() : new SpogJobTask();
		param.setSpogTask(null);
		info.setTaskUUID(taskUUID);
		RestoreService.getInstance().submitRestoreJob(
				buildRestoreJobScript(param, taskUUID), info);

		// The constructor reads the first item's destination after buildRestoreJobScript has
		// appended the uuid, so restorePath ends with the task uuid.
		RestoreDownloadTaskInfo task = new RestoreDownloadTaskInfo(param);
		task.setJobTask(info);
		task.setTaskUUID(taskUUID);
		task.setStatus(DownloadStatus.PREPARING);
		task.setTaskTime(System.currentTimeMillis());
		synchronized (link) {
			link.put(taskUUID, task);
		}
	}

	/**
	 * Appends "<task uuid>\" to every item's destination, for example "D:\dl\" becomes
	 * "D:\dl\<uuid>\". It creates only the first item's folder, where a failure is just logged,
	 * and returns only the first item's script.
	 */
	private RestoreJob buildRestoreJobScript(DownloadTaskParam param,
			String taskUUID) {
		RestoreJob script = param.getItemList().get(0).getScript();

		param.getItemList()
				.forEach(
						x -> x.getScript().setDestinationPath(
								new StringBuilder(String.valueOf(x.getScript().getDestinationPath())).append(taskUUID).append("\\").toString()));
		try {
			Files.createDirectories(Paths.get(param.getItemList().get(0)
					.getScript().getDestinationPath()));
		} catch (IOException e) {
			logger.error(new StringBuilder("create directories failed. path: ").append(param
							.getItemList().get(0).getScript()
							.getDestinationPath()).toString(), e);
		}
		return script;

	}

	/**
	 * Linear scan of link for a restore task whose job id matches; the id is set by
	 * flushTaskToDisk, and the first match wins.
	 */
	private SpogJobTask findInMemory(long jobId) {
		// Find in current link
		synchronized (link) {
			for (Map.Entry<String, DownloadTaskInfo> entry : link.entrySet()) {
				if (entry.getValue() instanceof RestoreDownloadTaskInfo) {
					RestoreDownloadTaskInfo info = (RestoreDownloadTaskInfo) entry
							.getValue();
					if (info.getJobId() == jobId) {

						logger.info("Find info in memory");
						return info.getJobTask();
					}
				}
			}
		}
		logger.info("Not find any spog taskinfo return null");
		return null;
	}

	/**
	 * Handles only job type 1. Status 10 marks the task READY and resets taskTime, so its lifetime
	 * starts now; the task is saved and the gateway is told, with the first item's file list and
	 * the first submitting user. Any other status marks the task ERROR. Exceptions are logged
	 * after any status change already made.
	 */
	private void processRestoreJobNotify(com.ca.arcflash.webservice.scheduler.RestoreJob job, JJobMonitor monitor) {
		SpogJobTask info = job.getSpogTask();
		if (info == null) {
			info = findInMemory(job.getJobId());
		}
		// still not found, give up
		if (info == null) {
			logger.warn("The message is not contain any spog connection info");
			return;
		}

		// restore job
		if (monitor.getUlJobType() == 1L) {
			try {
				// create a spog client from the task's gateway info
				SpogSiteClient client = SpogClientBuilder
						.getDisposableProxyClient(info.getGatewayBaseUri(),
								info.getGatewayLoginToken());
				DownloadTaskInfo task;
				synchronized (link) {
					task = link.get(info.getTaskUUID());
				}
				if (task != null && task instanceof RestoreDownloadTaskInfo) {
					// job finished
					if (monitor.getUlJobStatus() == 10L) {

						task.setStatus(DownloadStatus.READY);
						task.setTaskTime(System.currentTimeMillis());
						List<String> list = task.getParam().getItemList().get(0)
								.getFilelist();
						flushLinkToDisk();
						client.notifyDownloadReady(info.getTaskUUID(), task.getParam().getTaskSubmitUser().get(0), CommonService.getInstance().getNodeUUID(), list, "finished", "The restore job is finished.", "restore");
					} else {
						task.setStatus(DownloadStatus.ERROR);
						flushLinkToDisk();
						logger.info("Fail to prepareDownload");
					}
				} else {
					logger.info(new StringBuilder("Not find related restore download task job+ ").append(info.getTaskUUID()).toString());
				}
			} catch (Exception e) {
				logger.warn("Fail to create gateway rest client", e);
			}
		}

	}

	/**
	 * Acts only on notifications from a scheduler RestoreJob that carry a JJobMonitor; anything
	 * else is ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o == null || arg == null) {
			return;
		}
		com.ca.arcflash.webservice.scheduler.RestoreJob job = null;
		if (o instanceof com.ca.arcflash.webservice.scheduler.RestoreJob) {
			job = com.ca.arcflash.webservice.scheduler.RestoreJob.class.cast(o);
			if (arg instanceof JJobMonitor) {
				processRestoreJobNotify(job, (JJobMonitor) arg);
			}
		}

	}

	/**
	 * Builds "nodename[nodeuuid]\subpath\volguid", normalizes it, and turns it into a name-based
	 * UUID, an MD5 hash of the path bytes in the platform charset. The same inputs therefore
	 * always give the same mount key, while any difference gives a different key.
	 */
	public static String getMountKey(String nodename, String nodeuuid,
			JMountRecoveryPointParams para) {
		String volguid = para.getVolGUID();
		if (volguid.startsWith(WINDOWVOLUMEGUIDPREFIX)) {
			volguid = volguid.substring(WINDOWVOLUMEGUIDPREFIX.length());
		}
		String path = Paths.get(new StringBuilder(String.valueOf(nodename)).append("[").append(nodeuuid).append("]").toString(),
				para.getSubPath(), volguid).normalize().toString();
		String mountKey = UUID.nameUUIDFromBytes(path.getBytes()).toString();
		if(logger.isDebugEnabled()){
			logger.debug(String.format("get Mountkey [%s] from [%s]", mountKey, path));
		}
		return mountKey;
	}

	/**
	 * Gives the folder name used for an item inside the archive. An empty root name, or one that
	 * is a GUID path, falls back to the volume GUID after the prefix and one more character:
	 * "\\?\Volume{x}\" becomes "Volume{x}\". Colons are removed, so "C:" becomes "C".
	 */
	private static String getRootName(DownloadItems item) {
		String rootName = item.getRootName();
		// fall back to the volume GUID without its prefix
		if (StringUtil.isEmptyOrNull(rootName) || rootName.startsWith(WINDOWVOLUMEGUIDPREFIX)) {
			String volguid = item.getMountParam().getVolGUID();
			rootName = volguid.substring(WINDOWVOLUMEGUIDPREFIX.length() + 1);
		}
		// remove ":" in the rootName
		if (rootName.contains(":")) {
			rootName = rootName.replaceAll(":", "");
		}
		return rootName;
	}

	private boolean isCanMountVolume() {
		return canMountVolume;
	}

	/**
	 * Changes status as a side effect. A direct task found PREPARING is set to ERROR. A restore
	 * task that is PREPARING is refused, and becomes EXPIRED after 24 hours. Any task past
	 * taskTime + expireTime becomes EXPIRED. For example, a direct task created at time T with the
	 * default lifetime is refused at T+4 minutes.
	 */
	private boolean checkDownloadStatus(DownloadTaskInfo task) {
		if (task == null) {
			return false;
		}
		boolean isRestoreDownload = false;
		if (task instanceof RestoreDownloadTaskInfo) {
			isRestoreDownload = true;
		}

		if (task.getStatus().equals(DownloadStatus.ERROR)) {
			logger.warn(String.format(
					"The task session [%s] has ERROR and won't provide download anymore",
					task.getTaskUUID()));
			return false;
		}

		if (task.getStatus().equals(DownloadStatus.PREPARING)) {
			if (!isRestoreDownload) {
				logger.warn(String.format("Invalid status setstatus to ERROR"));
				task.setStatus(DownloadStatus.ERROR);
			} else {
				logger.warn(String
						.format("The task session [%s] is Undering PREPARING ERROR and can't provide download yet",
								task.getTaskUUID()));
				// check expired time
				if (System.currentTimeMillis() >= task.getTaskTime()
						+ DEFAULT_RESTORE_EXPIRED_TIME) {
					logger.warn(String
							.format("The task session [%s] has expired since %s and won't provide download anymore",
									task.getTaskUUID(),
									new Date(task.getTaskTime()).toString()));
					task.setStatus(DownloadStatus.EXPIRED);
				}
			}
			return false;

		}

		if (System.currentTimeMillis() >= task.getTaskTime()
				+ task.getExpireTime()) {
			logger.warn(String
					.format("The task session [%s] has expired since %s and won't provide download anymore",
							task.getTaskUUID(),
							new Date(task.getTaskTime()).toString()));

			if (!task.getStatus().equals(DownloadStatus.EXPIRED)) {
				task.setStatus(DownloadStatus.EXPIRED);
			}
			return false;
		}

		boolean ret = true;
		switch (task.getStatus()) {
		case READY:
		case BUSY:
		case IDLE:
			break;
		default:
			ret = false;
		}
		return ret;

	}

	public void getDownloadStream(OutputStream out, String taskuuid) {
		getDownloadStream(out, taskuuid, true);
	}

	/**
	 * An unknown uuid gives a null task, which counts as not downloadable.
	 */
	public boolean checkDownloadStatus(String taskuuid) {
		DownloadTaskInfo task;
		synchronized (link) {
			task = link.get(taskuuid);
		}
		return checkDownloadStatus(task);
	}

	/**
	 * The active count brackets the stream so that removeTaskRecord never drops a task
	 * mid-transfer. A negative result, meaning an IO failure, marks the task ERROR, while a client
	 * abort returns 0 and does not. When the last concurrent download ends, the task becomes
	 * EXPIRED and the recycle thread is woken. A later request for the same uuid is then refused.
	 */
	public void getDownloadStream(OutputStream out, String taskuuid,
			boolean isNeedArchive) {

		int ret = 0;
		DownloadTaskInfo task;
		synchronized (link) {
			task = link.get(taskuuid);
		}
		if (checkDownloadStatus(task)) {
			long count = task.increaseActiveCount();
			logger.debug(String.format(
					"There are %d requests for task session %s", count,
					taskuuid));
			if (isNeedArchive) {
				ret = getArchiveDownloadStream(out, task, false);
			} else {
				ret = getDirectlyDownloadStream(out, task);
			}
			if (ret < 0) {
				task.setStatus(DownloadStatus.ERROR);
			}
			count = task.decreaseActiveCount();
			logger.debug(String.format("Download is finished the return value is %d", ret));
			logger.debug(String.format(
					"There are %d requests for task session %s", count,
					taskuuid));
			if (count <= 0) {
				logger.info(String.format("try to remove task %s", taskuuid));
				task.setStatus(DownloadStatus.EXPIRED);
				synchronized (synclock) {
					synclock.notifyAll();
				}
			}
		}

	}

	/**
	 * READY, BUSY and IDLE tasks, and direct tasks left PREPARING, go through the lifetime check.
	 * Those past it are marked EXPIRED and removed only if no download is active; otherwise a
	 * later pass removes them through the default branch. Other statuses are removed once idle.
	 * Removing a restore task deletes its output folder and rewrites the saved file. Removing a
	 * direct task only releases its mount records.
	 */
	public void removeTaskRecord() {
		List<DownloadTaskInfo> removeList = new ArrayList<>();

		synchronized (link) {
			for (DownloadTaskInfo taskinfo : link.values()) {
				switch (taskinfo.getStatus()) {
				case READY:
				case BUSY:
				case IDLE:
					break;
				case PREPARING:
					if (taskinfo instanceof RestoreDownloadTaskInfo) {
						if (System.currentTimeMillis() >= taskinfo
								.getTaskTime() + DEFAULT_RESTORE_EXPIRED_TIME) {
							logger.warn(String
									.format("The task session [%s] has expired since %s and won't provide download anymore",
											taskinfo.getTaskUUID(), new Date(
													taskinfo.getTaskTime())
													.toString()));
							taskinfo.setStatus(DownloadStatus.EXPIRED);
							removeList.add(taskinfo);
						}
						// Restore tasks still PREPARING are judged only by the 24-hour rule, so
						// the shared lifetime check is skipped.
						continue;
					}
					break;
				default:
					if (taskinfo.getActiveCount() <= 0) {
						removeList.add(taskinfo);
					}
					continue;
				}
				if (System.currentTimeMillis() >= taskinfo.getTaskTime()
						+ taskinfo.getExpireTime()) {
					logger.warn(String
							.format("The task session [%s] has expired since %s and won't provide download anymore",
									taskinfo.getTaskUUID(), new Date(
											taskinfo.getTaskTime())
											.toString()));
					taskinfo.setStatus(DownloadStatus.EXPIRED);
					if (taskinfo.getActiveCount() <= 0) {
						removeList.add(taskinfo);
					}
				}
			}
			logger.debug(new StringBuilder("to recycle the following task:").append(removeList).toString());
			for (DownloadTaskInfo task : removeList) {
				link.remove(task.getTaskUUID());
				if (task instanceof RestoreDownloadTaskInfo) {
					removeRestoreTaskRecord(RestoreDownloadTaskInfo.class
							.cast(task));
					flushLinkToDisk();
				} else {
					removeTaskRecord(task);
				}
			}
		}

	}

	/**
	 * Recomputes each key from the nodename and nodeuuid that prepareDirectDownload stored on the
	 * param, so the keys match the ones used when mounting. The volume itself is dismounted later
	 * by recycleMountResource.
	 */
	private void removeTaskRecord(DownloadTaskInfo task) {
		synchronized (mountcounter) {
			for (DownloadItems item : task.getParam().getItemList()) {
				JMountRecoveryPointParams mountparam = item.getMountParam();
				String mountKey = getMountKey(task.getParam().getNodename(), task
						.getParam().getNodeuuid(), mountparam);
				mountcounter.get(mountKey).getTaskSet()
						.remove(task.getTaskUUID());
			}
		}
	}

	/**
	 * Deletes the restore output folder together with everything inside it.
	 */
	private void removeRestoreTaskRecord(RestoreDownloadTaskInfo task) {
		File dir = new File(task.getRestorePath());
		removeDirs(dir);

	}

	/**
	 * Deletes files, then each folder after its contents, including dir itself. The first failure
	 * stops the walk and is only logged at debug level.
	 */
	private void removeDirs(File dir) {
		try {
		Files.walkFileTree(dir.toPath(), new SimpleFileVisitor<Path>() {
		   @Override
		   public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
		       throws IOException {
		     Files.delete(file);
		     return FileVisitResult.CONTINUE;
		   }

		   @Override
		   public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		           Files.delete(dir);
		         return FileVisitResult.CONTINUE;
		   }

		});
		}catch(Exception e1) {
			logger.debug(new StringBuilder("Fail to clear ").append(dir).toString());
		}
	}


	/**
	 * Dismount and forget volumes that are no longer used by any task.
	 */
	public void recycleMountResource() {
		// Holds the mountcounter lock during dismount, so new direct downloads wait. A record with
		// no tasks is removed even when its volume is not found mounted or the dismount fails.
		List<String> removeList = new ArrayList<>();
		synchronized (mountcounter) {
			for (Map.Entry<String, MountedVolumeRecord> entry : mountcounter
					.entrySet()) {
				MountedVolumeRecord record = entry.getValue();
				if (record.getTaskSet().isEmpty()) {
					JMountRecoveryPointParams mountparam = record.getMountparam();
					MountedRecoveryPointItem mounted = MountVolumeService
							.getInstance().getMountedItems(
									mountparam.getDest(),
									mountparam.getDomain(),
									mountparam.getUser(),
									mountparam.getPwd(),
									mountparam.getSubPath(),
									mountparam.getMountPath());
					if (mounted != null) {
						try {
							MountVolumeService.getInstance()
									.disMountRecoveryPointItem(
											mountparam.getMountPath(),
											mounted.getMountDiskSignature());
						} catch (Exception e) {
							logger.error(new StringBuilder("Fail to dismount").append(mountparam
											.getMountPath()).toString());
						}
					}
					removeList.add(entry.getKey());
				}

			}
			logger.debug(new StringBuilder("remove").append(removeList).toString());
			for (String key : removeList) {
				mountcounter.remove(key);
			}
		}
	}

	/**
	 * Reads Engine\DownloadCatalog from the registry. A failed read returns true; otherwise any
	 * nonzero value returns true and zero returns false.
	 */
	private boolean isNeedCatalog() {
		JRWLong value = new JRWLong();
		if (WSJNI.GetRegIntValue("Engine", "DownloadCatalog",
				CommonRegistryKey.getUDPRegistryRoot(), value) != 0) {
			return true;
		} else {
			if (value.getValue() != 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * A failed read gives 0, and negative values are clamped to 0.
	 */
	private long getCatalogThreshold() {
		JRWLong value = new JRWLong();
		if (WSJNI.GetRegIntValue("Engine", "DownloadCatalogThreshold",
				CommonRegistryKey.getUDPRegistryRoot(), value) != 0) {
			return 0;
		} else {
			return value.getValue() < 0 ? 0 : value.getValue();
		}
	}

	/**
	 * Zips the task's entries straight into out, with temp and catalog files under baseTempPath.
	 * ClientAbortException is a subclass of IOException, so it must be caught first to count as 0
	 * rather than -1. Skipped files are logged only when the helper reports a positive result.
	 */
	public int getArchiveDownloadStream(OutputStream out,
			DownloadTaskInfo task, boolean createTempfile) {
		ZipHelper helper = new ZipHelper(task.getTaskUUID());
		ZipOption option = new ZipOption();
		option.setEncrypt(false);
		option.setPassword("");
		option.setCreateTempFile(createTempfile);
		option.setTempfilename(helper.getTempFilePath(baseTempPath));
		option.setNeedcatalog(isNeedCatalog());
		option.setCatalogPath(helper.getCatalogFilePath(baseTempPath));
		if (option.isNeedcatalog()) {
			option.setCatalogThreshold(getCatalogThreshold());
		}
		int ret = 0;
		try {
			ret = helper.wrapToOutputStream(out, task.getEntryMapper(), option);
		} catch (ClientAbortException e) {
			// The underlying socket or stream was closed by the client abort
			// before long time task finished.
			ret = 0;
		} catch (IOException e) {
			// Failed to read the source files or to write the archive.
			ret = -1;
		}
		if (ret > 0) {
			if (!helper.getInvalidList().isEmpty()) {
				logger.warn(String
						.format("Fail to archived the following files due to Invailad UTF-8 character %s",
								helper.getInvalidList()));

			}
			if (!helper.getFailedList().isEmpty()) {
				logger.warn(String
						.format("Fail to archived the following files due to Permission %s",
								helper.getFailedList()));

			}
		}
		return ret;

	}

	/**
	 * Copies only the first file. An unreadable file is logged and returns 0, so the task is not
	 * marked ERROR, and a client abort also returns 0.
	 */
	public int getDirectlyDownloadStream(OutputStream outputStream,
			DownloadTaskInfo task) {
		File file = task.getDownloadFileList().get(0);

		if (Files.isReadable(file.toPath())) {
			try {
				Files.copy(file.toPath(), outputStream);
			} catch (final ClientAbortException e) {
				logger.error(e);
				return 0;
			} catch (IOException e) {
				logger.error(e);
				return -1;
			}
		} else {
			logger.warn(new StringBuilder("Web Service fail to access the file").append(file.getName()).toString());
		}
		return 0;
	}

	public String getMountBasePath() {
		return baseMountPath;
	}

	/**
	 * Attaches the job id and gateway info to the restore task so that findInMemory can match
	 * later job notifications. It then saves every restore task, even when the uuid is not found.
	 */
	public void flushTaskToDisk(SpogJobTask spogTask, long jobId) {
		synchronized (link) {

			DownloadTaskInfo task = link.get(spogTask.getTaskUUID());
			if (task != null) {
				if (task instanceof RestoreDownloadTaskInfo) {
					RestoreDownloadTaskInfo
							.class.cast(task)
							.setJobId(jobId);
					RestoreDownloadTaskInfo
							.class.cast(task)
							.setJobTask(spogTask);

				}
			}
		}
		flushLinkToDisk();

	}

	/**
	 * Round-trips obj through Java serialization, so the type must be Serializable; any failure is
	 * logged and gives null. flushLinkToDisk encrypts the copies, which leaves the live tasks'
	 * secrets unchanged.
	 */
	private <T> T deepCopy(T obj, Class<T> type) {
		try (final ByteArrayOutputStream os = new ByteArrayOutputStream(8192)) {
			try (ObjectOutputStream oos = new ObjectOutputStream(os)) {
				oos.writeObject(obj);

				try (ByteArrayInputStream is = new ByteArrayInputStream(os
						.toByteArray())) {
					try (ObjectInputStream ois = new ObjectInputStream(is)) {
						return type.cast(ois.readObject());
					}
				} catch (Exception ex) {
					logger.error(new StringBuilder("Failed to unmarshal").append(type).toString(),
							ex);
				}
			}

		} catch (Exception e) {
			logger.error(new StringBuilder("Failed to marshal").append(type).toString(),
					e);
		}
		return null;
	}

	/**
	 * Encrypts the gateway token, the session password, the first script's destination and job
	 * passwords, the source RPS host password and each node's password. decryptPassword must cover
	 * exactly the same fields for a save and load to round-trip.
	 */
	private void encryptPassword(DownloadTask t) {
		t.getSpogTask().setGatewayLoginToken(
				getNativeFacade().encrypt(
						t.getSpogTask().getGatewayLoginToken()));
		t.getParam().setSessionPassword(
				getNativeFacade().encrypt(t.getParam().getSessionPassword()));
		RestoreJob script = t.getParam().getItemList().get(0).getScript();
		script.setDestPass(getNativeFacade().encrypt(script.getDestPass()));
		script.setPassword(getNativeFacade().encrypt(script.getPassword()));
		script.getSrcRpsHost()
				.setPassword(
						getNativeFacade().encrypt(
								script.getSrcRpsHost().getPassword()));
		for (RestoreJobNode node : script.getNodes()) {
			node.setEncryptPassword(getNativeFacade().encrypt(node.getEncryptPassword()));
		}

	}

	private void decryptPassword(DownloadTask t) {
		t.getSpogTask().setGatewayLoginToken(
				getNativeFacade().decrypt(
						t.getSpogTask().getGatewayLoginToken()));
		t.getParam().setSessionPassword(
				getNativeFacade().decrypt(t.getParam().getSessionPassword()));
		RestoreJob script = t.getParam().getItemList().get(0).getScript();
		script.setDestPass(getNativeFacade().decrypt(script.getDestPass()));
		script.setPassword(getNativeFacade().decrypt(script.getPassword()));
		script.getSrcRpsHost()
				.setPassword(
						getNativeFacade().decrypt(
								script.getSrcRpsHost().getPassword()));
		for (RestoreJobNode node : script.getNodes()) {
			node.setEncryptPassword(getNativeFacade().decrypt(node.getEncryptPassword()));
		}

	}

	/**
	 * Takes a snapshot under the link lock of restore tasks only, so direct tasks are never saved.
	 * Each entry gets copied param and gateway objects with encrypted secrets. The whole file is
	 * rewritten on each call through ConcurrentFile, and the step is skipped when the JAXB context
	 * is missing.
	 */
	private void flushLinkToDisk() {
		DownloadTaskList list = new DownloadTaskList();
		synchronized (link) {
			list.setDownloadTaskList(link.entrySet()
					.stream()
					.filter(e -> e.getValue() instanceof RestoreDownloadTaskInfo)
					.map(e -> RestoreDownloadTaskInfo.class.cast(e.getValue()))
					.map(task -> {
						DownloadTask t = new DownloadTask();
						t.setJobId(task.getJobId());
						t.setNeedRestore(true);
						t.setParam(deepCopy(task.getParam(),
								DownloadTaskParam.class));
						t.setSpogTask(deepCopy(task.getJobTask(), SpogJobTask.class));
						t.setTaskUUID(task.getTaskUUID());
						t.setRestoreJobPath(task.getRestorePath());
						t.setStatus(task.getStatus());
						t.setTaskExpiredTime(task.getExpireTime());
						t.setTaskStartTime(task.getTaskTime());
						encryptPassword(t);
						return t;
					}).collect(Collectors.toList()));
		}

		ConcurrentFile configFile = fileManager
				.getFile(Paths.get(CommonUtil.D2DInstallPath, "configuration",
						recordName));
		if (recordFileContext != null) {
			try (OutputStream os = configFile.getOutputStream()) {
				recordFileContext.createMarshaller().marshal(list, os);
			} catch (IOException | JAXBException ex) {
				logger.error("Fail to flush File to Disk", ex);
			}
		}

	}

	/**
	 * Rebuilds restore tasks from the saved file and merges them into link, replacing any entry
	 * with the same uuid. The stored start time, path and uuid overwrite the values the
	 * constructor sets. A missing status keeps the constructor's READY.
	 */
	public void loadRestoreTaskFromDisk() {
		ConcurrentFile configFile = fileManager
				.getFile(Paths.get(CommonUtil.D2DInstallPath, "configuration",
						recordName));
		if (recordFileContext != null && configFile.isExist()) {
			try (InputStream is = configFile.getInputStream()) {
				DownloadTaskList tasks = DownloadTaskList.class
						.cast(recordFileContext.createUnmarshaller()
								.unmarshal(is));

				synchronized (link) {
					tasks.getDownloadTaskList().stream().map(t -> {
						decryptPassword(t);
						RestoreDownloadTaskInfo task = new RestoreDownloadTaskInfo(
								t.getParam());
						task.setExpireTime(t.getTaskExpiredTime());
						task.setJobTask(t.getSpogTask());
						task.setTaskTime(t.getTaskStartTime());
						task.setJobId(t.getJobId());
						if (t.getStatus() != null) {
							task.setStatus(t.getStatus());
						}
						task.setRestorePath(t.getRestoreJobPath());
						task.setTaskUUID(t.getTaskUUID());
						return task;
					}).forEach(task -> link.put(task.getTaskUUID(), task));

				}

			} catch (IOException | JAXBException ex) {
				logger.error("Fail to load task to Disk", ex);
			}
		}
	}

	/**
	 * One mounted volume and the uuids of the tasks using it; the set ignores duplicates, and an
	 * empty set makes the volume eligible for dismount.
	 */
	private static class MountedVolumeRecord {
		JMountRecoveryPointParams mountparam;

		private Set<String> taskSet = new HashSet<String>();

		MountedVolumeRecord(JMountRecoveryPointParams mountparam) {
			this.mountparam = mountparam;
		}

		public JMountRecoveryPointParams getMountparam() {
			return mountparam;
		}

		public void setMountparam(JMountRecoveryPointParams mountparam) {
			this.mountparam = mountparam;
		}

		public Set<String> getTaskSet() {
			return taskSet;
		}

		public void setTaskSet(Set<String> taskSet) {
			this.taskSet = taskSet;
		}

	}

	/**
	 * Session state for one download. It starts READY, with taskTime at creation and the default
	 * 3-minute lifetime. activeCount is atomic because concurrent requests update it without
	 * holding a lock.
	 */
	private static class DownloadTaskInfo {
		protected DownloadTaskParam param;
		private String taskUUID;
		private DownloadStatus status;
		private AtomicLong activeCount;
		private long taskTime;
		protected long expireTime = DEFAULTEXPIREDTIME;

		public long getExpireTime() {
			return expireTime;
		}

		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}

		public DownloadTaskInfo(DownloadTaskParam param) {
			status = DownloadStatus.READY;
			activeCount = new AtomicLong(0);
			setParam(param);
			taskTime = System.currentTimeMillis();
			// A zero or negative request value keeps the default lifetime.
			if (param.getTimeToExpired() > 0) {
				this.expireTime = param.getTimeToExpired();
			}
		}

		public DownloadTaskParam getParam() {
			return param;
		}

		public void setParam(DownloadTaskParam param) {
			this.param = param;
		}

		public String getTaskUUID() {
			return taskUUID;
		}

		public void setTaskUUID(String taskUUID) {
			this.taskUUID = taskUUID;
		}

		public DownloadStatus getStatus() {
			return status;
		}

		public void setStatus(DownloadStatus status) {
			this.status = status;
		}

		/**
		 * Resolves each filename against its item's mount folder, for example base\<key> plus
		 * "Users\a.txt".
		 */
		public List<File> getDownloadFileList() {
			List<File> fileList = new ArrayList<File>();

			for (DownloadItems item : param.getItemList()) {
				for (String filename : item.getFilelist()) {
					fileList.add(Paths.get(item.getMountParam().getMountPath(),
							filename).toFile());
				}
			}
			return fileList;
		}

		/**
		 * One mapper per item, pairing its mount folder with the folder name from getRootName,
		 * over a copy of the item's file list.
		 */
		public ZipEntryMapper[] getEntryMapper() {
			int size = param.getItemList().size();
			ZipEntryMapper[] mappers = new ZipEntryMapper[size];
			for (int i = 0; i < size; i++) {
				mappers[i] = new ZipEntryMapper();
				DownloadItems item = param.getItemList().get(i);

				List<String> filelist = new ArrayList<String>();
				filelist.addAll(item.getFilelist());
				mappers[i].setFileList(filelist);
				mappers[i].setRealBasePath(item.getMountParam().getMountPath());
				mappers[i].setVirtualBasePath(getRootName(item));
			}
			return mappers;
		}

		public long getActiveCount() {
			return activeCount.get();
		}

		public long increaseActiveCount() {
			return activeCount.incrementAndGet();
		}

		public long decreaseActiveCount() {
			return activeCount.decrementAndGet();
		}

		public long getTaskTime() {
			return taskTime;
		}

		public void setTaskTime(long taskTime) {
			this.taskTime = taskTime;
		}

		@Override
		public String toString() {
			// Shown in the recycle debug log as uuid@creation time:active count.
			return new StringBuilder(String.valueOf(taskUUID)).append("@").append(new Date(taskTime)).append(":").append(getActiveCount()).toString();
		}

	}

	/**
	 * DownloadTaskInfo for restore job, the files need to be archived. The file
	 * list is the restore output directory, which ends with the task uuid.
	 */
	private static class RestoreDownloadTaskInfo extends DownloadTaskInfo {
		/**
		 * directory the restore job writes its output to.
		 */
		String restorePath;
		/**
		 * restore job id.
		 */
		long jobId;
		/**
		 * Gateway connection info used to send the ready notification. jobId stays 0 until
		 * flushTaskToDisk sets it.
		 */
		SpogJobTask jobTask;

		public long getJobId() {
			return jobId;
		}

		public SpogJobTask getJobTask() {
			return jobTask;
		}

		public void setJobTask(SpogJobTask jobTask) {
			this.jobTask = jobTask;
		}

		public void setJobId(long jobId) {
			this.jobId = jobId;
		}

		public String getRestorePath() {
			return restorePath;
		}

		public void setRestorePath(String restorePath) {
			this.restorePath = restorePath;
		}

		/**
		 * super() has already applied the request's lifetime. The 3-day default here would
		 * overwrite it, so the request value is checked again after the default is set.
		 * restorePath is the first item's destination, which ends with the task uuid.
		 */
		public RestoreDownloadTaskInfo(DownloadTaskParam param) {
			super(param);
			expireTime = DEFAULT_RESTORE_SESSION_EXPIRED_TIME;
			this.restorePath = param.getItemList().get(0).getScript()
					.getDestinationPath();
			if (param.getTimeToExpired() > 0) {
				this.expireTime = param.getTimeToExpired();
			}
		}

		/**
		 * A restore task's only entry is its output folder.
		 */
		@Override
		public List<File> getDownloadFileList() {
			List<File> fileList = new ArrayList<File>();
			fileList.add(Paths.get(this.restorePath).toFile());
			return fileList;
		}

		@Override
		public ZipEntryMapper[] getEntryMapper() {
			ZipEntryMapper mappers[] = new ZipEntryMapper[1];
			for (int i = 0; i < 1; i++) {
				mappers[i] = new ZipEntryMapper();
				List<String> filelist = new ArrayList<String>();
				filelist.add("//");
				mappers[i].setFileList(filelist);
				mappers[i].setRealBasePath(this.restorePath);
				mappers[i].setVirtualBasePath(this.param.getItemList().get(0)
						.getScript().getNodes()[0].getJobItems()[0].getPath());
			}
			return mappers;
		}

	}
}
