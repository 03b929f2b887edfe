// Stand-in for the Nutanix client library: the boot settings of a VM.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Boot {
	public boolean uefi_boot;

	public void setBoot_uefi_boot(boolean uefi_boot) { this.uefi_boot = uefi_boot; }
}
