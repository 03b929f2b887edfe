package com.ca.arcflash.instantvm;

/** Hypervisor of an instant VM. */
public enum HypervisorType {
	VMWARE, HYPERV, AHV, MSAZURE
}
