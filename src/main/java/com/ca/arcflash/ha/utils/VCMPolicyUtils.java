package com.ca.arcflash.ha.utils;

/**
 * Checks of virtual standby policies.
 */
public class VCMPolicyUtils {
}
