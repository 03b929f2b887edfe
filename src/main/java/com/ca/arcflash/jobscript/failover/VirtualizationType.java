package com.ca.arcflash.jobscript.failover;

/** Hypervisor or cloud of a standby VM. */
public enum VirtualizationType {
	HyperV, VMwareESX, VMwareVirtualCenter, AmazonEC2, MSAzure, NutanixAHV, ArcserveCloud
}
