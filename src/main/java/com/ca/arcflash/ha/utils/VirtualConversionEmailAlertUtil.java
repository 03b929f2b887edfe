package com.ca.arcflash.ha.utils;

import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.webservice.replication.ReplicationMessage;
import com.ca.arcflash.webservice.service.HAService;

import java.util.Date;

/** Alert mails of virtual conversion and failover jobs. */
public class VirtualConversionEmailAlertUtil {
	public static void sendAlertMail(String resourceKey, String[] params, AlertType alertType, String subject, String content,
			String afGuid, long jobID, Date time) {
		HAService.getInstance().sendAlertMail(resourceKey, params, afGuid, jobID, alertType, subject + ": " + content);
	}

	/** The alert's message pattern (String.format), from the replication messages. */
	public static String getAlertMessage(AlertType alertType) {
		return ReplicationMessage.getResource("ALERT_" + alertType.name());
	}
}
