package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;

/**
 * Hands the agent's calls to the native engine through WSJNI.
 */
public class NativeFacadeImpl implements NativeFacade {

	@Override
	public void addLogActivity(String resourceKey, String[] resourceArgs, long level, long resourceID,
			MessageIDEnum messageID, String param1, String param2, String param3, String param4, String param5) {
		WSJNI.AddLogActivity(level, 0, resourceID, messageID.name(),
				new String[] { param1, param2, param3, param4, param5 });
	}

	@Override
	public String encrypt(String text) {
		return WSJNI.AFEncryptString(text);
	}

	@Override
	public String decrypt(String encrypted) {
		return WSJNI.AFDecryptString(encrypted);
	}
}
