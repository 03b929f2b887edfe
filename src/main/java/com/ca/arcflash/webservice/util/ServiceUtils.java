package com.ca.arcflash.webservice.util;

/**
 * Names and sizes as the agent shows them.
 */
public class ServiceUtils {

	/** The job type's name: 1 restore, 2 copy, 90 Exchange Online, 91 CIFS, 95 SharePoint, 98 OneDrive, 99 Oracle backup. */
	public static String jobType2String(long jobType) {
		switch ((int) jobType) {
		case 1:
			return WebServiceMessages.getResource("RestoreJob");
		case 2:
			return WebServiceMessages.getResource("CopyJob");
		case 90:
			return WebServiceMessages.getResource("Office365BackupJob");
		case 91:
			return WebServiceMessages.getResource("CIFSBackupJob");
		case 95:
			return WebServiceMessages.getResource("SharePointBackupJob");
		case 98:
			return WebServiceMessages.getResource("OneDriveBackupJob");
		case 99:
			return WebServiceMessages.getResource("OracleDbBackupJob");
		default:
			return String.valueOf(jobType);
		}
	}

	/** The name of a job type and method (the method names the backup kind and does not change the name). */
	public static String jobType2String(long jobType, long jobMethod) {
		return jobType2String(jobType);
	}

	/** 1536 gives "1.50 KB". */
	public static String bytes2String(long bytes) {
		String[] units = { "Bytes", "KB", "MB", "GB", "TB" };
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + " " + units[0] : String.format("%.2f %s", size, units[unit]);
	}
}
