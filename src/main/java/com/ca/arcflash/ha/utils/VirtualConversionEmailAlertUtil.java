package com.ca.arcflash.ha.utils;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.jobscript.alert.AlertType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * E-mail alerts of virtual standby and failover. The alert is queued for the mail sender in
 * Logs\VirtualConversionAlerts.txt, one tab-separated alert a line.
 */
public class VirtualConversionEmailAlertUtil {
	private static final Logger logger = Logger.getLogger(VirtualConversionEmailAlertUtil.class);

	/** Returns 0 when the alert was queued, -1 otherwise. */
	public static synchronized int sendAlertMail(String resourceKey, String[] resourceArgs, AlertType alertType,
			String subject, String content, String afGuid, long jobID, Date time) {
		String line = String.join("\t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), alertType.name(),
				resourceKey, String.valueOf(afGuid), String.valueOf(jobID), String.valueOf(subject),
				String.valueOf(content).replaceAll("[\t\r\n]", " ")) + "\n";
		try {
			File file = new File(CommonUtil.D2DInstallPath + "Logs\\VirtualConversionAlerts.txt");
			Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
			return 0;
		} catch (IOException e) {
			logger.error("Failed to queue the alert " + resourceKey, e);
			return -1;
		}
	}
}
