// Stand-in for the Nutanix client library: a virtual disk of the cluster; its file path is the local file that holds its data.
package com.arcserve.nutanixmanager.internal.v2.objects;

public class Virtual_Disk {
	public String uuid, storage_container_uuid, nutanix_nfsfile_path;
	public long size;

	public String getUuid() { return uuid; }
	public String getStorage_container_uuid() { return storage_container_uuid; }
	public String getNutanix_nfsfile_path() { return nutanix_nfsfile_path; }
}
