package com.ca.arcflash.webservice.replication;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.FailoverMessage;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.ADRConfigureUtil;
import com.ca.arcflash.failover.model.BootVolume;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.NutanixSnapshotModel;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.ha.model.manager.NutanixSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.DiskDestination;
import com.ca.arcflash.jobscript.replication.DiskModel;
import com.ca.arcflash.jobscript.replication.HybridJob;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.jobscript.replication.VMStorage;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.service.common.FlashSwitchDefine;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class NutanixReplicationCommand extends BaseReplicationCommand {

	private static final Logger log;
	/**
	 * Both managers are used without null checks, so they must be set before replicateSessions
	 * runs.
	 */
	N2P_Export nutanixMgr = null;
	NutanixSnapshotManager nutanixSnapshotMgr = null;
	public static final String SERVICE_BIN_FOLDER;

	/**
	 * Converts backup sessions into snapshots of a Nutanix AHV VM. Each pass builds a volume
	 * group, uploads the session into it, swaps the VM's disks, snapshots, injects drivers into a
	 * cloned group, configures networking and takes a bootable snapshot. Returns 0 on success, 1
	 * on failure and 2 on cancellation.
	 */
	private int replicateSessions( SessionInfo sessions[], ReplicationJobScript jobScript, long jobID, BackupDestinationInfo backupDestinationInfo, 
	  VirtualMachineInfo vmInfo, boolean isFirst ) throws Exception {
		HybridJob param = new HybridJob();
		String jobUUID = UUID.randomUUID()
						.toString()
						.toUpperCase();
		jobScript.setJobUUID( jobUUID );
		NativeFacade nativeFacade = HAService.getInstance()
							.getNativeFacade();
		// Only the first replication destination is used, and it must be a NutanixAHVDestination.
		NutanixAHVDestination dest = (NutanixAHVDestination)jobScript.getReplicationDestination()
													.get( 0 );
		ReplicationJobScript.TransportMode transMode = jobScript.getTransportMode();
		String proxyIqn = "";
		String clusterDataIp = "";
		param.setJobID( jobID );
		param.setJobUUID( jobUUID );
		param.setNodeName( jobScript.getNodeName() );
		param.setNodeUUID( jobScript.getAFGuid() );
		// The datastore root always ends with a backslash.
		param.setDataStoreRoot( (new StringBuilder())
						.append( backupDestinationInfo.getBackupDestination() )
						.append( "\\" )
						.toString() );
		param.setDataStoreUser( backupDestinationInfo.getNetConnUserName() );
		// A null share password becomes an empty string before it is encrypted.
		String password = backupDestinationInfo.getNetConnPwd() != null ? backupDestinationInfo.getNetConnPwd() : "";
		param.setDataStorePwd( nativeFacade.EncryptDNSPassword( password ) );
		param.setJobType( 40 );
		param.setTimeoutForAttachVolumeGroup( dest.getTimeoutForAttachVolumeGroup() );
		String msgs = ReplicationMessage.getResource( "REPLICATION_VSB_NUTANIX_TRANSPORTMODE", new Object[] {
						transMode.toString()
					} );
		HACommon.addActivityLogByAFGuid( "REPLICATION_VSB_NUTANIX_TRANSPORTMODE", new String[] {
						transMode.toString()
					}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_vsb_nutanix_transportmode, new String[] {
						msgs, "", "", "", ""
					}, param.getNodeUUID() );
		// iSCSI needs the proxy IQN and the cluster data IP. An empty IQN ends the job with 1
		// without an activity log entry.
		if ( transMode == ReplicationJobScript.TransportMode.ISCSI ) {
			proxyIqn = nativeFacade.getProxyIqn( param.getJobID(), param.getNodeUUID(), param.getJobType() );
			if ( "".equals( proxyIqn ) )
				return 1;
			com.arcserve.nutanixmanager.ErrorResponse clusterDataIPInfo = nutanixMgr.getClusterDataIp();
			if ( clusterDataIPInfo.getErrorVal()
							.getErrorID() != ErrorType.Ok.getValue() ) {
				String msg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
								clusterDataIPInfo.getErrorVal()
										.getErrorMsg()
							} );
				HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
								clusterDataIPInfo.getErrorVal()
										.getErrorMsg()
							}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
								msg, "", "", "", ""
							}, param.getNodeUUID() );
				return 1;
			}
			clusterDataIp = (String)clusterDataIPInfo.getResult();
		}
		boolean isSmartCopy = getSmartCopyFlag();
		boolean forceSmartCopy = HAService.getInstance()
						.isNextReplicationForcedToMergeAllSessions( jobScript.getAFGuid() );
		if ( !forceSmartCopy )
			forceSmartCopy = HAService.getInstance()
							.isIncrmentalBackupComplete( jobScript );
		log.info( (new StringBuilder())
						.append( "SmartCopy flag is " )
						.append( isSmartCopy )
						.toString() );
		log.info( (new StringBuilder())
						.append( "forceSmartCopy flag is " )
						.append( forceSmartCopy )
						.toString() );
		// A single session, or any call other than the first, turns off both smart copy modes, so
		// each session is converted on its own.
		if ( sessions.length == 1 || !isFirst ) {
			forceSmartCopy = false;
			isSmartCopy = false;
		}
		long toTransferSize = 0L;
		List nextSessions = new LinkedList();
		// Sums the bytes still to transfer, for the job monitor. In smart copy mode, sessions
		// before the synthesize session are neither listed nor counted.
		if ( !forceSmartCopy ) {
			if ( isSmartCopy ) {
				String nextStart = getSmartCopySynthetizeSession();
				boolean add = false;
				for ( int start = 0; start < sessions.length; start++ )
					if ( sessions[start].getSessionName()
									.equals( nextStart ) ) {
						nextSessions.add( sessions[start].getSessionName() );
						toTransferSize += sessions[start].getSessionDataSize();
						add = true;
					} else if ( add ) {
						nextSessions.add( sessions[start].getSessionName() );
						toTransferSize += sessions[start].getSessionDataSize();
					}

			} else {
				SessionInfo infos[] = sessions;
				int length = infos.length;
				for ( int index = 0; index < length; index++ ) {
					SessionInfo session = infos[index];
					nextSessions.add( session.getSessionName() );
					toTransferSize += session.getSessionDataSize();
				}

			}
		} else {
			nextSessions.add( sessions[sessions.length - 1].getSessionName() );
			toTransferSize = sessions[sessions.length - 1].getSessionDataSize();
		}
		param.setBackupDescType( jobScript.getBackupDestType() );
		RepJobMonitor jobMonitor = CommonService.getInstance()
						.getRepJobMonitorInternal( jobScript.getAFGuid() );
		// The monitor is fetched by node GUID and shared, so every read and write of it here is
		// done under its lock.
		synchronized ( jobMonitor ) {
			jobMonitor.setTargetMachine( dest.getAddress() );
		}
		long ret = 0L;
		long lockHandle = 0L;
		boolean isForRemoteVCM = ManualConversionUtility.isVSBWithoutHASupport( jobScript );
		List resultCodeList = new ArrayList();
		SessionInfo start = sessions[0];
		SessionInfo end = sessions[sessions.length - 1];
		boolean isCreateSessionSnapshot = false;
		String sessGuid = "";
		ArrayList scriptPaths = new ArrayList();
		String vgUUID = null;
		StringBuilder clonedVgUUID = new StringBuilder();
		String path = null;
		try {
			log.info( String.format( "Begin to lock sessions from %s to %s", new Object[] {
							start.sessionName, end.sessionName
						} ) );
			connectToRemote( backupDestinationInfo, jobScript.getAFGuid(), jobID );
			// Locks the whole range from the first to the last session for the entire job. A zero
			// handle means the lock failed. The handle is released only in the finally block.
			lockHandle = HAService.getInstance()
						.HALockD2DSessions( getSessionRootPath( sessions[0].getSessionFolder() ), convertSessionNameToSessionNumber( start.sessionName ), convertSessionNameToSessionNumber( end.sessionName ), isForRemoteVCM, resultCodeList );
			if ( resultCodeList.size() >= 1 ) {
				int resultCode = ( (Integer)resultCodeList.get( 0 ) ).intValue();
				// This result code means some of the sessions are being merged
				if ( resultCode == 0xf0000001 ) {
					String message = ( new StringBuilder() )
					  .append( "Some sessions of node " )
					  .append( jobScript.getAFGuid() )
					  .append( " are being merged." )
					  .toString();
					log.info( message );
				}
			}
			String resultMsg = "";
			if ( lockHandle == 0L ) {
				log.error( "Failed to lock." );
				resultMsg = ReplicationMessage.getResource( "REPLICATION_FAILED_LOCK_SESSIONS", new String[] {
								start.sessionName, end.sessionName
							} );
				String errorMsg = String.format( "Failed to lock the sessions: from session [%s] to session [%s]", new Object[] {
								start.sessionName, end.sessionName
							} );
				HACommon.addActivityLogByAFGuid( "REPLICATION_FAILED_LOCK_SESSIONS", new String[] {
								start.sessionName, end.sessionName
							}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_failed_lock_sessions, new String[] {
								resultMsg, "", "", "", ""
							}, jobScript.getAFGuid() );
				HAService.getInstance()
							.sendAlertMail( "REPLICATION_FAILED_LOCK_SESSIONS", new String[] {
										start.sessionName, end.sessionName
									}, jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, resultMsg );
				log.error( errorMsg );
				return 1;
			}
			synchronized ( jobMonitor ) {
				// The total shown by the monitor is 1 for forced smart copy and the plan's standby
				// snapshot count for smart copy. Otherwise it is the number of sessions.
				if ( forceSmartCopy )
					jobMonitor.setTotalSessionNumbers( 1 );
				else
				if ( isSmartCopy )
					jobMonitor.setTotalSessionNumbers( jobScript.getStandbySnapshots() );
				else
					jobMonitor.setTotalSessionNumbers( sessions.length );
			}
			int i = 0;
			do {
				if ( i >= sessions.length )
					break;
				// The last volume group recorded for the node is read again on every pass and
				// passed to prepareVolumeGroup.
				String lastVgUUID = nutanixSnapshotMgr.getVolumeGroup( jobScript.getAFGuid() );
				synchronized ( jobMonitor ) {
					// Cancellation is checked at several points in each pass. Each one sets ret to
					// 2 and leaves the loop, so the finally block still cleans up.
					if ( isVirtualStandbyCancelled( jobMonitor ) ) {
						ret = 2L;
						break;
					}
				}
				int next = 0;
				StringBuilder smartCopySessions = new StringBuilder();
				// Forced smart copy merges every session into one conversion. Setting next to
				// sessions.length makes this the only pass.
				if ( forceSmartCopy ) {
					log.info( String.format( "SmartCopy is enabled, start session: %s, end session: %s", new Object[] {
									start.getSessionName(), end.getSessionName()
								} ) );
					param.setStartSessNum( convertSessionNameToSessionNumber( start.getSessionName() ) );
					param.setStartSessGuid( start.getSessionGuid() );
					param.setEndSessNum( convertSessionNameToSessionNumber( end.getSessionName() ) );
					param.setEndSessGuid( end.getSessionGuid() );
					param.setSmartCopy( true );
					sessGuid = end.sessionGuid;
					next = sessions.length;
					for ( int j = 0; j < sessions.length; j++ )
						smartCopySessions.append( (new StringBuilder(String.valueOf(sessions[j].getSessionName())))
										.append(" ")
									.toString() );

				} else {
					int currentSnapshotCount = nutanixSnapshotMgr.getSnapshotCount( jobScript.getAFGuid(), vmInfo.getVmGUID() );
					int maxSnapshot = jobScript.getStandbySnapshots();
					int sessionCount = sessions.length;
					log.info( "----------------------------------------------------" );
					log.info( String.format( "Current snapshot count in VM\t%d", new Object[] {
									Integer.valueOf( currentSnapshotCount )
								} ) );
					log.info( String.format( "Max snapshot count in plan\t\t%d", new Object[] {
									Integer.valueOf( maxSnapshot )
								} ) );
					log.info( String.format( "Session count\t\t\t\t\t%d", new Object[] {
									Integer.valueOf( sessionCount )
								} ) );
					log.info( "----------------------------------------------------" );
					start = sessions[0];
					// In smart copy mode the first pass merges sessions 0 through the synthesize
					// session into one conversion. Clearing isSmartCopy makes the later passes
					// convert one session each. For example, with five sessions and the synthesize
					// session at index 2, the first pass covers 0..2 and later passes cover 3 and
					// then 4. If the name is not found, endNum stays 0 and only the first session
					// is merged.
					if ( isSmartCopy ) {
						log.info( "For non-smartcopy case, if max snapshot number is smaller than session's count, we need first run a smartcopy case, then run non-smartcopy for left sessions." );
						String endSession = getSmartCopySynthetizeSession();
						int endNum = 0;
						int to = 0;
						do {
							if ( to >= sessions.length )
								break;
							if ( sessions[to].getSessionName()
											.equals( endSession ) ) {
								endNum = to;
								break;
							}
							to++;
						} while ( true );
						end = sessions[endNum];
						log.info( String.format( "Do smartcopy from session %s to %s.", new Object[] {
										sessions[0].getSessionName(), sessions[endNum].getSessionName()
									} ) );
						param.setStartSessNum( convertSessionNameToSessionNumber( start.getSessionName() ) );
						param.setStartSessGuid( start.getSessionGuid() );
						param.setEndSessNum( convertSessionNameToSessionNumber( end.getSessionName() ) );
						param.setEndSessGuid( end.getSessionGuid() );
						sessGuid = end.sessionGuid;
						param.setSmartCopy( true );
						next = endNum + 1;
						int j = 0;
						do {
							if ( j > endNum )
								break;
							smartCopySessions.append( (new StringBuilder(String.valueOf(sessions[j].getSessionName())))
											.append(" ")
											.toString() );
							j++;
						} while ( true );
						isSmartCopy = false;
					} else {
						// A single-session conversion passes start number 0 and a null start GUID.
						end = sessions[i];
						param.setStartSessNum( 0 );
						param.setStartSessGuid( null );
						param.setEndSessNum( convertSessionNameToSessionNumber( end.getSessionName() ) );
						param.setEndSessGuid( end.getSessionGuid() );
						param.setSmartCopy( false );
						next = i + 1;
					}
				}
				connectToRemote( backupDestinationInfo, jobScript.getAFGuid(), jobID );
				ADRConfigure adrConfigure = HACommon.getAdrConfigure( end );
				Disk bootDisk = ADRConfigureUtil.getBootDisk( adrConfigure );
				// A boot disk of type 2 fails the whole job, not just this session.
				if ( bootDisk.getDiskType() == 2 ) {
					resultMsg = ReplicationMessage.getResource( "REPLICATION_SYSTEM_OR_BOOT_VOLUME_ON_DYNAMIC_DISK", end.sessionName );
					HACommon.addActivityLogByAFGuid( "REPLICATION_SYSTEM_OR_BOOT_VOLUME_ON_DYNAMIC_DISK", new String[] {
									end.sessionName
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_boot_volume_on_dynamic_disk, new String[] {
									resultMsg, "", "", "", ""
								}, jobScript.getAFGuid() );
					ret = 1L;
					break;
				}
				String sessPwd = null;
				boolean isMSPManualConversion = ManualConversionUtility.isVSBOnMSP( jobScript );
				// MSP manual conversion reads the session password per session. Otherwise the
				// plan's encrypted password is decrypted.
				if ( isMSPManualConversion ) {
					sessPwd = HACommon.getMspArSessionPassword( jobScript.getAFGuid(), backupDestinationInfo.getBackupDestination(), end.getSessionName() );
				} else {
					String sessionPassword = jobScript.getSessionPassword();
					sessPwd = WSJNI.AFDecryptString( sessionPassword );
				}
				param.setSessPwd( nativeFacade.EncryptDNSPassword( sessPwd ) );
				HashMap freeStorageGroup = getAllStorageFreeSize( jobScript.getAFGuid(), dest, jobID );
				// A null free-space map fails the job, as handled in the final else branch.
				if ( freeStorageGroup != null ) {
					StringBuilder freeSizeMB = new StringBuilder();
					StringBuilder sessionSizeMB = new StringBuilder();
					List diskDestinations = new ArrayList();
					Disk d;
					DiskDestination dd;
					// Every disk of the session is mapped to the same storage container.
					for ( Iterator iterator = adrConfigure.getDisks()
									.iterator(); iterator.hasNext();  ) {
						d = (Disk)iterator.next();
						dd = new DiskDestination();
						DiskModel disk = new DiskModel();
						disk.setSignature( d.getSignature() );
						VMStorage storage = new VMStorage();
						storage.setName( dest.getStorageContainerUUID() );
						dd.setDisk( disk );
						dd.setStorage( storage );
						diskDestinations.add( dd );
					}

					dest.setDiskDestinations( diskDestinations );
					// Stops the job when the session is larger than the free storage, with alert
					// mail as well as the activity log.
					if ( !compareSessionSizeWithStorageSize( jobScript, backupDestinationInfo, dest, end, jobID, freeStorageGroup, freeSizeMB, sessionSizeMB ) ) {
						log.error( "Session Size > storage Size, replication Exit! " );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_CHECK_DESTINATIONSIZE_ERROR", new String[] {
						end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString()
						} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_CHECK_DESTINATIONSIZE_ERROR", new String[] {
						end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString()
						}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_check_destinationsize_error, new String[] {
						resultMsg, "", "", "", ""
						}, jobScript.getAFGuid() );
						HAService.getInstance()
						.sendAlertMail( "REPLICATION_CHECK_DESTINATIONSIZE_ERROR", new String[] {
						end.getSessionName(), sessionSizeMB.toString(), freeSizeMB.toString()
						}, jobScript.getAFGuid(), jobID, AlertType.ConversionFailed, resultMsg );
						ret = 1L;
						break;
					}
					param.setX86( adrConfigure.isX86() );
					BootVolume boot = adrConfigure.getBootvolume();
					String windowsDir = boot.getWindowsDir();
					// Keeps the Windows folder without its trailing "\system32". For example,
					// "C:\Windows\system32" gives "C:\Windows". If the suffix is missing,
					// lastIndexOf returns -1 and substring throws, which the Throwable catch turns
					// into 1.
					windowsDir = windowsDir.substring( 0, windowsDir.lastIndexOf( "\\system32" ) );
					param.setWindowsFolder( windowsDir );
					param.setOsExtOffset( getBootVolumeOffset( adrConfigure ) );
					HeartBeatJobScript heartbeatJobScript = HAService.getInstance()
									.getHeartBeatJobScript( jobScript.getAFGuid() );
					String proxyPwd = heartbeatJobScript.getHeartBeatMonitorPassword();
					param.setProxyPwd( nativeFacade.EncryptDNSPassword( proxyPwd ) );
					param.setProxyUser( heartbeatJobScript.getHeartBeatMonitorUserName() );
					param.setConvertType( 0 );
					setInfFilePath( param, dest, adrConfigure.getOSVersion(), adrConfigure.getProductType() != 1 );
					ProductionServerRoot prodRoot = null;
					String xml = (new StringBuilder( String.valueOf( CommonUtil.D2DInstallPath)))
					  .append( "Configuration\\repository.xml" )
					  .toString();
					prodRoot = RepositoryUtil.getInstance( xml )
										.getProductionServerRoot( jobScript.getAFGuid() );
					vgUUID = prepareVolumeGroup( param, adrConfigure.getDisks(), end, vmInfo.getVmGUID(), dest.getStorageContainerUUID(), vmInfo.getVmName(), dest.getHotaddUUID(), lastVgUUID, prodRoot.getReplicaRoot(), transMode, proxyIqn, clusterDataIp );
					if ( vgUUID == null ) {
						log.error( "Failed to create volume group." );
						ret = 1L;
						break;
					}
					log.info( String.format( "Volume group uuid is %s", new Object[] {
									vgUUID
								} ) );
					param.setVolumeGroupUUID( vgUUID );
					param.setTransportMode( transMode.toString() );
					path = saveUploadScript( param );
					scriptPaths.add( path );
					if ( param.isSmartCopy() ) {
						synchronized ( jobMonitor ) {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START", new String[] {
											start.getSessionName(), end.getSessionName(), jobScript.getNodeName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_START", new String[] {
											start.getSessionName(), end.getSessionName(), jobScript.getNodeName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_start, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							jobMonitor.setRepJobID( (new StringBuilder(String.valueOf(end.getSessionGuid())))
												.append("_")
												.append(jobID)
											.toString() );
							jobMonitor.setRepSessionName( smartCopySessions.toString()
												.trim() );
							jobMonitor.setRepSessionBackupTime( end.getBackupTime() );
							jobMonitor.setRepTotalSize( 0L );
							jobMonitor.resetTransferredSize();
							jobMonitor.setRepStartTime( System.currentTimeMillis() );
							jobMonitor.setRepStartNanoTime( System.nanoTime() );
							// nextSessions always starts at the session this pass converts: from
							// the synthesize session in smart copy mode, only the last session in
							// forced mode, every session otherwise. Removing index 0 and
							// subtracting end's size keeps the pending list and size in step. For
							// example, with sizes 10, 20, 30, 40 and smart copy starting at the
							// third session, the list is the third and fourth sessions and 70;
							// after the first pass it is the fourth session and 40.
							nextSessions.remove( 0 );
							toTransferSize -= end.sessionDataSize;
							jobMonitor.setToRepSessions( (String[])nextSessions.toArray( new String[0] ) );
							jobMonitor.setToRepSessionsSize( toTransferSize );
						}
					} else {
						synchronized ( jobMonitor ) {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_START", new String[] {
											end.getSessionName(), jobScript.getNodeName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_START", new String[] {
											end.getSessionName(), jobScript.getNodeName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_start, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							jobMonitor.setRepJobID( (new StringBuilder(String.valueOf(sessions[i].getSessionGuid())))
												.append("_")
												.append(jobID)
											.toString() );
							jobMonitor.setRepSessionName( sessions[i].getSessionName() );
							jobMonitor.setRepSessionBackupTime( sessions[i].getBackupTime() );
							jobMonitor.setRepTotalSize( 0L );
							jobMonitor.resetTransferredSize();
							jobMonitor.setRepStartTime( System.currentTimeMillis() );
							jobMonitor.setRepStartNanoTime( System.nanoTime() );
							nextSessions.remove( 0 );
							toTransferSize -= sessions[i].sessionDataSize;
							jobMonitor.setToRepSessions( (String[])nextSessions.toArray( new String[0] ) );
							jobMonitor.setToRepSessionsSize( toTransferSize );
						}
					}
					setJobMonitorSnapshotCount( jobScript.getAFGuid() );
					synchronized ( jobMonitor ) {
						if ( isVirtualStandbyCancelled( jobMonitor ) ) {
							ret = 2L;
							break;
						}
					}
					NutanixSnapshotModel snapshot = null;
					StringBuilder snapshotUUID = new StringBuilder();
					// A snapshot already recorded for this session means its data was uploaded
					// before. The upload, disk swap and first snapshot are skipped, and the pass
					// goes straight to driver injection.
					String snapUUID = nutanixSnapshotMgr.getSnapshot( vmInfo.getVmGUID(), end.getSessionGuid(), false );
					if ( !StringUtil.isEmptyOrNull( snapUUID ) ) {
						log.info( String.format( "The session %s is converted before, skip converting, do driver injection directly.", new Object[] {
										end.getSessionName()
									} ) );
					} else {
						synchronized ( jobMonitor ) {
							jobMonitor.setRepPhase( 3 );
						}
						ret = nativeFacade.startVsbToNutanix( jobScript.getAFGuid(), 40, jobID, jobUUID, path );
						// This native code returns 2 straight out of the try. The finally block
						// still runs with ret holding the native code, so the volume group
						// deletion guarded by ret == 0 there is skipped.
						if ( ret == 1779433483L )
							return 2;
						if ( ret != 0L ) {
							log.error( (new StringBuilder())
											.append( "Failed to upload disk file. Return Code:" )
											.append( ret )
											.toString() );
							ret = 1L;
							break;
						}
						// The VM's current disks are detached before the new volume group's disks
						// are attached, so the snapshot captures only this session's disks.
						com.arcserve.nutanixmanager.ErrorResponse vmResponse = nutanixMgr.detachAllDisksFromVm( vmInfo.getVmGUID() );
						if ( vmResponse.getErrorVal()
										.getErrorID() != ErrorType.Ok.getValue() ) {
							log.error( (new StringBuilder())
											.append( "Failed to detach disks from vm, " )
											.append( vmResponse.getErrorVal()
													.getErrorMsg() )
											.toString() );
							resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										} );
							HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							ret = 1L;
							break;
						}
						vmResponse = attachDisksToVM( vmInfo.getVmGUID(), vgUUID );
						if ( vmResponse.getErrorVal()
										.getErrorID() != ErrorType.Ok.getValue() ) {
							log.error( "Failed to attach disks to vm." );
							resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										} );
							HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
													.getErrorMsg()
										}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
										}, param.getNodeUUID() );
							ret = 1L;
							break;
						}
						snapshot = takeSnapshot( param, vmInfo, jobScript, end.getSessionName(), end.getSessionGuid(), false, snapshotUUID, dest );
						if ( snapshot == null ) {
							log.error( "Failed to create snapshot" );
							ret = 1L;
							break;
						}
						if ( param.isSmartCopy() ) {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH", new String[] {
											start.getSessionName(), end.getSessionName(), vmInfo.getVmName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_SMART_FINISH", new String[] {
											start.getSessionName(), end.getSessionName(), vmInfo.getVmName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_smart_finish, new String[] {
											resultMsg, "", "", "", ""
										}, jobScript.getAFGuid() );
						} else {
							resultMsg = ReplicationMessage.getResource( "VIRTUAL_CONVERSION_PROVISION_POINT_FINISH", new String[] {
											sessions[i].getSessionName(), vmInfo.getVmName()
										} );
							HACommon.addActivityLogByAFGuid( "VIRTUAL_CONVERSION_PROVISION_POINT_FINISH", new String[] {
											sessions[i].getSessionName(), vmInfo.getVmName()
										}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_virtual_conversion_provision_point_finish, new String[] {
											resultMsg, "", "", "", ""
										}, jobScript.getAFGuid() );
						}
					}
					// The disks are detached again before driver injection. The cloned group is
					// attached afterwards.
					com.arcserve.nutanixmanager.ErrorResponse vmResponse = nutanixMgr.detachAllDisksFromVm( vmInfo.getVmGUID() );
					if ( vmResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to detach disks from vm, " )
										.append( vmResponse.getErrorVal()
												.getErrorMsg() )
										.toString() );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
												.getErrorMsg()
									} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										vmResponse.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
						ret = 1L;
						break;
					}
					synchronized ( jobMonitor ) {
						if ( isVirtualStandbyCancelled( jobMonitor ) ) {
							ret = 2L;
							break;
						}
						jobMonitor.setRepPhase( 12 );
					}
					// Each pass gets its own service bin folder, named by a new random UUID filled
					// into the SERVICE_BIN_FOLDER format.
					String binUUID = UUID.randomUUID()
											.toString();
					param.setServiceBinFolder( String.format( SERVICE_BIN_FOLDER, new Object[] {
													binUUID
												} ) );
					File binUUIDFolder = new File( param.getServiceBinFolder() );
					binUUIDFolder.mkdirs();
					resultMsg = FailoverMessage.getResource( "FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
									} );
					HACommon.addActivityLogByAFGuid( "FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
								}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_begin_configure_bootable_session, new String[] {
													resultMsg, "", "", "", ""
											}, jobScript.getAFGuid() );
					ret = createBootableDisk( param, vmInfo.getVmName(), vmInfo.getVmGUID(), end, jobID, path, nativeFacade, adrConfigure, dest, clonedVgUUID, transMode, proxyIqn, clusterDataIp );
					// Any non-zero code from createBootableDisk is reported as 1.
					if ( ret != 0L ) {
						log.error( (new StringBuilder())
														.append( "Failed to do driver injection. Return Code:" )
														.append( ret )
													.toString() );
						ret = 1L;
						break;
					}
					resultMsg = FailoverMessage.getResource( "FAILOVER_PROCESS_FINISH_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
													} );
					HACommon.addActivityLogByAFGuid( "FAILOVER_PROCESS_FINISH_CONFIGURE_BOOTABLE_SESSION", new String[] {
													end.getSessionName(), param.getNodeName()
													}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_begin_configure_bootable_session, new String[] {
													resultMsg, "", "", "", ""
											}, jobScript.getAFGuid() );
					vmResponse = attachDisksToVM( vmInfo.getVmGUID(), clonedVgUUID.toString() );
					if ( vmResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( "Failed to attach disks to vm." );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
												vmResponse.getErrorVal()
														.getErrorMsg()
											} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
												vmResponse.getErrorVal()
														.getErrorMsg()
											}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
												resultMsg, "", "", "", ""
											}, param.getNodeUUID() );
						ret = 1L;
						break;
					}
					log.info( "configure network adapter..." );
					FailoverJobScript failoverJobScript = HAService.getInstance()
											.getFailoverJobScript( jobScript.getAFGuid() );
					vmResponse = HAService.getInstance()
											.addNutanixNetworkAdapters( nutanixMgr, jobID, vmInfo.getVmGUID(), failoverJobScript, adrConfigure );
					// A null response from adding network adapters counts as success.
					if ( vmResponse != null && vmResponse.getErrorVal()
												.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( "Failed to add network adapters to vm." );
						resultMsg = FailoverMessage.getResource( "FAILOVER_Error_HYPERV_Add_NetWorkAdapter", new Object[] {
										vmInfo.getVmName()
							} );
						HACommon.addActivityLogByAFGuid( "FAILOVER_Error_HYPERV_Add_NetWorkAdapter", new String[] {
										vmInfo.getVmName()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_error_hyperv_add_networkadapter, new String[] {
										resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
						resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
													.getErrorMsg()
							} );
						if ( !StringUtil.isEmptyOrNull( resultMsg ) ) {
							HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
												resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
						}
						ret = 1L;
						break;
					}
					resultMsg = FailoverMessage.getResource( "FAILOVER_Process_HYPERV_Configure_Network", new Object[] {
									param.getNodeName()
								} );
					HACommon.addActivityLogByAFGuid( "FAILOVER_Process_HYPERV_Configure_Network", new String[] {
									param.getNodeName()
									}, 0L, jobID, 1075445765L, MessageIDEnum.MsgID_failover_process_hyperv_configure_network, new String[] {
									resultMsg, "", "", "", ""
									}, jobScript.getAFGuid() );
					// The second snapshot, with true, is taken after driver injection and network
					// setup.
					snapshot = takeSnapshot( param, vmInfo, jobScript, end.getSessionName(), end.getSessionGuid(), true, snapshotUUID, dest );
					if ( snapshot == null ) {
						log.error( "Failed to create bootable snapshot" );
						ret = 1L;
						break;
					}
					int snapshotCount = nutanixSnapshotMgr.getSnapshotCount( jobScript.getAFGuid(), vmInfo.getVmGUID() );
					// Deletes the oldest snapshots until the count is no more than the plan's
					// standby snapshot number. Each deleted session GUID is written back to the
					// repository.
					do {
						if ( snapshotCount <= jobScript.getStandbySnapshots() )
							break;
						StringBuilder deletedSessionGuid = new StringBuilder();
						nutanixSnapshotMgr.deleteOldestSnapshot( jobScript.getAFGuid(), vmInfo.getVmGUID(), deletedSessionGuid );
						log.info( String.format( "The snapshot count is %d, the standby snapshot number is %d, delete the oldest snapshot.", new Object[] {
										Integer.valueOf( snapshotCount ), Integer.valueOf( jobScript.getStandbySnapshots() )
								} ) );
						snapshotCount = nutanixSnapshotMgr.getSnapshotCount( jobScript.getAFGuid(), vmInfo.getVmGUID() );
						saveVMUUIDToRepository( vmInfo, jobScript.getAFGuid(), jobScript, sessions[sessions.length - 1].getSessionGuid(), null, deletedSessionGuid.toString() );
					} while ( true );
					// Cleanup after a successful pass: detach and delete the cloned group, delete
					// the upload group, drop the session bitmap, then record the conversion
					// history.
					if ( ret == 0L ) {
						saveVMUUIDToRepository( vmInfo, jobScript.getAFGuid(), jobScript, sessions[sessions.length - 1].getSessionGuid(), null, null );
						if ( !StringUtil.isEmptyOrNull( clonedVgUUID.toString() ) ) {
							if ( transMode == ReplicationJobScript.TransportMode.HotAdd ) {
								vmResponse = nutanixMgr.detachVmToVolumeGrp( dest.getHotaddUUID(), clonedVgUUID.toString() );
								if ( vmResponse.getErrorVal()
												.getErrorID() != ErrorType.Ok.getValue() ) {
									log.error( (new StringBuilder())
													.append( "Failed to detach vm to volume group, " )
													.append( vmResponse.getErrorVal()
													.getErrorMsg() )
											.toString() );
									resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											vmResponse.getErrorVal()
												.getErrorMsg()
									} );
									HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											vmResponse.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
									return 1;
								}
							} else {
								ErrorResponse detachClientFromVGInfo = nutanixMgr.detachIsciClientToVolGrp( clonedVgUUID.toString(), proxyIqn );
								if ( detachClientFromVGInfo.getErrorVal()
												.getErrorID() != ErrorType.Ok.getValue() ) {
									log.error( (new StringBuilder())
													.append( "Failed to detach iSCSI client to volume group, " )
													.append( detachClientFromVGInfo.getErrorVal()
													.getErrorMsg() )
											.toString() );
									resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
											detachClientFromVGInfo.getErrorVal()
												.getErrorMsg()
									} );
									HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
											detachClientFromVGInfo.getErrorVal()
												.getErrorMsg()
									}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
											resultMsg, "", "", "", ""
									}, param.getNodeUUID() );
									return 1;
								}
							}
							vmResponse = nutanixMgr.DeleteVolumeGroup( clonedVgUUID.toString() );
							if ( vmResponse.getErrorVal()
											.getErrorID() != ErrorType.Ok.getValue() ) {
								log.error( (new StringBuilder())
												.append( "Failed to delete volume group, " )
												.append( vmResponse.getErrorVal()
												.getErrorMsg() )
										.toString() );
								resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								} );
								HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										resultMsg, "", "", "", ""
								}, param.getNodeUUID() );
							}
							// Clearing the cloned group id here stops the finally block from
							// detaching and deleting it a second time.
							clonedVgUUID.setLength( 0 );
						}
						if ( !StringUtil.isEmptyOrNull( vgUUID ) ) {
							vmResponse = nutanixMgr.DeleteVolumeGroup( vgUUID );
							if ( vmResponse.getErrorVal()
											.getErrorID() != ErrorType.Ok.getValue() ) {
								log.error( (new StringBuilder())
												.append( "Failed to delete volume group, " )
												.append( vmResponse.getErrorVal()
												.getErrorMsg() )
										.toString() );
								resultMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								} );
								HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										vmResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										resultMsg, "", "", "", ""
								}, param.getNodeUUID() );
							}
							// Nulling vgUUID likewise keeps the finally block from deleting this
							// group again.
							vgUUID = null;
						}
						nativeFacade.DeleteSessionBitmap( backupDestinationInfo.getBackupDestination(), end.getSessionName() );
						saveConversionHistoryToDatastore( backupDestinationInfo.getBackupDestination(), end );

						// A failure to update the conversion history is logged and does not fail
						// the job.
						try {
							ConversionHistoryUtil.getDefaultConversionHistory()
												.updateLastConversion( jobScript.getAFGuid(), vmInfo.getVmGUID(), backupDestinationInfo.getBackupDestination(), end.getSessionName() );
						} catch ( Exception e ) {
							log.error( "Update conversion history error. ", e );
						}
						HAService.getInstance()
								.clearIncrementalBackupComplete( jobScript );
					}
					// Moves to the first session not yet covered by this pass.
					i = next;
				} else {
					log.error( "Failed to get storage free space." );
					ret = 1L;
					break;
				}
			} while ( true );
			if ( ret == 2L ) {
				log.warn( (new StringBuilder())
								.append( "VSB to Nutanix job is cancelled. Job ID = " )
								.append( jobID )
								.toString() );
			} else if ( ret != 0L ) {
				log.error( "Failed to convert sessions." );
			}
		} 
		catch ( Throwable e ) {
			log.error( e.getMessage(), e );
			return 1;
		} 
		finally {
			// The smart copy flag is cleared whatever the outcome, so the next run does not
			// inherit it.
			setSmartCopyFlag( false );
			// A cloned group left by a failed or interrupted pass is first detached from the
			// proxy, by the same transport that attached it.
			if ( !StringUtil.isEmptyOrNull( clonedVgUUID.toString() ) ) {
				if ( transMode == ReplicationJobScript.TransportMode.HotAdd ) {
					com.arcserve.nutanixmanager.ErrorResponse detachVmResponse = nutanixMgr.detachVmToVolumeGrp( dest.getHotaddUUID(), clonedVgUUID.toString() );
					if ( detachVmResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to detach vm to volume group, " )
										.append( detachVmResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String detachVmMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										detachVmResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										detachVmResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										detachVmMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				} else {
					com.arcserve.nutanixmanager.ErrorResponse detachIscsiResponse = nutanixMgr.detachIsciClientToVolGrp( clonedVgUUID.toString(), proxyIqn );
					if ( detachIscsiResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to detach iSCSI client to volume group, " )
										.append( detachIscsiResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String detachIscsiMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										detachIscsiResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										detachIscsiResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										detachIscsiMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				}
			}
			// A non-zero switch keeps the volume groups for manual checking
			int manualCheck = FlashSwitch.getSwitchIntFromReg( "VSBToNutanixWaitForManualCheck", 0, FlashSwitchDefine.VSB_REG_ROOT );
			if ( manualCheck == 0 ) {
				if ( ret == 0L && !StringUtil.isEmptyOrNull( vgUUID ) ) {
					com.arcserve.nutanixmanager.ErrorResponse deleteVgResponse = nutanixMgr.DeleteVolumeGroup( vgUUID );
					if ( deleteVgResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to delete volume group, " )
										.append( deleteVgResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String deleteVgMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										deleteVgResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										deleteVgResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										deleteVgMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				}
				if ( !StringUtil.isEmptyOrNull( clonedVgUUID.toString() ) ) {
					com.arcserve.nutanixmanager.ErrorResponse deleteClonedVgResponse = nutanixMgr.DeleteVolumeGroup( clonedVgUUID.toString() );
					if ( deleteClonedVgResponse.getErrorVal()
									.getErrorID() != ErrorType.Ok.getValue() ) {
						log.error( (new StringBuilder())
										.append( "Failed to delete volume group, " )
										.append( deleteClonedVgResponse.getErrorVal()
										.getErrorMsg() )
								.toString() );
						String deleteClonedVgMsg = ReplicationMessage.getResource( "REPLICATION_RET_MSG", new Object[] {
										deleteClonedVgResponse.getErrorVal()
											.getErrorMsg()
							} );
						HACommon.addActivityLogByAFGuid( "REPLICATION_RET_MSG", new String[] {
										deleteClonedVgResponse.getErrorVal()
											.getErrorMsg()
								}, 2L, jobID, 1075445765L, MessageIDEnum.MsgID_replication_ret_msg, new String[] {
										deleteClonedVgMsg, "", "", "", ""
							}, param.getNodeUUID() );
					}
				}
			}
			clean( dest, sessGuid, scriptPaths, isCreateSessionSnapshot, jobScript.getNodeName(), jobID );
			try {
				// The remote destination is reconnected before unlocking, and the inner finally
				// closes the connection even if the unlock throws.
				connectToRemote( backupDestinationInfo, jobScript.getAFGuid(), jobID );
				HAService.getInstance()
							.HAUnlockD2DSessions( lockHandle );
				lockHandle = 0L;
			} 
			catch ( Exception ex ) {
				log.warn( (new StringBuilder())
							.append( "Failed to connect to configuration destination " )
							.append( backupDestinationInfo.getBackupDestination() )
							.toString(), ex );
			} 
			finally {
				closeRemoteConnect( backupDestinationInfo );
			}
		}
		return (int)ret;
	}
}
