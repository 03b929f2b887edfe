/*
 * Looks up, counts and deletes a VM's snapshots through a Nutanix manager, classifying them by
 * name. A name containing "Bootable" (case-sensitive) marks a bootable snapshot; any other is a
 * session snapshot. Each method fetches the list afresh, and a thrown error or empty result gives
 * null, 0 or no action. Ordering comes from Snapshot_Info's natural ordering through a TreeSet,
 * which also drops entries that compare as equal.
 */
package com.ca.arcflash.ha.model.manager;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.VgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class NutanixSnapshotManager 
{
	private  N2P_Export nutanixMgr = null;
	
	public NutanixSnapshotManager(N2P_Export nutanixMgr)
	{
		this.nutanixMgr = nutanixMgr;
		
	}
	
	public String getSnapshot(String vmUUID, String sessGuid, boolean isBootable)
	{
		List<Snapshot_Info> snapshots = new ArrayList<Snapshot_Info>();
		try
		{
			ErrorResponse<List<Snapshot_Info>> response = nutanixMgr.getSnapshots(vmUUID);
			snapshots = response.getResult();
		}catch(Exception e)
		{
			return null;
		}
		if(snapshots == null || snapshots.size() == 0)
		{
			return null;
		}
				
		// The TreeSet imposes the order that decides which match is found first.
		SortedSet<Snapshot_Info> sortedSnapshots = new TreeSet<Snapshot_Info>();
		sortedSnapshots.addAll(snapshots);
		// With a GUID, the first snapshot of the requested kind whose name contains it wins. The
		// match ignores case, but the "Bootable" test does not.
		if(sessGuid!=null)
		{
			//find the snapshot whose name contains the session guid
			for (Iterator<Snapshot_Info> itor = sortedSnapshots.iterator();itor.hasNext();) 
			{
			    Snapshot_Info s = itor.next();
			    if (isBootable) 
			    {
			        if (s.getSnapshot_name().contains("Bootable") && s.getSnapshot_name().toLowerCase().contains(sessGuid.toLowerCase()))
			        {
			            // Bootable snapshot
			        	return s.getUuid();
			        }
			    }
			    else
			    {
			        if (!s.getSnapshot_name().contains("Bootable") && s.getSnapshot_name().toLowerCase().contains(sessGuid.toLowerCase()))
			        {
			            // Session snapshot
			            return s.getUuid();
			        }
			    }
			
			}
		}
		else
		{
			if (isBootable) 
			{
		        // Without a GUID, only the first snapshot in order is examined. If it is of the
		        // other kind, the result is null, even when a later one would fit.
		        if (sortedSnapshots.first().getSnapshot_name().contains("Bootable"))
		        {
		        	return sortedSnapshots.first().getUuid();
		        }
			}
		    else
		    {
			    if (!sortedSnapshots.first().getSnapshot_name().contains("Bootable"))
			    {
			    	return sortedSnapshots.first().getUuid();
			    }
		    }
		}
		return null;
	}
	
	public String getLastConvertedSessionGuid(String afguid, String vmUUID)
	{
		List<Snapshot_Info> snapshots = new ArrayList<Snapshot_Info>();
		try
		{
			ErrorResponse<List<Snapshot_Info>> response = nutanixMgr.getSnapshots(vmUUID);
			snapshots = response.getResult();
		}catch(Exception e)
		{
			return null;
		}
		if(snapshots == null || snapshots.size() == 0)
		{
			return null;
		}
		
		SortedSet<Snapshot_Info> sortedSnapshots = new TreeSet<Snapshot_Info>();
		sortedSnapshots.addAll(snapshots);
		
		for (Iterator<Snapshot_Info> itor = sortedSnapshots.iterator();itor.hasNext();)
		{
			Snapshot_Info s = itor.next();
			if (s.getSnapshot_name().contains("Bootable")) 
			{
				String name = s.getSnapshot_name();
				// The session GUID is the text between the first and last underscore, so p_abc_q
				// gives abc. A name with fewer than two underscores makes substring throw.
				return name.substring(name.indexOf('_') + 1, name.lastIndexOf('_'));
			}
		}
		return null;
	}
	
	/**
	 * Filters the raw list and then sorts it. The result is null on failure or no snapshots, but
	 * an empty set when none match.
	 */
	public SortedSet<Snapshot_Info> getSessionSnapshots(String afguid, String vmUUID)
	{
		List<Snapshot_Info> snapshots = new ArrayList<Snapshot_Info>();
		SortedSet<Snapshot_Info> sortedSnapshots = new TreeSet<Snapshot_Info>();
		try
		{
			ErrorResponse<List<Snapshot_Info>> response = nutanixMgr.getSnapshots(vmUUID);
			snapshots = response.getResult();
		}catch(Exception e)
		{
			return null;
		}
		
		if(snapshots == null || snapshots.size() == 0)
		{
			return null;
		}
		for (Iterator<Snapshot_Info> itor = snapshots.iterator();itor.hasNext();)
		{
			Snapshot_Info s = itor.next();
			// Keeps only session snapshots; getBootableSnapshots below keeps the complementary
			// bootable ones.
			if (s.getSnapshot_name().contains("Bootable") == false) 
			{
				sortedSnapshots.add(s);
			}		
		}	
		return sortedSnapshots;
	}
	
	public SortedSet<Snapshot_Info> getBootableSnapshots(String afguid, String vmUUID)
	{
		List<Snapshot_Info> snapshots = new ArrayList<Snapshot_Info>();
		SortedSet<Snapshot_Info> sortedSnapshots = new TreeSet<Snapshot_Info>();
		try
		{
			ErrorResponse<List<Snapshot_Info>> response = nutanixMgr.getSnapshots(vmUUID);
			snapshots = response.getResult();
		}catch(Exception e)
		{
			return null;
		}
		if(snapshots == null || snapshots.size() == 0)
		{
			return null;
		}
		for (Iterator<Snapshot_Info> itor = snapshots.iterator();itor.hasNext();)
		{
			Snapshot_Info s = itor.next();
			if (s.getSnapshot_name().contains("Bootable") == true) 
			{
				sortedSnapshots.add(s);
			}			
		}	
		return sortedSnapshots;
	}
	public void deleteOldestSnapshot(String afguid, String vmUUID, StringBuilder sessGuid)
	{
		List<Snapshot_Info> snapshots = new ArrayList<Snapshot_Info>();
		try
		{
			ErrorResponse<List<Snapshot_Info>> response = nutanixMgr.getSnapshots(vmUUID);
			snapshots = response.getResult();
		}catch(Exception e)
		{
			return ;
		}
		if(snapshots == null || snapshots.size() == 0)
		{
			return ;
		}
		SortedSet<Snapshot_Info> sortedSnapshots = new TreeSet<Snapshot_Info>();
		sortedSnapshots.addAll(snapshots);
		
		String oldestGuid;
		// Takes the last snapshot in set order and parses its GUID. A bootable name uses the text
		// between the first and last underscore, so p_abc_q gives abc. A session name uses
		// everything after the first underscore, so s_abc gives abc.
		oldestGuid = sortedSnapshots.last().getSnapshot_name();
		if (oldestGuid.contains("Bootable")) 
		{
			oldestGuid = oldestGuid.substring(oldestGuid.indexOf('_') + 1, oldestGuid.lastIndexOf('_'));
		}
		else
		{
			oldestGuid = oldestGuid.substring(oldestGuid.indexOf('_') + 1);
		}

		// The parsed GUID is reported to the caller through the builder, which is appended to and
		// not cleared.
		sessGuid.append(oldestGuid);
		for (Iterator<Snapshot_Info> itor = sortedSnapshots.iterator();itor.hasNext();)
		{
			Snapshot_Info  s = itor.next();
			// Every snapshot whose name contains the GUID is deleted, so a session snapshot and
			// its bootable snapshot go together. Delete results are not checked.
			if (s.getSnapshot_name().contains(oldestGuid))
			{
				nutanixMgr.deleteSnapshotByUuidV2(s.getUuid());
			}			
		}
	}
	
	public int getSnapshotCount(String afguid, String vmUUID)
	{
		List<Snapshot_Info> snapshots = new ArrayList<Snapshot_Info>();
		try
		{
			ErrorResponse<List<Snapshot_Info>> response = nutanixMgr.getSnapshots(vmUUID);
			snapshots = response.getResult();
		}catch(Exception e)
		{
			return 0;
		}
		if(snapshots == null || snapshots.size() == 0)
		{
			return 0;
		}
		int count = 0;
		
		// Counts only bootable snapshots, from the unsorted list, so nothing is lost to set
		// de-duplication.
		for (Iterator<Snapshot_Info> itor = snapshots.iterator();itor.hasNext();)
		{
			Snapshot_Info  s = itor.next();
			if (s.getSnapshot_name().contains("Bootable"))
				count++;
		}
		
		return count;
	}
	
	public String getVolumeGroup(String afguid)
	{
		ErrorResponse<List<VgInfo>> response = nutanixMgr.getVolumeGroupList();
		ArrayList<VgInfo> vgInfos = (ArrayList<VgInfo>) response.getResult();
		for (Iterator<VgInfo> itor = vgInfos.iterator(); itor.hasNext();)
		{
			VgInfo v = itor.next();
			HashMap<String, String> properties = v.getProperties();
			// Volume groups without properties are skipped.
			if(properties == null)
			{
				; //do nothing
			}
			else
			{
				String vgAfGuid = properties.get("AfGuid");
				// The first volume group whose AfGuid property matches, ignoring case, supplies
				// the UUID; with no match the result is null.
				if (vgAfGuid != null && vgAfGuid.equalsIgnoreCase(afguid))
				{
					return v.getUuid();
				}
			}
		}
		return null;
	}
}
