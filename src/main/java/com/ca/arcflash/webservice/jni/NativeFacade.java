package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;

/**
 * The agent's calls into the native backup engine.
 */
public interface NativeFacade {

	/**
	 * Adds an entry to the activity log. level: 0 information, 1 warning, 2 error. The five
	 * message parameters hold the message text and its extra fields.
	 */
	void addLogActivity(String resourceKey, String[] resourceArgs, long level, long resourceID,
			MessageIDEnum messageID, String param1, String param2, String param3, String param4, String param5);

	/** The text encrypted by the engine's machine key, or null for null. */
	String encrypt(String text);

	/** The text that encrypt gave the encrypted form of, or null for null. */
	String decrypt(String encrypted);
}
