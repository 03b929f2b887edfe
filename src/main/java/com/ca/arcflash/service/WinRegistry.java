package com.ca.arcflash.service;

import com.ca.arcflash.service.common.FlashSwitch;

/** Values of the registry by root key (HKEY_LOCAL_MACHINE is -2147483646), key and name. */
public class WinRegistry {

	/** The value, null when the key or value does not exist. */
	public static String readString(int hkey, String key, String valueName) {
		return FlashSwitch.getSwitchStringFromReg(valueName, null, key);
	}
}
