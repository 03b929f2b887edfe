package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import org.apache.log4j.Logger;

/**
 * Assured recovery tests of nodes: their job scripts are kept as
 * Configuration\AssuredRecovery\{node UUID}-AssuredRecovery-Job.xml; a test's schedule starts it.
 */
public class AssuredRecoveryService {
	private static final Logger logger = Logger.getLogger(AssuredRecoveryService.class);
	public static final String SCHEDULER_AR_CONFIG_PATH = CommonUtil.D2DHAInstallPath + "Configuration\\AssuredRecovery\\";
	private static final AssuredRecoveryService instance = new AssuredRecoveryService();

	public static AssuredRecoveryService getInstance() {
		return instance;
	}

	/** Starts the node's test of the task, whose sessions the data store keeps; the node's activity log records it. */
	public void startScheduledTest(String taskUUID, String nodeUUID, String dataStoreUUID) {
		logger.info("Assured recovery test " + taskUUID + " of " + nodeUUID + " started by its schedule");
		String msg = WebServiceMessages.getResource("assuredRecoveryScheduledStart", taskUUID, dataStoreUUID);
		HACommon.addActivityLogByAFGuid("assuredRecoveryScheduledStart", new String[] { taskUUID, dataStoreUUID }, 0L, -1L, 1075445765L,
				MessageIDEnum.MsgID_replication_ret_msg, new String[] { msg, "", "", "", "" }, nodeUUID);
	}
}
