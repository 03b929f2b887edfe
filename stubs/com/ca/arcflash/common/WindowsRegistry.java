/*
 * Stand-in for the Windows registry, which these machines lack. Keys and values are read from a
 * local file in .reg style, named by the setting arcflash.registry (default conf/registry.ini):
 *
 *   [SOFTWARE\CA\ARCFlash\InstallPath]
 *   Path=./agent-home/
 *
 * Key names are compared without regard to case, as the registry does.
 */
package com.ca.arcflash.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WindowsRegistry {

	private static final AtomicInteger nextHandle = new AtomicInteger(1);
	private static final Map<Integer, Map<String, String>> openKeys = new ConcurrentHashMap<Integer, Map<String, String>>();

	public int openKey(String key) throws Exception {
		Map<String, String> values = readKeys().get(key.toLowerCase());
		if (values == null)
			throw new Exception("The registry key " + key + " does not exist.");
		int handle = nextHandle.getAndIncrement();
		// The key's values are copied from the file when the key is opened, so later edits to the
		// file are not seen through this handle, whereas the Windows registry returns the current
		// value at each query.
		openKeys.put(handle, values);
		return handle;
	}

	public String getValue(int handle, String name) throws Exception {
		Map<String, String> values = openKeys.get(handle);
		if (values == null)
			throw new Exception("Invalid registry handle " + handle);
		return values.get(name.toLowerCase());
	}

	public void closeKey(int handle) throws Exception {
		openKeys.remove(handle);
	}

	private static Map<String, Map<String, String>> readKeys() throws IOException {
		Map<String, Map<String, String>> keys = new HashMap<String, Map<String, String>>();
		File file = new File(System.getProperty("arcflash.registry", "conf/registry.ini"));
		if (!file.exists())
			return keys;
		Map<String, String> current = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				current = new HashMap<String, String>();
				keys.put(line.substring(1, line.length() - 1).trim().toLowerCase(), current);
			} else if (current != null && line.contains("=")) {
				int eq = line.indexOf('=');
				current.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
			}
		}
		return keys;
	}
}
