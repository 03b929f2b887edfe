package com.ca.arcflash.webservice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts the program as AgentMain does, with its own registry and install folder under target/.
 */
public class AgentTestSupport {
	public static final int PORT = Integer.getInteger("test.port", 18090);

	public static File installFolder(String name) throws IOException {
		File home = new File("target/" + name);
		deleteTree(home);
		home.mkdirs();
		File registry = new File(home, "registry.ini");
		Files.write(registry.toPath(), ("[SOFTWARE\\CA\\ARCFlash\\InstallPath]\nPath=./target/" + name + "/\n")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("arcflash.registry", registry.getPath());
		System.setProperty("arcflash.port", String.valueOf(PORT));
		System.setProperty("arcflash.tomcatDir", "target/" + name + "-tomcat");
		return home;
	}

	public static Tomcat start() throws Exception {
		return AgentMain.start();
	}

	public static String[] get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(status), body };
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
