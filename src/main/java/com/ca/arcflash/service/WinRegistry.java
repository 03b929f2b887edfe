package com.ca.arcflash.service;

import com.ca.arcflash.common.WindowsRegistry;

/** Values of the registry by root key (HKEY_LOCAL_MACHINE is -2147483646), key and name. */
public class WinRegistry {

	/** The value, null when the key or value does not exist. */
	public static String readString(int hkey, String key, String valueName) throws Exception {
		WindowsRegistry registry = new WindowsRegistry();
		int handle;
		try {
			handle = registry.openKey(key);
		} catch (Exception e) {
			return null;
		}
		try {
			return registry.getValue(handle, valueName);
		} finally {
			registry.closeKey(handle);
		}
	}
}
