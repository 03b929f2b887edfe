package com.ca.arcflash.service.common;

import com.ca.arcflash.listener.manager.ListenerManager;
import com.ca.arcflash.rps.webservice.endpoint.RPSService4D2D;
import com.ca.arcflash.webservice.data.ConvertJobMonitor;
import com.ca.arcflash.webservice.data.listener.EventType;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Sends a node's job information to the servers listening to it.
 */
public class FlashSyncher {
	private static final Logger logger = Logger.getLogger(FlashSyncher.class);
	private static final FlashSyncher instance = new FlashSyncher();

	public static FlashSyncher getInstance() {
		return instance;
	}

	/** Reports a conversion job's monitor to the node's recovery point servers; 0 when every one took it, 1 when none listens. */
	public int reportJobMonitor(ConvertJobMonitor jobMonitor, String afGuid, String rpsPolicyUUID, String d2dServerUUID) {
		int ret = 1;
		for (FlashListenerInfo listener : ListenerManager.getInstance().getFlashListeners(afGuid, EventType.ConversionJob)) {
			if (listener.getType() != FlashListenerInfo.ListenerType.RPS)
				continue;
			try {
				RPSService4D2D.reportConvertJobMonitor(new URL(listener.getWsdlURL()).getHost(), jobMonitor, d2dServerUUID);
				if (ret != -1)
					ret = 0;
			} catch (Exception e) {
				logger.error("Failed to report the job monitor of " + afGuid + " to " + listener.getWsdlURL() + ": " + e.getMessage());
				ret = -1;
			}
		}
		return ret;
	}
}
