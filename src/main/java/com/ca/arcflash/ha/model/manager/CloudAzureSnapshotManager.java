/*
 * Wraps an ICloudCompute client to take, list, filter, revert and delete Azure blob snapshots for
 * replication jobs. Each public method builds a fresh CloudBlobSnapshotRequest from the storage
 * account and container of either an MSAzureReplicationDestination or an MSAzure, then calls the
 * client. The getAllSnapshots overloads feed the bootable and session filters, which in turn feed
 * counting, oldest-session deletion and the revert methods; every filter removes elements from the
 * listed set in place. Most failures are caught, logged and reported to the activity log through
 * HACommon, and surface to callers as null or false.
 */
package com.ca.arcflash.ha.model.manager;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.request.CloudBlobSnapshotRequest;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.replication.AzureJobParameter;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.webservice.replication.ReplicationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * list/take/delete blob snapshot in Azure
 */
public class CloudAzureSnapshotManager
{
	String afguid;
	/**
	 * Client that performs every cloud call in this class; it is set by the constructor and shared
	 * by all methods.
	 */
	ICloudCompute cloudObj = null;
	private static final Logger log = Logger.getLogger(CloudAzureSnapshotManager.class);
	public CloudAzureSnapshotManager(ICloudCompute cloudObj, String afguid)
	{
		this.cloudObj = cloudObj;
		this.afguid = afguid;
	}
	
	/**
	 * Snapshots the VHD blob of each D2D file in list order. It stops at the first failure and
	 * returns false, and blobs snapshotted before that failure keep their snapshots. It returns
	 * true when all succeed, which includes an empty file list.
	 */
	public boolean takeBlobSnapshot(AzureJobParameter param, boolean isBootable, MSAzureReplicationDestination dest)
	{
		// The cast requires getD2DFiles to return an ArrayList, and it sits outside the try, so a
		// different list type throws ClassCastException to the caller.
		ArrayList<AzureJobParameter.D2DFile> d2dFiles = (ArrayList<AzureJobParameter.D2DFile>) param.getD2DFiles();
		for(int i = 0; i < d2dFiles.size(); i ++)
		{
			CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
			cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
			cloudBlobSnapshotRequest.setContainer(dest.getContainer());
			cloudBlobSnapshotRequest.setSource(d2dFiles.get(i).getVhdName());
			try
			{
				// The blob's existing metadata is read first so that the snapshot carries it as
				// well; the two puts below overwrite any Bootable or Timestamp keys already
				// present.
				HashMap<String, String>metadata = cloudObj.getBlobFileMetadata(cloudBlobSnapshotRequest);
				metadata.put("Bootable", isBootable ? "true" : "false");
				metadata.put("Timestamp", new StringBuilder().append(System.currentTimeMillis()).toString());
				cloudBlobSnapshotRequest.setMetadata(metadata);
				BlobSnapshot blobSnapshot = cloudObj.takeBlobSnapshot(cloudBlobSnapshotRequest);
				log.info("Take Blob Snapshot, id = " + blobSnapshot.getSnapshotID());
			}
			catch (Exception e)
			{
				log.error("Failed to take blob snapshot.");
				log.error(e);
				String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_TAKE_BLOB_SNAPSHOT",
						param.getNodeName(), e.getMessage());
				HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_TAKE_BLOB_SNAPSHOT", 
						new String[] { param.getNodeName(), e.getMessage() }, 2L, param.getJobID(),
						1075445765L, MessageIDEnum.MsgID_replication_fail_to_take_blob_snapshot,	
						new String[] {msg, "", "", "", ""}, dest.getContainer());
				// Returning here means later files in the list are never snapshotted.
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Lists every snapshot in the container with no source set. It returns the SessionGuid
	 * metadata of the last bootable snapshot in the set's iteration order. The result is null when
	 * none is bootable, when that key is absent, or when listing fails; a listing failure is only
	 * logged, not reported to the activity log.
	 */
	public String getLastConvertedSessionGuid(MSAzureReplicationDestination dest)
	{
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setSnapshot(true);
		try
		{
			SortedSet<BlobSnapshot> snapshots = cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			
			Iterator<BlobSnapshot>itor = snapshots.iterator();
			BlobSnapshot latestBootableSnapshot = null;
			// Scans the whole set instead of stopping at the first match, so the last bootable
			// element in sort order wins.
			while(itor.hasNext())
			{
				BlobSnapshot b = itor.next();
				if (b.isBootable())
				{
					latestBootableSnapshot = b;
				}
			}
			if(latestBootableSnapshot == null)
			{
				return null;
			}
			else
			{
				return latestBootableSnapshot.getMetadata().get("SessionGuid");
			}
		}
		catch(Exception e)
		{
			log.error("Failed to list blob snapshot.");
			log.error(e);
			return null;
		}
	}
	
	/**
	 * Performs the same lookup as the destination overload, but takes the storage account and
	 * container from an MSAzure.
	 */
	public String getLastConvertedSessionGuid(MSAzure msAzure)
	{
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setSnapshot(true);
		try
		{
			SortedSet<BlobSnapshot> snapshots = cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			
			Iterator<BlobSnapshot>itor = snapshots.iterator();
			BlobSnapshot latestBootableSnapshot = null;
			while(itor.hasNext())
			{
				BlobSnapshot b = itor.next();
				if (b.isBootable())
				{
					latestBootableSnapshot = b;
				}
			}
			if(latestBootableSnapshot == null)
			{
				return null;
			}
			else
			{
				return latestBootableSnapshot.getMetadata().get("SessionGuid");
			}
		}
		catch(Exception e)
		{
			log.error("Failed to list blob snapshot.");
			log.error(e);
			return null;
		}
	}
	
	/**
	 * Counts the non-bootable snapshots for the file. The result is 0 both when listing fails and
	 * when nothing is found, because getSessionSnapshots returns null in both cases.
	 */
	public int getSnapshotCount(String osVhdFile, MSAzureReplicationDestination dest, String source, long jobID)
	{
		SortedSet<BlobSnapshot>blobs = getSessionSnapshots(osVhdFile, dest, source, jobID);
		return blobs == null ? 0 : blobs.size();
	}
	
	/**
	 * Lists all snapshots in the container, takes the guid of the first snapshot in sort order and
	 * deletes every snapshot sharing that guid. A failed delete is logged and reported, but the
	 * loop carries on with the remaining snapshots.
	 */
	public void deleteOldestSnapshot(MSAzureReplicationDestination dest, String source, long jobID)
	{
		// One request object is reused for every delete; source and snapshot ID are overwritten
		// for each matching snapshot.
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		SortedSet<BlobSnapshot>blobs = getAllSnapshots(null, dest, source, jobID);
		// Null means listing failed, and getAllSnapshots has already reported that failure.
		if(blobs == null)
		{
			return;
		}
		String oldestGuid = blobs.first().getGuid();
		log.info(String.format("Session %s will be deleted", oldestGuid));
		
		Iterator<BlobSnapshot>itor = blobs.iterator();
		while(itor.hasNext())
		{
			BlobSnapshot s = itor.next();
			if(s.getGuid().equals(oldestGuid))
			{
				cloudBlobSnapshotRequest.setSource(s.getName());
				try
				{
					cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
					cloudObj.deleteBlobSnapshot(cloudBlobSnapshotRequest);
				}
				catch(Exception e)
				{
					log.error(String.format("Failed to delete blob snapshot, source = %s", s.getName()));
					log.error(e);
					String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_DELETE_BLOB_SNAPSHOT", 
							source, e.getMessage());
					HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_DELETE_BLOB_SNAPSHOT", 
							new String[] { source, e.getMessage() }, 2L, jobID,
							1075445765L, MessageIDEnum.MsgID_replication_fail_to_delete_blob_snapshot,	
							new String[] {msg, "", "", "", ""}, dest.getContainer());
				}
			}
		}
	}
	/***
	 * delete blob snapshot in the session with his sessionid
	 * @param dest blob destination
	 * @param sessGuid blob sessionGuid
	 * @param onlyBootable only delete snapshot of current session with isBootable
	 * @param source
	 */
	public void deleteBlobSnapshot(MSAzureReplicationDestination dest, String sessGuid, boolean onlyBootable, String source, long jobID)
	{
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setSnapshot(true);
		
		try
		{
			// Lists every snapshot in the container, then prunes the set in place. Only snapshots
			// whose guid equals sessGuid remain, and with onlyBootable set only the bootable ones
			// among them.
			SortedSet<BlobSnapshot>snapshots = cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			if(snapshots == null)return;
			Iterator<BlobSnapshot>itor = snapshots.iterator();
			while(itor.hasNext())
			{
				BlobSnapshot s = itor.next();
				// Comparison calls equals on the snapshot's guid, so a null sessGuid removes every
				// snapshot that has a non-null guid.
				if(!s.getGuid().equals(sessGuid))
				{
					// Removal goes through the iterator so the set is not changed behind the
					// loop's back.
					itor.remove();
					// Continuing here skips the bootable check for a snapshot already removed; a
					// second itor.remove() on the same element would throw IllegalStateException.
					continue;
				}
				if(onlyBootable && s.isBootable() == false)
				{
					itor.remove();
				}
			}
			
			// Deletes the remaining snapshots one at a time. The first delete that throws ends the
			// loop, leaves the rest in place and is reported as a delete failure.
			for(BlobSnapshot s : snapshots)
			{
				cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
				cloudBlobSnapshotRequest.setSource(s.getName());
				cloudObj.deleteBlobSnapshot(cloudBlobSnapshotRequest);
			}
		}
		catch (Exception e)
		{
			log.error("Failed to list blob snapshot.");
			log.error(e);
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_DELETE_BLOB_SNAPSHOT", 
					source, e.getMessage());
			HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_DELETE_BLOB_SNAPSHOT", 
					new String[] { source, e.getMessage() }, 2L, jobID,
					1075445765L, MessageIDEnum.MsgID_replication_fail_to_delete_blob_snapshot,	
					new String[] {msg, "", "", "", ""}, dest.getContainer());
			return;
		}
	}
	
	/**
	 * get the snapshots which can be loaded into MSAzure
	 * @param osVhdFile
	 * @return
	 */
	public SortedSet<BlobSnapshot>getBootableSnapshots(String osVhdFile, MSAzureReplicationDestination dest, String source, long jobID)
	{
		// Returns null both when listing fails and when the listing is empty. Otherwise it returns
		// the listed set with non-bootable entries removed, which can leave an empty set rather
		// than null.
		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, dest, source, jobID);
		if(snapshots == null || snapshots.size() == 0)return null;
		Iterator<BlobSnapshot>itor = snapshots.iterator();
		while(itor.hasNext())
		{
			BlobSnapshot s = itor.next();
			if(!s.isBootable())
			{
				itor.remove();
			}
		}
		return snapshots;
	}
	
	/**
	 * Applies the same bootable filter to an MSAzure listing, requested with the snapshot flag set
	 * to true to match the destination overload.
	 */
	public SortedSet<BlobSnapshot>getBootableSnapshots(String osVhdFile, MSAzure msAzure, String source, long jobID)
	{
		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, msAzure, source, jobID, true);
		if(snapshots == null || snapshots.size() == 0)return null;
		Iterator<BlobSnapshot>itor = snapshots.iterator();
		while(itor.hasNext())
		{
			BlobSnapshot s = itor.next();
			if(!s.isBootable())
			{
				itor.remove();
			}
		}
		return snapshots;
	}
	
	
	/**
	 * Lists with the snapshot flag false and applies no filter; an empty result is turned into
	 * null.
	 */
	public SortedSet<BlobSnapshot>getBlobFiles(String osVhdFile, MSAzure msAzure, String source, long jobID)
	{
		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(osVhdFile, msAzure, source, jobID, false);
		if(snapshots == null || snapshots.size() == 0)return null;
		return snapshots;
	}
	
	/**
	 * Returns the first element, in the set's order, of the listing for vhdFile, or null when the
	 * listing is empty or fails.
	 */
	public BlobSnapshot getBlobFile(String vhdFile, MSAzure msAzure, String source, long jobID)
	{
		SortedSet<BlobSnapshot> snapshots = getAllSnapshots(vhdFile, msAzure, source, jobID, false);
		if(snapshots == null || snapshots.size() == 0)return null;
		return snapshots.first();
	}
	
	/**
	 * revert to a snapshot
	 * if there is no matching snapshot,
	 * do nothing but return true
	 * @return true for success
	 */
	public boolean revertToSnapshot(MSAzureReplicationDestination dest, String sessionGuid, String source, long jobID, boolean isBootable)
	{
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		
		// Either branch replaces this empty TreeSet. isBootable chooses bootable-only or
		// non-bootable-only snapshots, listed across the whole container because the source is
		// null.
		SortedSet<BlobSnapshot> blobs = new TreeSet<BlobSnapshot>();
		if(isBootable)
		{
			blobs = getBootableSnapshots(null, dest, source, jobID);
		}
		else
		{
			blobs = getSessionSnapshots(null, dest, source, jobID);
		}
		// Having nothing to revert counts as success here, whereas the MSAzure overload returns
		// false in the same case.
		if(blobs == null || blobs.isEmpty())return true;
		// Without a guid, the session of the last snapshot in sort order is the one reverted.
		if(sessionGuid == null)
		{
			sessionGuid = blobs.last().getGuid();
		}
		
		// Every snapshot of the chosen session is reverted onto its own blob name. The first false
		// result or exception stops the loop and leaves earlier reverts in place. If no snapshot
		// carries the guid, the method still returns true.
		Iterator<BlobSnapshot> itor = blobs.iterator();
		boolean ret = false;
		while(itor.hasNext())
		{
			BlobSnapshot s = itor.next();
			if (s.getGuid().equals(sessionGuid))
			{
				cloudBlobSnapshotRequest.setSource(s.getName());
				cloudBlobSnapshotRequest.setRevertToDest(s.getName());
				cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
				try
				{
					ret = cloudObj.revertBlobSnapshot(cloudBlobSnapshotRequest);
					if(!ret)
					{
						log.error(String.format("Failed to revert blob snapshot, source = %s", s.getName()));
						return false;
					}
				}
				catch (Exception e)
				{
					log.error(String.format("Failed to revert blob snapshot, source = %s, exception message: %s", s.getName(), e.getMessage()));
					String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT", 
							s.getName(), e.getMessage());
					HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT", 
							new String[] { s.getName(), e.getMessage() }, 2L, jobID,
							1075445765L, MessageIDEnum.MsgID_replication_fail_to_revert_to_snapshot,	
							new String[] {msg, "", "", "", ""}, dest.getContainer());
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * revert to a snapshot
	 * if there is no matching snapshot or nothing was reverted,
	 * return false
	 * @return true for success
	 */
	public boolean revertToSnapshot(MSAzure msAzure, String sessionGuid, String source, long jobID, boolean isBootable,ArrayList<String> revertedVHD)
	{
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());
		
		SortedSet<BlobSnapshot> blobs = new TreeSet<BlobSnapshot>();
		if(isBootable)
		{
			blobs = getBootableSnapshots(null, msAzure, source, jobID);
		}
		else
		{
			blobs = getSessionSnapshots(null, msAzure, source, jobID);
		}
		
		// Unlike the destination overload, an empty or failed listing is treated as failure.
		if(blobs == null || blobs.isEmpty())
		{
			log.error(String.format("Failed to revert blob snapshot, the snapshot does not exist."));
			return false;
		}
		if(sessionGuid == null)
		{
			sessionGuid = blobs.last().getGuid();
		}
		
		Iterator<BlobSnapshot> itor = blobs.iterator();
		boolean ret = false;
		while(itor.hasNext())
		{
			BlobSnapshot s = itor.next();
			if (s.getGuid().equals(sessionGuid))
			{
				cloudBlobSnapshotRequest.setSource(s.getName());
				cloudBlobSnapshotRequest.setRevertToDest(s.getName());
				cloudBlobSnapshotRequest.setSnapshotID(s.getSnapshotID());
				try
				{
					ret = cloudObj.revertBlobSnapshot(cloudBlobSnapshotRequest);
					if( ret )
					{
						// Appends to the caller's list, which so collects every VHD reverted
						// before any failure; the caller must pass a non-null list.
						revertedVHD.add(s.getName());
						log.info("Revert vhd file: "+s.getName());
					}
					else
					{
						log.error(String.format("Failed to revert blob snapshot, source = %s", s.getName()));
						return false;
					}
				}
				catch (Exception e)
				{
					log.error(String.format("Failed to revert blob snapshot, source = %s, exception message: %s", s.getName(), e.getMessage()));
					String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT", 
							s.getName(), e.getMessage());
					HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT", 
							new String[] { s.getName(), e.getMessage() }, 2L, jobID,
							1075445765L, MessageIDEnum.MsgID_replication_fail_to_revert_to_snapshot,	
							new String[] {msg, "", "", "", ""}, msAzure.getContainer());
					return false;
				}
			}
		}
		// Checks the size of the whole list, so entries the caller put in before the call also
		// count toward success.
		if(revertedVHD.size() == 0){
			log.error("Failed to revert blob snapshot.");
			return false;
		}
		return true;
	}
	/**
	 * Compares the session number of the last listed blob with that of the latest bootable
	 * snapshot. If the blob's session is newer, nothing is reverted; otherwise the latest
	 * non-bootable session is reverted through revertToSnapshot. Having no bootable snapshots,
	 * including when that listing fails, counts as success.
	 */
	public boolean revertToLatestBeforeVSB(MSAzureReplicationDestination dest, String source, long jobID)
	{
		SortedSet<BlobSnapshot> snapshots = getBootableSnapshots(null, dest, source, jobID);
		if(null==snapshots || snapshots.size() == 0){
			return true;
		}
		
		log.debug("MSAzure BootableSnapshots size - " + snapshots.size());
		
		BlobSnapshot latestBootableSnapshot = null;
		try {
			latestBootableSnapshot = snapshots.last();
		} catch (Exception e) {
			log.error("CloudAzureSnapshotManager:: Failed to getBootableSnapshots", e);
		}
		
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		// The snapshot flag is false here, so this listing differs from the snapshot listing used
		// for latestBootableSnapshot above.
		cloudBlobSnapshotRequest.setSnapshot(false);
		SortedSet<BlobSnapshot> blobs = new TreeSet<BlobSnapshot>();
		try
		{
			// Session numbers are parsed as longs; an empty listing or a non-numeric value throws
			// and is reported below as a revert failure. For example, blob session 12 against
			// bootable session 10 returns true without reverting, while 10 against 10 goes on to
			// revert.
			blobs = cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
			// Skip the revert when the latest blob session is newer
			// than the latest bootable snapshot.
			if(Long.parseLong(blobs.last().getSessionNum()) > Long.parseLong(latestBootableSnapshot.getSessionNum()))
			{
				return true;
			}
			
			// Passing a null guid and isBootable false reverts the last non-bootable session in
			// sort order across the container.
			return revertToSnapshot(dest, null, source, jobID, false);
		}
		catch (Exception e)
		{
			log.error("Failed to revert to latest snapshot before vsb.");
			log.error(e);
			// Uses the source name when the listing was null or empty, since no blob name is
			// available then.
			String blobName = (blobs == null || blobs.isEmpty()) ? source : blobs.last().getName();
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT", 
					blobName, e.getMessage());
			HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_REVERT_TO_SNAPSHOT", 
					new String[] { blobName, e.getMessage() }, 2L, jobID,
					1075445765L, MessageIDEnum.MsgID_replication_fail_to_revert_to_snapshot,	
					new String[] {msg, "", "", "", ""}, dest.getContainer());
			return false;
		}
	}
	/***
	 * get the non-bootable snapshots for a file
	 * @param osVhdFile
	 * @return
	 */
	public SortedSet<BlobSnapshot>getSessionSnapshots(String osVhdFile, MSAzureReplicationDestination dest, String source, long jobID)
	{
		// Returns null on a failed or empty listing; otherwise it removes bootable entries in
		// place and returns the rest, possibly as an empty set.
		SortedSet<BlobSnapshot>snapshots = getAllSnapshots(osVhdFile, dest, source, jobID);
		
		if(snapshots == null || snapshots.size() == 0)return null;
		Iterator<BlobSnapshot>itor = snapshots.iterator();
		while(itor.hasNext())
		{
			BlobSnapshot s = itor.next();
			if(s.isBootable())
			{
				itor.remove();
			}
		}
		return snapshots;
	}
	/**
	 * Applies the same non-bootable filter to an MSAzure listing requested with the snapshot flag
	 * true.
	 */
	public SortedSet<BlobSnapshot>getSessionSnapshots(String osVhdFile, MSAzure msAzure, String source, long jobID)
	{
		SortedSet<BlobSnapshot>snapshots = getAllSnapshots(osVhdFile, msAzure, source, jobID, true);
		if(snapshots == null || snapshots.size() == 0)return null;
		Iterator<BlobSnapshot>itor = snapshots.iterator();
		while(itor.hasNext())
		{
			BlobSnapshot s = itor.next();
			if(s.isBootable())
			{
				itor.remove();
			}
		}
		return snapshots;
	}
	/**
	 * list all snapshot for a file
	 * @param osVhdFile
	 * @return
	 */
	public SortedSet<BlobSnapshot>getAllSnapshots(String osVhdFile, MSAzureReplicationDestination dest, String source, long jobID)
	{
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(dest.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(dest.getContainer());
		cloudBlobSnapshotRequest.setSource(osVhdFile);
		cloudBlobSnapshotRequest.setSnapshot(true);
		try
		{
			// Returns the client's set as is, and callers remove elements from that set directly.
			return cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
		}
		catch (Exception e)
		{
			log.error("Failed to list blob snapshot for file " + osVhdFile);
			log.error(e);
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_LIST_BLOB_SNAPSHOT", 
					source, e.getMessage());
			HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_LIST_BLOB_SNAPSHOT", 
					new String[] { source, e.getMessage() }, 2L, jobID,
					1075445765L, MessageIDEnum.MsgID_replication_fail_to_list_blob_snapshot,	
					new String[] {msg, "", "", "", ""}, dest.getContainer());
			// Null tells callers that listing failed, after the failure has been logged and
			// reported to the activity log.
			return null;
		}
	}
	
	/**
	 * Works like the destination overload, except the caller picks the snapshot flag: getBlobFiles
	 * and getBlobFile pass false, while the bootable and session filters pass true.
	 */
	public SortedSet<BlobSnapshot> getAllSnapshots(String osVhdFile, MSAzure msAzure, String source, long jobID, boolean isSnapshot) {
		CloudBlobSnapshotRequest cloudBlobSnapshotRequest = new CloudBlobSnapshotRequest();
		cloudBlobSnapshotRequest.setStorageAccount(msAzure.getStorageAccount());
		cloudBlobSnapshotRequest.setContainer(msAzure.getContainer());
		cloudBlobSnapshotRequest.setSource(osVhdFile);
		cloudBlobSnapshotRequest.setSnapshot(isSnapshot);
		try {
			return cloudObj.listBlobSnapshot(cloudBlobSnapshotRequest);
		} catch (Exception e) {
			log.error("Failed to list blob snapshot.");
			log.error(e);
			String msg = ReplicationMessage.getResource("REPLICATION_FAIL_TO_LIST_BLOB_SNAPSHOT", source,
					e.getMessage());
			HACommon.addActivityLogByAFGuid("REPLICATION_FAIL_TO_LIST_BLOB_SNAPSHOT", new String[] { source,
					e.getMessage() }, 2L, jobID, 1075445765L,
					MessageIDEnum.MsgID_replication_fail_to_list_blob_snapshot, new String[] { msg, "", "", "", "" },
					msAzure.getContainer());
			return null;
		}
	}
}
