package com.ca.arcflash.service.common;

import com.ca.arcflash.common.CommonRegistryKey;

/** Registry keys of the switches that tune the agent. */
public class FlashSwitchDefine {
	public static final String VSB_REG_ROOT = CommonRegistryKey.getD2DRegistryRoot() + "\\VirtualStandby";
}
