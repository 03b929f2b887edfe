package com.ca.arcflash.webservice.edge.data.d2dstatus;

/** Power state of a standby VM. */
public enum VMPowerStatus {
	unknown, power_on, power_off
}
