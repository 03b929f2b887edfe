// Stand-in for the cloud client library: image ids by region, platform and architecture,
// from the table images.json in the cloud folder: {"region": {"platform/architecture": "image id"}}.
package com.arcserve.cloud.export;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

import com.arcserve.cloud.model.compute.CloudInstance;

public class V2Cloud_Export {
	/** The image id, or null when the table has none. */
	public static String getImageId(CloudInstance instance, String region) {
		File table = new File(System.getProperty("arcflash.cloud.dir", "target/cloud"), "images.json");
		try {
			JSONObject images = new JSONObject(new String(Files.readAllBytes(table.toPath()), "UTF-8")).optJSONObject(region);
			return images == null ? null : images.optString(instance.getPlatform() + "/" + instance.getArchitecture(), null);
		} catch (Exception e) {
			return null;
		}
	}
}
