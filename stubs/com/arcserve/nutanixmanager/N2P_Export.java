/*
 * Stand-in for the Nutanix client library (a connection to a Nutanix AHV cluster), which these
 * machines lack. Each cluster host is a folder under the setting arcflash.nutanix.dir (default
 * target/nutanix); the cluster's state is the file cluster.json there, which a user or test writes
 * first, for example:
 *
 *   {"user": "admin", "password": "secret", "version": "5.11", "data_ip": "127.0.0.1", "name": "c1",
 *    "containers": [{"storage_container_uuid": "sc1", "name": "default", "capacity": 107374182400}],
 *    "networks": [{"uuid": "net1", "name": "vlan0"}],
 *    "vms": [{"uuid": "proxy1", "name": "proxy", "power_state": "on",
 *             "vm_disk_info": [{"disk_address": {"vmdisk_uuid": "os1", "device_index": 0}, "size": 1048576}]}]}
 *
 * The calls add and change VMs, snapshots and volume groups in it. A disk's data is the file
 * disks/<vmdisk uuid> (there once something writes it); clones, snapshots and restores copy it.
 * Free space is the capacity less the sizes of the container's disks. Errors are a non-Ok value.
 */
package com.arcserve.nutanixmanager;

import com.arcserve.nutanixmanager.internal.v2.objects.Attached_Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Clone_config;
import com.arcserve.nutanixmanager.internal.v2.objects.Disk_address;
import com.arcserve.nutanixmanager.internal.v2.objects.Disk_addressV2;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.Storage_container;
import com.arcserve.nutanixmanager.internal.v2.objects.VgInfo;
import com.arcserve.nutanixmanager.internal.v2.objects.Vg_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Virtual_Disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_disk;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_diskV2;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm_nic;
import com.arcserve.nutanixmanager.internal.v2.params.RequestOfAttachDisks;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class N2P_Export {

	public static class Network {
		public String uuid, name;
	}

	public static class Cluster {
		public String user, password, version, data_ip, name;
		public List<Storage_container> containers = new ArrayList<Storage_container>();
		public List<Network> networks = new ArrayList<Network>();
		public List<Vm> vms = new ArrayList<Vm>();
		public List<Snapshot_Info> snapshots = new ArrayList<Snapshot_Info>();
		public List<VgInfo> volume_groups = new ArrayList<VgInfo>();
	}

	private interface Call<T> {
		T run(Cluster c) throws Exception;
	}

	private static final ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.setVisibilityChecker(mapper.getVisibilityChecker().withGetterVisibility(Visibility.NONE)
				.withIsGetterVisibility(Visibility.NONE).withSetterVisibility(Visibility.NONE));
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	}

	private final String host;
	private final File folder;

	public N2P_Export(String host, String user, String password, String protocol, int port) throws Exception {
		this.host = host;
		folder = new File(System.getProperty("arcflash.nutanix.dir", "target/nutanix"), String.valueOf(host));
		if (!new File(folder, "cluster.json").isFile())
			throw new Exception("Unable to connect to the Nutanix cluster " + host + ":" + port);
		Cluster c;
		synchronized (N2P_Export.class) {
			c = load();
		}
		if (c.user == null || !c.user.equals(user) || c.password == null || !c.password.equals(password))
			throw new Exception("Authentication failed for user " + user + " on " + host);
	}

	public static N2P_Export getNutanixManagerConnection(String host, String user, String password, String protocol, int port) throws Exception {
		return new N2P_Export(host, user, password, protocol, port);
	}

	public void disconnectAHV() {
	}

	private Cluster load() throws IOException {
		return mapper.readValue(new File(folder, "cluster.json"), Cluster.class);
	}

	// One call at a time reads the cluster, changes it and writes it back; a failed call changes nothing.
	private <T> ErrorResponse<T> call(Call<T> call) {
		synchronized (N2P_Export.class) {
			try {
				Cluster c = load();
				T result = call.run(c);
				mapper.writerWithDefaultPrettyPrinter().writeValue(new File(folder, "cluster.json"), c);
				return new ErrorResponse<T>(result, ErrorType.Ok, "");
			} catch (Exception e) {
				return new ErrorResponse<T>(null, ErrorType.Failed, e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
	}

	private static <E> E find(List<E> list, Function<E, String> id, String uuid, String what) throws Exception {
		for (E e : list)
			if (id.apply(e) != null && id.apply(e).equalsIgnoreCase(uuid))
				return e;
		throw new Exception(what + " " + uuid + " is not found");
	}

	private static Vm vm(Cluster c, String uuid) throws Exception {
		return find(c.vms, v -> v.uuid, uuid, "VM");
	}

	private static VgInfo vg(Cluster c, String uuid) throws Exception {
		return find(c.volume_groups, g -> g.uuid, uuid, "Volume group");
	}

	private static Snapshot_Info snapshot(Cluster c, String uuid) throws Exception {
		return find(c.snapshots, s -> s.uuid, uuid, "Snapshot");
	}

	private File data(String vmdiskUuid) {
		return new File(new File(folder, "disks"), vmdiskUuid);
	}

	// A new disk uuid whose data is a copy of the given disk's data.
	private String copy(String vmdiskUuid) throws IOException {
		String uuid = UUID.randomUUID().toString();
		if (data(vmdiskUuid).isFile()) {
			data(uuid).getParentFile().mkdirs();
			Files.copy(data(vmdiskUuid).toPath(), data(uuid).toPath());
		}
		return uuid;
	}

	private List<Virtual_Disk> disks(Cluster c) {
		List<Virtual_Disk> disks = new ArrayList<Virtual_Disk>();
		for (Vm v : c.vms)
			for (Vm_disk d : v.vm_disk_info)
				if (!d.is_cdrom && d.disk_address.volume_group_uuid == null)
					disks.add(disk(d.disk_address.vmdisk_uuid, d.storage_container_uuid, d.size));
		for (VgInfo g : c.volume_groups)
			for (Vg_disk d : g.disk_list)
				disks.add(disk(d.vmdisk_uuid, d.storage_container_uuid, d.size));
		for (Snapshot_Info s : c.snapshots)
			for (Vm_diskV2 d : s.vm_create_spec.vm_disks)
				if (d.clone_config != null)
					disks.add(disk(d.clone_config.disk_address.vmdisk_uuid, d.storage_container_uuid, d.size));
		return disks;
	}

	private Virtual_Disk disk(String uuid, String container, long size) {
		Virtual_Disk d = new Virtual_Disk();
		d.uuid = uuid;
		d.storage_container_uuid = container;
		d.size = size;
		d.nutanix_nfsfile_path = data(String.valueOf(uuid)).getAbsolutePath();
		return d;
	}

	private long free(Cluster c, String containerUuid) throws Exception {
		long free = find(c.containers, s -> s.storage_container_uuid, containerUuid, "Storage container").capacity;
		for (Virtual_Disk d : disks(c))
			if (containerUuid.equalsIgnoreCase(d.storage_container_uuid))
				free -= d.size;
		return Math.max(0, free);
	}

	private static long nextDeviceIndex(Vm v) {
		long index = 0;
		for (Vm_disk d : v.vm_disk_info)
			if (!d.is_cdrom)
				index = Math.max(index, d.disk_address.device_index + 1);
		return index;
	}

	// Removes the VM's own disks (not CD-ROMs or attached volume groups) with their data.
	private void dropDisks(Vm v) {
		for (Iterator<Vm_disk> i = v.vm_disk_info.iterator(); i.hasNext();) {
			Vm_disk d = i.next();
			if (!d.is_cdrom && d.disk_address.volume_group_uuid == null) {
				data(d.disk_address.vmdisk_uuid).delete();
				i.remove();
			}
		}
	}

	private Vm_disk cloneToVm(Vm v, String sourceUuid, long size, String container, String bus) throws IOException {
		Vm_disk d = new Vm_disk();
		d.size = size;
		d.storage_container_uuid = container;
		d.disk_address.device_bus = bus != null ? bus : "SCSI";
		d.disk_address.device_index = nextDeviceIndex(v);
		d.disk_address.vmdisk_uuid = copy(sourceUuid);
		d.source_disk_address = new Disk_address();
		d.source_disk_address.vmdisk_uuid = sourceUuid;
		v.vm_disk_info.add(d);
		return d;
	}

	private static void addDisk(VgInfo g, int index, long size, String container, String vmdiskUuid) throws Exception {
		for (Vg_disk d : g.disk_list)
			if (d.index == index)
				throw new Exception("Volume group " + g.uuid + " already has a disk at index " + index);
		Vg_disk d = new Vg_disk();
		d.index = index;
		d.size = size;
		d.storage_container_uuid = container;
		d.vmdisk_uuid = vmdiskUuid;
		g.disk_list.add(d);
		g.disk_list.sort(Comparator.comparingInt(Vg_disk::getIndex));
	}

	public ErrorResponse<String> getAHVVersion(String hostUuid) {
		return call(c -> {
			if (c.version == null)
				throw new Exception("The cluster " + host + " reports no AHV version");
			return c.version;
		});
	}

	public ErrorResponse<String> getClusterDataIp() {
		return call(c -> {
			if (c.data_ip == null)
				throw new Exception("The cluster " + host + " has no iSCSI data services IP address");
			return c.data_ip;
		});
	}

	public ErrorResponse<List<Vm>> getVms() {
		return call(c -> c.vms);
	}

	public ErrorResponse<List<VM_Info>> getVMInfoList() {
		return call(c -> {
			List<VM_Info> list = new ArrayList<VM_Info>();
			for (Vm v : c.vms)
				list.add(new VM_Info(v, c.name, host, c.version));
			return list;
		});
	}

	public ErrorResponse<Vm> getVMByUUID_V2(String uuid) {
		return call(c -> vm(c, uuid));
	}

	public ErrorResponse<String> createVSBVM(Vm spec) {
		return call(c -> {
			if (spec.name == null || spec.name.trim().isEmpty())
				throw new Exception("The VM name is empty");
			Vm v = mapper.convertValue(spec, Vm.class);
			v.uuid = UUID.randomUUID().toString();
			v.power_state = "off";
			v.created_by = "VSB";
			c.vms.add(v);
			return v.uuid;
		});
	}

	public ErrorResponse<Boolean> updateVSBVM(String uuid, Vm spec) {
		return call(c -> {
			Vm v = vm(c, uuid);
			v.name = spec.name;
			v.description = spec.description;
			v.memory_mb = spec.memory_mb;
			v.num_vcpus = spec.num_vcpus;
			v.num_cores_per_vcpu = spec.num_cores_per_vcpu;
			v.boot = spec.boot;
			return true;
		});
	}

	public ErrorResponse<Boolean> setPowerStateOfVm(String uuid, String state) {
		return call(c -> {
			Vm v = vm(c, uuid);
			if (!"on".equalsIgnoreCase(state) && !"off".equalsIgnoreCase(state))
				throw new Exception("Unknown power state " + state);
			v.power_state = state.toLowerCase();
			return true;
		});
	}

	public ErrorResponse<Boolean> addNICsToVM(String uuid, List<Vm_nic> nics) {
		return call(c -> {
			Vm v = vm(c, uuid);
			for (Vm_nic nic : nics) {
				find(c.networks, n -> n.uuid, nic.network_uuid, "Network");
				if (nic.mac_address == null) {
					Random r = new Random();
					nic.mac_address = String.format("50:6b:8d:%02x:%02x:%02x", r.nextInt(256), r.nextInt(256), r.nextInt(256));
				}
				for (Vm_nic n : v.vm_nics)
					if (nic.mac_address.equalsIgnoreCase(n.mac_address))
						throw new Exception("VM " + uuid + " already has a NIC with MAC address " + n.mac_address);
				v.vm_nics.add(nic);
			}
			return true;
		});
	}

	public ErrorResponse<Boolean> deleteNICFromVM(String uuid, String mac) {
		return call(c -> {
			if (!vm(c, uuid).vm_nics.removeIf(n -> n.mac_address != null && n.mac_address.equalsIgnoreCase(mac)))
				throw new Exception("VM " + uuid + " has no NIC with MAC address " + mac);
			return true;
		});
	}

	public ErrorResponse<Boolean> detachAllDisksFromVm(String uuid) {
		return call(c -> {
			dropDisks(vm(c, uuid));
			return true;
		});
	}

	public ErrorResponse<Boolean> attachDisksToVm(String uuid, RequestOfAttachDisks request) {
		return call(c -> {
			Vm v = vm(c, uuid);
			for (Vm_diskV2 d : request.vm_disks) {
				if (d.clone_config == null || d.clone_config.disk_address == null)
					throw new Exception("A disk to attach must name the disk it is cloned from");
				Virtual_Disk source = find(disks(c), s -> s.uuid, d.clone_config.disk_address.vmdisk_uuid, "Virtual disk");
				cloneToVm(v, source.uuid, source.size, source.storage_container_uuid, d.clone_config.disk_address.device_bus);
			}
			return true;
		});
	}

	public ErrorResponse<Virtual_Disk> getVirtualDisk(String vmdiskUuid) {
		return call(c -> find(disks(c), s -> s.uuid, vmdiskUuid, "Virtual disk"));
	}

	public ErrorResponse<Storage_container> getStorageContainer(String uuid) {
		return call(c -> {
			Storage_container s = find(c.containers, t -> t.storage_container_uuid, uuid, "Storage container");
			s.usage_stats = new HashMap<String, String>();
			s.usage_stats.put("storage.capacity_bytes", String.valueOf(s.capacity));
			s.usage_stats.put("storage.free_bytes", String.valueOf(free(c, uuid)));
			return s;
		});
	}

	public ErrorResponse<String> createVMSanpshot(String vmUuid, String name) {
		return call(c -> {
			Vm v = vm(c, vmUuid);
			Snapshot_Info s = new Snapshot_Info();
			s.uuid = UUID.randomUUID().toString();
			s.snapshot_name = name;
			s.vm_uuid = v.uuid;
			// microseconds, each snapshot later than the ones before
			s.created_time = System.currentTimeMillis() * 1000;
			for (Snapshot_Info o : c.snapshots)
				s.created_time = Math.max(s.created_time, o.created_time + 1);
			s.vm_create_spec = mapper.convertValue(v, Vm.class);
			s.vm_create_spec.vm_disk_info = null;
			s.vm_create_spec.vm_disks = new ArrayList<Vm_diskV2>();
			for (Vm_disk d : v.vm_disk_info) {
				if (d.disk_address.volume_group_uuid != null)
					continue;
				Vm_diskV2 sd = new Vm_diskV2();
				sd.is_cdrom = d.is_cdrom;
				sd.size = d.size;
				sd.storage_container_uuid = d.storage_container_uuid;
				sd.disk_address.device_bus = d.disk_address.device_bus;
				sd.disk_address.device_index = String.valueOf(d.disk_address.device_index);
				if (!d.is_cdrom) {
					sd.clone_config = new Clone_config();
					sd.clone_config.disk_address = new Disk_addressV2();
					sd.clone_config.disk_address.vmdisk_uuid = copy(d.disk_address.vmdisk_uuid);
				}
				s.vm_create_spec.vm_disks.add(sd);
			}
			c.snapshots.add(s);
			return s.uuid;
		});
	}

	public ErrorResponse<List<Snapshot_Info>> getSnapshots(String vmUuid) {
		return call(c -> {
			vm(c, vmUuid);
			List<Snapshot_Info> list = new ArrayList<Snapshot_Info>();
			for (Snapshot_Info s : c.snapshots)
				if (s.vm_uuid.equalsIgnoreCase(vmUuid))
					list.add(s);
			return list;
		});
	}

	public ErrorResponse<Snapshot_Info> getSnapshot(String uuid) {
		return call(c -> snapshot(c, uuid));
	}

	public ErrorResponse<Boolean> deleteSnapshotByUuidV2(String uuid) {
		return call(c -> {
			Snapshot_Info s = snapshot(c, uuid);
			for (Vm_diskV2 d : s.vm_create_spec.vm_disks)
				if (d.clone_config != null)
					data(d.clone_config.disk_address.vmdisk_uuid).delete();
			c.snapshots.remove(s);
			return true;
		});
	}

	// The VM gets the snapshot's settings and new disks cloned from the snapshot's disks, and is off.
	public ErrorResponse<Boolean> restoreVmToSnapshot(String snapshotUuid, String vmUuid, boolean restoreNetwork) {
		return call(c -> {
			Snapshot_Info s = snapshot(c, snapshotUuid);
			Vm v = vm(c, vmUuid);
			if (!v.uuid.equalsIgnoreCase(s.vm_uuid))
				throw new Exception("Snapshot " + snapshotUuid + " is not a snapshot of VM " + vmUuid);
			Vm spec = s.vm_create_spec;
			v.name = spec.name;
			v.description = spec.description;
			v.memory_mb = spec.memory_mb;
			v.num_vcpus = spec.num_vcpus;
			v.num_cores_per_vcpu = spec.num_cores_per_vcpu;
			v.boot = spec.boot;
			if (restoreNetwork)
				v.vm_nics = spec.vm_nics;
			dropDisks(v);
			v.vm_disk_info.removeIf(d -> d.is_cdrom);
			for (Vm_diskV2 sd : spec.vm_disks) {
				Vm_disk d;
				if (sd.is_cdrom) {
					d = new Vm_disk();
					d.is_cdrom = true;
					d.disk_address.device_bus = sd.disk_address.device_bus;
					v.vm_disk_info.add(d);
				} else
					d = cloneToVm(v, sd.clone_config.disk_address.vmdisk_uuid, sd.size, sd.storage_container_uuid, sd.disk_address.device_bus);
				d.disk_address.device_index = Long.parseLong(sd.disk_address.device_index);
			}
			v.power_state = "off";
			return true;
		});
	}

	public ErrorResponse<List<VgInfo>> getVolumeGroupList() {
		return call(c -> new ArrayList<VgInfo>(c.volume_groups));
	}

	public ErrorResponse<VgInfo> getVolumeGroupConfiguration(String uuid) {
		return call(c -> vg(c, uuid));
	}

	// diskSizes: the size in bytes of each disk, as numbers or strings; disk i gets index i.
	public ErrorResponse<Boolean> createVolumeGroup(String name, String uuid, List<?> diskSizes, String containerUuid, String description) {
		return call(c -> {
			if (c.volume_groups.stream().anyMatch(g -> g.uuid.equalsIgnoreCase(uuid)))
				throw new Exception("Volume group " + uuid + " already exists");
			long need = 0;
			for (Object size : diskSizes)
				need += Long.parseLong(String.valueOf(size));
			if (need > free(c, containerUuid))
				throw new Exception("Not enough free space in storage container " + containerUuid);
			VgInfo g = new VgInfo();
			g.uuid = uuid;
			g.name = name;
			g.description = description;
			g.iscsi_target = "iqn.2010-06.com.nutanix:" + uuid;
			for (Object size : diskSizes)
				addDisk(g, g.disk_list.size(), Long.parseLong(String.valueOf(size)), containerUuid, UUID.randomUUID().toString());
			c.volume_groups.add(g);
			return true;
		});
	}

	public ErrorResponse<Boolean> addNewDiskToVgByIndex(String vgUuid, long size, String containerUuid, long index) {
		return call(c -> {
			VgInfo g = vg(c, vgUuid);
			if (size > free(c, containerUuid))
				throw new Exception("Not enough free space in storage container " + containerUuid);
			addDisk(g, (int) index, size, containerUuid, UUID.randomUUID().toString());
			return true;
		});
	}

	// Adds a copy of the disk at nfsFilePath (a Virtual_Disk's path) at the first free index.
	public ErrorResponse<Boolean> cloneDiskstoVolumeGroup(String containerUuid, String vgUuid, String nfsFilePath) {
		return call(c -> {
			VgInfo g = vg(c, vgUuid);
			Virtual_Disk source = find(disks(c), s -> s.nutanix_nfsfile_path, new File(nfsFilePath).getAbsolutePath(), "Virtual disk");
			int index = 0;
			for (Vg_disk d : g.disk_list)
				if (d.index == index)
					index++;
			addDisk(g, index, source.size, containerUuid, copy(source.uuid));
			return true;
		});
	}

	public ErrorResponse<String> cloneVolumeGroup(String uuid, String name, String newUuid) {
		return call(c -> {
			VgInfo source = vg(c, uuid);
			if (c.volume_groups.stream().anyMatch(g -> g.uuid.equalsIgnoreCase(newUuid)))
				throw new Exception("Volume group " + newUuid + " already exists");
			VgInfo g = new VgInfo();
			g.uuid = newUuid;
			g.name = name;
			g.description = source.description;
			g.iscsi_target = "iqn.2010-06.com.nutanix:" + newUuid;
			for (Vg_disk d : source.disk_list)
				addDisk(g, d.index, d.size, d.storage_container_uuid, copy(d.vmdisk_uuid));
			c.volume_groups.add(g);
			return newUuid;
		});
	}

	public ErrorResponse<Boolean> updateVolumeGroup(String uuid, String description) {
		return call(c -> {
			vg(c, uuid).description = description;
			return true;
		});
	}

	public ErrorResponse<Boolean> DeleteVolumeGroup(String uuid) {
		return call(c -> {
			VgInfo g = vg(c, uuid);
			if (!g.attachment_list.isEmpty() || !g.iscsi_clients.isEmpty())
				throw new Exception("Volume group " + uuid + " is still attached");
			for (Vg_disk d : g.disk_list)
				data(d.vmdisk_uuid).delete();
			c.volume_groups.remove(g);
			return true;
		});
	}

	public ErrorResponse<Boolean> attachVmToVolumeGrp(String vmUuid, String vgUuid) {
		return call(c -> {
			Vm v = vm(c, vmUuid);
			VgInfo g = vg(c, vgUuid);
			if (g.attachment_list.stream().anyMatch(a -> a.vm_uuid.equalsIgnoreCase(v.uuid)))
				throw new Exception("Volume group " + vgUuid + " is already attached to VM " + vmUuid);
			Attached_Vm a = new Attached_Vm();
			a.vm_uuid = v.uuid;
			g.attachment_list.add(a);
			Vm_disk d = new Vm_disk();
			d.disk_address.volume_group_uuid = g.uuid;
			d.disk_address.device_index = nextDeviceIndex(v);
			v.vm_disk_info.add(d);
			return true;
		});
	}

	public ErrorResponse<Boolean> detachVmToVolumeGrp(String vmUuid, String vgUuid) {
		return call(c -> {
			Vm v = vm(c, vmUuid);
			if (!vg(c, vgUuid).attachment_list.removeIf(a -> a.vm_uuid.equalsIgnoreCase(v.uuid)))
				throw new Exception("Volume group " + vgUuid + " is not attached to VM " + vmUuid);
			v.vm_disk_info.removeIf(d -> vgUuid.equalsIgnoreCase(d.disk_address.volume_group_uuid));
			return true;
		});
	}

	public ErrorResponse<String> getIQNofVolumeGroup(String vgUuid) {
		return call(c -> vg(c, vgUuid).iscsi_target);
	}

	public ErrorResponse<Boolean> attachIsciClientToVolGrp(String vgUuid, String iqn) {
		return call(c -> {
			VgInfo g = vg(c, vgUuid);
			if (!g.iscsi_clients.contains(iqn))
				g.iscsi_clients.add(iqn);
			return true;
		});
	}

	public ErrorResponse<Boolean> detachIsciClientToVolGrp(String vgUuid, String iqn) {
		return call(c -> {
			if (!vg(c, vgUuid).iscsi_clients.remove(iqn))
				throw new Exception("The iSCSI client " + iqn + " is not attached to volume group " + vgUuid);
			return true;
		});
	}
}
