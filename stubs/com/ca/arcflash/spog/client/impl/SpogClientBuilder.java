/*
 * Stand-in for the gateway's client library, which these machines lack. A client records each
 * notification it sends as one tab-separated line of Gateway/notifications.txt under the install
 * folder: gateway URI, login token, task, user, node, files (comma-separated), status, message, type.
 * A client without a gateway URI reaches no gateway: its notifications fail.
 */
package com.ca.arcflash.spog.client.impl;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.spog.client.SpogSiteClient;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandInFiles;

public class SpogClientBuilder {

	public static Path getNotificationFile() {
		return Paths.get(CommonUtil.D2DInstallPath, "Gateway", "notifications.txt");
	}

	public static SpogSiteClient getDisposableProxyClient(String baseUri, String loginToken) {
		return (taskUUID, user, nodeUUID, files, status, message, type) -> {
			if (baseUri == null || baseUri.isEmpty())
				throw new IOException("No gateway to notify");
			String line = String.join("\t", baseUri, String.valueOf(loginToken), taskUUID, user, nodeUUID,
					String.join(",", files), status, message, type);
			synchronized (SpogClientBuilder.class) {
				StandInFiles.append(getNotificationFile().toFile(), line);
			}
		};
	}
}
