/*
 * Provides static helpers for the extended backup jobs that protect CIFS shares, Office 365,
 * SharePoint, OneDrive and Oracle databases. It walks objects by reflection to encrypt, decrypt or
 * blank String fields marked NotPrintAttribute, copies and prints objects through a JAXB XML round
 * trip, derives node names, and builds RegisterNodeInfo records for registration. It also works
 * out the current throttle value and catalog flag from a backup configuration. Mail flows from
 * generateEmailSender(BaseJob, ...) through sendEmail, which decides from job status and settings
 * whether a mail is due, then to a per-job-type helper that gathers size, source, destination and
 * node name, and finally to a builder that fills subject, content and SMTP, proxy and OAuth2
 * settings. The class's statics are the logger, a free-space threshold and a join-point
 * description built once when the class is initialized.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.NotPrintAttribute;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.rps.webservice.data.host.RegisterNodeInfo;
import com.ca.arcflash.service.jni.model.JActivityLog;
import com.ca.arcflash.service.jni.model.JActivityLogResult;
import com.ca.arcflash.service.jni.model.JRestorePoint;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.service.util.ActivityLogConverter;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.aspects.D2DWebServiceEncryptionAtAspectJ;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.PeriodSchedule;
import com.ca.arcflash.webservice.data.ThrottleItem;
import com.ca.arcflash.webservice.data.activitylog.ActivityLog;
import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.CIFSNode;
import com.ca.arcflash.webservice.data.backup.extend.ExtendBackupNode;
import com.ca.arcflash.webservice.data.backup.extend.Office365Node;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveNode;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseNode;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.edge.email.CommonEmailInformation;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.NativeFacadeImpl;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.scheduler.BaseJob;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.webservice.scheduler.extend.CIFSBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.CIFSCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.CIFSRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365BackupJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365CopyJob;
import com.ca.arcflash.webservice.scheduler.extend.Office365RestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveRestoreJob;
import com.ca.arcflash.webservice.scheduler.extend.OracleDatabaseBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointCopyJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointRestoreJob;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.JobMonitorService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.util.EmailContentContext;
import com.ca.arcflash.webservice.util.EmailContentTemplate;
import com.ca.arcflash.webservice.util.EmailSender;
import com.ca.arcflash.webservice.util.ServiceUtils;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;

/**
 * Every member is static, so callers use the class directly; the only static state written after
 * class initialization is none, since recoveryPointsJoinPoint is assigned once in the static
 * initializer.
 */
public class ExtendServiceUtil {
	private static final Logger logger = Logger.getLogger(ExtendServiceUtil.class);
	/**
	 * Compared against File.getFreeSpace, which reports free bytes on the partition holding the
	 * path, so the threshold is 1,048,576 bytes.
	 */
	private static final long RESERVE_SIZE = 1024*1024L; // minimum free disk space: 1MB
	
    /**
     * Creates the directory and any missing parents when absent, then throws ServiceException with
     * Common_Disk_Free_Size_Too_Low, passing the D2D product name as the message argument, when
     * the partition has fewer than 1,048,576 free bytes.
     */
    public static void checkDirectory(String path) throws ServiceException {
    	File f = new File(path);
    	if (!f.exists()) {
    		// If the directory still does not exist after this call, File.getFreeSpace returns 0
    		// for the path, so the check below throws the low-disk error.
    		f.mkdirs();
    	}
    	if (f.getFreeSpace() < RESERVE_SIZE) {
    		logger.debug("Disk size is less than 1MB");
    		throw new ServiceException (FlashServiceErrorCode.Common_Disk_Free_Size_Too_Low, new Object[]{ServiceContext.getInstance().getProductNameD2D()});
    	}
    }

	/**
	 * Collects the declared fields of the class and of each superclass, with subclass fields
	 * first, stopping before Object so Object contributes nothing. Private and static fields are
	 * included because getDeclaredFields returns them. Any class whose name starts with "java.",
	 * such as String, Integer or ArrayList, yields an empty array, which is what stops the
	 * reflective walkers from descending into JDK types. For an array class the loop runs once,
	 * since its superclass is Object and it declares no fields.
	 */
	public static <T> Field[] getAllFields(Class<? extends Object> clz) {
		List<Field> list = new LinkedList<Field>();
		if (clz.getName().startsWith("java.")) // the JDK's own fields are closed to reflection since Java 9
			return new Field[0];

		do {
			Field[] fields = clz.getDeclaredFields();
			for (Field f : fields) {
				list.add(f);
			}

			// Step one level up the hierarchy; the loop condition is checked after the step, so
			// the class passed in is always scanned before its parent.
			clz = clz.getSuperclass();

		} while (!clz.getName().equals("java.lang.Object"));

		return list.toArray(new Field[0]);

	}

	/**
	 * Rewrites, in place, each String field annotated NotPrintAttribute with its native-encrypted
	 * value, reaching nested objects. It descends into array elements, into elements of objects
	 * whose runtime class is exactly LinkedList or ArrayList, and into any field whose declared
	 * type is in a com.ca. package, is an array, or is one of those list types. Strings that are
	 * plain array or list elements stay unchanged, because only annotated fields are rewritten and
	 * getAllFields yields nothing for java.* classes. A null object ends that branch.
	 */
	public static <T> void encrypt(T t) throws Exception{
		if(t == null)
			return;
		// Primitive array elements are boxed by Array.get into java.lang wrappers, so the
		// recursive call finds no fields and does nothing for them.
		if (t.getClass().isArray()){
			for (int i = 0;i<Array.getLength(t);i++){
				encrypt(Array.get(t, i));
			}
		}
		if(t.getClass().getName().equals("java.util.List") || t.getClass().getName().equals("java.util.LinkedList") || t.getClass().getName().equals("java.util.ArrayList")){
			List<?> list = (List<?>) t;
			for (Iterator<?> it = list.iterator();it.hasNext();){
				encrypt(it.next());
			}
		}
		// For arrays and the JDK list classes this returns an empty array, so the field loop does
		// work only for application objects.
		Field fields[] = getAllFields(t.getClass());
		for(Field field : fields){
			// Fields of these types are never inspected: primitives, Date, anything under org.,
			// nested types whose name contains $CIFSNodeType, and DayTime.
			if(field.getType().isPrimitive() || field.getType().getName().equals("java.util.Date") || field.getType().getName().startsWith("org.") 
					|| field.getType().getName().contains("$CIFSNodeType")|| field.getType().getName().equals("com.ca.arcflash.webservice.data.DayTime")){
				continue;
			}
			// Only String fields carrying the annotation are changed; setAccessible is needed
			// because such fields are usually private.
			if(field.getType().getName().equals("java.lang.String") && field.getAnnotation(NotPrintAttribute.class)!=null){
				field.setAccessible(true);
				// encryptString returns null or empty values unchanged, so an unset annotated
				// field stays unset.
				field.set(t, encryptString((String)field.get(t)));
			}
			// A field can match both this test and the annotated-String test only if it is not a
			// String, so each field is handled by at most one of the two branches.
			if(field.getType().getName().startsWith("com.ca.")||field.getType().isArray()||field.getType().getName().equals("java.util.List") || field.getType().getName().equals("java.util.LinkedList") || field.getType().getName().equals("java.util.ArrayList")){
				field.setAccessible(true);
				encrypt(field.get(t));
			}
		}
	}

	/**
	 * Null and empty strings are returned as they are without a native call; any other value goes
	 * to the native facade held by CommonService.
	 */
	public static String encryptString(String rawString) {
		if(StringUtil.isEmptyOrNull(rawString))
			return rawString;
		return CommonService.getInstance().getNativeFacade().encrypt(rawString);
	}

	/**
	 * The inverse walk of encrypt: the same traversal, the same skipped field types and the same
	 * annotated String fields, each passed through decryptString. Running it on an object that
	 * encrypt processed restores those fields to whatever the native decrypt returns for them.
	 */
	public static <T> void decrypt(T t) throws Exception{
		if(t == null)
			return;
		if (t.getClass().isArray()){
			for (int i = 0;i<Array.getLength(t);i++){
				decrypt(Array.get(t, i));
			}
		}
		if(t.getClass().getName().equals("java.util.List") || t.getClass().getName().equals("java.util.LinkedList") || t.getClass().getName().equals("java.util.ArrayList")){
			List<?> list = (List<?>) t;
			for (Iterator<?> it = list.iterator();it.hasNext();){
				decrypt(it.next());
			}
		}
		Field fields[] = getAllFields(t.getClass());
		for(Field field : fields){
			if(field.getType().isPrimitive() || field.getType().getName().equals("java.util.Date") || field.getType().getName().startsWith("org.")
					|| field.getType().getName().contains("$CIFSNodeType")|| field.getType().getName().equals("com.ca.arcflash.webservice.data.DayTime")){
				continue;
			}
			if(field.getType().getName().equals("java.lang.String") && field.getAnnotation(NotPrintAttribute.class)!=null){
				field.setAccessible(true);
				field.set(t, decryptString((String)field.get(t)));
			}
			if(field.getType().getName().startsWith("com.ca.")||field.getType().isArray()||field.getType().getName().equals("java.util.List") || field.getType().getName().equals("java.util.LinkedList") || field.getType().getName().equals("java.util.ArrayList")){
				field.setAccessible(true);
				decrypt(field.get(t));
			}
		}
	}

	/**
	 * Like encryptString, leaves null and empty input untouched and sends any other value to the
	 * native facade.
	 */
	public static String decryptString(String encString) {
		if(StringUtil.isEmptyOrNull(encString))
			return encString;
		return CommonService.getInstance().getNativeFacade().decrypt(encString);
	}

	/**
	 * Deep copy through a JAXB round trip: the object is marshalled to XML text and unmarshalled
	 * as classType, so only state that JAXB binds survives in the copy. The result is a new object
	 * graph, which lets printObject clear fields without touching the caller's instance.
	 */
	public static <T> T clone(T t,Class<T> classType) {
		StringWriter sw = new StringWriter();
		JAXB.marshal(t, sw);
		return JAXB.unmarshal(new StringReader(sw.toString()), classType);
	}

	/**
	 * Returns the JAXB XML form of the object, or the text "null" for a null reference.
	 */
	public static String toString(Object t) {
		if(t == null)
			return "null";
		StringWriter sw = new StringWriter();
		JAXB.marshal(t, sw);

		return sw.toString();
	}

	/**
	 * Returns the XML of a JAXB copy of the object with every annotated String field set to null,
	 * so values such as passwords do not reach the log text. The caller's object is left unchanged
	 * because only the copy is cleared. If clearing throws, the error is logged and the copy is
	 * printed as far as it was cleared.
	 */
	public static <T> String printObject(T t, Class<T> classType) {
		if(t == null)
			return "null";

		T duplication = clone(t,classType);

		try{
			// Working on the copy matters: calling hidePassword on t would wipe the caller's live
			// values.
			hidePassword(duplication);
		}catch(Exception e){
			logger.error("fail to encrypt object: " + classType.getName(), e);
		}

		return toString(duplication);
	}

	/**
	 * Same as the typed overload but takes the runtime class of the object as the JAXB target
	 * class.
	 */
	public static String printObject(Object t) {
		if(t == null)
			return "null";

		@SuppressWarnings("unchecked")
		Class<Object> classType = (Class<Object>)t.getClass(); 
		Object duplication = clone(t,classType);

		try{
			hidePassword(duplication);
		}catch(Exception e){
			logger.error("fail to encrypt object: " + classType.getName(), e);
		}

		return toString(duplication);
	}


	/**
	 * Same traversal and skip rules as encrypt, but each annotated String field is set to null
	 * instead of being encrypted. It additionally skips fields that are enum constants, so walking
	 * an enum-typed value does not recurse into the enum's own constant fields, which refer back
	 * to values of the same type.
	 */
	private static <T> void hidePassword(T t) throws Exception{
		if(t == null)
			return;
		if (t.getClass().isArray()){
			for (int i = 0;i<Array.getLength(t);i++){
				hidePassword(Array.get(t, i));
			}
		}
		if(t.getClass().getName().equals("java.util.List") || t.getClass().getName().equals("java.util.LinkedList") || t.getClass().getName().equals("java.util.ArrayList")){
			List<?> list = (List<?>) t;
			for (Iterator<?> it = list.iterator();it.hasNext();){
				hidePassword(it.next());
			}
		}
		Field fields[] = getAllFields(t.getClass());
		for(Field field : fields){
			if(field.getType().isPrimitive() || field.getType().getName().equals("java.util.Date") || field.getType().getName().startsWith("org.") 
					|| field.getType().getName().equals("com.ca.arcflash.webservice.data.DayTime") || field.getType().getName().contains("$CIFSNodeType") || field.isEnumConstant()){
				continue;
			}
			if(field.getType().getName().equals("java.lang.String") && field.getAnnotation(NotPrintAttribute.class)!=null){
				field.setAccessible(true);
				field.set(t,null);
			}
			if(field.getType().getName().startsWith("com.ca.")||field.getType().isArray()||field.getType().getName().equals("java.util.List") || field.getType().getName().equals("java.util.LinkedList") || field.getType().getName().equals("java.util.ArrayList")){
				field.setAccessible(true);
				hidePassword(field.get(t));
			}
		}
	}

	/**
	 * Logs every key and value of a Quartz JobDataMap at info level, first the key count; a null
	 * map or a map without keys produces one line and returns.
	 */
	public static void printJobDataMap(JobDataMap map) {
		if (map == null) {
			logger.info("JobDataMap is null.");
			return;
		}

		String[] keys = map.getKeys();
		if (keys == null || keys.length == 0) {
			logger.info("There is not any key in JobDataMap.");
			return;
		}else {
			logger.info(keys.length + " keys in JobDataMap.");

			for (String key : keys) {
				// Values are logged through their string form exactly as stored in the map.
				logger.info("Key: " + key + " Value: " + map.get(key));
			}
		}
	}

	/**
	 * Returns the period retention flag for a scheduled job. An int stored under
	 * periodRetentionFlag takes precedence; otherwise an identity string under
	 * periodRetentionIdentity is resolved through BackupService.getRetentionValue; otherwise, or
	 * for a null job, the result is 0.
	 */
	public static int getPeriodFlag(JobDetail job) {
		if (job == null) {
			return 0;
		}

		if (job.getJobDataMap().containsKey("periodRetentionFlag")) {
			return job.getJobDataMap().getInt("periodRetentionFlag");
		} else if (job.getJobDataMap().containsKey("periodRetentionIdentity")) {
			String identity = job.getJobDataMap().getString("periodRetentionIdentity");
			return BackupService.getInstance().getRetentionValue(identity);
		} else {
			return 0;
		}
	}

	public static String getNodeName(CIFSNode node) {
		// Builds a node name of at most 64 characters from a UNC path, with backslashes turned
		// into '!'. Every doubled backslash in the path is removed, not only the leading one, and
		// one trailing backslash is dropped. Example: \\srv\share\ becomes srv\share, which is 9
		// characters, so the name is srv!share.
		logger.debug("CIFS path: " + node.getPath());
		// remove the \\ in \\\\xxx\\yyy
		String hostAndPath  = node.getPath().replace("\\\\", "");
		//remove the last \ in xxx\yyy\
		if (hostAndPath.endsWith("\\")) {
			hostAndPath  = hostAndPath.substring(0, hostAndPath.length()-1);
		}

		// the max length of the node name is 64
		String nodeName = null;
		// Short paths keep every level; srv\share\dir becomes srv!share!dir.
		if (hostAndPath.length() <= 64) {
			nodeName = hostAndPath.replace("\\", "!");
		} else {
			// Only the first 65 characters, indexes 0 to 64, are searched, so a cut at the last
			// backslash found there leaves at most 64 characters.
			int firstBackslashIdx = hostAndPath.substring(0, 65).indexOf("\\");
			int lastBackslashIdx = hostAndPath.substring(0, 65).lastIndexOf("\\");
			//example hostAndPath = "sds\\aaaa\\rrrrrrrrrrrrrrrfffffffffffffffffffffffffffffffffffff" 
			if(firstBackslashIdx == lastBackslashIdx) {
				// get host and first folder name as node name
				// change sds\\aaaa\\rrrrrrrrrrrrrrrfffffffffffffffffffffffffffffffffffff as sds!aaaa
				nodeName = getHostAndFirstFolder(hostAndPath);
			} else {
				// cut at the last backslash within the first 65 chars
				nodeName = hostAndPath.substring(0, lastBackslashIdx).replace("\\", "!");
			}
		}
		logger.debug("CIFS node name:"+nodeName);
		return nodeName;
	}

	/**
	 * Prefers the configured node name and falls back to the user name when it is null or empty.
	 */
	public static String getNodeName(OneDriveNode node) {
		if (StringUtil.isEmptyOrNull(node.getNodeName())) {
			return node.getUserName();
		} else {
			return node.getNodeName();
		}
	}

	/**
	 * Same fallback as the OneDrive overload: node name when set, otherwise the user name.
	 */
	public static String getNodeName(OracleDatabaseNode node) {
		if (StringUtil.isEmptyOrNull(node.getNodeName())) {
			return node.getUserName();
		} else {
			return node.getNodeName();
		}
	}

	// return the host name and first folder name as a node name, format like "hostname!foldername"
	private static String getHostAndFirstFolder(String hostAndPath) {
		logger.debug("hostAndPath: " + hostAndPath);
		String nodeName = "";

		int idx = hostAndPath.indexOf("\\");
		if (idx == -1) {
			// source=sds, node name should be sds
			nodeName = hostAndPath;
		} else {
			String hostName = hostAndPath.substring(0, idx);
			String newPath = hostAndPath.substring(idx + 1);
			int idx_2 = newPath.indexOf("\\");
			if (idx_2 == -1) {
				// source=sds\k, node name should be sds!k
				nodeName = hostAndPath.replace("\\", "!");
			} else {
				nodeName = hostName + "!" +newPath.substring(0, idx_2);
			}
		}
		logger.debug("getHostAndFirstFolder: " + nodeName);

		return nodeName;
	}

	/**
	 * Node name when set, otherwise the user name; convertOffice365Node relies on this for the
	 * registered VM name.
	 */
	public static String getNodeName(Office365Node node) {
		if (StringUtil.isEmptyOrNull(node.getNodeName())) {
			return node.getUserName();
		} else {
			return node.getNodeName();
		}
	}

	/**
	 * Same fallback for SharePoint nodes: node name when set, otherwise the user name.
	 */
	public static String getNodeName(SharePointNode node) {
		if (StringUtil.isEmptyOrNull(node.getNodeName())) {
			return node.getUserName();
		} else {
			return node.getNodeName();
		}
	}

	/**
	 * Builds a job history entry from the native job script: job id, job type, data store name,
	 * the script comment as job name and the RPS SID as target. The given node UUID and name are
	 * used both for the node the job runs on and for the node that disposes it.
	 */
	public static JJobHistory generateJobHistory(JJobScript jobScript,
			String planGuid, final String nodeUUID, final String nodeName) {
		JJobHistory jb = new JJobHistory();
		jb.setJobId(jobScript.getUlJobID());
		jb.setJobType(jobScript.getUsJobType());
		jb.setDatastoreUUID(jobScript.getRPSDataStoreName());
		jb.setJobName(jobScript.getPwszComments());
		jb.setTargetUUID(jobScript.getRpsSID());
		jb.setPlanUUID(planGuid);
		jb.setJobRunningNodeUUID(nodeUUID);
		jb.setJobRunningNode(nodeName);
		jb.setJobDisposeNodeUUID(nodeUUID);
		jb.setJobDisposeNode(nodeName);
		return jb;
	}

	/**
	 * Null or empty input gives a new empty list; otherwise one RegisterNodeInfo per node, in
	 * input order.
	 */
	public static List<RegisterNodeInfo> convertOffice365NodeList(List<Office365Node> list) {
		if (list == null || list.isEmpty()) {
			return  new ArrayList<>(0);
		}

		List<RegisterNodeInfo> result = new ArrayList<>(list.size());
		for (Office365Node node: list) {
			result.add(convertOffice365Node(node));
		}

		return result;
	}

	/**
	 * Describes the local D2D server (host name, IP list, port, protocol, login UUID and node
	 * UUID) together with the protected Office 365 node. For Office 365 the VM name is the derived
	 * node name and the VM host name is the user name.
	 */
	public static RegisterNodeInfo convertOffice365Node(Office365Node node) {
		Long port = new Long(CommonService.getInstance().getServerPort());
		String protocol = CommonService.getInstance().getServerProtocol();
		// Ensures a trailing colon, so "https" becomes "https:" while "https:" stays as it is.
		if (!protocol.endsWith(":")) {
			protocol = protocol + ":";
		}

		RegisterNodeInfo ret = new RegisterNodeInfo();
		ret.setType(4); //Office365
		ret.setNodeName(CommonService.getInstance().getLocalHostAsTrust().getName()); // report local d2d host name
		ret.setIpList(CommonService.getInstance().getNativeFacade().getD2DIPList());//get current d2d ip list
		ret.setPort(port);
		ret.setProtocol(protocol);
		ret.setLoginUUID(CommonService.getInstance().getLoginUUID());
		ret.setD2dSID(CommonService.getInstance().getNodeUUID());
		ret.setClientUUID(node.getNodeUUID());
		// Uses getNodeName, so a node without a node name is registered under its user name.
		ret.setVmName(getNodeName(node));
		ret.setVmHostName(node.getUserName());
		ret.setVmInstanceUUID(node.getNodeUUID());
		ret.setBackupDestination(node.getDestination());
		return ret;
	}

	/**
	 * Null or empty input gives a new empty list; otherwise each CIFS node is converted in order.
	 */
	public static List<RegisterNodeInfo> convertCIFSNodeList(List<CIFSNode> cifsList) {
		if(cifsList==null || cifsList.isEmpty()){
			return  new ArrayList<>(0);
		}

		List<RegisterNodeInfo> result = new ArrayList<>(cifsList.size());
		for (CIFSNode node: cifsList) {
			result.add(convertCIFSNode(node));
		}

		return result;
	}

	/**
	 * Same server-side fields as the other converters; for CIFS the roles are swapped, with the
	 * raw UNC path as VM name and the derived '!'-separated name as VM host name.
	 */
	public static RegisterNodeInfo convertCIFSNode(CIFSNode node) {
		Long port = new Long(CommonService.getInstance().getServerPort());
		String protocol = CommonService.getInstance().getServerProtocol();
		if (!protocol.endsWith(":")) {
			protocol = protocol + ":";
		}

		RegisterNodeInfo ret = new RegisterNodeInfo();
		ret.setType(3); //CIFS client
		ret.setNodeName(CommonService.getInstance().getLocalHostAsTrust().getName()); // report local d2d host name
		ret.setIpList(CommonService.getInstance().getNativeFacade().getD2DIPList());//get current d2d ip list
		ret.setPort(port);
		ret.setProtocol(protocol);
		ret.setLoginUUID(CommonService.getInstance().getLoginUUID());
		ret.setD2dSID(CommonService.getInstance().getNodeUUID());
		ret.setClientUUID(node.getNodeUUID());
		ret.setVmName(node.getPath());
		ret.setVmHostName(getNodeName(node));
		ret.setVmInstanceUUID(node.getNodeUUID());
		ret.setBackupDestination(node.getDestination());
		return ret;
	}

	/**
	 * Null or empty input gives a new empty list; otherwise each OneDrive node is converted in
	 * order.
	 */
	public static List<RegisterNodeInfo> convertOneDriveNodeList(List<OneDriveNode> list) {
		if(list==null || list.isEmpty()){
			return  new ArrayList<>(0);
		}

		List<RegisterNodeInfo> result = new ArrayList<>(list.size());
		for (OneDriveNode node: list) {
			result.add(convertOneDriveNode(node));
		}

		return result;
	}

	/**
	 * Null or empty input gives a new empty list; otherwise each Oracle database node is converted
	 * in order.
	 */
	public static List<RegisterNodeInfo> convertOracleDatabaseNodeList(List<OracleDatabaseNode> list) {
		if(list==null || list.isEmpty()){
			return  new ArrayList<>(0);
		}

		List<RegisterNodeInfo> result = new ArrayList<>(list.size());
		for (OracleDatabaseNode node: list) {
			result.add(convertOracleDatabaseNode(node));
		}

		return result;
	}

	/**
	 * The VM name here is the raw node name, without the user-name fallback that getNodeName
	 * applies; the VM host name is the user name.
	 */
	public static RegisterNodeInfo convertOneDriveNode(OneDriveNode node) {
		Long port = new Long(CommonService.getInstance().getServerPort());
		String protocol = CommonService.getInstance().getServerProtocol();
		if (!protocol.endsWith(":")) {
			protocol = protocol + ":";
		}

		RegisterNodeInfo ret = new RegisterNodeInfo();
		ret.setType(6); //OneDrive for Business client
		ret.setNodeName(CommonService.getInstance().getLocalHostAsTrust().getName()); // report local d2d host name
		ret.setIpList(CommonService.getInstance().getNativeFacade().getD2DIPList());//get current d2d ip list
		ret.setPort(port);
		ret.setProtocol(protocol);
		ret.setLoginUUID(CommonService.getInstance().getLoginUUID());
		ret.setD2dSID(CommonService.getInstance().getNodeUUID());
		ret.setClientUUID(node.getNodeUUID());
		ret.setVmName(node.getNodeName());
		ret.setVmHostName(node.getUserName());
		ret.setVmInstanceUUID(node.getNodeUUID());
		ret.setBackupDestination(node.getDestination());
		return ret;
	}

	/**
	 * Fills the same fields as the OneDrive converter, with the raw node name as VM name and the
	 * user name as VM host name.
	 */
	public static RegisterNodeInfo convertOracleDatabaseNode(OracleDatabaseNode node) {
		Long port = new Long(CommonService.getInstance().getServerPort());
		String protocol = CommonService.getInstance().getServerProtocol();
		if (!protocol.endsWith(":")) {
			protocol = protocol + ":";
		}

		RegisterNodeInfo ret = new RegisterNodeInfo();
		ret.setType(6); //OracleDatabase client
		ret.setNodeName(CommonService.getInstance().getLocalHostAsTrust().getName()); // report local d2d host name
		ret.setIpList(CommonService.getInstance().getNativeFacade().getD2DIPList());//get current d2d ip list
		ret.setPort(port);
		ret.setProtocol(protocol);
		ret.setLoginUUID(CommonService.getInstance().getLoginUUID());
		ret.setD2dSID(CommonService.getInstance().getNodeUUID());
		ret.setClientUUID(node.getNodeUUID());
		ret.setVmName(node.getNodeName());
		ret.setVmHostName(node.getUserName());
		ret.setVmInstanceUUID(node.getNodeUUID());
		ret.setBackupDestination(node.getDestination());
		return ret;
	}

	/**
	 * Null or empty input gives a new empty list; otherwise each SharePoint node is converted in
	 * order.
	 */
	public static List<RegisterNodeInfo> convertSharePointNodeList(List<SharePointNode> list) {
		if(list==null || list.isEmpty()){
			return  new ArrayList<>(0);
		}

		List<RegisterNodeInfo> result = new ArrayList<>(list.size());
		for (SharePointNode node: list) {
			result.add(convertSharePointNode(node));
		}

		return result;
	}

	/**
	 * Same field layout as the OneDrive converter, tagged with type 5; the VM name is the raw node
	 * name, not the fallback from getNodeName.
	 */
	public static RegisterNodeInfo convertSharePointNode(SharePointNode node) {
		Long port = new Long(CommonService.getInstance().getServerPort());
		String protocol = CommonService.getInstance().getServerProtocol();
		if (!protocol.endsWith(":")) {
			protocol = protocol + ":";
		}

		RegisterNodeInfo ret = new RegisterNodeInfo();
		ret.setType(5); //SharePoint client
		ret.setNodeName(CommonService.getInstance().getLocalHostAsTrust().getName()); // report local d2d host name
		ret.setIpList(CommonService.getInstance().getNativeFacade().getD2DIPList());//get current d2d ip list
		ret.setPort(port);
		ret.setProtocol(protocol);
		ret.setLoginUUID(CommonService.getInstance().getLoginUUID());
		ret.setD2dSID(CommonService.getInstance().getNodeUUID());
		ret.setClientUUID(node.getNodeUUID());
		ret.setVmName(node.getNodeName());
		ret.setVmHostName(node.getUserName());
		ret.setVmInstanceUUID(node.getNodeUUID());
		ret.setBackupDestination(node.getDestination());
		return ret;
	}

	/**
	 * True when the job monitor service holds at least one monitor entry for the node and job
	 * type, and false for a null or empty map. The method is synchronized on the class, and it is
	 * the only synchronized method here, so concurrent callers of it run one at a time.
	 */
	public static synchronized boolean isJobRunning(String nodeUUID, String jobType) 
	{
		Map<?, ?> jobMonitorMap = JobMonitorService.getInstance().getVMJobMonitorMapByJobType(nodeUUID, jobType);
		if (jobMonitorMap == null || jobMonitorMap.isEmpty())
		{
			return false;
		}

		return true;
	}

	/**
	 *  Get current throttling value
	 */
	public static long getCurrentThrottling(BaseBackupConfig backupConf) {
		if (backupConf.getBackupDataFormat() == 0) {
			return backupConf.getThrottling();
		} else {
			if (backupConf == null || backupConf.getAdvanceSchedule() == null) {
				return 0L;
			}

			if (!AdvanceScheduleUtils.hasThrottleSchedule(backupConf.getAdvanceSchedule())) {
				return 0L;
			}

			// Get dailySchedules;
			List<DailyScheduleDetailItem> dailySchedules = backupConf.getAdvanceSchedule().getDailyScheduleDetailItems();

			// Uses the default time zone and locale, so the day and time are the server's local
			// ones.
			Calendar calNow = Calendar.getInstance();
			int dayOfWeek = calNow.get(Calendar.DAY_OF_WEEK);
			DayTime now = new DayTime(calNow.get(Calendar.HOUR_OF_DAY),
					calNow.get(Calendar.MINUTE));
			for (DailyScheduleDetailItem daySchedule : dailySchedules) {
				// The day stored in a schedule item is compared directly with Calendar's
				// numbering, so items must use the same numbering.
				if (daySchedule.getDayofWeek() == dayOfWeek) {
					ArrayList<ThrottleItem> throttleItems = daySchedule.getThrottleItems();
					if (throttleItems != null) {
						for (ThrottleItem item : throttleItems) {
							if (item == null) {
								continue;
							}

							if (isInTimeRange(now, item)) {
								return item.getThrottleValue();
							}
						}
					}
				}
			}

			return 0L;
		}
	}

	/**
	 *  Judge is in the throttle time range or not
	 */
	public static boolean isInTimeRange(DayTime now, ThrottleItem item) {
		DayTime startTime = item.getStartTime();
		DayTime endTime = item.getEndTime();

		if (endTime.equals(DayTime.BEGINNING_OF_DAY)) {
			endTime = DayTime.END_OF_DAY;
		}

		// Judge whether in [startTime, endTime)
		if ((now.after(startTime) || now.equals(startTime))
				&& now.before(endTime)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *  Get catalog flag by advance schedule
	 */
	public static int getCatalogFlag(BaseBackupConfig configuration, int periodRetentionValue, boolean rpsCatalogEnable){
		PeriodSchedule p = null;
		if (configuration.getAdvanceSchedule() != null) {
			p = configuration.getAdvanceSchedule().getPeriodSchedule();
		}
		if (p != null && p.isEnabled() && periodRetentionValue != 0) {
			if (p.getDaySchedule() != null && (periodRetentionValue & 0x0001) > 0 && !p.getDaySchedule().isGenerateCatalog()) {
				return 1024;
			}

			if (p.getWeekSchedule() != null && (periodRetentionValue & 0x0002) > 0 && !p.getWeekSchedule().isGenerateCatalog()) {
				return 1024;
			}

			if (p.getMonthSchedule() != null && (periodRetentionValue & 0x0004) > 0 && !p.getMonthSchedule().isGenerateCatalog()) {
				return 1024;
			}

			if (p.getAnnualSchedule() != null && (periodRetentionValue & 0x0010) > 0 && !p.getAnnualSchedule().isGenerateCatalog()) {
				return 1024;
			}
		} else {
			// Reached when there is no period schedule, it is disabled, or the retention value is
			// 0; 1024 only when neither the configuration nor the RPS enables catalog generation.
			if (!configuration.isGenerateCatalog() && !rpsCatalogEnable) {
				return 1024;
			}
		}

		return 0;
	}

	/**
	 * True when settings exist, are enabled, and at least one of the general, missed-job or
	 * success mail switches is on.
	 */
	private static boolean isSendMailForInCompleteJob(BackupEmail setting){
		if(setting!=null && setting.isEnableSettings()){
			if(setting.isEnableEmail() || setting.isEnableEmailOnMissedJob() || setting.isEnableEmailOnSuccess()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether a mail is due from the monitor's status and sub-status and the mail
	 * switches; the first matching branch wins and a null email gives false. Status 4, or status
	 * 3, 7, 2 or 9, needs the general switch; status 1 or 10 needs the success switch; sub-status
	 * 1 needs the recovery point check failure switch; status 11 or 10000 needs the missed-job
	 * switch. The monitor must not be null.
	 */
	public static boolean sendEmail(JJobMonitor monitor,BackupEmail email){
		if(email==null){
			logger.info("Email settings is empty, no need to send email.");
			return false;
		}
		boolean flag=false;
		if(monitor.getUlJobStatus()==4 && email.isEnableEmail()){
			// only incomplete job
			logger.info("incompleted backup of office365/UNC backup, sending mail");
			flag = true;
		} else if((monitor.getUlJobStatus()==3 || monitor.getUlJobStatus()==7 ||
				monitor.getUlJobStatus()==2 || monitor.getUlJobStatus()==9) && email.isEnableEmail()){
			logger.info("job is failed, canceled, check recover point faild or crashed => send email");
			flag = true;
		} else if((monitor.getUlJobStatus()==1 || monitor.getUlJobStatus()==10) && email.isEnableEmailOnSuccess()
				// no success mail when a recovery point check failure mail is due
				&& !(email.isEnableEmailOnRecoveryPointCheckFailure() && monitor.getJobSubStatus()==1)){
			logger.info("job is successful => send email");
			flag = true;
		} else if(monitor.getJobSubStatus()==1 && email.isEnableEmailOnRecoveryPointCheckFailure()){
			logger.info("check recover point failed, sending mail");
			flag=true;
		} else if((monitor.getUlJobStatus()==11 || monitor.getUlJobStatus()==10000) && email.isEnableEmailOnMissedJob()){
			logger.info("job is missed => send email");
			flag=true;
		}

		return flag;
	}

	/**
	 * Builds the mail for a job that has a monitor. The subject comes from the configured subject
	 * plus job type and status text, the content from EmailContentTemplate with up to 512 activity
	 * log entries, and the transport from the SMTP, proxy and OAuth2 settings of the BackupEmail.
	 * Status 3, 7 or 9 marks the mail high priority. The finished sender is logged through
	 * printObject, so its annotated String fields are blanked in the log text while the returned
	 * object keeps them.
	 */
	private static EmailSender generateEmailSender(long jobID,long jobType,String nodeName,String backupSize,String emailSource,String emailDest,int scheduletype,
			String rpsName, String linkURL, JJobMonitor jmon, BackupEmail backupEmail){

		EmailContentContext eContext = new EmailContentContext();

		EmailSender es = new EmailSender();

		String jobStatusString = EmailContentTemplate.jobStatus2String(jmon.getUlJobStatus(), jobID, jmon.getUlJobType());
		String emailJobStatus = WebServiceMessages.getResource("EmailJobStatus");
		long ulJobType = jmon.getUlJobType();
		// The subject uses the monitor's job type while setJobType below uses the jobType
		// argument; callers pass the monitor type when it is positive and a fallback otherwise, so
		// with a monitor type of 0 the subject gets no job-type label.
		es.setSubject(getEmailSubject(backupEmail.getSubject(), (int)ulJobType, emailJobStatus, jobStatusString, nodeName));
		if (jmon.getUlJobStatus() == 3 ||
				jmon.getUlJobStatus() == 7 ||
				jmon.getUlJobStatus() == 9) {
			es.setHighPriority(true);
		}

		Date startTime = new Date();
		// A start time of 0 means unknown, and the current time is used; any other value is taken
		// as milliseconds since the epoch.
		if (jmon.getUlBackupStartTime() != 0) {
			startTime =new Date(jmon.getUlBackupStartTime()); 
		}
		String startString = EmailContentTemplate.formatDate(startTime);
		es.setJobStatus(jmon.getUlJobStatus());
		// This default product type is replaced by the per-job-type callers after this method
		// returns.
		es.setProductType(CommonEmailInformation.PRODUCT_TYPE.ARCFlash.getValue());

		eContext.rpsName=rpsName;
		eContext.backupSize=backupSize;
		eContext.destination=emailDest;
		// The link flag is set only when there is no RPS name.
		eContext.isLink=StringUtil.isEmptyOrNull(rpsName);
		eContext.executionTime=startString;
		eContext.jobID=jobID;
		eContext.URL=linkURL;
		eContext.jobMethod=jmon.getUlJobMethod();
		eContext.jobStatus=jmon.getUlJobStatus();
		eContext.jobType=jmon.getUlJobType();
		// May be null, because getJobActivityLogs returns null when the native fetch or conversion
		// fails.
		eContext.result=getActivityLogResult(jobID,jmon.getVmInstanceUUID());
		eContext.source=emailSource;
		eContext.backupStartTime = jmon.getCtBKStartTime();
		eContext.enableHtml=backupEmail.isEnableHTMLFormat();
		eContext.jobScheduleType = scheduletype;
		es.setContent(EmailContentTemplate.getExtendContent(eContext, nodeName));

		es.setUseSsl(backupEmail.isEnableSsl());
		es.setSmptPort(backupEmail.getSmtpPort());
		es.setMailPassword(backupEmail.getMailPassword());
		es.setMailUser(backupEmail.getMailUser());
		es.setUseTls(backupEmail.isEnableTls());
		es.setProxyAuth(backupEmail.isProxyAuth());
		es.setMailAuth(backupEmail.isMailAuth());
		es.setFromAddress(backupEmail.getFromAddress());
		es.setRecipients(backupEmail.getRecipientsAsArray());
		es.setSMTP(backupEmail.getSmtp());

		es.setEnableProxy(backupEmail.isEnableProxy());
		es.setProxyAddress(backupEmail.getProxyAddress());
		es.setProxyPort(backupEmail.getProxyPort());
		es.setProxyUsername(backupEmail.getProxyUsername());
		es.setProxyPassword(backupEmail.getProxyPassword());

		es.setJobType(jobType);

		es.setProtectedNode(nodeName);

		es.setOAuth2(backupEmail.isOAuth2());
		es.setClientId(backupEmail.getClient_id());
		es.setClientSecret(backupEmail.getClient_secret());
		es.setAccessToken(backupEmail.getAccess_token());
		es.setRefreshToken(backupEmail.getRefresh_token());
		es.setTokenCache(backupEmail.getToken_cache());

		logger.info(printObject(es, EmailSender.class));

		return es;
	}

	/**
	 * Formats the subject as configured subject, a dash, an optional job type label with a
	 * trailing space, the status label, the status text and the node name in parentheses. Example:
	 * subject Alert, type 91 and node srv!share give Alert-, the CIFSBackupJob label and a space,
	 * both status strings, then (srv!share). Types not listed add no label, and types 11 and 16
	 * share one label.
	 */
	private static String getEmailSubject(String oldSubject, int jobType, String jobStatus_str, String status_str, String nodeName) {
		String subJobType = "";
		switch(jobType) {
		case 90:
			subJobType = WebServiceMessages.getResource("Office365BackupJob") + " ";
			break;
		case 91:
			subJobType = WebServiceMessages.getResource("CIFSBackupJob") + " ";
			break;
		case 95:
			subJobType = WebServiceMessages.getResource("SharePointBackupJob") + " ";
			break;
		case 98:
			subJobType = WebServiceMessages.getResource("OneDriveBackupJob") + " ";
			break;
		case 99:
			subJobType = WebServiceMessages.getResource("OracleDbBackupJob") + " ";
			break;
		case 2:
			subJobType = WebServiceMessages.getResource("CopyJob") + " ";
			break;
		case 1:
			subJobType = WebServiceMessages.getResource("RestoreJob") + " ";
			break;
		case 11:
		case 16:
			subJobType = WebServiceMessages.getResource("FSCatalogJob") + " ";
			break;
		default:
			break;
		}

		return oldSubject+ "-" + subJobType + jobStatus_str + status_str + "(" + nodeName + ")";
	}

	/**
	 * Fetches the first page of at most 512 activity log entries, starting at offset 0, for the
	 * job and node.
	 */
	public static ActivityLogResult getActivityLogResult(long jobid,String nodeUUID) {
		return getJobActivityLogs(jobid, 0, 512, nodeUUID);
	}

	/**
	 * Reads one page of job activity logs through the native facade and converts each native entry
	 * to an ActivityLog, keeping the native total count. Any Throwable is logged and null is
	 * returned, so every caller must cope with a null result.
	 */
	public static ActivityLogResult getJobActivityLogs(long jobNo, int start,
			int count, String nodeUUID) {
		logger.debug("getJobActivityLogs - start");

		logger.debug("jobNo:" + jobNo);
		logger.debug("start:" + start);
		logger.debug("count:" + count);
		logger.debug("nodeUUID:" + nodeUUID);

		try {
			ActivityLogResult activityLogResult = new ActivityLogResult();
			JActivityLogResult jactivityLogResult = CommonService.getInstance()
					.getNativeFacade().getVMJobActivityLogs(jobNo, start, count, nodeUUID);
			ActivityLogConverter converter = new ActivityLogConverter();
			ActivityLog alArr[] = converter
					.convert(jactivityLogResult.getLogs().toArray(
							new JActivityLog[0]));

			activityLogResult.setLogs(alArr);
			activityLogResult.setTotalCount(jactivityLogResult.getTotalCount());

			// The result is logged through printObject, which prints a copy with annotated fields
			// cleared.
			logger.debug(ExtendServiceUtil.printObject(activityLogResult, ActivityLogResult.class));
			logger.debug("getJobActivityLogs - end");
			return activityLogResult;
		} catch (Throwable e) {
			logger.error("getJobActivityLogs()", e);
			return null;
		}

	}

	// get email size for backup job, including cifs/o365
	private static String getEMailSize4BackupJob(JJobMonitor jmon, long jobType, String destination, String desUserName, String desPassword, String nodeUUID)
	{
		logger.debug("destination: " + destination);
		logger.debug("desUserName: " + desUserName);
		logger.debug("nodeUUID: " + nodeUUID);

		String size=null;
		try{
			//send size of last backup job 
			NativeFacade facade = new NativeFacadeImpl();
			JBackupInfoSummary summary=facade.GetBackupInfoSummary(destination, null, desUserName, desPassword, false, nodeUUID);

			if(jmon.getUlJobStatus()==1 || jmon.getUlJobStatus()==10 || (jobType != 91 && jmon.getUlJobStatus()==4)){

				//
				// find the FINISHED backup whose start time matches the job's backup start time
				//   date looks like:  2014-01-13 17:41:20 UTC
				//   if none is found in the backup info list, use 0 as size
				//
				Date jobstarttime = new Date(jmon.getUlBackupStartTime()/1000*1000);
				// The " UTC" suffix appended below lets the z pattern read the listed date and
				// time as UTC.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
				for(JBackupInfo backinfo : summary.getBackupInfoList()) {
					logger.debug("JBackupInfo: " + printObject(backinfo, JBackupInfo.class));
					// Null entries and entries not marked FINISHED, compared without regard to
					// case, are skipped.
					if(backinfo != null && "FINISHED".equalsIgnoreCase(backinfo.getStatus())) {
						try {
							Date starttime = formatter.parse(String.format("%s %s UTC", 
									backinfo.getDate(), backinfo.getTime()));
							// if time differ 1 second, also treated as equal
							if(Math.abs(jobstarttime.getTime()-starttime.getTime())>1000) {
								continue;
							}
						} catch(Exception ex) {
							logger.error(ex);
							continue;
						}
						size = backinfo.getSize();
						break;
					}
				}

				// No matching entry leaves size unset, and "0" is used so the mail still shows a
				// size.
				if(StringUtil.isEmptyOrNull(size)){
					logger.info("Not found FINISHED backup job which started on "+ jobstarttime);
					size = "0";
				}
			}else {
				// Relies on the list having at least one entry; an empty list throws, and the
				// catch below leaves size null.
				size=summary.getBackupInfoList().get(0).getSize();
			}
			// bytes2String turns the byte count into display text; if parseLong throws, size keeps
			// the unformatted text assigned above.
			size=ServiceUtils.bytes2String(Long.parseLong(size));
		}catch(Throwable t){
			logger.error(t.getMessage()==null?t:t.getMessage());
		}
		return size;
	}

	// get email size for copy job to cloud
	private static String getEMailSize4CopyJobToCloud(JJobMonitor jmon, ExtendCopyJob job, String desUserName, String desPassword)
	{

		String size=null;
		List<JRestorePoint> jRestorePoint = new ArrayList<JRestorePoint>();
		Map<String, List<JRestorePoint>> recoveryPointMap = new HashMap<String, List<JRestorePoint>>();
		try{
			if(jmon.getUlJobStatus()!=1){
				size ="0";
			}
			else{
				ArchiveCloudDestInfo info = job.job.getCloudInfo();		
				// Builds a runtime join point from the static description, with no this or target
				// object and the destination info and result map as arguments, so the aspect sees
				// the same values as the native call.
				JoinPoint point = Factory.makeJP(recoveryPointsJoinPoint, null, null, info, recoveryPointMap);
				try {
					// The call sits inside try, so loggAfter runs whether loggBefore or the native
					// call throws.
					D2DWebServiceEncryptionAtAspectJ.aspectOf().loggBefore(point);
					WSJNI.getRecoveryPointsInBucket(info, recoveryPointMap);
				} finally {
					D2DWebServiceEncryptionAtAspectJ.aspectOf().loggAfter(point);
				}
			}

			// Entries are visited in HashMap order, and the first point whose node UUID equals the
			// job's ends the search.
			if((recoveryPointMap!=null) && (recoveryPointMap.size()>0)){
				for (Map.Entry<String, List<JRestorePoint>> jRestorePointObj : recoveryPointMap.entrySet()) {
					List<JRestorePoint> jRestorePointArr = jRestorePointObj.getValue();
	                for(int i=0; i < jRestorePointArr.size(); i++){
                		if(jRestorePointArr.get(i).getNodeUuid().equals(job.getNodeUUID())){     			
             			    size=jRestorePointArr.get(i).getDataSize();
		                    size=ServiceUtils.bytes2String(Long.parseLong(size));
                			return size;
             		   }
                    }
				}	
			}
			else{
				size="0";
			}
		}catch(Throwable t){
			logger.error(t.getMessage()==null?t:t.getMessage());
		}
		return size;
	}

	// get email size for copy job, including cifs/o365
	private static String getEMailSize4CopyJob(JJobMonitor jmon, String destination, String desUserName, String desPassword)
	{
		String size=null;
		try{
			if(jmon.getUlJobStatus()!=1){
				size ="0";
			}else{
				NativeFacade facade = new NativeFacadeImpl();
				Date MinDate = new Date(0);
				// The deprecated Date constructor adds 1900 to the year and counts months from 0,
				// so this is 31 December 9999; with Date(0) the range covers every point from the
				// epoch on.
				Date MaxDate = new Date(8099, 11, 31);
				JRestorePoint[] RestorePoints = facade.getRestorePoints(destination, null, desUserName, desPassword, MinDate, MaxDate, false).getRecoverypointArray();
				// The first element of the array is taken, in the order the native call returns;
				// an empty array gives "0".
				if(RestorePoints.length >= 1)
					size = RestorePoints[0].getDataSize();
				else
					size = "0";
			}
			size=ServiceUtils.bytes2String(Long.parseLong(size));
		}catch(Throwable t){
			logger.error(t.getMessage()==null?t:t.getMessage());
		}
		return size;
	}

	/**
	 * Returns null for a null job or monitor, or when sendEmail finds no mail due. Otherwise it
	 * dispatches on the concrete job class to the matching helper; the instanceof checks run in
	 * order and the first match wins, so a class listed after one of its own superclasses would be
	 * handled as the superclass. A job of any other class gives null.
	 */
	public static EmailSender generateEmailSender(BaseJob job,JJobMonitor jmon,BackupEmail email){
	    if(job==null || jmon==null){
	        logger.error("Invalid parameter: job or job monitor is null.");
	        return null;
	    }
	    
	    if(!sendEmail(jmon,email))
	        return null;

	    if(job instanceof CIFSBackupJob)
	        return generateEmailSender4CIFSBackupJob((CIFSBackupJob)job, jmon, email);
	    else if(job instanceof Office365BackupJob)
	        return generateEmailSender4Office365BackupJob((Office365BackupJob)job, jmon, email);
	    else if(job instanceof CIFSCopyJob)
	        return generateEmailSender4CIFSCopyJob((CIFSCopyJob)job, jmon, email);
	    else if(job instanceof Office365CopyJob)
	        return generateEmailSender4Office365CopyJob((Office365CopyJob)job, jmon, email);
	    else if(job instanceof CIFSRestoreJob)
	        return generateEmailSender4CIFSRestoreJob((CIFSRestoreJob)job, jmon, email);
	    else if(job instanceof Office365RestoreJob)
	        return generateEmailSender4Office365RestoreJob((Office365RestoreJob)job, jmon, email);
        else if(job instanceof SharePointBackupJob)
            return generateEmailSender4SharePointBackupJob((SharePointBackupJob)job, jmon, email);
        else if(job instanceof SharePointCopyJob)
            return generateEmailSender4SharePointCopyJob((SharePointCopyJob)job, jmon, email);
        else if(job instanceof SharePointRestoreJob)
            return generateEmailSender4SharePointRestoreJob((SharePointRestoreJob)job, jmon, email);
        else if(job instanceof OneDriveBackupJob)
            return generateEmailSender4OneDriveBackupJob((OneDriveBackupJob)job, jmon, email);
        else if(job instanceof OneDriveRestoreJob)
            return generateEmailSender4OneDriveRestoreJob((OneDriveRestoreJob)job, jmon, email);
        else if(job instanceof OneDriveCopyJob)
            return generateEmailSender4OneDriveCopyJob((OneDriveCopyJob)job, jmon, email);	    
        else if(job instanceof OracleDatabaseBackupJob)
            return generateEmailSender4OracleBackupJob((OracleDatabaseBackupJob)job, jmon, email);
        return null;
	    
	}

	private static EmailSender generateEmailSender4CIFSBackupJob(CIFSBackupJob job,JJobMonitor jmon,BackupEmail email){
	    return generateEmailSender4ExtendBackupJob(CIFSBackupService.getInstance(), job, jmon, email, CommonEmailInformation.PRODUCT_TYPE.CIFS.getValue());
	}

    /**
     * Shared builder for backup jobs. It uses the first node the service returns for the job's
     * single-node configuration, so that list must not be empty, and reads the size with that
     * node's destination and UUID and the configuration's credentials. The job type comes from the
     * monitor when positive, otherwise from the job; the source is left null, the destination is
     * the RPS data store display name, and the schedule type is the job's period retention flag.
     */
    private static EmailSender generateEmailSender4ExtendBackupJob(ExtendBackupService service,ExtendBackupJob job,JJobMonitor jmon,BackupEmail email, long productType){
        ExtendBackupNode backupNode = service.getBackupNodeList(job.getSingleNodeConfig()).get(0);
        long jobID= job.getJobID();
        long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():job.getJobType();
        String backupSize = getEMailSize4BackupJob(jmon, jobType, backupNode.getDestination(), job.getSingleNodeConfig().getUserName(), job.getSingleNodeConfig().getPassword(), backupNode.getNodeUUID());
        String nodeName = job.getNodeName();
        String emailSource = null;
        String emailDest = job.getSingleNodeConfig().getBackupRpsDestSetting().getRPSDataStoreDisplayName();
        int scheduletype = job.getPeriodRetentionFlag();
        String rpsName = job.getRPSName();
        String linkURL = new D2DEdgeRegistration().getConsoleUrl();
        EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
        // The product type set here replaces the default set inside the sender builder.
        if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.CIFS.getValue());
        return emailSender;
    }
    
    private static EmailSender generateEmailSender4Office365BackupJob(Office365BackupJob job,JJobMonitor jmon,BackupEmail email){
        return generateEmailSender4ExtendBackupJob(Office365BackupService.getInstance(), job, jmon, email, CommonEmailInformation.PRODUCT_TYPE.OFFICE365.getValue());
	}
    
    private static EmailSender generateEmailSender4OracleBackupJob(OracleDatabaseBackupJob job,JJobMonitor jmon,BackupEmail email){
        return generateEmailSender4ExtendBackupJob(OracleDatabaseBackupService.getInstance(), job, jmon, email, CommonEmailInformation.PRODUCT_TYPE.OFFICE365.getValue());
    }

    private static EmailSender generateEmailSender4SharePointBackupJob(SharePointBackupJob job,JJobMonitor jmon,BackupEmail email){
        return generateEmailSender4ExtendBackupJob(SharePointBackupService.getInstance(), job, jmon, email, CommonEmailInformation.PRODUCT_TYPE.SHAREPOINT.getValue());
    }

	/**
	 * A copy target type of "CLOUD" reads the size from the bucket's recovery points; any other
	 * type reads restore points at the copy target path. The job type falls back to 2 when the
	 * monitor reports 0, the source is the RPS data store display name and the schedule type is 0.
	 */
	private static EmailSender generateEmailSender4CIFSCopyJob(ExtendCopyJob job,JJobMonitor jmon,BackupEmail email){
		String backupSize = null;
		if("CLOUD".equals(job.getCopyTargetType()))
			backupSize = getEMailSize4CopyJobToCloud(jmon, job, job.getJobScript().getDestinationUserName(), job.getJobScript().getDestinationPassword());
		else
			backupSize = getEMailSize4CopyJob(jmon, job.getCopyTargetPath(), job.getJobScript().getDestinationUserName(), job.getJobScript().getDestinationPassword());
		long jobID = job.getJobID();
		long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():2L;
		String nodeName = job.getNodeName();
		String emailSource = job.getJobScript().getRpsDataStoreDisplayName();
		String emailDest = job.getCopyTargetPath();
		int scheduletype = 0;
		String rpsName = job.getRPSName();
		String linkURL = new D2DEdgeRegistration().getConsoleUrl();
		EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
		if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.CIFS.getValue());
		return emailSender;
	}
	
	/**
	 * Reads the size from restore points at the script's destination path, which is also the mail
	 * destination; the job type falls back to 2 when the monitor reports 0.
	 */
	private static EmailSender generateEmailSender4Office365CopyJob(ExtendCopyJob job,JJobMonitor jmon,BackupEmail email){
		String backupSize = getEMailSize4CopyJob(jmon, job.getJobScript().getDestinationPath(),
				job.getJobScript().getDestinationUserName(), job.getJobScript().getDestinationPassword());
		long jobID = job.getJobID();
		long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():2L;
		String nodeName = job.getNodeName();
		String emailSource = job.getJobScript().getRpsDataStoreDisplayName();
		String emailDest = job.getJobScript().getDestinationPath();
		int scheduletype = 0;
		String rpsName = job.getRPSName();
		String linkURL = new D2DEdgeRegistration().getConsoleUrl();
		
		EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
        if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.OFFICE365.getValue());
        return emailSender;
	}

    /**
     * Same as the Office 365 copy builder except for the SharePoint product type set on the
     * result.
     */
    private static EmailSender generateEmailSender4SharePointCopyJob(SharePointCopyJob job, JJobMonitor jmon, BackupEmail email) {
        String backupSize = getEMailSize4CopyJob(jmon, job.getJobScript().getDestinationPath(),
                job.getJobScript().getDestinationUserName(), job.getJobScript().getDestinationPassword());
        long jobID = job.getJobID();
        long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():2L;
        String nodeName = job.getNodeName();
        String emailSource = job.getJobScript().getRpsDataStoreDisplayName();
        String emailDest = job.getJobScript().getDestinationPath();
        int scheduletype = 0;
        String rpsName = job.getRPSName();
        String linkURL = new D2DEdgeRegistration().getConsoleUrl();

        EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
        if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.SHAREPOINT.getValue());
        return emailSender;
    }

	/**
	 * Restore mails carry no size. The job type falls back to 1 when the monitor reports 0, the
	 * node name is looked up from the script's VM instance UUID, the source is the session path,
	 * and the destination is the RPS data store display name, or the session path when that is
	 * null or empty.
	 */
	private static EmailSender generateEmailSender4CIFSRestoreJob(CIFSRestoreJob job,JJobMonitor jmon,BackupEmail email){
		String backupSize = null;
		long jobID = job.getJobID();
		// the jobType is got from jmon instead of from job itself.
		long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():1L;
		// The CIFS restore uses the service's full node name for the UUID, while the other restore
		// builders use getNodeNameByNodeUUID.
		String nodeName = CIFSBackupService.getInstance().getFullNodeNameByNodeUUID(job.getJobScript().getVmInstanceUUID());
		String emailSource = job.getJobScript().getSessionPath();
		String emailDest = job.getJobScript().getRpsDataStoreDisplayName();
		if(emailDest == null || emailDest.isEmpty() ) {
			emailDest = job.getJobScript().getSessionPath();
		}
		int scheduletype = 0;
		String rpsName = job.getRPSName();
		String linkURL = new D2DEdgeRegistration().getConsoleUrl();
		EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
        if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.CIFS.getValue());
		return emailSender;
	}

	/**
	 * Same layout as the CIFS restore builder, with the node name from the Office 365 service and
	 * the Office 365 product type.
	 */
	private static EmailSender generateEmailSender4Office365RestoreJob(Office365RestoreJob job,JJobMonitor jmon,BackupEmail email){
		String backupSize = null;
		long jobID = job.getJobID();
		// the jobType is got from jmon instead of from job itself.
		long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():1L;
		String nodeName = Office365BackupService.getInstance().getNodeNameByNodeUUID(job.getJobScript().getVmInstanceUUID());
		String emailSource = job.getJobScript().getSessionPath();
		String emailDest = job.getJobScript().getRpsDataStoreDisplayName();
		if(emailDest == null || emailDest.isEmpty() ) {
			emailDest = job.getJobScript().getSessionPath();
		}
		int scheduletype = 0;
		String rpsName = job.getRPSName();
		String linkURL = new D2DEdgeRegistration().getConsoleUrl();
		EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
        if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.OFFICE365.getValue());
		return emailSender;
	}

    /**
     * Same layout as the CIFS restore builder, with the node name from the SharePoint service and
     * the SharePoint product type.
     */
    private static EmailSender generateEmailSender4SharePointRestoreJob(SharePointRestoreJob job, JJobMonitor jmon, BackupEmail email) {
        String backupSize = null;
        long jobID = job.getJobID();
        // the jobType is got from jmon instead of from job itself.
        long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():1L;
        String nodeName = SharePointBackupService.getInstance().getNodeNameByNodeUUID(job.getJobScript().getVmInstanceUUID());
        String emailSource = job.getJobScript().getSessionPath();
        String emailDest = job.getJobScript().getRpsDataStoreDisplayName();
        if(emailDest == null || emailDest.isEmpty() ) {
            emailDest = job.getJobScript().getSessionPath();
        }
        int scheduletype = 0;
        String rpsName = job.getRPSName();
        String linkURL = new D2DEdgeRegistration().getConsoleUrl();
        EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
        if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.SHAREPOINT.getValue());
        return emailSender;
    }

    /**
     * Delegates to the shared backup builder with the OneDrive backup service, which supplies the
     * node list for the job's configuration.
     */
    private static EmailSender generateEmailSender4OneDriveBackupJob(OneDriveBackupJob job,JJobMonitor jmon,BackupEmail email){
        return generateEmailSender4ExtendBackupJob(OneDriveBackupService.getInstance(), job, jmon, email, CommonEmailInformation.PRODUCT_TYPE.ONEDRIVE.getValue());
    }


    /**
     * Same layout as the CIFS restore builder, with the node name from the OneDrive service and
     * the OneDrive product type.
     */
    private static EmailSender generateEmailSender4OneDriveRestoreJob(OneDriveRestoreJob job, JJobMonitor jmon, BackupEmail email) {
        String backupSize = null;
        long jobID = job.getJobID();
        // the jobType is got from jmon instead of from job itself.
        long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():1L;
        String nodeName = OneDriveBackupService.getInstance().getNodeNameByNodeUUID(job.getJobScript().getVmInstanceUUID());
        String emailSource = job.getJobScript().getSessionPath();
        String emailDest = job.getJobScript().getRpsDataStoreDisplayName();
        if(emailDest == null || emailDest.isEmpty() ) {
            emailDest = job.getJobScript().getSessionPath();
        }
        int scheduletype = 0;
        String rpsName = job.getRPSName();
        String linkURL = new D2DEdgeRegistration().getConsoleUrl();
        EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
        if(emailSender!=null)
            emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.ONEDRIVE.getValue());
        return emailSender;
    }

	/**
	 * Same as the Office 365 copy builder except for the OneDrive product type set on the result.
	 */
	private static EmailSender generateEmailSender4OneDriveCopyJob(OneDriveCopyJob job, JJobMonitor jmon, BackupEmail email) {
		String backupSize = getEMailSize4CopyJob(jmon, job.getJobScript().getDestinationPath(),
				job.getJobScript().getDestinationUserName(), job.getJobScript().getDestinationPassword());
		long jobID = job.getJobID();
		long jobType=jmon.getUlJobType()>0?jmon.getUlJobType():2L;
		String nodeName = job.getNodeName();
		String emailSource = job.getJobScript().getRpsDataStoreDisplayName();
		String emailDest = job.getJobScript().getDestinationPath();
		int scheduletype = 0;
		String rpsName = job.getRPSName();
		String linkURL = new D2DEdgeRegistration().getConsoleUrl();

		EmailSender emailSender = generateEmailSender(jobID, jobType, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL, jmon, email);
		if(emailSender!=null)
			emailSender.setProductType(CommonEmailInformation.PRODUCT_TYPE.ONEDRIVE.getValue());
		return emailSender;
	}

	/**
	 * Builds a mail for a job that did not run, without a monitor and without the sendEmail check,
	 * so callers decide whether one is due. Size, source and backup start time stay null. Backup
	 * jobs supply the backup type as job method, the RPS data store display name as destination
	 * and the period retention flag as schedule type; copy jobs supply session and destination
	 * paths; other jobs keep method 0 and schedule type -1. Returns null when the job or settings
	 * are null.
	 */
	public static EmailSender generateMissedJobEmailSender(BaseExtendJob job,BackupEmail email){
	    if(job==null || email==null){
	        logger.error("Invalid parameter: BaseExtendJob or BackupEmail is null.");
	        return null;
	    }

	    long jobID= job.getJobID();
	    long jobType=job.getJobType();
	    long jobMethod = 0;
	    long jobStatus=job.getJobStatus();
	    String executionTime = getExecutionTime(job);
	    String nodeUUID=job.getNodeUUID();
	    String nodeName=job.getNodeName();
	    String backupSize=null;
	    String emailSource=null;
	    String emailDest=null;
	    int scheduletype=-1;
	    String rpsName=job.getRPSName();
	    String linkURL = new D2DEdgeRegistration().getConsoleUrl();
	    String backupStartTime=null;

	    if(job instanceof ExtendBackupJob ){
	        ExtendBackupJob extendJob=ExtendBackupJob.class.cast(job);
	        jobMethod = extendJob.getBackupType();
	        emailDest=extendJob.getSingleNodeConfig().getBackupRpsDestSetting().getRPSDataStoreDisplayName();
	        scheduletype=extendJob.getPeriodRetentionFlag();
	    }else if(job instanceof ExtendCopyJob ){
	        ExtendCopyJob extendJob=ExtendCopyJob.class.cast(job);
	        emailSource=extendJob.getJobScript().getSessionPath();
	        emailDest=extendJob.getJobScript().getDestinationPath();
	    }

	    return generateEmailSender(email, jobID, jobType, jobMethod, jobStatus, executionTime, nodeUUID, nodeName, backupSize, emailSource, emailDest, scheduletype, rpsName, linkURL,backupStartTime);
	}

	/**
	 * Formats the job's scheduled time, taken as milliseconds since the epoch, or the current time
	 * when it is 0.
	 */
	private static String getExecutionTime(BaseExtendJob job){
	    Date startTime = new Date();
	    if (job.getScheduledTime() != 0) {
	        startTime = new Date(job.getScheduledTime());
	    }
	    return EmailContentTemplate.formatDate(startTime);
	}

	/**
	 * Builds a mail from explicit values instead of a monitor. It fills the same subject,
	 * priority, content and transport fields as the monitor-based builder, fetching activity logs
	 * by the given node UUID, and leaves the product type at the default for the caller to change.
	 */
	public static EmailSender generateEmailSender(BackupEmail email,long jobID, long jobType,long jobMethod,long jobStatus, String executionTime, 
			String nodeUUID, String nodeName, String backupSize,String emailSource,String emailDest,int scheduletype,String rpsName, String linkURL,
			   String backupStartTime){

		EmailContentContext eContext = new EmailContentContext();

		EmailSender es = new EmailSender();

		String jobStatusString = EmailContentTemplate.jobStatus2String(jobStatus, jobID, jobType);
		String emailJobStatus = WebServiceMessages.getResource("EmailJobStatus");
		es.setSubject(getEmailSubject(email.getSubject(), (int)jobType, emailJobStatus, jobStatusString, nodeName));
		if (jobStatus == 3 ||
				jobStatus == 7 ||
				jobStatus == 9) {
			es.setHighPriority(true);
		}
		es.setJobStatus(jobStatus);
		es.setProductType(CommonEmailInformation.PRODUCT_TYPE.ARCFlash.getValue());

		eContext.rpsName=rpsName;
		eContext.backupSize=backupSize;
		eContext.destination=emailDest;
		eContext.isLink=StringUtil.isEmptyOrNull(rpsName);
		eContext.executionTime=executionTime;
		eContext.jobID=jobID;
		eContext.URL=linkURL;
		eContext.jobMethod=jobMethod;
		eContext.jobStatus=jobStatus;
		eContext.jobType=jobType;
		eContext.result=getActivityLogResult(jobID, nodeUUID);
		eContext.source=emailSource;
		eContext.backupStartTime = backupStartTime;
		eContext.enableHtml=email.isEnableHTMLFormat();
		eContext.jobScheduleType = scheduletype;
		es.setContent(EmailContentTemplate.getExtendContent(eContext, nodeName));

		es.setUseSsl(email.isEnableSsl());
		es.setSmptPort(email.getSmtpPort());
		es.setMailPassword(email.getMailPassword());
		es.setMailUser(email.getMailUser());
		es.setUseTls(email.isEnableTls());
		es.setProxyAuth(email.isProxyAuth());
		es.setMailAuth(email.isMailAuth());
		es.setFromAddress(email.getFromAddress());
		es.setRecipients(email.getRecipientsAsArray());
		es.setSMTP(email.getSmtp());

		es.setEnableProxy(email.isEnableProxy());
		es.setProxyAddress(email.getProxyAddress());
		es.setProxyPort(email.getProxyPort());
		es.setProxyUsername(email.getProxyUsername());
		es.setProxyPassword(email.getProxyPassword());
		
		es.setJobType(jobType);
		es.setProtectedNode(nodeName);

		es.setOAuth2(email.isOAuth2());
		es.setClientId(email.getClient_id());
		es.setClientSecret(email.getClient_secret());
		es.setAccessToken(email.getAccess_token());
		es.setRefreshToken(email.getRefresh_token());
		es.setTokenCache(email.getToken_cache());

		logger.info(printObject(es, EmailSender.class));

		return es;
	}

	/**
	 * A path starting with two backslashes is a UNC share and yields its first component; any
	 * other path yields the local machine name from ServiceContext.
	 */
	public static String getMachineName(String sessionPath) {
		if(sessionPath.startsWith("\\\\")) {
			return getMachineNameFromSharePath(sessionPath);
		}

		return ServiceContext.getInstance().getLocalMachineName();
	}

    /*be like
    \\server.example\NodeName\Backup\VM0_Node\2015-08-26\2015-08-26_154914(1H517050)
    */
	private static String getMachineNameFromSharePath(String path) {
		// substring(2) drops the leading backslashes and the regex splits on single backslashes,
		// so the first element is the server part; a path of just two backslashes gives an empty
		// name.
		String[] pathList = path.substring(2).split("\\\\");

		return pathList[0];

	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and returns all bytes read; buffSize only
	 * sets the initial capacity of the output buffer. On IOException the error is logged and the
	 * bytes read up to then are returned. The input stream is left open.
	 */
	public static byte[] transferStreamTobytes(InputStream is, int buffSize){
   		byte[] byteBuf = new byte[1024];
   		byte[] receivedData = null;
   		ByteArrayOutputStream byteArrOutStream = new ByteArrayOutputStream(
   				buffSize);
   		int bytes;
   		try {
   			while ((bytes = is.read(byteBuf)) != -1) {
   				byteArrOutStream.write(byteBuf, 0, bytes);
   			}

   			byteArrOutStream.close();

   		} catch (IOException e) {
   			logger.error(e);
   		}
   		receivedData = byteArrOutStream.toByteArray();
   		return receivedData;
   	}

    // join point of WSJNI.getRecoveryPointsInBucket for the encryption logging aspect
    private static JoinPoint.StaticPart recoveryPointsJoinPoint;
    static {
        // Runs when the class is initialized, so the description exists before any static method
        // that passes it to the aspect can run.
        initJoinPoints();
    }
    /**
     * Builds the static part with AspectJ's Factory: the kind is method-call, and the signature
     * strings give the modifiers, method name, declaring type, parameter types, parameter names,
     * thrown exception and return type that the aspect can read back, followed by a source line
     * number.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ExtendServiceUtil.java", ExtendServiceUtil.class);
        recoveryPointsJoinPoint = factory.makeSJP(
                "method-call", 
                factory.makeMethodSig(
                    "109", 
                    "getRecoveryPointsInBucket", 
                    "com.ca.arcflash.webservice.jni.WSJNI", 
                    "com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo:java.util.Map", 
                    "arg0:arg1", 
                    "com.ca.arcflash.webservice.jni.WSJNIException", 
                    "long" 
                ), 
                965
            );
    }    
}
