package com.ca.arcflash.common;

/**
 * Roots of the registry keys that the agent reads its settings from.
 */
public class CommonRegistryKey {

	private static final String D2D_REGISTRY_ROOT = "SOFTWARE\\CA\\ARCFlash";

	public static String getD2DRegistryRoot() {
		return D2D_REGISTRY_ROOT;
	}

	/** Root of the engine's settings; the same key on this agent. */
	public static String getUDPRegistryRoot() {
		return D2D_REGISTRY_ROOT;
	}

	/** Root of the recovery point server's settings on this machine. */
	public static String getRPSRegistryRoot() {
		return D2D_REGISTRY_ROOT + "\\RPS";
	}
}
