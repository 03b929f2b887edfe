// Stand-in for the Nutanix client library: a volume group; its properties come from a description "<session guid>/<bootable>/<node guid>/<time>".
package com.arcserve.nutanixmanager.internal.v2.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VgInfo {
	public String uuid, name, description, iscsi_target;
	public List<Vg_disk> disk_list = new ArrayList<Vg_disk>();
	public List<Attached_Vm> attachment_list = new ArrayList<Attached_Vm>();
	public List<String> iscsi_clients = new ArrayList<String>();

	public String getUuid() { return uuid; }
	public List<Vg_disk> getDisk_list() { return disk_list; }
	public List<Attached_Vm> getAttachedVmList() { return attachment_list; }

	public HashMap<String, String> getProperties() {
		String[] p = description == null ? new String[0] : description.split("/");
		if (p.length != 4)
			return null;
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("SessionGUID", p[0]);
		properties.put("IsBootable", p[1]);
		properties.put("AfGuid", p[2]);
		properties.put("Timestamp", p[3]);
		return properties;
	}
}
