/*
 * Stand-in for the gateway's client library, which these machines lack: the calls the agent makes
 * to the gateway of its site.
 */
package com.ca.arcflash.spog.client;

import java.util.List;

public interface SpogSiteClient {

	void notifyDownloadReady(String taskUUID, String user, String nodeUUID, List<String> files, String status,
			String message, String type) throws Exception;
}
