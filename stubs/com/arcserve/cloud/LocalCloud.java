// Stand-in for the cloud client library: the compute and storage clients of one account and region,
// kept in <arcflash.cloud.dir>/<account>/<region>/: state.json (instances, volumes, snapshots, nics,
// subnets, securityGroups), volumes/<id> and snapshots/<id> (data), objects/<bucket>/<prefix>/<name>,
// blobs/<storage account>/<container>/<blob> with metadata in <blob>.json and snapshots in
// .snapshots/<blob>/<id>. accounts.properties in the cloud folder holds the valid keys (account=key).
package com.arcserve.cloud;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.exception.CloudNotAuthenticatedException;
import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.model.CloudCredentials;
import com.arcserve.cloud.model.CloudProxy;
import com.arcserve.cloud.model.compute.*;
import com.arcserve.cloud.request.*;

import standin.StandInFiles;

class LocalCloud implements ICloudCompute, ICloudStorage {
	private static final Object LOCK = new Object();
	private String account, region, resourceGroup;

	private interface Op<T> {
		T run(JSONObject s) throws Exception;
	}

	static File root() {
		return new File(System.getProperty("arcflash.cloud.dir", "target/cloud"));
	}

	/**
	 * The proxy argument is ignored in this stub, and no provider is contacted. The key is
	 * compared with accounts.properties in the local cloud folder instead. A missing file or a
	 * null ID or key fails with AuthFailure.
	 */
	public void connect(CloudCredentials c, CloudProxy proxy) throws CloudException {
		File f = new File(root(), "accounts.properties");
		Properties keys;
		try {
			keys = f.isFile() ? StandInFiles.load(f) : new Properties();
		} catch (IOException e) {
			throw new CloudException("InternalError", e.getMessage());
		}
		if (c.getClientID() == null || c.getClientKey() == null || !c.getClientKey().equals(keys.getProperty(c.getClientID())))
			throw new CloudNotAuthenticatedException("AuthFailure", "The account " + c.getClientID() + " or its key is not valid.");
		account = c.getClientID();
		region = c.getCloudRegion();
	}

	public void setRegion(String region) { this.region = region; }
	public void setStorageRegion(String region) { this.region = region; }
	public void setResourceGroup(String resourceGroup) { this.resourceGroup = resourceGroup; }
	public void disconnect() { account = null; }

	private File dir(String... names) throws CloudComputeException {
		if (account == null)
			throw new CloudComputeException("AuthFailure", "Not connected.");
		File f = new File(new File(root(), account), String.valueOf(region));
		for (String n : names)
			f = new File(f, n);
		return f;
	}

	private <T> T run(Op<T> op, boolean state) throws CloudComputeException {
		synchronized (LOCK) {
			File f = new File(dir(), "state.json");
			try {
				JSONObject s = !state ? null : f.isFile() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
				T r = op.run(s);
				if (state) {
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), s.toString(1).getBytes(StandardCharsets.UTF_8));
				}
				return r;
			} catch (CloudComputeException e) {
				throw e;
			} catch (Exception e) {
				throw new CloudComputeException("InternalError", e.toString());
			}
		}
	}

	private <T> T tx(Op<T> op) throws CloudComputeException {
		return run(op, true);
	}

	private static CloudComputeException fail(String code, String message) {
		return new CloudComputeException(code, message);
	}

	private static JSONObject sec(JSONObject s, String name) {
		JSONObject o = s.optJSONObject(name);
		if (o == null)
			s.put(name, o = new JSONObject());
		return o;
	}

	private static JSONObject find(JSONObject s, String sec, String id, String code) throws CloudComputeException {
		JSONObject o = sec(s, sec).optJSONObject(id);
		if (o == null)
			throw fail(code, "The " + sec + " entry '" + id + "' does not exist.");
		return o;
	}

	private static String newId(String prefix) {
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 17);
	}

	private static List<String> strings(JSONArray a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getString(i));
		return l;
	}

	private static int seq(JSONObject s) {
		int n = s.optInt("seq") + 1;
		s.put("seq", n);
		return n;
	}

	private static String addNic(JSONObject s, String instanceId, int index, String subnetId, List<String> groups, List<String> ips) {
		if (ips == null || ips.isEmpty()) {
			JSONObject sub = subnetId == null ? null : sec(s, "subnets").optJSONObject(subnetId);
			String cidr = sub == null ? "10.0.0.0/24" : sub.optString("cidr", "10.0.0.0/24");
			ips = Collections.singletonList(cidr.substring(0, cidr.lastIndexOf('.') + 1) + (4 + seq(s) % 250));
		}
		String id = newId("eni-");
		JSONObject n = new JSONObject().put("subnetId", subnetId).put("groups", groups).put("privateIps", ips);
		if (instanceId != null)
			n.put("instanceId", instanceId).put("deviceIndex", index).put("attachmentId", newId("eni-attach-"));
		sec(s, "nics").put(id, n);
		return id;
	}

	private static String byName(JSONObject s, String name, String group) {
		JSONObject all = sec(s, "instances");
		for (String id : all.keySet()) {
			JSONObject o = all.getJSONObject(id);
			if (o.optString("name").equals(name) && !"Terminated".equals(o.optString("state"))
					&& (group == null || group.equalsIgnoreCase(o.optString("resourceGroup", group))))
				return id;
		}
		return null;
	}

	private static CloudInstance instance(JSONObject s, String id) {
		JSONObject o = sec(s, "instances").optJSONObject(id);
		if (o == null)
			return null;
		CloudInstance i = new CloudInstance();
		i.setInstanceId(id);
		i.setInstanceName(o.optString("name", null));
		i.setInstanceType(o.optString("type", null));
		i.setInstanceDesc(o.optString("desc", null));
		i.setAvailabilityZone(o.optString("zone", null));
		i.setVpcId(o.optString("vpcId", null));
		i.setImageId(o.optString("imageId", null));
		i.setPlatform(o.optString("platform", null));
		i.setArchitecture(o.optString("architecture", null));
		i.setPublicIpAddress(o.optString("publicIp"));
		i.setState(CloudInstanceState.valueOf(o.optString("state", "Running")));
		i.setSecurityGroups(strings(o.optJSONArray("securityGroups")));
		JSONObject nics = sec(s, "nics"), vols = sec(s, "volumes");
		List<CloudNetworkInterface> ns = new ArrayList<CloudNetworkInterface>();
		for (String nid : nics.keySet()) {
			JSONObject n = nics.getJSONObject(nid);
			if (!id.equals(n.optString("instanceId")))
				continue;
			CloudNetworkInterface ni = new CloudNetworkInterface();
			ni.setNetworkId(nid);
			ni.setAttachmentId(n.optString("attachmentId", null));
			ni.setSubnetId(n.optString("subnetId", null));
			ni.setGroups(strings(n.optJSONArray("groups")));
			ni.setDeviceIndex(n.optInt("deviceIndex"));
			ns.add(ni);
		}
		ns.sort(Comparator.comparingInt(CloudNetworkInterface::getDeviceIndex));
		List<String> ips = new ArrayList<String>();
		for (CloudNetworkInterface ni : ns)
			ips.addAll(strings(nics.getJSONObject(ni.getNetworkId()).optJSONArray("privateIps")));
		i.setNetworkInterfaces(ns);
		i.setPrivateIpAddress(ips);
		List<CloudBlockDeviceMapping> ds = new ArrayList<CloudBlockDeviceMapping>();
		for (String vid : vols.keySet()) {
			JSONObject v = vols.getJSONObject(vid);
			if (id.equals(v.optString("instanceId")))
				ds.add(new CloudBlockDeviceMapping(v.getString("device"), vid, v.optString("snapshotId")));
		}
		ds.sort(Comparator.comparing(CloudBlockDeviceMapping::getDeviceName));
		i.setBlockMapping(ds);
		return i;
	}

	private static JSONObject live(JSONObject s, String id) throws CloudComputeException {
		JSONObject o = find(s, "instances", id, "InvalidInstanceID.NotFound");
		if ("Terminated".equals(o.optString("state")))
			throw fail("IncorrectInstanceState", "The instance " + id + " is terminated.");
		return o;
	}

	private static JSONObject stopped(JSONObject s, String id) throws CloudComputeException {
		JSONObject o = live(s, id);
		if (!"Stopped".equals(o.optString("state")))
			throw fail("IncorrectInstanceState", "The instance " + id + " is not stopped.");
		return o;
	}

	private static void checkGroups(JSONObject s, List<String> groups) throws CloudComputeException {
		for (String g : groups == null ? Collections.<String>emptyList() : groups)
			find(s, "securityGroups", g, "InvalidGroup.NotFound");
	}

	public CloudInstance createCloudInstance(CloudInstance in, boolean powerOn) throws CloudComputeException {
		return tx(s -> {
			String zone = in.getAvailabilityZone();
			if (zone == null || in.getImageId() == null || in.getImageId().isEmpty())
				throw fail("MissingParameter", "The availability zone or the image is missing.");
			checkGroups(s, in.getSecurityGroups());
			String id = newId("i-");
			JSONObject o = new JSONObject().put("name", in.getInstanceName()).put("type", in.getInstanceType()).put("desc", in.getInstanceDesc())
					.put("zone", zone).put("imageId", in.getImageId()).put("platform", in.getPlatform()).put("architecture", in.getArchitecture())
					.put("state", powerOn ? "Running" : "Stopped").put("securityGroups", in.getSecurityGroups());
			List<CloudNetworkInterface> nics = in.getNetworkInterfaces() == null ? Collections.<CloudNetworkInterface>emptyList() : in.getNetworkInterfaces();
			for (int k = 0; k < nics.size(); k++) {
				CloudNetworkInterface ni = nics.get(k);
				if (ni.getSubnetId() != null) {
					JSONObject sub = find(s, "subnets", ni.getSubnetId(), "InvalidSubnetID.NotFound");
					if (!zone.equalsIgnoreCase(sub.optString("zone")))
						throw fail("InvalidParameterValue", "The subnet " + ni.getSubnetId() + " is not in " + zone + ".");
					o.put("vpcId", sub.optString("vpcId"));
				}
				checkGroups(s, ni.getGroups());
				addNic(s, id, k, ni.getSubnetId(), ni.getGroups(), null);
				// Public addresses come from the shared counter in state.json, not from a provider
				// address pool. The value 1 + counter mod 250 repeats after 250 assignments.
				if (ni.isAssignPublicIp())
					o.put("publicIp", "203.0.113." + (1 + seq(s) % 250));
			}
			sec(s, "instances").put(id, o);
			// Every instance gets a 30 GiB gp2 root volume at /dev/sda1 with an empty data file,
			// whatever the image is. On a real provider the image decides the root volume.
			String root = newId("vol-");
			dir("volumes").mkdirs();
			dir("volumes", root).createNewFile();
			sec(s, "volumes").put(root, new JSONObject().put("name", in.getInstanceName()).put("zone", zone).put("size", 30)
					.put("type", "gp2").put("instanceId", id).put("device", "/dev/sda1"));
			return instance(s, id);
		});
	}

	public CloudInstance getInstance(CloudInstanceRequest r) throws CloudComputeException {
		return tx(s -> instance(s, r.getInstanceId() != null ? r.getInstanceId() : byName(s, r.getInstanceName(), r.getResourceGroup())));
	}

	public CloudInstanceStatus getInstanceStatus(CloudInstanceRequest r) throws CloudComputeException {
		return tx(s -> {
			String id = byName(s, r.getInstanceName(), r.getResourceGroup());
			JSONObject o = sec(s, "instances").optJSONObject(id);
			return o == null ? null : new CloudInstanceStatus(id, o.optString("sessionGuid", null));
		});
	}

	public boolean startInstance(CloudInstanceRequest r) throws CloudComputeException {
		return tx(s -> {
			JSONObject o = live(s, r.getInstanceId()).put("state", "Running");
			if (r.getIp() != null)
				o.put("publicIp", r.getIp());
			return true;
		});
	}

	public boolean stopInstance(CloudInstanceRequest r) throws CloudComputeException {
		return tx(s -> live(s, r.getInstanceId()).put("state", "Stopped") != null);
	}

	public void terminateInstance(CloudInstanceRequest r) throws CloudComputeException {
		tx(s -> {
			String id = r.getInstanceId();
			live(s, id).put("state", "Terminated").remove("publicIp");
			JSONObject vols = sec(s, "volumes"), nics = sec(s, "nics");
			for (String vid : new ArrayList<String>(vols.keySet())) {
				JSONObject v = vols.getJSONObject(vid);
				if (!id.equals(v.optString("instanceId")))
					continue;
				v.remove("instanceId");
				v.remove("device");
				if (r.isDeleteAll()) {
					vols.remove(vid);
					dir("volumes", vid).delete();
				}
			}
			for (String nid : new ArrayList<String>(nics.keySet())) {
				JSONObject n = nics.getJSONObject(nid);
				if (id.equals(n.optString("instanceId")) && n.optInt("deviceIndex") == 0)
					nics.remove(nid);
				else if (id.equals(n.optString("instanceId")))
					n.remove("instanceId");
			}
			return null;
		});
	}

	public void assignInstanceType(String instanceId, String instanceType) throws CloudComputeException {
		tx(s -> stopped(s, instanceId).put("type", instanceType));
	}

	public boolean modifyInstanceSettings(CloudModifyInstanceRequest r) throws CloudComputeException {
		return tx(s -> {
			JSONObject o = stopped(s, r.getInstanceId());
			Map<String, String> m = r.getModifyAttributeMap();
			if (m.get("InstanceType") != null)
				o.put("type", m.get("InstanceType"));
			if (m.get("ENA") != null)
				o.put("ena", m.get("ENA"));
			return true;
		});
	}

	public void assignSecurityGroup(String instanceId, List<String> groups) throws CloudComputeException {
		tx(s -> {
			checkGroups(s, groups);
			live(s, instanceId).put("securityGroups", groups);
			JSONObject nics = sec(s, "nics");
			for (String nid : nics.keySet())
				if (instanceId.equals(nics.getJSONObject(nid).optString("instanceId")) && nics.getJSONObject(nid).optInt("deviceIndex") == 0)
					nics.getJSONObject(nid).put("groups", groups);
			return null;
		});
	}

	public void UpdateInstanceName(String instanceId, String name) throws CloudComputeException {
		tx(s -> live(s, instanceId).put("name", name));
	}

	/**
	 * Returns at once, true only while the stored state is Running. It does not wait for any
	 * status checks to pass.
	 */
	public boolean waitInstanceStatusChecks(String instanceId) throws CloudComputeException {
		return tx(s -> "Running".equals(live(s, instanceId).optString("state")));
	}

	public CloudSubnet getCloudSubnet(CloudSubnetRequest r) throws CloudComputeException {
		return tx(s -> {
			JSONObject o = sec(s, "subnets").optJSONObject(r.getSubnetId());
			return o == null ? null : new CloudSubnet(o.optString("zone"));
		});
	}

	public CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest r) throws CloudComputeException {
		return tx(s -> {
			JSONObject all = sec(s, "securityGroups");
			for (String id : all.keySet()) {
				JSONObject g = all.getJSONObject(id);
				if (r.getSecurityGroupId() != null ? id.equals(r.getSecurityGroupId()) : g.optString("name").equals(r.getSecurityGroupName())
						&& (r.getResourceGroup() == null || r.getResourceGroup().equalsIgnoreCase(g.optString("resourceGroup"))))
					return new CloudSecurityGroup(g.optString("vpcId"));
			}
			return null;
		});
	}

	public String createNetworkInterface(CloudNetworkRequest r) throws CloudComputeException {
		return tx(s -> {
			find(s, "subnets", r.getSubnetId(), "InvalidSubnetID.NotFound");
			checkGroups(s, r.getGroups());
			return addNic(s, null, 0, r.getSubnetId(), r.getGroups(), r.getPrivateIpAddresses());
		});
	}

	public void attachNetworkInterface(CloudNetworkRequest r) throws CloudComputeException {
		tx(s -> {
			live(s, r.getInstanceId());
			JSONObject n = find(s, "nics", r.getNetworkInterfaceId(), "InvalidNetworkInterfaceID.NotFound"), nics = sec(s, "nics");
			if (n.has("instanceId"))
				throw fail("InvalidNetworkInterface.InUse", "The interface " + r.getNetworkInterfaceId() + " is attached.");
			for (String nid : nics.keySet())
				if (r.getInstanceId().equals(nics.getJSONObject(nid).optString("instanceId")) && nics.getJSONObject(nid).optInt("deviceIndex") == r.getDeviceIndex())
					throw fail("InvalidParameterValue", "The device index " + r.getDeviceIndex() + " is in use.");
			return n.put("instanceId", r.getInstanceId()).put("deviceIndex", r.getDeviceIndex()).put("attachmentId", newId("eni-attach-"));
		});
	}

	public void detachNetworkInterface(CloudNetworkRequest r) throws CloudComputeException {
		tx(s -> {
			JSONObject nics = sec(s, "nics");
			for (String nid : nics.keySet()) {
				JSONObject n = nics.getJSONObject(nid);
				if (n.optString("attachmentId").equals(r.getAttachmentId())) {
					if (n.optInt("deviceIndex") == 0)
						throw fail("OperationNotPermitted", "The primary interface cannot be detached.");
					n.remove("instanceId");
					n.remove("attachmentId");
					return n;
				}
			}
			throw fail("InvalidAttachmentID.NotFound", "The attachment " + r.getAttachmentId() + " does not exist.");
		});
	}

	public void deleteNetworkInterface(CloudNetworkRequest r) throws CloudComputeException {
		tx(s -> {
			if (find(s, "nics", r.getNetworkInterfaceId(), "InvalidNetworkInterfaceID.NotFound").has("instanceId"))
				throw fail("InvalidNetworkInterface.InUse", "The interface " + r.getNetworkInterfaceId() + " is attached.");
			return sec(s, "nics").remove(r.getNetworkInterfaceId());
		});
	}

	private static CloudDisk disk(JSONObject s, String id) {
		JSONObject v = sec(s, "volumes").optJSONObject(id);
		if (v == null)
			return null;
		CloudDisk d = new CloudDisk();
		d.setVolumeId(id);
		d.setAvailabilityZone(v.optString("zone", null));
		d.setSize(v.getInt("size"));
		d.setSnapshotId(v.optString("snapshotId", null));
		d.setVolumeType(v.optString("type", null));
		d.setDiskName(v.optString("name", null));
		d.setDiskDesc(v.optString("desc", null));
		return d;
	}

	public CloudDisk createCloudDisk(CloudDisk p) throws CloudComputeException {
		return tx(s -> {
			Integer size = p.getSize();
			String snap = p.getSnapshotId(), id = newId("vol-");
			File data = dir("volumes", id);
			data.getParentFile().mkdirs();
			if (p.getAvailabilityZone() == null || (size == null && (snap == null || snap.isEmpty())))
				throw fail("MissingParameter", "The availability zone or the size is missing.");
			if (snap != null && !snap.isEmpty()) {
				JSONObject sn = find(s, "snapshots", snap, "InvalidSnapshot.NotFound");
				if (progress(sn) < 100)
					throw fail("IncorrectState", "The snapshot " + snap + " is pending.");
				if (size == null)
					size = sn.getInt("volumeSize");
				else if (size < sn.getInt("volumeSize"))
					throw fail("InvalidParameterValue", "The size is smaller than the snapshot's " + sn.getInt("volumeSize") + " GiB.");
				Files.copy(dir("snapshots", snap).toPath(), data.toPath());
			} else
				data.createNewFile();
			sec(s, "volumes").put(id, new JSONObject().put("name", p.getDiskName()).put("desc", p.getDiskDesc()).put("zone", p.getAvailabilityZone())
					.put("size", size).put("type", p.getVolumeType()).put("iopsRatio", p.getIopsRatio()).put("snapshotId", snap));
			return disk(s, id);
		});
	}

	public CloudDisk getCloudDisk(String volumeId) throws CloudComputeException {
		return tx(s -> disk(s, volumeId));
	}

	private static void attach(JSONObject s, String instanceId, String volumeId) throws CloudComputeException {
		JSONObject o = live(s, instanceId), v = find(s, "volumes", volumeId, "InvalidVolume.NotFound"), vols = sec(s, "volumes");
		if (v.has("instanceId"))
			throw fail("VolumeInUse", "The volume " + volumeId + " is attached.");
		if (!v.optString("zone").equalsIgnoreCase(o.optString("zone")))
			throw fail("InvalidVolume.ZoneMismatch", "The volume " + volumeId + " is not in " + o.optString("zone") + ".");
		List<String> used = new ArrayList<String>();
		for (String vid : vols.keySet())
			if (instanceId.equals(vols.getJSONObject(vid).optString("instanceId")))
				used.add(vols.getJSONObject(vid).getString("device"));
		String device = "/dev/sda1";
		for (char c = 'f'; used.contains(device); c++)
			device = "xvd" + c;
		v.put("instanceId", instanceId).put("device", device);
	}

	public void attachCloudDisk(CloudDiskRequest r) throws CloudComputeException {
		tx(s -> {
			attach(s, r.getInstanceId(), r.getVolumeId());
			return null;
		});
	}

	public void detachCloudDisk(CloudDiskRequest r) throws CloudComputeException {
		tx(s -> {
			JSONObject v = find(s, "volumes", r.getVolumeId(), "InvalidVolume.NotFound");
			if (!v.has("instanceId"))
				throw fail("IncorrectState", "The volume " + r.getVolumeId() + " is not attached.");
			if (r.getInstanceId() != null && !r.getInstanceId().isEmpty() && !r.getInstanceId().equals(v.getString("instanceId")))
				throw fail("InvalidAttachment.NotFound", "The volume " + r.getVolumeId() + " is not attached to " + r.getInstanceId() + ".");
			v.remove("instanceId");
			return v.remove("device");
		});
	}

	public void deleteCloudDisk(String volumeId) throws CloudComputeException {
		tx(s -> {
			if (find(s, "volumes", volumeId, "InvalidVolume.NotFound").has("instanceId"))
				throw fail("VolumeInUse", "The volume " + volumeId + " is attached.");
			sec(s, "volumes").remove(volumeId);
			return dir("volumes", volumeId).delete();
		});
	}

	/**
	 * Progress comes from elapsed time over the arcflash.cloud.snapshotSeconds system property,
	 * not from copied data. If the property is unset or 0, every snapshot is complete at once.
	 * With 10 seconds, a snapshot 4 seconds old reports 40%.
	 */
	private static int progress(JSONObject snapshot) {
		long d = Long.getLong("arcflash.cloud.snapshotSeconds", 0) * 1000;
		return d <= 0 ? 100 : (int) Math.min(100, (System.currentTimeMillis() - snapshot.getLong("started")) * 100 / d);
	}

	private static CloudSnapshot snapshot(JSONObject s, String id) {
		JSONObject o = sec(s, "snapshots").optJSONObject(id);
		if (o == null)
			return null;
		CloudSnapshot c = new CloudSnapshot();
		int p = progress(o);
		c.setId(id);
		c.setName(o.optString("name", null));
		c.setVolumeId(o.getString("volumeId"));
		c.setVolumeSize(o.getInt("volumeSize"));
		c.setDescription(o.optString("desc", null));
		c.setProgress(p + "%");
		c.setState(p < 100 ? "pending" : "completed");
		return c;
	}

	public CloudSnapshot createCloudDiskSnapshot(CloudSnapshotRequest r) throws CloudComputeException {
		CloudSnapshot c = tx(s -> {
			JSONObject v = find(s, "volumes", r.getVolumeId(), "InvalidVolume.NotFound");
			String id = newId("snap-");
			File data = dir("snapshots", id);
			data.getParentFile().mkdirs();
			Files.copy(dir("volumes", r.getVolumeId()).toPath(), data.toPath());
			sec(s, "snapshots").put(id, new JSONObject().put("volumeId", r.getVolumeId()).put("volumeSize", v.getInt("size"))
					.put("name", r.getName()).put("desc", r.getDescription()).put("started", System.currentTimeMillis()));
			return snapshot(s, id);
		});
		String id = c.getId();
		while (r.isWaitToCompleted() && !"completed".equals(c.getState())) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
			c = tx(s -> snapshot(s, id));
		}
		return c;
	}

	public CloudSnapshot getSnapshot(CloudSnapshotRequest r) throws CloudComputeException {
		return tx(s -> snapshot(s, r.getSnapshotId()));
	}

	public void deleteCloudDiskSnapshot(CloudSnapshotRequest r) throws CloudComputeException {
		tx(s -> {
			find(s, "snapshots", r.getSnapshotId(), "InvalidSnapshot.NotFound");
			sec(s, "snapshots").remove(r.getSnapshotId());
			return dir("snapshots", r.getSnapshotId()).delete();
		});
	}

	public String isDiskExist(String diskName) throws CloudComputeException {
		return tx(s -> {
			JSONObject vols = sec(s, "volumes");
			for (String id : vols.keySet())
				if (vols.getJSONObject(id).optString("name").equals(diskName))
					return id;
			return null;
		});
	}

	public String createDiskFormVHD(CloudCreateDiskRequest r) throws CloudComputeException {
		return tx(s -> {
			// The VHD URL is read as a local file URI and copied as the disk data, so nothing is
			// fetched from blob storage. A non-file scheme makes new File throw, which run reports
			// as InternalError.
			File vhd = new File(URI.create(r.getVhdURL()));
			if (!vhd.isFile())
				throw fail("BlobNotFound", "The VHD " + r.getVhdURL() + " does not exist.");
			String id = newId("disk-");
			dir("volumes").mkdirs();
			Files.copy(vhd.toPath(), dir("volumes", id).toPath());
			sec(s, "volumes").put(id, new JSONObject().put("name", r.getName()).put("zone", "").put("size", r.getSize())
					.put("osDisk", r.getDiskType() == 1L).put("uefi", r.isUEFI()));
			return id;
		});
	}

	public String createVMFromVHD(CloudCreateVMRequest r) throws CloudComputeException {
		return tx(s -> {
			String id = newId("vm-");
			JSONObject o = new JSONObject().put("name", r.getVmName()).put("type", r.getSize()).put("zone", "").put("state", "Running")
					.put("resourceGroup", resourceGroup).put("sessionGuid", r.getSessionGuid());
			sec(s, "instances").put(id, o);
			for (String disk : r.getDiskIDs())
				attach(s, id, disk);
			List<CloudCreateVMRequest.AzureNetworkInterface> nics = r.getNetworkInterfaces();
			for (int k = 0; nics != null && k < nics.size(); k++) {
				CloudCreateVMRequest.AzureNetworkInterface n = nics.get(k);
				addNic(s, id, k, n.networkName + "/" + n.subnetName, Collections.singletonList(n.securityGroupName), null);
				if (n.enableAssignPublicIP)
					o.put("publicIp", "203.0.113." + (1 + seq(s) % 250));
			}
			return id;
		});
	}

	public String getStorageAccountConnectionString(String storageAccount) throws CloudComputeException {
		// Gives a file URI for the local blobs folder and no account key, unlike Azure connection
		// strings, which carry AccountName and AccountKey for an HTTPS endpoint.
		return "DefaultEndpointsProtocol=file;AccountName=" + storageAccount + ";BlobEndpoint=" + dir("blobs", storageAccount).getAbsoluteFile().toURI();
	}

	private File blob(CloudBlobSnapshotRequest r, String... names) throws CloudComputeException {
		File f = dir("blobs", r.getStorageAccount(), r.getContainer());
		for (String n : names)
			f = new File(f, n);
		return f;
	}

	private static HashMap<String, String> meta(File f) throws IOException {
		HashMap<String, String> m = new HashMap<String, String>();
		File j = new File(f.getPath() + ".json");
		if (j.isFile()) {
			JSONObject o = new JSONObject(new String(Files.readAllBytes(j.toPath()), StandardCharsets.UTF_8));
			for (String k : o.keySet())
				m.put(k, o.getString(k));
		}
		return m;
	}

	private static BlobSnapshot blobSnapshot(String name, String snapshotID, File f) throws IOException {
		return new BlobSnapshot(name, snapshotID, f.getAbsoluteFile().toURI().toString(), f.length(), meta(f));
	}

	private File existing(File f) throws CloudComputeException {
		if (!f.isFile())
			throw fail("BlobNotFound", "The blob " + f.getName() + " does not exist.");
		return f;
	}

	public HashMap<String, String> getBlobFileMetadata(CloudBlobSnapshotRequest r) throws CloudComputeException {
		return run(s -> meta(existing(blob(r, r.getSource()))), false);
	}

	public BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest r) throws CloudComputeException {
		return run(s -> {
			File b = existing(blob(r, r.getSource())), f;
			String id;
			do {
				id = Instant.now().toString();
				f = blob(r, ".snapshots", r.getSource(), id);
			} while (f.exists());
			f.getParentFile().mkdirs();
			Files.copy(b.toPath(), f.toPath());
			Files.write(Paths.get(f.getPath() + ".json"), new JSONObject(r.getMetadata() != null ? r.getMetadata() : meta(b)).toString().getBytes(StandardCharsets.UTF_8));
			return blobSnapshot(r.getSource(), id, f);
		}, false);
	}

	public SortedSet<BlobSnapshot> listBlobSnapshot(CloudBlobSnapshotRequest r) throws CloudComputeException {
		return run(s -> {
			File c = blob(r);
			if (!c.isDirectory())
				throw fail("ContainerNotFound", "The container " + r.getContainer() + " does not exist.");
			SortedSet<BlobSnapshot> set = new TreeSet<BlobSnapshot>();
			String[] names = r.getSource() != null ? new String[] { r.getSource() } : r.isSnapshot() ? new File(c, ".snapshots").list() : c.list();
			for (String name : names == null ? new String[0] : names) {
				File f = new File(c, name);
				if (!r.isSnapshot() && f.isFile() && !name.endsWith(".json"))
					set.add(blobSnapshot(name, null, f));
				String[] ids = r.isSnapshot() ? blob(r, ".snapshots", name).list() : null;
				for (String id : ids == null ? new String[0] : ids)
					if (!id.endsWith(".json"))
						set.add(blobSnapshot(name, id, blob(r, ".snapshots", name, id)));
			}
			return set;
		}, false);
	}

	public void deleteBlobSnapshot(CloudBlobSnapshotRequest r) throws CloudComputeException {
		run(s -> {
			File f = existing(blob(r, ".snapshots", r.getSource(), r.getSnapshotID()));
			new File(f.getPath() + ".json").delete();
			return f.delete();
		}, false);
	}

	public boolean revertBlobSnapshot(CloudBlobSnapshotRequest r) throws CloudComputeException {
		return run(s -> {
			File f = existing(blob(r, ".snapshots", r.getSource(), r.getSnapshotID())), to = blob(r, r.getRevertToDest());
			Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(Paths.get(f.getPath() + ".json"), Paths.get(to.getPath() + ".json"), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}, false);
	}

	private File object(CloudObjectRequest r) throws CloudComputeException {
		File f = dir("objects", r.getContainer() != null ? r.getContainer() : r.getBucketName());
		if (r.getObjectPrefix() != null && !r.getObjectPrefix().isEmpty())
			f = new File(f, r.getObjectPrefix());
		return r.getRemoteName() == null ? f : new File(f, r.getRemoteName());
	}

	public boolean uploadFile(CloudObjectRequest r) throws CloudComputeException {
		return run(s -> {
			File f = object(r);
			f.getParentFile().mkdirs();
			Files.copy(Paths.get(r.getFileName()), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}, false);
	}

	public InputStream getFile(CloudObjectRequest r) throws CloudComputeException {
		return run(s -> {
			File f = object(r);
			if (!f.isFile())
				throw fail("NoSuchKey", "The specified key does not exist: " + r.getObjectPrefix() + "/" + r.getRemoteName());
			return new ByteArrayInputStream(Files.readAllBytes(f.toPath()));
		}, false);
	}

	public boolean deleteFile(CloudObjectRequest r) throws CloudComputeException {
		return run(s -> object(r).delete() || true, false);
	}

	public boolean deleteFolder(CloudObjectRequest r) throws CloudComputeException {
		return run(s -> {
			File f = object(r);
			if (f.exists())
				StandInFiles.deleteTree(f.toPath());
			return true;
		}, false);
	}

	public boolean checkIfFolderExist(CloudObjectRequest r) throws CloudComputeException {
		return run(s -> object(r).exists(), false);
	}
}
