/*
 * Deploys VSB plan tasks to nodes, keeps each node's tasks in an XML job script on disk, and
 * starts, monitors and powers VSB jobs and Nutanix AHV virtual machines. Deployment runs from
 * saveVSBJobScriptConfiquration through applyVSBPolicyToMonitor, which runs one
 * VirtualStandByDeployCallable per node. Each callable builds a node job script from the plan's
 * first policy setting, merges it into the node's file, registers with the RPS and records a
 * production server root; removal mirrors this with VirtulStandbyUnDeployCallable. Every file read
 * or write takes the shared per-file ReentrantLock from fileLocks plus a native lock of the same
 * name, and enOrDecrypt keeps secrets encrypted on disk and in cleartext in memory. A job launch
 * goes through executeReplicationJob and then a new thread that runs the task's replication
 * command.
 */
package com.ca.arcflash.webservice.service;

import com.arcserve.nutanixmanager.ErrorResponse;
import com.arcserve.nutanixmanager.ErrorType;
import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.DataFormatUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.BackupInfo;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.failover.model.Volume;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.SummaryModel;
import com.ca.arcflash.ha.model.VCMD2DBackupInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.internal.HAException;
import com.ca.arcflash.ha.model.manager.NutanixSnapshotManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMPolicyCloudUtils;
import com.ca.arcflash.ha.utils.VCMPolicyUtils;
import com.ca.arcflash.ha.utils.VirtualConversionEmailAlertUtil;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.instantvm.InstantVMConfig;
import com.ca.arcflash.instantvm.InstantVMNode;
import com.ca.arcflash.instantvm.SARJobScript.AgentlessNodeProxy;
import com.ca.arcflash.instantvm.VMInfo;
import com.ca.arcflash.instantvm.VolumeDriveLetterMap;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.VMwareESXStorage;
import com.ca.arcflash.jobscript.replication.VMwareVirtualCenterStorage;
import com.ca.arcflash.listener.manager.ListenerManager;
import com.ca.arcflash.repository.RepositoryManager;
import com.ca.arcflash.rps.webservice.data.host.RegisterNodeInfo;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.service.common.ActivityLogSyncher;
import com.ca.arcflash.service.common.FlashSyncher;
import com.ca.arcflash.service.jni.CommonNativeInstance;
import com.ca.arcflash.virtualstandby.webservice.data.RecoveryPointServer;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNode;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNodeJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.common.HostNameUtil;
import com.ca.arcflash.webservice.data.ConvertJobMonitor;
import com.ca.arcflash.webservice.data.VersionInfo;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.edge.datasync.d2d.D2DInfo;
import com.ca.arcflash.webservice.data.edge.datasync.d2d.D2DStatus;
import com.ca.arcflash.webservice.data.edge.datasync.d2d.D2DType;
import com.ca.arcflash.webservice.data.job.rps.ConversionJobArg;
import com.ca.arcflash.webservice.data.job.rps.IJobDependency;
import com.ca.arcflash.webservice.data.job.rps.JobDependencySource;
import com.ca.arcflash.webservice.data.job.rps.VirtualStandbyJobSubmitArg;
import com.ca.arcflash.webservice.data.job.rps.VirtualStandbyProxyRegArg;
import com.ca.arcflash.webservice.data.listener.EventType;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;
import com.ca.arcflash.webservice.data.restore.BackupD2D;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.edge.data.d2dstatus.D2DStatusInfo;
import com.ca.arcflash.webservice.edge.data.d2dstatus.VMPowerStatus;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.arcflash.webservice.edge.data.policy.VSBPolicyDeploymentParamters;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.replication.BackupDestinationInfo;
import com.ca.arcflash.webservice.replication.BaseReplicationCommand;
import com.ca.arcflash.webservice.replication.MachineDetailManager;
import com.ca.arcflash.webservice.replication.ManualConversionUtility;
import com.ca.arcflash.webservice.replication.ReplicationMessage;
import com.ca.arcflash.webservice.scheduler.VirtualStandbySchedularManager;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;
import com.ca.arcflash.webservice.service.rps.SettingsService;
import com.ca.arcflash.webservice.toedge.IEdgeD2DService;
import com.ca.arcflash.webservice.toedge.WebServiceFactory;
import com.ca.arcflash.webservice.util.ProtocolType;
import com.ca.arcflash.webservice.util.WebServiceMessages;
import com.ca.arcflash.webservice.virtualstandby.ArcserveCloudVirtualStandbyCommand;
import com.ca.arcflash.webservice.virtualstandby.BaseVirtualStandbyCommand;
import com.ca.arcflash.webservice.virtualstandby.NutanixVirtualStandbyCommand;
import com.ca.arcflash.webservice.virtualstandby.VirtualStandbyCommand;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;

import org.apache.log4j.Logger;

/**
 * One eagerly created instance, returned by getInstance, serves every caller. Its instance fields
 * nutanixMgr and forceSmartCopy are therefore shared by all threads that use the service, and the
 * inner callables and runnable call back into this same instance's methods.
 */
public class VirtualStandByService extends BaseService implements Observer, IJobDependency
{

    private static final Logger logger = Logger.getLogger( VirtualStandByService.class );
    /**
     * Created when the class loads, so getInstance always returns this one object.
     */
    private static VirtualStandByService instance = new VirtualStandByService();
    public static final String UDP_VSBVM_NOTE = "UDP_VSBVM";
    /**
     * Directory under the HA install path that holds one job script per node, named by the node
     * GUID plus SCHEDULER_JOB_FILENAME_EXTENSION; storeVSBJobScriptToXML creates it on first use.
     */
    public static final String VSB_CONFIG_PATH = CommonUtil.D2DHAInstallPath + "Configuration\\VirtualStandBy\\";
    /**
     * Maps a mutex name to the ReentrantLock that every thread in this process uses for that
     * node's job script. getFileLock adds entries and nothing removes them, so the map gains one
     * entry for each node file name ever touched.
     */
    private static final ConcurrentHashMap<String, ReentrantLock> fileLocks = new ConcurrentHashMap<String, ReentrantLock>();
    /**
     * Suffix of node job script files. The mutex name is the upper-cased file name behind a fixed
     * prefix, so a GUID abc gives the file abc-VirtualStanby-Job.xml and the mutex
     * Global\UDP_VSB_MUTEX_ABC-VIRTUALSTANBY-JOB.XML.
     */
    public static final String SCHEDULER_JOB_FILENAME_EXTENSION = "-VirtualStanby-Job.xml";
    /**
     * Suffix of the helper script that PrepareVirtualStandbyHelperScript writes; the full file
     * name is the node GUID, a dash, then this name.
     */
    private static final String VIRTUALSTANDBY_VM_HELPER_SCRIPT = "InstantVMHelperScript.xml";
    /**
     * Connection used only by validatePlatformNutanix, which opens it when null, reads the AHV
     * version and sets it back to null in its finally block. PowerOnOffVirtualMachine and
     * getNutanixVMStatusInfo use their own local connections instead.
     */
    private N2P_Export nutanixMgr = null;
    public static final  String SMART_COPY = "smart_copy";
    public static final String NON_SMART_COPY = "non_smart_copy";
    /**
     * Maps a node GUID to the SMART_COPY marker. A present entry makes
     * isNextReplicationForcedToMergeAllSessions return true, and
     * forceNextReplicationMergeAllSessions adds or removes it. Both methods also synchronize on
     * the map, so a check and an update never interleave.
     */
    private Map<String, String> forceSmartCopy = new Hashtable<String, String>();
    /**
     * Value of the submit-incremental flag that isIncrmentalBackupComplete treats as complete; any
     * other value, including null, counts as not complete.
     */
    public static final String INCREMENTAL_COMPLETE = "incremental_complete";
    public static final String COLDSTANDBY_CHANGE_FAILOVER_MODE = "COLDSTANDBY_CHANGE_FAILOVER_MODE";
    /**
     * Text searched for in Nutanix snapshot names; getNutanixVMStatusInfo reports only snapshots
     * whose names contain it.
     */
    public static final String BOOTABLE= "Bootable";
    public static VirtualStandByService getInstance()
    {
        return instance;
    }

    /**
     * No job dependency source ever needs this service to run, so every source gets false.
     */
    @Override
    public boolean needRun( JobDependencySource source )
    {
        return false;
    }

    /**
     * Returns the login UUID held by CommonService, decrypted through the native facade only on
     * request. registerToRPS passes false, so the RPS receives the stored form of the value.
     */
    public String retrieveCurrentAuthUUID( boolean needDecrypt )
    {
        String authUUID = CommonService.getInstance().getLoginUUID();
        if (needDecrypt)
        {
            authUUID = getNativeFacade().decrypt( authUUID );
        }
        return authUUID;
    }

    public String retrieveCurrentNodeID()
    {
        return CommonService.getInstance().getNodeUUID();
    }

    /**
     * An empty or null GUID is mapped to this machine's node ID so local callers can leave it out,
     * and any other value passes through unchanged: "" becomes retrieveCurrentNodeID(), while
     * "abc" stays "abc".
     */
    public String evaluteAFGuid( String afGuid )
    {
        if (StringUtil.isEmptyOrNull( afGuid ))
        {
            return retrieveCurrentNodeID();
        }
        return afGuid;
    }

    /**
     * True only for VMwareVirtualCenter and VMwareESX; null and every other type give false.
     */
    public boolean isHypervisorVMware( VirtualizationType virtualizationType )
    {
        if (virtualizationType != VirtualizationType.VMwareVirtualCenter
            && virtualizationType != VirtualizationType.VMwareESX)
            return false;
        else
            return true;

    }

    

    /**
     * Entry point for deploying a plan's VSB settings, returning the collected deployment errors.
     * A null script yields one general error with code -2. Any exception thrown outside the
     * per-node work is logged, and the errors gathered so far are returned.
     */
    public List<PolicyDeploymentError> saveVSBJobScriptConfiquration( VirtualStandbyJobScript vsbJobScript, String edgeUUID, VSBPolicyDeploymentParamters vsbDeploy )
    {
        logger.info( "saveVSBConfiguration start :" );
        List<PolicyDeploymentError> deployErrors = new ArrayList<PolicyDeploymentError>();
        try
        {
            if (vsbJobScript == null)
            {
                logger.warn( "Invalid parameter is null." );
                addGeneralError( deployErrors, "-2" );
                return deployErrors;
            }

            if (!deployErrors.isEmpty())
            {
                return deployErrors;
            }

            // The call appends errors from every node into deployErrors instead of returning them.
            applyVSBPolicyToMonitor( vsbJobScript, vsbDeploy, deployErrors );
        }
        catch (Exception e)
        {
        	logger.info("failed to save the Policy to the XMl file");
        }
        return deployErrors;
    }

    /**
     * Runs one VirtualStandByDeployCallable per node of the job script and appends every error the
     * nodes return to errorList, in node order. Setup failures are only logged, and the pool is
     * shut down in every case.
     */
    public void applyVSBPolicyToMonitor( VirtualStandbyJobScript vsbJobScript, VSBPolicyDeploymentParamters vsbDeploy,
                                       List<PolicyDeploymentError> errorList )
    {
        List<Callable<List<PolicyDeploymentError>>> tList = new ArrayList<Callable<List<PolicyDeploymentError>>>();
        ExecutorService pool = null;

        try
        {
            int threadNum = vsbJobScript.getVirtualStandbyNode().size();
            // With a core size of 0 and an unbounded LinkedBlockingQueue, ThreadPoolExecutor
            // starts a worker only when none is running. Queued nodes are therefore deployed one
            // after another by a single thread, and an idle worker ends after 60 seconds.
            pool = new ThreadPoolExecutor( 0, Integer.MAX_VALUE,
                                           60L, TimeUnit.SECONDS,
                                           new LinkedBlockingQueue<Runnable>() );
            logger.info( "Node number:" + vsbJobScript.getVirtualStandbyNode().size() );

            int i = 0;
            for (i = 0; i < threadNum; i++)
            {
                Callable<List<PolicyDeploymentError>> c = new VirtualStandByDeployCallable( vsbJobScript.getVirtualStandbyNode().get( i ),
                                                                                   vsbJobScript, vsbDeploy );
                tList.add( c );
            }

            // Every callable is submitted before any result is awaited, so a slow node does not
            // hold back the submission of the others.
            List<Future<List<PolicyDeploymentError>>> futureList = new ArrayList<Future<List<PolicyDeploymentError>>>();
            for (i = 0; i < tList.size(); i++)
            {
                Future<List<PolicyDeploymentError>> f = pool.<List<PolicyDeploymentError>> submit( tList.get( i ) );
                futureList.add( f );
            }

            Future<List<PolicyDeploymentError>> f;
            Iterator<Future<List<PolicyDeploymentError>>> it = futureList.iterator();
            while (it.hasNext())
            {
                f = it.next();
                try
                {
                    // Futures are awaited in submission order, so errors are appended in node
                    // order. A node whose call threw contributes a general error, and the remaining
                    // nodes are still awaited.
                    List<PolicyDeploymentError> result = f.get();

                    for (PolicyDeploymentError error : result)
                    {
                        errorList.add( error );
                    }
                }
                catch (Exception e)
                {
                    logger.error( "The thread exception:" + e.getMessage() );
                    addGeneralError( errorList, "-2" );
                    f.cancel( true );
                }
            }
            logger.info( "All threads are executed!" );
        }
        catch (Exception e)
        {
            logger.info( String.format( "VSB plan Deploy." + e ) );
        }
        finally
        {
            // shutdown does not wait. In the normal path every future has already been awaited at
            // this point, so no deployment work remains.
            if (null != pool)
            {
                pool.shutdown();
            }
        }

    }

  

    /**
     * Undeploys one plan task from the given nodes and returns the errors they report. The list
     * stays empty when every node succeeds or when failures are only logged.
     */
    public List<PolicyDeploymentError> removeVirtualStandbyConfiguration( String planUUID, String taskUUID,
                                                                List<VirtualStandbyNode> virtualStandbyNodes, String edgeUUID )
    {

        List<PolicyDeploymentError> deployErrors = new ArrayList<PolicyDeploymentError>();
        logger.info( "removeVirtualStandbyConfiguration Start:" );
        removeVirtualStandbyPolicyFromProxy( planUUID, taskUUID, virtualStandbyNodes, deployErrors );

        return deployErrors;
    }

    /**
     * Removal counterpart of applyVSBPolicyToMonitor. Unlike deployment, a callable that throws is
     * only logged and cancelled, and adds nothing to errorList.
     */
    private void removeVirtualStandbyPolicyFromProxy( String planUUID, String taskUUID, List<VirtualStandbyNode> vsbNodes,
                                                     List<PolicyDeploymentError> errorList )
    {

        List<Callable<List<PolicyDeploymentError>>> tList = new ArrayList<Callable<List<PolicyDeploymentError>>>();
        ExecutorService pool = null;

        try
        {
            int threadNum = vsbNodes.size();
            // A SynchronousQueue holds no tasks, so each submit hands the callable to an idle
            // worker or starts a new thread. Nodes are therefore undeployed in parallel, and idle
            // threads end after 30 seconds.
            pool = new ThreadPoolExecutor( 0, Integer.MAX_VALUE,
                                           30L, TimeUnit.SECONDS,
                                           new SynchronousQueue() );
            logger.info( "thread number:" + vsbNodes.size() );

            int i = 0;
            for (i = 0; i < threadNum; i++)
            {
                Callable<List<PolicyDeploymentError>> c = new VirtulStandbyUnDeployCallable( vsbNodes.get( i ), planUUID,
                                                                                     taskUUID );
                tList.add( c );
            }

            List<Future<List<PolicyDeploymentError>>> futureList = new ArrayList<Future<List<PolicyDeploymentError>>>();
            for (i = 0; i < tList.size(); i++)
            {
                Future<List<PolicyDeploymentError>> f = pool.<List<PolicyDeploymentError>> submit( tList.get( i ) );
                futureList.add( f );
            }

            Future<List<PolicyDeploymentError>> f;
            Iterator<Future<List<PolicyDeploymentError>>> it = futureList.iterator();
            while (it.hasNext())
            {
                f = it.next();
                try
                {
                    List<PolicyDeploymentError> result = f.get();

                    for (PolicyDeploymentError error : result)
                    {
                        errorList.add( error );
                    }
                }
                catch (Exception e)
                {
                    logger.error( "The thread exception:" + e.getMessage() );
                    f.cancel( true );
                }
            }
            logger.info( "All threads are executed!" );
        }
        catch (Exception e)
        {
            logger.error( "VirtualStandByPolicyUndeployment Exception:" + e.getMessage() );
        }
        finally
        {
            if (null != pool)
            {
                pool.shutdown();
            }
        }
    }

    /**
     * Builds the per-node job script that storeVSBJobScriptToXML merges into the node's file,
     * using only the first policy setting of the plan script. populateBackupDestinationInfo fills
     * the RPS data store fields first. Failures there and in the snapshot-count check propagate as
     * ServiceException, while a failed source connection is only logged.
     */
    private VirtualStandbyNodeJobScript prepareVSBNodeJobScript( String afGuid, VirtualStandbyNode vsbNode, VirtualStandbyJobScript vsbJobScript,
    		VSBPolicyDeploymentParamters deployPolicyParameters ) throws ServiceException
    {
        VirtualStandbyNodeJobScript vsbNodeJobScript = new VirtualStandbyNodeJobScript();
        vsbNodeJobScript.setVsbNode( vsbNode );
        vsbNodeJobScript.setAFGuid( afGuid );
        vsbNodeJobScript.setPlanUUID( vsbJobScript.getPlanUUID() );
        // A null pause flag from the plan is stored as false.
        vsbNodeJobScript.setIsPlanPaused( Boolean.TRUE.equals( vsbJobScript.getIsPlanPaused() ) );
        vsbNodeJobScript.setVirtualStandbyPolicySettings( vsbJobScript.getVsbPolicySettings() );
        populateBackupDestinationInfo(vsbNodeJobScript, deployPolicyParameters);
        
        //Validate the vsb node backup count 
        VCMPolicyUtils.validateStandbyVMSnapshotCount(vsbNodeJobScript.getVirtualStandbyPolicySettings().get( 0 ),afGuid);
        
        VersionInfo sourceInfo = new VersionInfo();
        WebServiceClientProxy sourceClient = null;
        try
        {
            // getSourceConnection throws ServiceException when it cannot reach the source, and the
            // catch below absorbs it. sourceClient then stays null and sourceInfo stays an empty
            // VersionInfo, so deployment continues without source details.
            sourceClient = getSourceConnection( vsbNodeJobScript.getVirtualStandbyPolicySettings().get(0), vsbNode );
            if (sourceClient != null)
            {
                sourceInfo = sourceClient.getServiceV2().getLiteVersionInfo( false );
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to get the source node Information");
        }
    	
        // The backup destination name from the result is copied into the setting so that the
        // stored script carries it. An empty VCMD2DBackupInfo comes back when nothing could be
        // fetched.
        VCMD2DBackupInfo backupInformation = getVirtualStandbyBackupInformation(vsbNodeJobScript.getVirtualStandbyPolicySettings().get( 0 ),afGuid,deployPolicyParameters,sourceClient,sourceInfo);
        logger.info( "Set backup destination name: " + backupInformation.getBackupDestName() );
        vsbNodeJobScript.getVirtualStandbyPolicySettings().get( 0 ).setAgentBackupDestName( backupInformation.getBackupDestName() );
        
        return vsbNodeJobScript;
    }

    /**
     * Returns a client for the node's agentless proxy. It returns null when the setting is VSB
     * without HA support (no connection is tried) or when the node is not an agentless backup. Any
     * Throwable from connecting or from credential validation becomes Common_CantConnectHost,
     * naming the proxy node, this host and the error text.
     */
    private WebServiceClientProxy getSourceConnection( VirtualStandbyPolicySetting vsbSetting, VirtualStandbyNode vsbNode ) throws ServiceException
    {
        WebServiceClientProxy sourceClient = null;
        boolean isVSBWithoutHASupport = ManualConversionUtility.isVSBWithoutHASupport(vsbSetting);
        if(!isVSBWithoutHASupport)
        {
	        try
	        {
	            sourceClient = getD2DService( vsbNode );
	        }
	        catch (Throwable e)
	        {
	            logger.error( e );
	            throw new ServiceException( FlashServiceErrorCode.Common_CantConnectHost,
	                                        new String[] { vsbNode.getAgentlessNodeProxy().getNodeName(), HostNameUtil.getLocalHostName(), e.getLocalizedMessage() } );
	        }
        }
        else
        {
        	logger.info("Skip validating the MSP or cross site VSB.");
        }
        return sourceClient;
    }

    /**
     * Looks up the RPS policy named by the first setting and copies its data store UUID, names,
     * paths and, when a store user name is set, the store credentials into that setting's
     * RecoveryPointServer. Every failure is caught and rethrown as
     * BackupConfig_RPS_SERVER_NOT_REACHABLE, including the policy-not-found ServiceException
     * raised inside the try, so callers see only that code.
     */
    private void populateBackupDestinationInfo( VirtualStandbyNodeJobScript vsbNodeJobScript,
                                                VSBPolicyDeploymentParamters deployPolicyParameters ) throws ServiceException
    {
        VirtualStandbyPolicySetting policySetting = vsbNodeJobScript.getVirtualStandbyPolicySettings().get( 0 );
        RecoveryPointServer rpsInfo = policySetting.getRecoverypointServerInfo();
        try
        {
            RpsPolicy4D2D rpsPolicy = getRPSPolicy( rpsInfo.getRpsHostName(), rpsInfo.getRpsUserName(),
                                                    rpsInfo.getRpsPassword(), rpsInfo.getRpsPort(), rpsInfo.getRpsProtocol(),
                                                    rpsInfo.getRpsPolicyUUID(), true );
            if (rpsPolicy == null)
            {
                String message = WebServiceMessages.getResource( "rpsPolicyNotExist", rpsInfo.getRpsPolicyUUID(),
                                                                 rpsInfo.getRpsHostName() );
                throw new ServiceException( message, FlashServiceErrorCode.BackupConfig_ERR_Policy_Not_Exist );
            }
            policySetting.getRecoverypointServerInfo().setDataStoreUUID( rpsPolicy.getDataStoreName() );
            policySetting.getRecoverypointServerInfo().setDataStoreDisplayName( rpsPolicy.getDataStoreDisplayName() );
            policySetting.getRecoverypointServerInfo().setDataStoreSharedPath( rpsPolicy.getDataStoreSharedPath() );
            policySetting.getRecoverypointServerInfo().setDataStoreConfiguredPath( rpsPolicy.getStorePath() );
            // When the policy has no store user name, the data store credentials already in the
            // setting are kept.
            if (!StringUtil.isEmptyOrNull( rpsPolicy.getStoreUserName() ))
            {
                policySetting.getRecoverypointServerInfo().setDataStoreUserName( rpsPolicy.getStoreUserName() );
                policySetting.getRecoverypointServerInfo().setDataStorePassword( rpsPolicy.getStorePassword() );
            }
            logger.info( "RPS Policy UUID: " + policySetting.getRecoverypointServerInfo().getRpsPolicyUUID()
                         + ". Data Store Name: " + policySetting.getRecoverypointServerInfo().getDataStoreDisplayName()
                         + ". Data Store UUID: " + policySetting.getRecoverypointServerInfo().getDataStoreUUID()
                         + ". Path: " + policySetting.getRecoverypointServerInfo().getDataStoreConfiguredPath()
                         + ". SharedPath: " + policySetting.getRecoverypointServerInfo().getDataStoreSharedPath() );
        }
        catch (Exception e)
        {
            logger.error( "Failed to get the RPS policy UUID for the D2D from RPS server.", e );
            throw new ServiceException( FlashServiceErrorCode.BackupConfig_RPS_SERVER_NOT_REACHABLE );
        }
    }

    /**
     * A protocolType of 1 selects "http:" and any other value selects "https:", so 2 gives
     * "https:". SettingsService returns the policy with or without its data store details, as
     * withDataStore requests.
     */
    public RpsPolicy4D2D getRPSPolicy( String hostName, String userName, String password, int port, int protocolType, String rpsPolicyUUID, boolean withDataStore ) throws ServiceException
    {        
        String protocol = protocolType == 1 ? "http:" : "https:";
        return SettingsService.instance().getRPSPolicy( hostName, userName, password, port, protocol, rpsPolicyUUID, "", withDataStore );
    }

    /**
     * Registers the node's task with the RPS only when isRpsNode is true; otherwise it does
     * nothing. A failed registration throws ServiceException naming the RPS host.
     */
    private void registerVSBToJobScheduler( boolean isRpsNode, String nodeUUID,
                                            VirtualStandbyPolicySetting vsbPolicySetting ) throws Exception
    {
        // RPS register
        if (isRpsNode)
        {
            RecoveryPointServer rpsInfo = vsbPolicySetting.getRecoverypointServerInfo();
            boolean ret = registerToRPS( nodeUUID, true, vsbPolicySetting );
            if (!ret)
            {
                logger.error( "Failed register to RPS." );
                throw new ServiceException( WebServiceMessages.getResource( "cannotConnectServer",
                                                                            new Object[] { rpsInfo.getRpsHostName() } ),
                                            FlashServiceErrorCode.Common_CannotConnectRPSServer );

            }
            // The node is added to the activity log syncher only after a successful RPS
            // registration.
            ActivityLogSyncher.getInstance().addVM( nodeUUID );
        }

    }

    /**
     * Adds this proxy as the VSB converter for a node on the setting's RPS when addOrRemove is
     * true, and removes it when false. The RPS call comes first. The advanced scheduler entry is
     * updated next, whatever the RPS call returned. The conversion-job listener is changed last,
     * and only when the RPS call succeeded. Returns the RPS call result; a null client or any
     * exception gives false.
     */
    private boolean registerToRPS( String afguid, boolean addOrRemove, VirtualStandbyPolicySetting vsbSetting )
    {
        RecoveryPointServer rpsInfo = vsbSetting.getRecoverypointServerInfo();
        logger.info( "Registering Agent information to RPS " + rpsInfo.getRpsHostName() + " for VSB." );
        // Describes this machine to the RPS: its trusted host name, web service port and protocol,
        // login UUID and node ID.
        RegisterNodeInfo nodeInfo = new RegisterNodeInfo();
        nodeInfo.setNodeName( CommonService.getInstance().getLocalHostAsTrust().getName() );
        nodeInfo.setPort( new Long( CommonService.getInstance().getServerPort() ).longValue() );
        nodeInfo.setProtocol( CommonService.getInstance().getServerProtocol() );
        nodeInfo.setLoginUUID( retrieveCurrentAuthUUID( false ) );
        nodeInfo.setClientUUID( retrieveCurrentNodeID() );
        nodeInfo.setVmInstanceUUID( null );

        boolean ret = false;
        // Same mapping as getRPSPolicy: protocol 1 is http, anything else is https.
        String protocol =  rpsInfo.getRpsProtocol() == 1 ? "http:" : "https:";
        try
        {
            IRPSService4D2D client =
                RPSServiceProxyManager.getRPSServiceClient( rpsInfo.getRpsHostName(),
                									  rpsInfo.getRpsUserName(),rpsInfo.getRpsPassword(),
                									  rpsInfo.getRpsPort(),										
                									  protocol, "" );
            if (client != null)
            {
                VirtualStandbyProxyRegArg vsbProxyInfo = new VirtualStandbyProxyRegArg();
                vsbProxyInfo.setAddOrRemove( addOrRemove );
                vsbProxyInfo.setD2dNodeUUID( afguid );
                vsbProxyInfo.setDataStoreUUID( rpsInfo.getDataStoreUUID() );
                vsbProxyInfo.setHasAdvancedScheduler( vsbSetting.hasAdvancedScheduler() );
                vsbProxyInfo.setTaskUUID( vsbSetting.getTaskUUID() );
                vsbProxyInfo.setDataStoreName( rpsInfo.getDataStoreDisplayName() );
                ret = client.addVirtualStandbyProxyToRPS( nodeInfo, vsbProxyInfo );
            }
            else
            {
                logger.error( String.format( "Fail to get rps client on server %s, port %d, protocol %s, user %s.",
                                             rpsInfo.getRpsHostName(), rpsInfo.getRpsPort(), protocol, rpsInfo.getRpsUserName() ) );
            }
        }
        catch (Exception e)
        {
            logger.error( String.format( "Fail to add converter to RPS. d2d:%s; RPS %s. %s", afguid,
                                         nodeInfo.getNodeName(), e.getMessage() ) );
        }

        // This runs even when the RPS call failed, so the scheduler state can differ from the RPS
        // registration afterwards.
        if (vsbSetting.hasAdvancedScheduler())
        {
            // Register to VSB scheduler
            if (addOrRemove)
            {
                VirtualStandbySchedularManager.getInstance().addStandbySchedular( vsbSetting.getTaskUUID(),
                                                                                  vsbSetting.getAdvanceSchedule(), afguid,
                                                                                  rpsInfo.getDataStoreUUID() );
            }
            else
            {
                VirtualStandbySchedularManager.getInstance().removeStandbySchedular( vsbSetting.getTaskUUID(), afguid,
                                                                                rpsInfo.getDataStoreUUID() );
            }
        }
        // When the RPS call failed, the listener is left unchanged and false is returned.
        if (!ret)
        {
            logger.error( "Failed to register Agent information to RPS." );

            return ret;
        }
        // The listener points at the RPS web service WSDL built from the host, protocol and port.
        // It carries the RPS server UUID fetched from that server and is added or removed for the
        // node GUID, for conversion job events.
        FlashListenerInfo listener = new FlashListenerInfo();
	
        listener.setWsdlURL( RPSServiceProxyManager.makeRPSServiceURL( rpsInfo.getRpsHostName(),
                                                                       protocol,
        															   rpsInfo.getRpsPort(),
                                                                       "/RPSWebServiceImpl/services/RPSService4D2DImpl?wsdl" ) );
        listener.setType( FlashListenerInfo.ListenerType.RPS );
        listener.setUuid( SettingsService.instance().getRpsServerUUID( rpsInfo.getRpsHostName(),
                                                                       rpsInfo.getRpsUserName(), rpsInfo.getRpsPassword(),
                                                                       protocol, rpsInfo.getRpsPort() ) );
        listener.setEventType( EventType.ConversionJob );
        if (addOrRemove)
        {
            ListenerManager.getInstance().addFlashListenerInstUUID( listener, afguid );
        }
        else
        {
            ListenerManager.getInstance().removeFlashListenerInstUUID( listener, afguid );
        }
        logger.info( "Successfully registered Agent information to RPS." );
        return ret;
    }

 
 

 
    /**
     * Appends one error with the fixed error type and settings type codes that this class uses for
     * general deployment errors. errorParameters is an empty array when no parameters are passed.
     */
    private void addGeneralError( List<PolicyDeploymentError> errorList, String errorCode, Object... errorParameters )
    {
        PolicyDeploymentError error = new PolicyDeploymentError();
        error.setErrorType( 1 );
        error.setErrorCode( errorCode );
        error.setErrorParameters( errorParameters );
        error.setSettingsType( 4 );
        errorList.add( error );
    }



    /**
     * Entry point for a conversion job. The node script is read here and again inside
     * executeReplicationJob. The return code of executeReplicationJob is not passed on, so the
     * caller gets -1 unless an exception propagates.
     */
    public long launchVirtualStandbyService( ConversionJobArg job )  throws Exception
    {
        String afGuid = job.getD2duuid();
        String submitted = null;
        logger.info( "SubmitIncremental Flag for " + afGuid + " is " + submitted );
        
        getVirtualStandbyNodeScript( afGuid );
        executeReplicationJob( afGuid, job.getJobUUID(), job.getTaskUUID());
        
        return -1;
    }

   

    /**
     * Finds the first setting whose task UUID matches, ignoring case. Unlike
     * getVirtualStandbyTaskInfo, a null taskUUID returns null here instead of the first setting.
     */
    private VirtualStandbyPolicySetting getVirtualStandbyPolicySetting( VirtualStandbyNodeJobScript jobScript, String taskUUID )
    {
        VirtualStandbyPolicySetting taskInfo = null;
        if (taskUUID == null)
        {
            logger.error( "getVirtualStandbyTaskInfo: taskUUID == null" );
            return taskInfo;
        }
        for (VirtualStandbyPolicySetting policySettingInfo : jobScript.getVirtualStandbyPolicySettings())
        {
            if (taskUUID.equalsIgnoreCase( policySettingInfo.getTaskUUID() ))
            {
                taskInfo = policySettingInfo;
                break;
            }
        }
        return taskInfo;
    }

    /**
     * Decides whether a VSB job starts for a node, checking in this order: a running replication
     * job, a changed converter (only for tasks not backed up to the RPS), a paused plan, then
     * auto-replicate. Returns 1 when there is no script or the converter changed, and 2 when the
     * job is skipped and recorded as pending. Otherwise it returns 0, including when the task is
     * not backed up to the RPS and no thread is started.
     */
    private int executeReplicationJob( String afGuid, String jobUUID, String taskUuid) throws Exception
    {
        logger.info( "startReplication() - start: " + afGuid );
        VirtualStandbyNodeJobScript jobScript = getVirtualStandbyNodeScript(afGuid );

        if (jobScript == null)
            return 1;
        VirtualStandbyPolicySetting vsbSetting = getVirtualStandbyPolicySetting( jobScript, taskUuid );
        
        // Skip job submit if another replication job is running.
        boolean jobExist = CommonService.getInstance().ifRepJobExist( afGuid );
        if (jobExist)
        {
            logger.info( "Another virtual standby job is running, so skip it." );
            // The skip time is formatted with the native date-time pattern and the configured
            // locale, so the activity log entry matches other messages.
            Date date1 = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat( CommonNativeInstance.getICommonNative().getDateTimeFormat().getTimeDateFormat(),
                                                               DataFormatUtil.getDateFormatLocale() );
            String dateString = formatter.format( date1 );
            String msg = ReplicationMessage.getResource( "SKIP_ONE_REPLICAION", dateString );
            HACommon.addActivityLogByAFGuid( "SKIP_ONE_REPLICAION", new String[] { dateString }, 1L,
                                             -1L, 1075445765L, MessageIDEnum.MsgID_skip_one_replicaion,
                                             new String[] { msg, "", "", "", "" }, afGuid );

            // The skipped run is recorded as pending. Unlike the paused and non-auto cases below,
            // no session bitmap is created here.
            BaseVirtualStandbyCommand.setPendingJob( jobScript, vsbSetting );
            return 2;
        }
        
        // If user removed the converter node from the monitor, should not run the replication job 
        if(!isBackUpToRPS(vsbSetting))
        {
        	// Only an edge server answer of VSBConverterChanged stops the job.
        	// checkConverterSameForNode returns true on every error path, so an unreachable server
        	// lets the job go ahead.
        	boolean isSameConverter = checkConverterSameForNode(jobScript.getPlanUUID(), afGuid);
            if(!isSameConverter)
            {
            	logger.warn(String.format("The converter for node %s is changed, need to un-deploy VSB task", afGuid));
            	logger.warn( WebServiceMessages.getResource( "autoUnassignPolicy" ) );
            	HACommon.addActivityLogByAFGuid( "autoUnassignPolicy", new String[] {}, 1L, 
                        -1L, 1075445765L, MessageIDEnum.MsgID_autounassignpolicy, 
                        new String[] { WebServiceMessages.getResource( "autoUnassignPolicy"), "", "", "", "" }, afGuid );
            	return 1;
            }
        }

        // A paused plan records the job as pending and also creates the session bitmap, the same
        // as the non-auto case.
        if (isPlanPaused( jobScript ))
        {
            logger.info( "Plan is paused, so skip the virtual standby job." );

            String msg = ReplicationMessage.getResource( "REPLICAIION_PLAN_PAUSED" );
            HACommon.addActivityLogByAFGuid( "REPLICAIION_PLAN_PAUSED", new String[] {}, 0L, -1L,
                                             1075445765L, MessageIDEnum.MsgID_replicaiion_plan_paused,
                                             new String[] { msg, "", "", "", "" }, afGuid );
            BaseVirtualStandbyCommand.setPendingJob( jobScript, vsbSetting );
            createSessionBitmap( jobScript, vsbSetting );
            return 2;
        }

        // isAutoReplicate gives false for a null setting, and false for a setting whose
        // auto-replicate flag is off.
        if (!isAutoReplicate( vsbSetting ))
        {
            logger.info( "AutoReplicate is false, so skip the virtual standby job." );

            String msg = ReplicationMessage.getResource( "REPLICAIION_PAUSED" );
            HACommon.addActivityLogByAFGuid( "REPLICAIION_PAUSED", new String[] {}, 0L, -1L,
                                             1075445765L, MessageIDEnum.MsgID_replicaiion_paused,
                                             new String[] { msg, "", "", "", "" }, afGuid );
            BaseVirtualStandbyCommand.setPendingJob( jobScript, vsbSetting );
            createSessionBitmap( jobScript, vsbSetting );
            return 2;
        }

        // Start backup-related vsb job
        if (isBackUpToRPS(vsbSetting))
        {
            executeVSBTask(jobScript, jobUUID, vsbSetting);
        }        
        
        logger.info( "startReplication() - end" );
        return 0;
    }
    
    /**
     * Returns 0 when startVirtualStandbyThread started the thread and -1 when the thread could not
     * be created.
     */
    private long executeVSBTask(VirtualStandbyNodeJobScript jobScript, String jobUUID, VirtualStandbyPolicySetting vsbSetting )
    {
        if (startVirtualStandbyThread( jobScript, jobUUID, vsbSetting))
        {
            return 0;
        }
        return -1;
    }

    /**
     * Starts an unpooled thread for each job and returns true once it is started. The job's own
     * outcome is only logged by VirtualStandbyRunnable and never reaches this caller.
     */
    private boolean startVirtualStandbyThread(VirtualStandbyNodeJobScript vsbJobScript,
            String jobUUID, VirtualStandbyPolicySetting policySetting )
    {
        try
        {
            Thread thread = new Thread( new VirtualStandbyRunnable( vsbJobScript, policySetting, jobUUID ) );
            thread.start();
            logger.info( "Start a new Thread for Virtual Standby job. JobUUID = " + jobUUID + "." );
            return true;
        }
        catch (Exception e)
        {
            logger.error( "Failed to start a new Thread for Virtual Standby  job. JobUUID = " + jobUUID + ". Error : "
                          + e.getMessage() );
            return false;
        }
    }
    
    /**
     * Runs one replication for a task. It uses the command cached on the setting by
     * setReplicationCommand when present, and otherwise builds one from the first destination. A
     * destination whose protocol getReplicationCommand does not map gives no command and only an
     * error log; any exception is logged.
     */
    public void runVirtualStandByJob(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting, String jobid)
    {
        try
        {
            VirtualStandbyCommand vc = vsbSetting.getVirtualStandbyCommand();
            if (vc == null)
            {
                vc = getReplicaitonCommand( jobScript, vsbSetting );
            }
            if (vc != null)
            {
                vc.executeReplicate( jobid, jobScript, vsbSetting );
            }
            else
            {
                logger.error( "Their is no replication command for the jobscript : " + jobScript );
            }
        }
        catch (Exception e)
        {
            logger.error( "Failed to run the virtual standby job.", e );
        }
    }
    

 
    /**
     * Creates the session bitmap at the task's backup destination through the native layer.
     * Returns 0 when skipped for VSB without HA support not backed up to the RPS. Returns -1 when
     * the native facade or the destination is unavailable, or when the call throws. Otherwise
     * returns the native result.
     */
    public long createSessionBitmap( VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting )
    {
        if(ManualConversionUtility.isVSBWithoutHASupport(vsbSetting) && !vsbSetting.getBackupToRPS())
        {
        	logger.info("Skip create session bitmap for remote VSB with RHA integrated.");
        	return 0;
        }
        long ret = -1;
        NativeFacade nativeFacade = BackupService.getInstance().getNativeFacade();
        if (nativeFacade == null)
            return ret;

        BackupDestinationInfo backupDestInfo = null;
        try
        {
            // The destination is resolved through NutanixVirtualStandbyCommand whatever the target
            // type. If it cannot be resolved, -1 is returned before any connection is made.
            backupDestInfo = NutanixVirtualStandbyCommand.getBackupDestinationInfo( jobScript, vsbSetting, false, -1 );
        }
        catch (Exception ex)
        {
            logger.error( "Failed to get backup destination, " + ex.getMessage() );
            return ret;
        }
        String remotePath = backupDestInfo.getBackupDestination();
        // A remote destination is connected before the native call and always disconnected in the
        // finally block. A failed connect is only logged, and the bitmap call is still attempted.
        boolean isRemote = CommonUtil.isRemote( remotePath );
        try
        {
            if (isRemote)
            {
                try
                {
                    BaseReplicationCommand.connectToRemote( backupDestInfo, jobScript.getAFGuid(), -1 );
                }
                catch (HAException e)
                {
                    logger.error( "Failed to connect to configuration destination, " + e.getMessage() );
                }
            }
            // Any exception here is logged and written to the node's activity log as
            // REPLICATION_FAILED_CREATE_BITMAP; ret then stays -1.
            ret = nativeFacade.CreateSessionBitmap(backupDestInfo.getBackupDestination(), backupDestInfo.getBackupDestination(), 0);
            logger.info( "Create session bitmap returns [" + ret + "]" );
        }
        catch (Exception e)
        {
            logger.error( "Exception occurred while creating session bitmap:" + e.getMessage(), e );

            String bitMapError = ReplicationMessage.getResource( "REPLICATION_FAILED_CREATE_BITMAP" );
            HACommon.addActivityLogByAFGuid( "REPLICATION_FAILED_CREATE_BITMAP", new String[] {}, 2L, -1L,
                                             1075445765L, MessageIDEnum.MsgID_replication_failed_create_bitmap,
                                             new String[] { bitMapError, "", "", "", "" }, jobScript.getAFGuid() );
        }
        finally
        {
            if (isRemote)
            {
                try
                {
                    BaseReplicationCommand.closeRemoteConnect( backupDestInfo );
                }
                catch (Exception e)
                {
                    logger.debug( e.getMessage() );
                }
            }
        }
        return ret;
    }

   
    /**
     * Rejects sources that are not Windows unless HACommon.getSkipCheckNonWindows is set, then
     * passes Nutanix AHV targets to validatePlatformNutanix. Every other virtualization type
     * throws VCM_UNKNOWN_TARGET_PLATFORM, so this method returns normally only for Nutanix AHV.
     * isWindowsNode answers true when it cannot read the OS, so missing backup information does
     * not block.
     */
    public boolean validatePlatformDestination( String nodeUUID, VirtualStandbyNodeJobScript jobScript,
                                                VersionInfo sourceNodeVersionInfo, VersionInfo monitorNodeVersionInfo,
                                     VirtualStandbyPolicySetting vsbSetting) throws Exception
    {
        if (!isWindowsNode( nodeUUID,BaseVirtualStandbyCommand.getBackupDestinationInfo( jobScript, vsbSetting, false, -1 ) ) && !HACommon.getSkipCheckNonWindows())
        {
            logger.error( "Checked OS Version in BackupInfo.xml. The source node is not a Windows node, does not support vsb job." );
            throw new ServiceException( FlashServiceErrorCode.VCM_DOESNOT_SUPPORT_LINUX, new String[] { jobScript.getVsbNode().getNodeName()} );

        }
        if (vsbSetting.getVirtualType() == VirtualizationType.NutanixAHV)
        {
            return validatePlatformNutanix( nodeUUID, jobScript,sourceNodeVersionInfo, vsbSetting);
        }
        
        logger.error( "UnSupported Destination Type " + vsbSetting.getVirtualType() + "." );
        throw new ServiceException( FlashServiceErrorCode.VCM_UNKNOWN_TARGET_PLATFORM );
    }

    /**
     * Checks that the source OS and firmware can run on Nutanix AHV. OS data comes from the ADR
     * configuration, or else from the live source VersionInfo, and the check is skipped with true
     * when neither gives usable data. Throws ServiceException for an OS below 6.1, or for a UEFI
     * source on an AHV release without UEFI support. Any other exception is logged and true is
     * returned.
     */
    private boolean validatePlatformNutanix( String afguid, VirtualStandbyNodeJobScript jobScript,
                                             VersionInfo sourceNodeVersionInfo, VirtualStandbyPolicySetting vsbSetting) throws Exception
    {
        
        boolean result = true;
        String targetPlatform = "";
        boolean isVSBWithoutHASupport = ManualConversionUtility.isVSBWithoutHASupport(vsbSetting);

        boolean isUEFI = false;
        boolean x86 = false;
        long maxDiskSize = 0L;
        try
        {
            BackupDestinationInfo backupDestinationInfo = BaseVirtualStandbyCommand.getBackupDestinationInfo( jobScript, vsbSetting, false, -1 );
            ADRConfigure adrConfigInfo = HACommon.getADRConfiguration( afguid, backupDestinationInfo );

            // Zero means unknown; the fallback path treats a major version of 0 or less as missing
            // data.
            int osMajorVer = 0;
            int osMinorVer = 0;
            int osBuildNumber = 0;
            String osVersion;
            if (adrConfigInfo != null)
            {
                logger.info( "Get source machine OS information from ADRConfigure file." );
                osVersion = adrConfigInfo.getOSVersion();
                osMajorVer = adrConfigInfo.getOsMajorVersion();
                osMinorVer = adrConfigInfo.getOsMinorVersion();
                osBuildNumber = adrConfigInfo.getOsBuildNumber();
                isUEFI = adrConfigInfo.isUEFI();
                x86 = adrConfigInfo.isX86();
                float dotnetVer = adrConfigInfo.getDotNetHighestVersion();
                if (sourceNodeVersionInfo != null)
                {
                    dotnetVer = sourceNodeVersionInfo.getDotNetVersion();
                }

                SortedSet<Disk> disks = adrConfigInfo.getDisks();
                for (Disk disk : disks)
                {
                    if (disk.getSize() > maxDiskSize)
                    {
                        maxDiskSize = disk.getSize();
                    }
                    if (disk.isBootVolume() || disk.isSystemVolume())
                    {
                        if (disk.getDiskNumber() == 0)
                        {
                        }
                    }
                }
            }
            else
            {
                // With no ADR configuration, vSphere backups and VSB without HA support pass
                // without a check instead of falling back to the live VersionInfo.
                if(vsbSetting.isVSphereBackup() || isVSBWithoutHASupport)
                {
                	logger.info("Unable to get ADRConfigure Information. Skip the check for MSP/Cross Site and Host-Based Agentless Node.");
                	return true;
                }
                
                if (sourceNodeVersionInfo == null)
                {
                    logger.info( "Source Node OS Version Information is null. Skip the check." );
                    return true;
                }
                osMajorVer = sourceNodeVersionInfo.getOsMajorVersion();
                osMinorVer = sourceNodeVersionInfo.getOsMinorVersion();
                osBuildNumber = sourceNodeVersionInfo.getOsBuildNumber();
                if (osMajorVer <= 0)
                {
                    logger.info( "Source Node OS Version Information doen't have OS version information. Skip the check." );
                    return true;
                }
                // Only the major and minor versions are combined, so 6 and 3 give "6.3"; the build
                // number is used only for logging.
                osVersion = osMajorVer + "." + osMinorVer;
                isUEFI = sourceNodeVersionInfo.isUefiFirmware();
                x86 = sourceNodeVersionInfo.isX86();
                float dotNetVer = sourceNodeVersionInfo.getDotNetVersion();
            }

            if (osVersion == null)
            {
                logger.error( "OS version is null, skip OS check! afguid = " + afguid );
                return true;
            }

            // BackupInfo is read from the same backup destination as the ADR configuration.
            BackupInfo backupInfo = HACommon.getBackupConfiguration(afguid, backupDestinationInfo);

            String windowsEdition = "Unknown";
            String systemType = "Unknown";
            // Edition and system type come from BackupInfo when present, else from the live
            // VersionInfo, and otherwise stay "Unknown". They are used only in the log and in the
            // error parameters.
            if (backupInfo != null)
            {
                windowsEdition = backupInfo.getServerInfo().getOs();
                systemType = backupInfo.getServerInfo().getOsType();
            }
            else
            {
                if (sourceNodeVersionInfo != null)
                {
                    windowsEdition = sourceNodeVersionInfo.getOsName();
                    systemType = sourceNodeVersionInfo.isX86() ? "32-bit" : "64-bit";
                }
            }

            logger.info( "Source machine Edition is [" + windowsEdition + "]. " + "System Type is [" + systemType + "]. OS version is [" + osVersion + "." + osBuildNumber + "]." );

            // Nutanix only supports OS version 6.1 or later
            boolean targetPlatformSupportUEFI = false;
            // The comparison is numeric, not textual: "10.0" is above 6.1 and passes, while "6.0"
            // is below it and throws. A version string that is not a plain decimal, such as one
            // with two dots, makes BigDecimal throw NumberFormatException; the outer catch logs it
            // and the method returns true.
            BigDecimal osVer = new BigDecimal( osVersion );
            if (osVer.compareTo( new BigDecimal( "6.1" ) ) < 0)
            {
                logger.error( "Nutanix does not support source machine's OS version " + osVersion + "." );
                throw new ServiceException( FlashServiceErrorCode.VCM_NOT_SUPPORTED_PLATFORM, new String[] { targetPlatform,
                                                                                                              jobScript.getVsbNode().getNodeName(),
                                                                                                              windowsEdition, systemType } );
            }
            result = true;
            // The answer from VCMPolicyCloudUtils stands when the AHV version query below fails,
            // and a successful query replaces it.
            targetPlatformSupportUEFI = VCMPolicyCloudUtils.isTargetPlatformSupportUEFI(vsbSetting.getVirtualType());
            // The field is opened here and cleared in the finally block, so each call that finds
            // it null makes its own connection.
            if (nutanixMgr == null)
            {
                NutanixAHVDestination destination = (NutanixAHVDestination) getReplicationDestination( vsbSetting );
                try
                {
                    // The connection uses the first replication destination cast to
                    // NutanixAHVDestination; validatePlatformDestination calls this method only
                    // for NutanixAHV settings.
                    nutanixMgr = N2P_Export.getNutanixManagerConnection( destination.getAddress(), destination.getUsername(),
                                                                         destination.getPassword(), destination.getProtocol(),
                                                                         destination.getPort() );
                    if (nutanixMgr == null)
                    {
                        logger.error( "Failed to get the Nutanix Manager Object" );
                    }

                    // An error code from the version query is only logged; the result is still
                    // parsed below.
                    ErrorResponse<String> resultObjectAhvVersion = nutanixMgr.getAHVVersion( "" );

                    if (resultObjectAhvVersion.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
                    {
                        logger.error( resultObjectAhvVersion.getErrorVal().getErrorMsg() );
                    }
                    String ahvVersion = resultObjectAhvVersion.getResult();
                    // Only the first two dot-separated parts are read: "5.10.3" gives 5 and 10, so
                    // UEFI is unsupported, while "5.11" or "6.0" give support. A version with no
                    // dot throws, and the default UEFI answer is kept.
                    String[] versions = ahvVersion.split("\\.");
                    int majorVersion = Integer.parseInt(versions[0]);
                    int minorVersion = Integer.parseInt(versions[1]);
                    // UEFI is supported from AHV 5.11 onwards
                    if(majorVersion >= 5 && ((majorVersion == 5 && minorVersion >= 11) || majorVersion > 5))
                    {
                        targetPlatformSupportUEFI = true;
                    }
                    else
                    {
                        targetPlatformSupportUEFI = false;
                    }
                }
                catch (Exception e)
                {
                    logger.error( e );
                }
                finally
                {
                    // The field is disconnected and set to null even when the query failed, so a
                    // later call starts with a fresh connection.
                    try
                    {
                        if (nutanixMgr != null)
                        {
                            nutanixMgr.disconnectAHV();
                            nutanixMgr = null;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }                
            }
            
            // Only a UEFI source is affected; non-UEFI sources pass whatever the target supports.
            if (isUEFI && !targetPlatformSupportUEFI)
            {
                logger.error( "Nutanix does not support the source machine boot from UEFI." );
                throw new ServiceException( FlashServiceErrorCode.VCM_DOESNOT_SUPPORT_UEFI, new String[] { jobScript.getVsbNode().getNodeName() } );
            }
        }
        catch (Exception ex)
        {
            // ServiceException is rethrown so that OS and UEFI rejections reach the caller. Every
            // other error is logged and the method returns true.
            if (ex instanceof ServiceException)
            {
                throw ex;
            }
            logger.error( ex );
        }
        return result;
    }

    /**
     * Asks the edge server registered for the conversion manager whether this proxy is still the
     * node's converter for the plan. Returns false only when the server answers
     * VSBConverterChanged. An empty plan UUID, no edge registration, a failed login or any
     * exception all return true.
     */
    private boolean checkConverterSameForNode(String policyUuid, String d2duuid)
    {
    	if(StringUtil.isEmptyOrNull(policyUuid))
    		return true;
    	
    	EdgeRegInfo edgeRegInfo = (new D2DEdgeRegistration()).getEdgeRegInfo( ApplicationType.VirtualConversionManager);
        if( edgeRegInfo == null || edgeRegInfo.getEdgeWSDL() == null || edgeRegInfo.getEdgeWSDL().isEmpty() )
           return true;
        
    	try
    	{
    		IEdgeD2DService service = (IEdgeD2DService) WebServiceFactory.getEdgeService(edgeRegInfo.getEdgeWSDL(), IEdgeD2DService.class);
    		try 
    		{
    			// A login fault is treated as "same converter", so edge connectivity problems do
    			// not stop the job.
    			service.validateUserByUUID(edgeRegInfo.getEdgeUUID());
    		}
    		catch(EdgeServiceFault fault)
    		{
    			logger.error("checkConverterSameForNode - Failed to establish connection to Edge Server(login failed)");
    			return true;
    		}
    		
    		
    		String localNodeID = retrieveCurrentNodeID();
    		// The node GUID is sent as both the node UUID and the instance UUID, with this
    		// machine's node ID as the converter.
    		D2DInfo d2dInfo = new D2DInfo();
			d2dInfo.setType(D2DType.VSB);
			d2dInfo.setNodeUuid(d2duuid);
			d2dInfo.setInstanceUuid(d2duuid);
			d2dInfo.setPlanUuid(policyUuid);
			d2dInfo.setConverterUuid(localNodeID);
			logger.info(String.format("Check the D2D status for node %s in CPM [%s]",d2duuid,edgeRegInfo.getEdgeHostName()));
			D2DStatus status = service.checkD2DStatus(d2dInfo);
			logger.info(String.format("The D2D status for node %s is %s", d2duuid, status.toString()));
			// Every status other than VSBConverterChanged counts as the same converter.
			boolean state = (status != D2DStatus.VSBConverterChanged);
			logger.info(String.format("The converter is %s for node %s in CPM", state?"same":"different", d2duuid));
			return state;
    	}
    	catch(Exception e)
    	{
    		logger.error(new StringBuilder("Failed to check the D2D status for node ").append(d2duuid).toString(), e);
    		return true;
    	}
    }

    private boolean isVSphereBackup(VirtualStandbyPolicySetting policySetting)
    {
        return (policySetting != null && policySetting.isVSphereBackup());
    }

    private boolean isBackUpToRPS(VirtualStandbyPolicySetting policySetting)
    {
        return (policySetting != null && policySetting.getBackupToRPS());
    }

    private boolean isAutoReplicate(VirtualStandbyPolicySetting policySetting)
    {
        return (policySetting != null && policySetting.getAutoReplicate());
    }

    /**
     * This method and isIncrmentalBackupComplete are both synchronized on the singleton, so a
     * clear and a read of a flag never overlap. Failures while clearing are ignored.
     */
    public synchronized void clearIncrementalBackupComplete( String afGuid, VirtualStandbyPolicySetting vsbSetting)
    {
        // RPS-backed and vSphere tasks look the flag up by GUID; all other tasks pass false.
        boolean useGUID = isBackUpToRPS(vsbSetting) || isVSphereBackup(vsbSetting);
        try {
            CommonUtil.clearSubmitIncrementalFlag(afGuid, useGUID);
        } catch (Exception e) {
        }
    }

    private boolean isPlanPaused(VirtualStandbyNodeJobScript jobScript)
    {
        return (jobScript != null && jobScript.getIsPlanPaused());
    }

    /**
     * Returns false only when BackupInfo names an OS whose lower-cased text lacks "windows", such
     * as "linux". A missing BackupInfo, a null OS string or any exception returns true, so the
     * check does not block.
     */
    private boolean isWindowsNode(String nodeUUID, BackupDestinationInfo backupDestinationInfo )
    {
        try
        {
            BackupInfo backupInfo = HACommon.getBackupConfiguration(nodeUUID, backupDestinationInfo);

            if (backupInfo == null)
            {
                logger.warn( "BackupInfo is null, skip check." );
                return true;
            }
            String osVersion = backupInfo.getServerInfo().getOs();

            if (osVersion == null)
            {
                logger.warn( "OS version is null, skip OS check." );
                return true;
            }
            osVersion = osVersion.toLowerCase();
            if (osVersion.contains( "windows" ))
            {
                return true;
            }
            logger.warn( "OS version of Node " + nodeUUID + " is [" + osVersion + "]." );
            return false;
        }
        catch (Exception e)
        {
            logger.warn( "Check OS version exception : " + e.getMessage() );
            return true;
        }

    }


    /**
     * Merges the node script's first setting into the node's XML file. A stored setting with the
     * same task UUID (ignoring case) is replaced, otherwise the new one is appended, and when no
     * file exists yet the whole script is written. It works on a deep copy, so the caller's object
     * keeps cleartext passwords. Returns false when copying or writing fails, and the lock is
     * always released.
     */
    private boolean storeVSBJobScriptToXML( VirtualStandbyNodeJobScript vsbNodeJobScript, List<PolicyDeploymentError> errorList )
    {
        logger.info( "start store VSB  job script for the node" );
        VirtualStandbyNodeJobScript script = null;
        try
        {
            // A deepCopy failure is logged and leaves script null, which makes the method return
            // false below.
            script = (VirtualStandbyNodeJobScript) vsbNodeJobScript.deepCopy();
        }
        catch (Exception e)
        {
            logger.warn( "storeToXML exception: " + e.getMessage() );
        }
        if (script == null)
        {
            logger.error( "vsbNodeJobScript == null" );
            return false;
        }

        ReentrantLock lock = null;
        String mutexName = null;
        // The file name is the node GUID plus the fixed suffix, and the mutex name is the
        // upper-cased file name behind a fixed prefix. These match the names built by every other
        // reader and writer of this file.
        String FileName = script.getAFGuid() + SCHEDULER_JOB_FILENAME_EXTENSION; 
        mutexName = "Global\\UDP_VSB_MUTEX_" + FileName.toUpperCase(); 

        try
        {
            // The in-process lock serializes threads here; SaveScript and readScript also pass the
            // mutex name to the native layer.
            lock = getFileLock( mutexName );

            lock.lock();

            File dir = new File( VSB_CONFIG_PATH );
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            String xmlLocation = VSB_CONFIG_PATH + FileName;
            if (IsFileExist( VSB_CONFIG_PATH + FileName ))
            {
                logger.info( "xml file:" + VSB_CONFIG_PATH + FileName + " is existed" );

                VirtualStandbyNodeJobScript nodeInfo = null;
                // The file is read directly rather than through getVirtualStandbyNodeScript. That
                // method's finally would release this same mutex name while this method still
                // expects to hold it.
                nodeInfo = readScript( mutexName, xmlLocation, VirtualStandbyNodeJobScript.class );
                // Stored settings are decrypted so that they are all in cleartext alongside the
                // new entry from script, which is also cleartext on this path. The single encrypt
                // pass below then encrypts every entry exactly once.
                enOrDecrypt( nodeInfo, false );
                if (nodeInfo == null)
                {
                    logger.error( "storeToXML: para == null." );
                    return false;
                }
                // When no task matches, taskIndex ends equal to the list size and the new setting
                // is appended. With stored tasks A and B, a new B replaces index 1, while a new C
                // becomes the third entry.
                int taskIndex = 0;
                
                boolean isVSBTaskAlreadyPresent = false;
                for (VirtualStandbyPolicySetting vsbTaskSetting : nodeInfo.getVirtualStandbyPolicySettings())
                {
                	if (vsbTaskSetting.getTaskUUID().equalsIgnoreCase(script.getVirtualStandbyPolicySettings().get( 0 ).getTaskUUID()))
                	{
                		isVSBTaskAlreadyPresent = true;
                		break;
                	}
                    taskIndex++;
                }
                if (isVSBTaskAlreadyPresent)
                {
                	nodeInfo.getVirtualStandbyPolicySettings().set( taskIndex,  script.getVirtualStandbyPolicySettings().get( 0 ) );
                }
                else
                {
                	nodeInfo.getVirtualStandbyPolicySettings().add( script.getVirtualStandbyPolicySettings().get( 0 ) ); 
                }
               
                enOrDecrypt( nodeInfo, true );

                SaveScript( mutexName, xmlLocation, nodeInfo );
            }
            else
            {
                // A new file holds only this script, so its copy is encrypted directly before
                // saving.
                enOrDecrypt( script, true );
                SaveScript( mutexName, xmlLocation, script );
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and reported as false; the finally block still releases the
            // lock.
            logger.error( "Fail to save VSB job script." + e );
            return false;
        }
        finally
        {
            releaseFileLock( lock, mutexName );
        }
        return true;
    }
    
    /**
     * Overwrites the node's file with the whole script, without merging; updateJobScript uses it
     * after replacing a setting in memory. Only the copy is encrypted, so the caller's script
     * stays cleartext.
     */
    private boolean updateXML(VirtualStandbyNodeJobScript nodeJobScript)
    {
    	logger.info("start update VSB  job script for node." + nodeJobScript.getVsbNode().getNodeUUID());
        VirtualStandbyNodeJobScript script = null;
        try
        {
            script = (VirtualStandbyNodeJobScript) nodeJobScript.deepCopy();
        }
        catch (Exception e)
        {
            logger.warn( "updateXML exception: " + e.getMessage() );
        }
        if (script == null)
        {
            logger.error( "nodeJobScript == null" );
            return false;
        }

        ReentrantLock lock = null;
        String mutexName = null;
        // FileName already holds the full path here, while the mutex name is built from the bare
        // file name. That way it matches the name used by storeVSBJobScriptToXML and
        // getVirtualStandbyNodeScript.
        String FileName =VSB_CONFIG_PATH+ script.getAFGuid() + SCHEDULER_JOB_FILENAME_EXTENSION; 
        mutexName = "Global\\UDP_VSB_MUTEX_" + ( script.getAFGuid() + SCHEDULER_JOB_FILENAME_EXTENSION ).toUpperCase(); 

        try
        {
            lock = getFileLock( mutexName );

            lock.lock();
            String xmlLocation = FileName;

           
            enOrDecrypt( script, true );
            SaveScript( mutexName, xmlLocation, script );
      
        }
        catch (Exception e)
        {
            logger.error( "Fail to update VSB  job script." + e );
            return false;
        }
        finally
        {
            releaseFileLock( lock, mutexName );
        }
        return true;
    }

    /**
     * Removes one task from a node's file. The first setting whose task UUID matches, in a script
     * whose plan UUID matches, is dropped from a deep copy. The file is deleted when no settings
     * remain, and otherwise it is rewritten encrypted. A missing task only logs a warning, and the
     * file is then rewritten unchanged.
     */
    private boolean removeFromXML(String planGlobalUUID, String taskUUID, VirtualStandbyNode vsbNode,
                                  VirtualStandbyNodeJobScript nodeJobScript, List<PolicyDeploymentError> errorList )
    {
        logger.info( "start remove VSB job script for node: " + vsbNode.getNodeName() );
        logger.info( "removeFromXML: taskUUID=" + taskUUID + ", planGlobalUUID=" + planGlobalUUID );
        VirtualStandbyNodeJobScript script = null;
        try
        {
            script = (VirtualStandbyNodeJobScript) nodeJobScript.deepCopy();
        }
        catch (Exception e)
        {
            logger.warn( "removeFromXML exception: " + e.getMessage() );
        }

        if (script == null)
        {
            logger.error( "nodeJobScript == null" );
            return false;
        }
        ReentrantLock lock = null;
        String mutexName = null;
        String fileName = script.getAFGuid() + SCHEDULER_JOB_FILENAME_EXTENSION; 
        try
        {                    
            String xmlLocation = VSB_CONFIG_PATH + fileName;
            mutexName = "Global\\UDP_VSB_MUTEX_" + fileName.toUpperCase(); 
            lock = getFileLock( mutexName );            
            lock.lock(); 
            // The file's existence is only logged; when settings remain, the write below creates
            // the file if it is missing.
            if( new File(xmlLocation).exists())
            {
                logger.info( "xml file:" + xmlLocation + " exists." );
            }

            boolean isVsbTaskExisted = false;
            
            if(script.getVirtualStandbyPolicySettings().size() >0)
        	{
            	for(VirtualStandbyPolicySetting setting : script.getVirtualStandbyPolicySettings())
            	{
            		if (setting.getTaskUUID().equalsIgnoreCase( taskUUID )
    	                    && nodeJobScript.getPlanUUID().equalsIgnoreCase( planGlobalUUID ))
            		{
            			isVsbTaskExisted = true;
            			// Breaking right after the removal stops the enhanced for loop from
            			// touching the list after it changed, which would throw
            			// ConcurrentModificationException.
            			script.getVirtualStandbyPolicySettings().remove( setting );
            			break;
            		}
            	}
        	}

            if (!isVsbTaskExisted)
            {
                logger.warn("The warn message will be generated" );
            }
                        
            // Returning from inside the try still runs the finally block, so the lock is released
            // after the delete.
            if( script.getVirtualStandbyPolicySettings().size()==0 )
            {
                new File(xmlLocation).delete();
                return true;
            }
            
            enOrDecrypt( script, true );
            SaveScript( mutexName, xmlLocation, script );             

        }
        catch (Exception e)
        {
            logger.error( "Fail to remove VSB job script." + e );
            return false;
        }
        finally
        {
            releaseFileLock( lock, mutexName );
        }
        return true;
    }

   

    /**
     * Returns whether the path exists; a SecurityException from the check counts as not existing.
     */
    public boolean IsFileExist(String name)
    {
        try
        {
            File file = new File(name);
            if (file.exists())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (SecurityException e)
        {
            logger.warn( "IsFileExist - SecurityException" );

            return false;
        }
    }
    /**
     * Returns the one lock stored for this name. Because putIfAbsent is followed by get, racing
     * callers all receive whichever lock was stored first, and a freshly built lock is discarded
     * when another already exists. A null name returns null.
     */
    public ReentrantLock getFileLock(String guid) {
        if (guid == null) {
            return null;
        }

        ReentrantLock lock = new ReentrantLock();
        fileLocks.putIfAbsent(guid, lock);
        return fileLocks.get(guid);
    }

    /**
     * The entry stays in the map, so every getFileLock with the same name returns the same
     * ReentrantLock. Mutual exclusion in this class therefore rests on that shared lock instance,
     * plus the native lock name passed to SaveScript and readScript.
     */
    public void releaseFileLock(ReentrantLock lock, String guid) {
        // Must be called by the thread that locked it. ReentrantLock counts holds, so each lock by
        // the same thread needs a matching release.
        if (lock != null) {
            lock.unlock();
        }
    }
    /**
     * Serializes the object to XML with JAXB and passes the text to the native layer, which writes
     * the file while holding the named lock.
     */
    private <T> void SaveScript(String lockName, String xmlLocation,
            T para) throws Exception {
        StringWriter writer = new StringWriter();

        JAXB.marshal(para, writer);
        getNativeFacade().writeScriptByLock(lockName, xmlLocation, writer.toString());
    }
    
    /**
     * Reads the file text through the native layer under the named lock and unmarshals it into the
     * given type; a new JAXBContext is created on every call.
     */
    public <T> T readScript(String lockName, String xmlLocation,
            Class<T> obj) throws Exception {
        StringReader reader = new StringReader(
                getNativeFacade().readScriptByLock(lockName, xmlLocation));
        JAXBContext ctx = JAXBContext.newInstance(obj);
        return (T) ctx.createUnmarshaller().unmarshal(reader);
    }


    /**
     * Reads and decrypts one node's job script. Returns null when the file does not exist; read
     * and parse errors propagate to the caller.
     */
    public VirtualStandbyNodeJobScript getVirtualStandbyNodeScript( String nodeUUID ) throws Exception
    {
        String FileName = nodeUUID + SCHEDULER_JOB_FILENAME_EXTENSION; 
        String xmlLocation = VSB_CONFIG_PATH + FileName;
        ReentrantLock lock = null;
        // The mutex name matches the one storeVSBJobScriptToXML builds for the same node, so reads
        // and writes of one file exclude each other.
        String mutexName = "Global\\UDP_VSB_MUTEX_" + FileName.toUpperCase(); 

        try
        {
            lock = getFileLock( mutexName );
            lock.lock();
            File path = new File( xmlLocation );

            // A missing file returns null before any read, and the finally block still releases
            // the lock.
            if (path.exists() == false)
            {
                logger.info( "The job script " + xmlLocation + " does not exist." );
                return null;
            }

            VirtualStandbyNodeJobScript para = null;
            para = readScript( mutexName, xmlLocation, VirtualStandbyNodeJobScript.class );
            if (para != null)
            {
                // Decrypting here pairs with the encryption that every writer applies, so callers
                // receive cleartext secrets.
                enOrDecrypt( para, false );
            }

            return para;
        }
        finally
        {
            releaseFileLock( lock, mutexName );
        }
    }


    /**
     * Returns null when the node has no script, when no task matches, or when reading fails. A
     * matching task is the first whose UUID equals taskUUID ignoring case; a null taskUUID (the
     * power operations name none) takes the node's first task.
     */
    public VirtualStandbyPolicySetting getVirtualStandbyTaskInfo( String nodeUUID, String taskUUID )
    {
        VirtualStandbyNodeJobScript nodeJobScript = null;
        VirtualStandbyPolicySetting taskInfo = null;
        try
        {
            nodeJobScript = getVirtualStandbyNodeScript( nodeUUID );

            if (nodeJobScript == null)
            {
                logger.info( "getVirtualStandbyNodeScript: nodeJobScript == null." );
                return null;
            }
            for (VirtualStandbyPolicySetting policySetting : nodeJobScript.getVirtualStandbyPolicySettings())
            {
                if (taskUUID == null || taskUUID.equalsIgnoreCase( policySetting.getTaskUUID() ))
                {
                    taskInfo = policySetting;
                    break;
                }
            }
            return taskInfo;
        }
        catch (Exception e)
        {
            // Errors are logged and reported as null, the same answer as a missing script or task.
            logger.error( "getVirtualStandbyNodeScript exception: " + e.getMessage() );
        }
        return null;
    }
    
    /**
     * Sets or clears the force-merge marker for a node; an empty GUID means this machine's node.
     */
    public void forceNextReplicationMergeAllSessions( String afGuid, boolean merge )
    {
        String localAFGuid = evaluteAFGuid( afGuid );
        synchronized (forceSmartCopy)
        {
            if (merge)
            {
                forceSmartCopy.put( localAFGuid, SMART_COPY );
            }
            else
            {
                forceSmartCopy.remove( localAFGuid );
            }
        }
    }  

    /**
     * Builds the monitor report for a task's VSB job, returning null when the node has no script
     * or the task is missing. A finished job carries only its final status. An unfinished one gets
     * status 0, the elapsed time, the remaining time and the progress.
     */
    protected ConvertJobMonitor updateProxyJobMonitor( String afGuid, RepJobMonitor repJobMonitor, String taskUuid  ) throws Exception
    {
        VirtualStandbyNodeJobScript jobScript = getVirtualStandbyNodeScript(afGuid);
        if (jobScript == null)
            return null;
        VirtualStandbyPolicySetting vsbSetting = getVirtualStandbyPolicySetting( jobScript, taskUuid );

        if (vsbSetting == null)
            return null;

        ConvertJobMonitor cjm = new ConvertJobMonitor();
        cjm.setJobType( 40L );
        cjm.setJobMonitor( repJobMonitor );
        cjm.setJobId( repJobMonitor.getId() );
        cjm.setJobPhase( repJobMonitor.getRepPhase() );
        // The VM instance UUID is set to the node GUID only for RPS-backed, vSphere or
        // VSB-without-HA tasks.
        if (isBackUpToRPS( vsbSetting ) || isVSphereBackup( vsbSetting ) || ManualConversionUtility.isVSBWithoutHASupport(vsbSetting))
            cjm.setVmInstanceUUID( afGuid );

        // The RPS details come from the task that taskUuid names.
        RecoveryPointServer rpsInfo = vsbSetting.getRecoverypointServerInfo();

        VirtualStandbyNode vsbNode = jobScript.getVsbNode();
        cjm.setRpsPolicyUUID( rpsInfo.getRpsPolicyUUID() );
        cjm.setAgentNodeName( vsbNode.getNodeName() );
        cjm.setServerNodeName( CommonService.getInstance().getLocalHostAsTrust().getName() );
        cjm.setDataStoreUUID( rpsInfo.getDataStoreUUID() );
        cjm.setPlanUUID( jobScript.getPlanUUID() );
        cjm.setStartTime( repJobMonitor.getRepJobStartTime() );
        cjm.setJobUUID( repJobMonitor.getJobUUID() );
        boolean isFinished = repJobMonitor.isFinished();
        cjm.setFinished( isFinished );
        // A finished job returns here, so its remaining time, progress and elapsed time are never
        // set.
        if (isFinished)
        {
            cjm.setJobStatus( repJobMonitor.getRepJobStatus() );
            return cjm;
        }

        cjm.setJobStatus( 0L );

        cjm.setElapsedTime( repJobMonitor.getRepJobElapsedTime() );

        // Remaining time: remaining size divided by the transfer rate since the last resume
        cjm.setRemainTime( 0 );
        // An estimate is made only after more than 1000 ms of replication, with a known total
        // size, and while throughput since the last resume is above 1 MB per minute; otherwise the
        // remaining time stays 0. Example: 6,000,000 bytes over 60,000 ms is about 5.7 MB per
        // minute. At that 100 bytes per ms, 3,000,000 remaining bytes give 30,000, in the units of
        // the elapsed time.
        if (repJobMonitor.getRepElapsedTime() > 1 * 1000 && repJobMonitor.getRepTotalSize() > 0)
        {
            long transSizeAfterResume = repJobMonitor.getRepTransAfterResume();
            double remainSize = repJobMonitor.getRepTotalSize() - repJobMonitor.getRepTransedSize();
            double transThroughput =
                ((double) transSizeAfterResume / 1024 / 1024) / ((double) repJobMonitor.getRepElapsedTime() / 1000 / 60);
            if (transThroughput > 1)
            {
                double remainTime =
                    remainSize / (transSizeAfterResume / repJobMonitor.getRepElapsedTime());
                cjm.setRemainTime( (long) remainTime );
            }
        }

        float repProgress = 0;
        // Progress is the transferred fraction of the total, from 0 to 1: 250 of 1000 gives 0.25,
        // and a total of 0 gives 0.
        if (repJobMonitor.getRepTotalSize() > 0)
        {
            repProgress = (float) repJobMonitor.getRepTransedSize() / (float) repJobMonitor.getRepTotalSize();
        }
        cjm.setProgress( repProgress );

     
      return cjm;
  
    }

    /**
     * Pushes the node's current job monitor to FlashSyncher. Nothing is reported when there is no
     * monitor, when its id is -1, or when building the report fails or yields null. A non-zero
     * result from FlashSyncher is only logged.
     */
    public void reportJobMonitor( String afGuid, String taskUuid)
    {
        RepJobMonitor repJobMonitor = CommonService.getInstance().getRepJobMonitorInternal( afGuid );
        if (repJobMonitor == null || repJobMonitor.getId() == -1)
        {
            return;
        }

        ConvertJobMonitor cjm = null;
        try
        {
            cjm = updateProxyJobMonitor( afGuid, repJobMonitor, taskUuid );
        }
        catch (Exception e)
        {
            logger.info("The value of the exception " + cjm);
        }
        if (cjm == null)
            return;

        String d2dServerUUID = getInstance().retrieveCurrentNodeID();
        // The report carries the RPS policy UUID from the task and this machine's node ID as the
        // server UUID.
        if (FlashSyncher.getInstance().reportJobMonitor( cjm, afGuid, cjm.getRpsPolicyUUID(), d2dServerUUID ) != 0)
        {
            logger.error( "Failed to report conversion job monitor: " + cjm );
        }
    }

    /**
     * Returns null when there is no monitor or its id is -1, an empty array when the report cannot
     * be built, and otherwise a one-element array.
     */
    public ConvertJobMonitor[] getRepJobMonitors( String afGuid, String taskUuid  )
    {
        List<ConvertJobMonitor> jobMonitorList = new ArrayList<ConvertJobMonitor>();
        RepJobMonitor repJobMonitor = CommonService.getInstance().getRepJobMonitor( afGuid );
        if (repJobMonitor == null)
        {
            return null;
        }
        if (repJobMonitor.getId() == -1)
        {
            return null;
        }
        ConvertJobMonitor cjm = null;
        try
        {
            cjm = updateProxyJobMonitor( afGuid, repJobMonitor, taskUuid );
        }
        catch (Exception e)
        {
            logger.info("The value of the exception " + cjm);
        }

        if (cjm != null)
        {
            jobMonitorList.add( cjm );
        }
        return jobMonitorList.toArray( new ConvertJobMonitor[0] );
    }

    /**
     * True only when the node's entry is SMART_COPY; an empty GUID means this machine's node.
     */
    public boolean isNextReplicationForcedToMergeAllSessions(String afGuid)
    {
        String localAFGuid = evaluteAFGuid(afGuid);
        synchronized(forceSmartCopy)
        {
            if(SMART_COPY.equals(forceSmartCopy.get(localAFGuid)))
            {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Encrypts or decrypts in place every secret a node job script holds. These are the node's and
     * the agentless proxy's password and auth ID and, for each setting, the backup destination,
     * session, RPS and data store passwords, the VSB proxy passwords, and each replication
     * destination's credentials by type. Every writer calls it with true on a copy just before
     * saving, and every reader with false just after reading, so files hold encrypted values and
     * objects in memory hold cleartext.
     */
    private void enOrDecrypt(VirtualStandbyNodeJobScript para, boolean encrypt) {
        NativeFacade nativeFacade = getNativeFacade();
        String enOrDecryptStr = null;
        if (para.getVsbNode().getPassword() != null
            && para.getVsbNode().getPassword().length() > 0)
        {
            if (encrypt)
                enOrDecryptStr =
                    nativeFacade.EncryptDNSPassword(para.getVsbNode().getPassword());
            else
                enOrDecryptStr = nativeFacade.DecryptDNSPassword(para.getVsbNode()
                    .getPassword());
            para.getVsbNode().setPassword(enOrDecryptStr);
        }

        if (para.getVsbNode().getNodeAuthID() != null
            && para.getVsbNode().getNodeAuthID().length() > 0)
        {
            if (encrypt)
                enOrDecryptStr =
                    nativeFacade.EncryptDNSPassword(para.getVsbNode().getNodeAuthID());
            else
                enOrDecryptStr = nativeFacade.DecryptDNSPassword(para.getVsbNode()
                    .getNodeAuthID());
            para.getVsbNode().setNodeAuthID(enOrDecryptStr);
        }

        // The proxy password and auth ID are changed only when the node has an agentless proxy.
        if (para.getVsbNode().getAgentlessNodeProxy() != null
            && para.getVsbNode().getAgentlessNodeProxy().getPassword() != null
            && para.getVsbNode().getAgentlessNodeProxy().getPassword().length() > 0)
        {
            if (encrypt)
                enOrDecryptStr =
                    nativeFacade.EncryptDNSPassword(para.getVsbNode().getAgentlessNodeProxy()
                        .getPassword());
            else
                enOrDecryptStr =
                    nativeFacade.DecryptDNSPassword(para.getVsbNode().getAgentlessNodeProxy()
                        .getPassword());
            para.getVsbNode().getAgentlessNodeProxy().setPassword(enOrDecryptStr);
        }

        if (para.getVsbNode().getAgentlessNodeProxy() != null
            && para.getVsbNode().getAgentlessNodeProxy().getNodeAuthID() != null
            && para.getVsbNode().getAgentlessNodeProxy().getNodeAuthID().length() > 0)
        {
            if (encrypt)
                enOrDecryptStr =
                    nativeFacade.EncryptDNSPassword(para.getVsbNode().getAgentlessNodeProxy()
                        .getNodeAuthID());
            else
                enOrDecryptStr =
                    nativeFacade.DecryptDNSPassword(para.getVsbNode().getAgentlessNodeProxy()
                        .getNodeAuthID());
            para.getVsbNode().getAgentlessNodeProxy().setNodeAuthID(enOrDecryptStr);
        }

        // Every setting stored for the node is processed, so all of its tasks are converted.
        if (para.getVirtualStandbyPolicySettings() != null
            && para.getVirtualStandbyPolicySettings().size() > 0)
        {
        	for(VirtualStandbyPolicySetting vmSetting:para.getVirtualStandbyPolicySettings())
        	{
	            if (StringUtil.isNotEmpty(vmSetting.getBackupDestinationUserPassword()))
	            {
	                if (encrypt)
	                {
	                    enOrDecryptStr =
	                        nativeFacade.EncryptDNSPassword(vmSetting.getBackupDestinationUserPassword());
	                }
	                else
	                {
	                    enOrDecryptStr =
	                        nativeFacade.DecryptDNSPassword(vmSetting.getBackupDestinationUserPassword());
	                }
	                vmSetting.setBackupDestinationUserPassword(enOrDecryptStr);
	            }

	            if (StringUtil.isNotEmpty(vmSetting.getSessionPassword()))
	            {
	                vmSetting.setSessionPassword(encrypt ? nativeFacade.EncryptDNSPassword(vmSetting.getSessionPassword())
	                                                    :
	                                                    nativeFacade.DecryptDNSPassword(vmSetting.getSessionPassword()));
	            }
	            
	            if (vmSetting.getRecoverypointServerInfo() != null)
	            {
	                if (StringUtil.isNotEmpty( vmSetting.getRecoverypointServerInfo().getRpsPassword()))
	                {
	                    if (encrypt)
	                    {
	                        enOrDecryptStr =
	                            nativeFacade.EncryptDNSPassword(vmSetting.getRecoverypointServerInfo()
	                                .getRpsPassword());
	                    }
	                    else
	                    {
	                        enOrDecryptStr =
	                            nativeFacade.DecryptDNSPassword(vmSetting.getRecoverypointServerInfo()
	                                .getRpsPassword());
	                    }
	                    vmSetting.getRecoverypointServerInfo().setRpsPassword( enOrDecryptStr );
	                }

	                if (StringUtil.isNotEmpty( vmSetting.getRecoverypointServerInfo().getDataStorePassword() ))
	                {
	                    if (encrypt)
	                    {
	                        enOrDecryptStr =
	                            nativeFacade.EncryptDNSPassword(vmSetting.getRecoverypointServerInfo()
	                                .getDataStorePassword());
	                    }
	                    else
	                    {
	                        enOrDecryptStr =
	                            nativeFacade.DecryptDNSPassword( vmSetting.getRecoverypointServerInfo()
	                                .getDataStorePassword());
	                    }
	                    vmSetting.getRecoverypointServerInfo().setDataStorePassword( enOrDecryptStr );
	                }  
	            }   
	            
	            if (vmSetting.getVsbProxyInfo() != null)
	            {
	                if(vmSetting.getVsbProxyInfo().getVsbMasterProxyNodeInfo()!= null)
	                {
		                if( StringUtil.isNotEmpty( vmSetting.getVsbProxyInfo().getVsbMasterProxyNodeInfo().getPassword() ))
		                {
			                vmSetting.getVsbProxyInfo().getVsbMasterProxyNodeInfo().setPassword( encrypt ? nativeFacade.EncryptDNSPassword(vmSetting.getVsbProxyInfo().getVsbMasterProxyNodeInfo().getPassword())
				                                                                                          :
				                                                                                          nativeFacade.DecryptDNSPassword(vmSetting.getVsbProxyInfo().getVsbMasterProxyNodeInfo().getPassword()) );  
		                	
		                }
	                }
	                
	                
	                // Each entry of the proxy node list is transformed even when its password is
	                // empty, unlike the master proxy password above.
	                if(vmSetting.getVsbProxyInfo().getVsbProxyNodeInfo().size()>0)
		            {
		            	vmSetting.getVsbProxyInfo().getVsbProxyNodeInfo().stream().forEach(vsb->vsb.setPassword( encrypt ? nativeFacade.EncryptDNSPassword(vsb.getPassword())
	                                                                                          :
	                                                                                          nativeFacade.DecryptDNSPassword(vsb.getPassword())));
		            }	
	            }    
	            if (vmSetting.getReplicationDestination() != null)
	            {
	            	List<ReplicationDestination> destList = vmSetting.getReplicationDestination();
	                // count also guards against a null list, although the enclosing check already
	                // requires one.
	                int count = destList == null ? 0 : destList.size();
	                for (int i = 0; i < count; ++i)
	                {
	                    ReplicationDestination dest = destList.get( i );
	                    // Destinations are matched by concrete type; a type not listed here keeps
	                    // its credentials unchanged. The VMware, EC2 and Azure client-key fields
	                    // are transformed without an empty check.
	                    if (dest instanceof VMwareESXStorage)
	                    {
	                        VMwareESXStorage esxDest = (VMwareESXStorage) dest;
	                        esxDest.setESXPassword( encrypt ? nativeFacade.EncryptDNSPassword( esxDest.getESXPassword() )
	                                                        : nativeFacade.DecryptDNSPassword( esxDest.getESXPassword() ) );
	                        esxDest.setHAMonitorPassword( encrypt ? nativeFacade.EncryptDNSPassword( esxDest.getHAMonitorPassword() )
	                                                              : nativeFacade.DecryptDNSPassword( esxDest.getHAMonitorPassword() ) );
	                        esxDest.setPassword( encrypt ? nativeFacade.EncryptDNSPassword( esxDest.getPassword() )
	                                                     : nativeFacade.DecryptDNSPassword( esxDest.getPassword() ) );

	                    }
	                    else if (dest instanceof VMwareVirtualCenterStorage)
	                    {
	                        VMwareVirtualCenterStorage vcDest = (VMwareVirtualCenterStorage) dest;
	                        vcDest.setVirtualCenterPassword( encrypt ? nativeFacade.EncryptDNSPassword( vcDest.getVirtualCenterPassword() )
	                                                                 : nativeFacade.DecryptDNSPassword( vcDest.getVirtualCenterPassword() ) );
	                        vcDest.setHAMonitorPassword( encrypt ? nativeFacade.EncryptDNSPassword( vcDest.getHAMonitorPassword() )
	                                                             : nativeFacade.DecryptDNSPassword( vcDest.getHAMonitorPassword() ) );
	                    }
	                    else if (dest instanceof AmazonEC2Storage)
	                    {
	                        AmazonEC2Storage ec2Dest = (AmazonEC2Storage) dest;
	                        ec2Dest.setSecretKey( encrypt ? nativeFacade.EncryptDNSPassword( ec2Dest.getSecretKey() )
	                                                      : nativeFacade.DecryptDNSPassword( ec2Dest.getSecretKey() ) );
	                    }
	                    else if(dest instanceof MSAzureReplicationDestination)
	                    {
	                        MSAzureReplicationDestination msAzure = (MSAzureReplicationDestination) dest;
	                        if ( StringUtil.isNotEmpty( msAzure.getProxyPassword() ) )
	                        {
	                            msAzure.setProxyPassword ( encrypt ? nativeFacade.EncryptDNSPassword(msAzure.getProxyPassword())
	                                                               :
	                                                               nativeFacade.DecryptDNSPassword(msAzure.getProxyPassword() )
	                            );
	                        }
	                        msAzure.setClientKey( encrypt ? nativeFacade.EncryptDNSPassword(msAzure.getClientKey() )
	                                                         : nativeFacade.DecryptDNSPassword(msAzure.getClientKey() ) );
	                    }

	                    else if (dest instanceof NutanixAHVDestination)
	                    {
	                        NutanixAHVDestination nutanixAHVDest = (NutanixAHVDestination) dest;
	                        if (StringUtil.isNotEmpty( nutanixAHVDest.getPassword() ))
	                        {
	                        	nutanixAHVDest.setPassword(encrypt?nativeFacade.EncryptDNSPassword(nutanixAHVDest.getPassword())
	                                                              : nativeFacade.DecryptDNSPassword(nutanixAHVDest.getPassword()));
	                        }
	                    }
	                }
	            }
        	}
        }
    }

 
    /**
     * Builds the replication command for the setting's first destination, copies the setting's
     * generate type into it and caches it on the setting, where runVirtualStandByJob looks first.
     * Nothing changes when the list is empty or the protocol has no command.
     */
    public void setReplicationCommand(VirtualStandbyPolicySetting vsbSetting )
    {
        List<ReplicationDestination> destinations = vsbSetting.getReplicationDestination();
        if (!destinations.isEmpty())
        {
            BaseVirtualStandbyCommand replicationCommand = getReplicationCommand( destinations );
            if (replicationCommand != null)
            {
                replicationCommand.setGenerateType( vsbSetting.getGenerateType() );
                vsbSetting.setVirtualStandbyCommand( replicationCommand );
            }
        }
    }
 

    /**
     * Builds the command the same way as setReplicationCommand but does not cache it. Returns null
     * when there are no destinations or the first destination's protocol has no command.
     */
    public BaseVirtualStandbyCommand getReplicaitonCommand( VirtualStandbyNodeJobScript vsbNodeJobScript, VirtualStandbyPolicySetting vsbPolicySetting )
    {
        List<ReplicationDestination> destinations = vsbPolicySetting.getReplicationDestination();
        if (!destinations.isEmpty())
        {
            BaseVirtualStandbyCommand replicationCommand = getReplicationCommand( destinations );
            if (replicationCommand != null)
            {
                replicationCommand.setGenerateType( vsbPolicySetting.getGenerateType() );                
            }
            return replicationCommand;
        }
        return null;
    }
    /**
     * Returns the first destination of the script's first setting, or null when that setting has
     * none.
     */
    public ReplicationDestination getReplicationDestinaiton( VirtualStandbyNodeJobScript jobScript )
    {
        logger.debug( "getReplicationDestinaiton(ReplicationJobScript) - start" );

        List<ReplicationDestination> reps = jobScript.getVirtualStandbyPolicySettings().get(0).getReplicationDestination();
        if (reps.isEmpty())
        {
            return null;
        }
        return reps.get( 0 );
    }
    /**
     * A null or empty destination list gives null; otherwise the first destination is returned.
     */
    public ReplicationDestination getReplicationDestination( VirtualStandbyPolicySetting vsbSetting )
    {        
        logger.debug( "getReplicationDestinaiton(VirtualStandbyJobScript) - start" );
        return vsbSetting.getReplicationDestination() != null && vsbSetting.getReplicationDestination().size()>0 ? vsbSetting.getReplicationDestination().get(0) : null;
    }

    /**
     * True only for AmazonEC2 and MSAzure.
     */
    public boolean isHypervisorCloud( VirtualizationType virtualizationType )
    {
        if (virtualizationType != VirtualizationType.AmazonEC2
            && virtualizationType != VirtualizationType.MSAzure)
        {
            return false;
        }
        return true;
    }

    /**
     * Chooses a command class from the first destination's protocol: only NutanixAHV and
     * ArcserveCloud map to a command, and every other protocol returns null. The list must not be
     * empty, because the first element is read without a check.
     */
    private BaseVirtualStandbyCommand getReplicationCommand( List<ReplicationDestination> destinations )
    {
        // Just support one replication destination
        // so get the first one of the list and get the replication command.
        BaseVirtualStandbyCommand replicationCommand = null;
        switch (destinations.get( 0 ).getDestProtocol())
        {
            case NutanixAHV:
                replicationCommand = new NutanixVirtualStandbyCommand();
                break;            
            case ArcserveCloud:
                replicationCommand = new ArcserveCloudVirtualStandbyCommand();
                break;
            	
            default:
            	break;
        }
        return replicationCommand;
    }

    /**
     * Reads the node's submit-incremental flag, by GUID for RPS-backed or vSphere tasks, and
     * answers true only for INCREMENTAL_COMPLETE; a read failure gives false.
     */
    public synchronized boolean isIncrmentalBackupComplete(String afGuid, VirtualStandbyPolicySetting vsbSetting)
    {
    	boolean useGUID = isBackUpToRPS(vsbSetting) || isVSphereBackup(vsbSetting);
        String submitted;
        try {
            submitted = CommonUtil.getSubmitIncrementalFlag(afGuid, useGUID);
        } catch (Exception e) {
            return false;
        }
        return INCREMENTAL_COMPLETE.equals(submitted);
    }

    /**
     * Builds the alert text. For conversion failure, conversion success, failover failure and
     * cancel alerts with at least one parameter, the first parameter's text is the message. Every
     * other case formats the alert type's template with the parameters. Returns 1 once the text is
     * built, and -1 when building throws, for example on a template that does not fit the
     * parameters.
     */
    public int sendAlertMail(String afguid, long jobID, AlertType alertType, Object... pars)
    {
        try
        {
            String alertMessage = "";
            String messageFormat;
            if ((alertType == AlertType.ConversionFailed ||
                alertType == AlertType.ConversionSuccess ||
                alertType == AlertType.FailoverFailure ||
                alertType == AlertType.CancelConversionJob)
                && pars != null && pars.length > 0)
            {
                alertMessage = pars[0].toString();
            }
            else
            {
                messageFormat = VirtualConversionEmailAlertUtil.getAlertMessage(alertType);
                alertMessage = String.format(messageFormat, pars);
            }
            return 1;
        }
        catch(Exception e)
        {
            logger.error("Error occurs while sending email alert.", e);
            return -1;
        }
    }

    /**
     * Makes sure repository.xml has a production server root for the node, saving an empty one
     * with only the node GUID when none is found. An HAException during the lookup counts as not
     * found, and any other failure is only logged.
     */
    private void SaveServerInformation( String afguid )
    {
        logger.info( "Save empty production server root." );
        try
        {
            String xml = CommonUtil.D2DInstallPath + "Configuration\\repository.xml";
            ProductionServerRoot prodRoot = null;
            try
            {
                RepositoryUtil instance = RepositoryUtil.getInstance(xml);
                prodRoot = instance.getProductionServerRoot(afguid);
            }
            catch (HAException e)
            {
                logger.info("Server Infromation has been updated ");
            }
            if (prodRoot == null)
            {
                prodRoot = new ProductionServerRoot();
                prodRoot.setProductionServerAFUID( afguid );
                RepositoryUtil.getInstance(xml).saveProductionServerRoot(prodRoot);    
            }
            
           
        }
        catch (Exception ex)
        {
            logger.warn("Failed to update  to repository.xml. Error msg:" + ex.getMessage());
        }
    }  
       
    public void syncvirtualStandbyStatut2Proxy(String afGuid)
    {
    	logger.info("Synchronizing Vitual Standby Status to Proxy Server .");
    	
        Thread syncThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
        CommonService.getInstance().getUtilTheadPool().submit(syncThread);
    }

	/**
	 * Gets the node's backup information for deployment. Cross-site settings receive only the RPS
	 * policy UUID from the deployment parameters. Otherwise, unless the node is an RPS node with
	 * VSB without HA support, the information is fetched from the source client when the source is
	 * another machine. For an RPS node, the deployment's policy UUID then replaces whatever came
	 * back. Every other case returns an empty VCMD2DBackupInfo.
	 */
	private VCMD2DBackupInfo getVirtualStandbyBackupInformation(VirtualStandbyPolicySetting vsbSetting, String afGuid, VSBPolicyDeploymentParamters deployPolicyParameters, WebServiceClientProxy sourceClient, VersionInfo sourceInfo) throws ServiceException
	{
		VCMD2DBackupInfo vcmBackupInfo = new VCMD2DBackupInfo();
		boolean isCrossSite = ManualConversionUtility.isCrossSite(vsbSetting);
		if(isCrossSite)
		{
			// This case always back up to RPS for cross site
			vcmBackupInfo.setRpsPolicyUUID( deployPolicyParameters.getRPSInfo().getRpsPolicyUUID() );
		}
		else
		{
	        if(!(deployPolicyParameters.isRPSNode() && ManualConversionUtility.isVSBWithoutHASupport(vsbSetting)))
	        {        
				String sourceID = sourceInfo.getNodeUUID();
				String proxyUUID = CommonService.getInstance().getNodeUUID();
				// The source counts as this machine only when both its node UUID and its host name
				// match. An empty VersionInfo from a failed connection has no node UUID, so it
				// reaches the client branch, which is skipped when the client is null.
				if(!StringUtil.isEmptyOrNull( sourceID ) && sourceID.equalsIgnoreCase( proxyUUID ) && sourceInfo.getHostName().equalsIgnoreCase( HostNameUtil.getLocalHostName()))
				{
					logger.info("Get backup information locally.");
				}
				else if (sourceClient != null)
				{
					logger.info("get the BAckup details from the client "+sourceClient.getHost());
					try
					{
						vcmBackupInfo = sourceClient.getServiceV2().getVCMD2DBackupInfo(afGuid);
					} 
					catch (Exception e)
					{
						logger.error(e);
					}
				}
				// This is applied after the fetch, so the deployment's RPS policy UUID takes
				// priority over the one the source reported.
				if (deployPolicyParameters.isRPSNode())
	            {
	            	//this case always back up to RPS when it is a none host vsb
	            	vcmBackupInfo.setRpsPolicyUUID( deployPolicyParameters.getRPSInfo().getRpsPolicyUUID() );
	            }
				return vcmBackupInfo;
	        }
		}
		return vcmBackupInfo;
	}
	
	

	/**
	 * Finds the client registered on an RPS whose client UUID matches d2dHostUUID, ignoring case
	 * and skipping blank UUIDs. A single match is returned as is. Several matches are sorted by
	 * last backup time, newest first, and the newest is returned. No match, or no RPS client,
	 * gives null; protocolType 1 means http and any other value means https.
	 */
	public BackupD2D  getRPSPolicyUUID(String hostName, String userName, String password, int port, int protocolType, String d2dHostUUID ) throws ServiceException
	{
		BackupD2D targetD2D = null;
        String protocol = protocolType == 1 ? "http:" : "https:";
		IRPSService4D2D client = RPSServiceProxyManager.getRPSServiceClient( hostName, userName, password, port, protocol, "" );
        if (client != null)
        {
        	List<BackupD2D> d2ds = client.getRegistedClientList();
        	List<BackupD2D> d2dHasSameNodeUUID = new ArrayList<BackupD2D>();
        	for(BackupD2D d2d:d2ds)
        	{
       	    	if (StringUtil.isEmptyOrNull(d2d.getClientUUID()))
    	    		continue;
    	    	else if(d2d.getClientUUID().equalsIgnoreCase(d2dHostUUID))
    	    	{
    	    		d2dHasSameNodeUUID.add(d2d);
    	    	}
        	}
        	
        	if(d2dHasSameNodeUUID != null && d2dHasSameNodeUUID.size() == 1)
        	{
        		targetD2D = d2dHasSameNodeUUID.get(0);
        	}
        	else if(d2dHasSameNodeUUID != null && d2dHasSameNodeUUID.size() > 1)
        	{
        	   // The arguments are compared in reverse for descending order, so backup times 100
        	   // and 200 sort as 200, then 100.
        	   Comparator<BackupD2D> comparator = new Comparator<BackupD2D>()
               {
                   public int compare(BackupD2D arg0, BackupD2D arg1)
                   {
                       
                       return Long.compare( arg1.getLastBackupTime(), arg0.getLastBackupTime() );
                   }
               };
               Collections.sort( d2dHasSameNodeUUID, comparator );
               targetD2D = d2dHasSameNodeUUID.get(0);    		
        	}
        	else
        	{
        		logger.error(new StringBuilder("No RPS policy ID found for the D2D host ").append(d2dHostUUID).append(" on the RPS server ").append(hostName).toString());
        	}
        }
        else
        {
        	logger.error(new StringBuilder("Failed to get the RPS policy ID for the D2D host ").append(d2dHostUUID).append(" on the RPS server ").append(hostName).toString());
        }
        return targetD2D;
        
	}
  /**
   * Replaces the stored setting whose task UUID matches, ignoring case, and rewrites the whole
   * file through updateXML. A missing task is logged and the file is left alone. Null arguments
   * are only logged, and any exception in the loop or the write is swallowed.
   */
  public void updateJobScript(VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting )
  {
	  if(jobScript == null)
		  logger.error("JobSriptObject is EMpty");
	  if( vsbSetting ==  null)
		  logger.error("VSB taskinfo can't be empty ");
	  try
	  {
	        boolean isVSBTaskAlreadyPresent = false;
	        int index = 0;
	        for (VirtualStandbyPolicySetting vsbTaskSetting : jobScript.getVirtualStandbyPolicySettings())
	        {
	        	if (vsbTaskSetting.getTaskUUID().equalsIgnoreCase(vsbSetting.getTaskUUID()))
	        	{
	        		isVSBTaskAlreadyPresent = true;
	        		break;
	        	}
	        	index++;
	        }
	        
	        if(isVSBTaskAlreadyPresent)
	        {
	        	jobScript.getVirtualStandbyPolicySettings().set(index, vsbSetting ); 
	        	updateXML(jobScript);
	        }
	        else
	        {
	        	logger.error("The value of the error is the task not exists");
	        }
	    	
	  }
	  catch(Exception e)
	  {
		  
	  }
  }
  
  /**
   * True only when the node has a script, the job's task is found and
   * VirtualStandbySchedularManager reports the task's advanced schedule as in range. Read errors
   * and missing data give false.
   */
  public boolean isVirtualStandbyJobInTimeRange(ConversionJobArg jobArg )
  {
	  VirtualStandbyNodeJobScript jobScript = null;
	  try 
	  {
		jobScript = getVirtualStandbyNodeScript( jobArg.getD2duuid() );
		if(jobScript == null)
		{
			logger.info("Their is no jobscript vsb jobscript ");
			return false;
		}
	  } 
	  catch (Exception e)
	  {
		logger.error("Failed to read the vsb jobscript ", e);
		return false;
	
	  }
	  // The task is looked up with the script's own GUID and the job's task UUID, which reads the
	  // node's file a second time; a null task UUID picks the node's first task.
	  VirtualStandbyPolicySetting vsbSetting = getVirtualStandbyTaskInfo( jobScript.getAFGuid(), jobArg.getTaskUUID() );
	  if(vsbSetting == null)
	  {
		  logger.error(new StringBuilder("Their is no task setting for the node [").append(jobArg.getD2duuid()).append("]").toString());
		  return false;
	  }
	  return VirtualStandbySchedularManager.getInstance().isInScheduledTimeRange(vsbSetting.getAdvanceSchedule());
  }
  
  /**
   * Writes an InstantVMConfig XML for one node and returns its path, or null when the file cannot
   * be opened. The node's VM info carries the node GUID and, when an ADR configuration is given, a
   * map from drive letter to volume GUID path; volumes without a drive letter are left out. The
   * hypervisor type is set only for NutanixAHV.
   */
  public  String PrepareVirtualStandbyHelperScript(VirtualizationType Type, VirtualStandbyPolicySetting policySetting, String afGuid,  ADRConfigure adrConfigure, String outputPath)
  {
	  InstantVMConfig vsbVMHelperScript = new InstantVMConfig();
	  InstantVMNode vsbnode = new InstantVMNode();
	  VMInfo vmInfo = new VMInfo();
	  if(adrConfigure != null)
	  {
		  List<VolumeDriveLetterMap> volumeDriveLetterMap = new ArrayList<VolumeDriveLetterMap>();
		  for(Volume v : adrConfigure.getVolumes())
		   {
		   		if(v.getDriveLetter() == null || v.getDriveLetter().length() == 0 )
		   			continue;
		   		// A drive letter C becomes the key C:\, paired with that volume's GUID path.
		   		volumeDriveLetterMap.add(new VolumeDriveLetterMap(new StringBuilder(v.getDriveLetter()).append(":\\").toString(), v.getGuidPath()));
		   }
		  
		  vmInfo.setVolumeDriveLetterMap(volumeDriveLetterMap);
	  }
	  vmInfo.setVmUUID(afGuid);
	  vsbnode.setVmInfo(vmInfo);
	  List<InstantVMNode> vsbVMNodes = new ArrayList<InstantVMNode>();
	  vsbVMNodes.add(vsbnode);
	  switch(Type)
	  {
		  case NutanixAHV:
			  vsbVMHelperScript.setHypervisorType(HypervisorType.AHV);
			  break;
	     default:
	    	 break;	 		  
	  }
	  vsbVMHelperScript.setInstantVMNodes(vsbVMNodes);
	  vsbVMHelperScript.setCurrentNodeUUID(afGuid);
	  // A null outputPath falls back to MachineDetailManager.detailPath, and the folder is created
	  // when missing.
	  File xmlLocation = new File(outputPath == null ? MachineDetailManager.detailPath : outputPath);
	  if (!xmlLocation.exists())
      {
	    xmlLocation.mkdirs();
      }
	  String xmlFileName = new StringBuilder(afGuid).append("-").append( VIRTUALSTANDBY_VM_HELPER_SCRIPT ).toString();
	  
      logger.info( "Save the Script: " + xmlFileName );
      FileOutputStream fos = null;
      try
      {
          fos = new FileOutputStream( new File(xmlLocation,  xmlFileName));
          JAXB.marshal( vsbVMHelperScript, fos );

          logger.info( "Save script is successfull " + xmlFileName );
      }
      catch (FileNotFoundException e)
      {
          // Only a file that cannot be opened returns null. A JAXB failure throws the unchecked
          // DataBindingException, which reaches the caller after the stream is closed.
          logger.error( e.getMessage(), e );
          return null;
      }
      finally
      {
          try
          {
              if (fos != null)
              {
                  fos.close();
              }
          }
          catch (IOException e)
          {
              logger.error( e.getMessage(), e );
          }
      }
      // The path is joined with a backslash: folder D:\out and node abc give
      // D:\out\abc-InstantVMHelperScript.xml.
      return new StringBuilder(xmlLocation.getAbsolutePath()).append("\\").append(xmlFileName).toString();
  }
  
  /**
   * Restores a node's standby VM on Nutanix AHV to the snapshot of a session, then sets its power
   * state, and returns 0 in every case. With no session GUID, the last converted session is used.
   * The destination is cast to NutanixAHVDestination and the VM UUID comes from the node's
   * production server root. Every failure is logged, and the connection is closed in the finally
   * block.
   */
  @SuppressWarnings("null")
public int PowerOnOffVirtualMachine(String nodeUUID, String taskUUID, String sessionGuid, String powerState)
  {
	  // This local connection shadows the nutanixMgr field, so power operations never touch the
	  // connection that validatePlatformNutanix manages.
	  N2P_Export nutanixMgr = null;
	  NutanixSnapshotManager nutanixSnapshotMgr = null;
	  // taskUUID may be null, in which case the node's first task is used.
	  VirtualStandbyPolicySetting vsbSetting = getVirtualStandbyTaskInfo( nodeUUID, taskUUID );
	  if (vsbSetting == null)
	  {
		  logger.error("Their is no task setting for the node " + nodeUUID);
		  return 0;
	  }
	  logger.info(new StringBuilder("The provided session GUID is ").append(sessionGuid).toString());
	  NutanixAHVDestination destination = (NutanixAHVDestination) getReplicationDestination( vsbSetting );
	  try
        {
            nutanixMgr = N2P_Export.getNutanixManagerConnection( destination.getAddress(), destination.getUsername(), destination.getPassword(),destination.getProtocol(), destination.getPort());
            nutanixSnapshotMgr = new NutanixSnapshotManager(nutanixMgr);
            if (nutanixMgr == null)
            {
                logger.error( "Failed to get the Nutanix Manager Object" );
            }
         
            ProductionServerRoot serverRoot = null;
            try
            {
            	serverRoot = RepositoryManager.getProductionServerRoot(nodeUUID);
            }
            catch(Exception e)
            {
            	logger.error("Failed to get vm uuid");
            	logger.error(e);
            }
            
            String vmUUID = serverRoot.getReplicaRoot().getVmuuid();
            if(StringUtil.isEmptyOrNull(sessionGuid))
            {            	
            	sessionGuid=nutanixSnapshotMgr.getLastConvertedSessionGuid(nodeUUID, vmUUID);
            	logger.info(new StringBuilder("Get last converted session GUID ").append(sessionGuid).toString());
            }
            // The power state is applied after the restore, so a power-on starts the VM from the
            // restored snapshot.
            String snapshotUUID = nutanixSnapshotMgr.getSnapshot(vmUUID, sessionGuid, true);
            
            // Restore the VM to the snapshot and apply the requested power state
            try
            {    
                nutanixMgr.restoreVmToSnapshot(snapshotUUID,  vmUUID, true);
                // A power-state error is logged but does not change the return value.
                ErrorResponse<Boolean> response1 = nutanixMgr.setPowerStateOfVm(vmUUID, powerState);
                if(response1.getErrorVal().getErrorID() != ErrorType.Ok.getValue())
                {
                	logger.error(new StringBuilder("Failed to detach disks from vm, ").append(response1.getErrorVal().getErrorMsg()).toString());
                }
            }
            catch(Exception e)
            {
            	logger.error(e);
            };
        }

        catch (Exception e)
        {
            logger.error("Failed to executeFailover.", e);
        }
        finally
        {
            try
            {
                if (nutanixMgr != null)
                {
                	nutanixMgr.disconnectAHV();
                    nutanixMgr = null;
                }
            }
            catch (Exception e)
            {
            }
        }       
	  
	  return 0;
  }

  /**
   * Only Nutanix AHV platforms fill in VM status; other platform types leave statusInfo unchanged.
   */
  private void getVirtualMachineInfo(SummaryModel summaryModel, D2DStatusInfo statusInfo, ProductionServerRoot serverRoot, String nodeUUID, String taskUUID)
  {
	  if(summaryModel.getPlatformType() == VirtualizationType.NutanixAHV)
	  {
		  getNutanixVMStatusInfo(statusInfo,serverRoot,nodeUUID,taskUUID);
	  }
  }
  
  /**
   * Fills in the VM name, the bootable snapshots, the power state and, when the VM is on, the
   * session GUID of the running snapshot. The VM name is set before the empty-node check, so it is
   * filled even when nodeUUID is empty. With no snapshots, an empty array is set and the power
   * state is not read. Failures are logged at debug level, and the connection is closed in the
   * finally block.
   */
  private void getNutanixVMStatusInfo( D2DStatusInfo statusInfo, ProductionServerRoot PServerRoot, String nodeUUID, String taskUUID)
  {
	  N2P_Export nutanixExport = null;
	  String vmUUID = PServerRoot.getReplicaRoot().getVmuuid();
      statusInfo.setVmName( PServerRoot.getReplicaRoot().getVmname() );
	  if(StringUtil.isEmptyOrNull(nodeUUID))
		  return;
	  VirtualStandbyPolicySetting vsbSetting = getVirtualStandbyTaskInfo( nodeUUID, taskUUID );
	  NutanixAHVDestination destination = (NutanixAHVDestination) getReplicationDestination( vsbSetting );
	  try
      {
		  nutanixExport = N2P_Export.getNutanixManagerConnection( destination.getAddress(), destination.getUsername(),
                                                                destination.getPassword(), destination.getProtocol(),
                                                                destination.getPort() );
          
          ErrorResponse<List<Snapshot_Info>> response = nutanixExport.getSnapshots(vmUUID);
          List<Snapshot_Info>  snapshots = response.getResult();
          
          if(snapshots == null || snapshots.size()==0)
          {          	
        	  statusInfo.setSnapshots(new VMSnapshotsInfo[0]);
        	  return;
          }
          else
          {          	
        	  SortedSet<Snapshot_Info> sortedSnapshots = new TreeSet<Snapshot_Info>();
              sortedSnapshots.addAll( snapshots ); 
              ArrayList<VMSnapshotsInfo> snaps = new ArrayList<>();
              snapshots.stream().forEach(snapshot ->                           
              {                      		  
                  // Only names containing BOOTABLE are reported. A name is split at its
                  // underscores: the part before the first underscore is the session name, and the
                  // part between the first and last is the session GUID. So abc_1234_Bootable
                  // gives session abc and GUID 1234, which is also used as the snapshot GUID.
                  if(snapshot.getSnapshot_name().contains(BOOTABLE))
                  {
               	   String snapName1 = snapshot.getSnapshot_name();
                      String sessName = snapName1.substring(0, snapName1.indexOf('_'));
                      String sessGuid1 = snapName1.substring( snapName1.indexOf('_') + 1, snapName1.lastIndexOf('_') );
                      VMSnapshotsInfo snap = new VMSnapshotsInfo();
                      snap.setBootableSnapGuid(snapshot.getUuid());                                  
      			  // The snapshot's created time is divided by 1000 before it is stored.
      			  snap.setTimestamp(snapshot.getCreated_time()/1000);
      			  snap.setSessionName( sessName );
      			  snap.setSessionGuid( sessGuid1 );
      			  snap.setSnapGuid( sessGuid1 );
      			  snaps.add( snap );
                  }
              } );
            
              statusInfo.setSnapshots( snaps.toArray(new VMSnapshotsInfo[0]) );       	  
          }
          ErrorResponse<Vm> vm = nutanixExport.getVMByUUID_V2(vmUUID);
          if(vm.getResult() == null)
          {
        	  statusInfo.setVmStatus(VMPowerStatus.unknown);
          }
          else
          {
        	  // The states on and off are matched ignoring case; any other power state is reported
        	  // as unknown.
        	  String powerState = vm.getResult().getPower_state();          
              if(powerState.equalsIgnoreCase("off"))
              {
            	  statusInfo.setVmStatus(VMPowerStatus.power_off);
              }            
              else if(powerState.equalsIgnoreCase("on"))
              {
            	  statusInfo.setVmStatus(VMPowerStatus.power_on);
            	  String description = vm.getResult().getDescription();            	  
            	  // Every bootable snapshot whose name appears in the VM description is checked,
            	  // with no early exit, so the last such snapshot in list order sets the current
            	  // running snapshot.
            	  for(Snapshot_Info s : snapshots)
            	  {
            		  if( s.getSnapshot_name().contains(BOOTABLE)
            				  && description.contains(s.getSnapshot_name()))
            	        {	  
          	            String snapName = s.getSnapshot_name();
                        String sessGuid = snapName.substring(snapName.indexOf('_')+1, snapName.lastIndexOf('_'));
                        statusInfo.setCurrentRunningSnapshot( sessGuid );
            	        } 
            	  }
              }
              else
              {
            	  statusInfo.setVmStatus(VMPowerStatus.unknown);
              }
          }
      }
      catch (Exception ex)
      {
      logger.debug(ex);
      }
      finally
      {
          try
          {
              if (nutanixExport != null)
              {
            	  nutanixExport.disconnectAHV();
                  nutanixExport = null;
              }
          }
          catch (Exception ex)
          {
          }
      }
	
  } 
  /**
   * Returns a validated client for the node's agentless proxy, or null for any other node. The
   * proxy user name is split into user and domain before validateUser, and validation errors
   * propagate to getSourceConnection.
   */
  private WebServiceClientProxy getD2DService(VirtualStandbyNode vsbNode ) throws ServiceException
  {
	  WebServiceClientProxy proxy = null;
	  if( vsbNode.getIsAgentlessBackup())
	  {
		  AgentlessNodeProxy hbbuProxy = vsbNode.getAgentlessNodeProxy();
		  proxy = com.ca.arcflash.webservice.WebServiceFactory.getFlassService(hbbuProxy.getProtocol(), hbbuProxy.getNodeName(), hbbuProxy.getPort(), 
				  "IFlashService_R16_5", 0, 0 );
		  
		  String username = HACommon.getUserFromUsername( hbbuProxy.getUserName() );
		  String domain = HACommon.getDomainFromUsername( hbbuProxy.getUserName() );
		  String password = hbbuProxy.getPassword();		 
		  proxy.getServiceV2().validateUser( username, password, domain );
	  }
	  return proxy;
  }
  /**
   * Submits a VSB job for a task to the RPS. A null data store UUID only logs a warning, and the
   * job is still submitted with it. A failure to build the RPS client is logged.
   */
  public void startVirtualStandbyJobbyAdvanceSchedular(String nodeID, String taskUUID, String dataStoreUUID)
  {
	  VirtualStandbyPolicySetting vsbSetting = getVirtualStandbyTaskInfo( nodeID, taskUUID );
	  if(dataStoreUUID == null )
	  {
		  logger.warn("Failed to launch the VirtualStandby Job by Advance Schedualar");
	  }
	  RecoveryPointServer rpsInfo = vsbSetting.getRecoverypointServerInfo();
	  // Tasks not backed up to the RPS are ignored here.
	  if(vsbSetting.getBackupToRPS())
	  {		  
		  try 
		  {
			// The protocol is parsed from the RPS protocol number by ProtocolType.parse, unlike
			// the http/https mapping used elsewhere in this class.
			IRPSService4D2D vsbClient = RPSServiceProxyManager.getRPSServiceClient( rpsInfo.getRpsHostName(), rpsInfo.getRpsUserName(),
		    		                                                              rpsInfo.getRpsPassword(), rpsInfo.getRpsPort(),
		    		                                                              ProtocolType.parse( rpsInfo.getRpsProtocol() ), "" );
			VirtualStandbyJobSubmitArg vsbjobArg = new VirtualStandbyJobSubmitArg();
			vsbjobArg.setDataStoreUUID( dataStoreUUID );
			vsbjobArg.setNodeUUID( nodeID);
			vsbjobArg.setTaskUUID( taskUUID );
    		vsbClient.RPSSubmitVirtualStandbyJob(vsbjobArg);
		  } 
		  catch (ServiceException e) 
		  {
			logger.error("Failed to establish a vsb client ");
		  }
	  }
  }
  /**
   * Deploys the plan's first setting to one node on a pool thread, using the outer singleton's
   * methods. If the node already has this task backed up to the RPS and the new data store UUID
   * differs from the stored one, the stored registration is first removed from the RPS. Then the
   * node script is built, merged into its file, registered with the RPS and given a production
   * server root. Exceptions from these steps reach the Future, where applyVSBPolicyToMonitor turns
   * them into a general error.
   */
  class VirtualStandByDeployCallable implements Callable<List<PolicyDeploymentError>> 
  {
      
	  VirtualStandbyNode vsbNode = null;
      VirtualStandbyJobScript vsbJobScript = null;
      VSBPolicyDeploymentParamters vsbPolicyDeploymentParameter = null;
      public VirtualStandByDeployCallable( VirtualStandbyNode vsbNode, VirtualStandbyJobScript vsbJobScript, VSBPolicyDeploymentParamters vsbPolicyDeploymentParameter)
      {
          this.vsbNode = vsbNode;
          this.vsbJobScript = vsbJobScript;        
          this.vsbPolicyDeploymentParameter = vsbPolicyDeploymentParameter;
      }  
    
      public List<PolicyDeploymentError> call() throws Exception
      {
          List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
          String thisNodeID = retrieveCurrentNodeID();
          // An empty node UUID in the plan means the node is this machine.
          String nodeUUID = evaluteAFGuid(vsbNode.getNodeUUID());

          try
          {  
        	  // The task UUID comes from the plan's first setting, the only setting this
        	  // deployment handles.
        	  String taskUuid = vsbJobScript.getVsbPolicySettings().get(0).getTaskUUID();
	          VirtualStandbyPolicySetting vsbTaskInfo = getVirtualStandbyTaskInfo( nodeUUID, taskUuid);
	          if (vsbTaskInfo != null)
	          {
	              
	        	  RecoveryPointServer rpsInfo = vsbJobScript.getVsbPolicySettings().get(0).getRecoverypointServerInfo();    
	              logger.info( "The task with id [ " + taskUuid + "] already exists for the node with id ["+thisNodeID+"]" );
	              // Unregistration is considered only when both the stored setting and the new one
	              // carry a data store UUID.
	              if (vsbTaskInfo.getBackupToRPS())
	              {
	                  if (rpsInfo != null && StringUtil.isNotEmpty( rpsInfo.getDataStoreUUID() )
	                      && vsbTaskInfo.getRecoverypointServerInfo() != null
	                      && StringUtil.isNotEmpty( vsbTaskInfo.getRecoverypointServerInfo().getDataStoreUUID() ))
	                  {
	                      if (!rpsInfo.getDataStoreUUID().equalsIgnoreCase( vsbTaskInfo.getRecoverypointServerInfo().getDataStoreUUID() ))
	                      {
	                          logger.info("unregister old dastore["+rpsInfo.getDataStoreDisplayName()+"] from RPS.");                    
	                          // The stored setting is passed, not the new one, so the old data
	                          // store's RPS registration and scheduler entry are the ones removed.
	                          boolean ret = registerToRPS( nodeUUID, false, vsbTaskInfo );
	                          if (!ret)
	                          {
	                              logger.warn("Failed unregister from RPS.");
	                          }                       
	                      }
	                  }
	              }
	          }
          }
          catch(Exception ex)
          {
              logger.warn("Failed to unregister the Task Information");              
          }
          // This runs after any unregistration, so registerVSBToJobScheduler below registers the
          // new data store.
          VirtualStandbyNodeJobScript vsbNodeJobScript = prepareVSBNodeJobScript( nodeUUID, vsbNode, this.vsbJobScript, vsbPolicyDeploymentParameter );
          storeVSBJobScriptToXML(vsbNodeJobScript,errors);          
          
          // Registration happens only for RPS nodes; a failure throws, and so is reported as an
          // error for this node.
          registerVSBToJobScheduler( vsbPolicyDeploymentParameter.isRPSNode(), nodeUUID,vsbNodeJobScript.getVirtualStandbyPolicySettings().get( 0 ) );
          SaveServerInformation(nodeUUID);
          
          return errors;
      }
  }
  
  /**
   * Removes one plan task from one node: the task is deleted from the node's file, then
   * unregistered from its RPS using the task's stored setting. The returned list is always empty,
   * and failures are only logged.
   */
  class VirtulStandbyUnDeployCallable implements Callable<List<PolicyDeploymentError>>
  {
      String planUUID;
      String taskUUID;
      VirtualStandbyNode vsbNode;
      public VirtulStandbyUnDeployCallable( VirtualStandbyNode vsbNode, String planUUID, String taskUUID )
      {
          this.vsbNode = vsbNode;
          this.planUUID = planUUID;
          this.taskUUID = taskUUID;
      }
      
      public List<PolicyDeploymentError> call() throws Exception
      {
          List<PolicyDeploymentError> errList = new ArrayList<PolicyDeploymentError>();
          try
          {
              VirtualStandbyNodeJobScript nodeJobScript = null;
              try
              {
                  // A node without a script has nothing to remove, and a read failure is handled
                  // the same way; both return the empty list.
                  nodeJobScript = getVirtualStandbyNodeScript( vsbNode.getNodeUUID() );
                  if (nodeJobScript == null)
                  {
                      return errList;
                  }
              }
              catch(Exception ex)
              {
                  logger.error("getVirtualStandby exception:" + ex.getMessage());
                  return errList;
              }
              
              
              // removeFromXML edits a deep copy, so nodeJobScript still holds the removed task and
              // the lookup below can find it for unregistration.
              if (!removeFromXML(planUUID, taskUUID, vsbNode, nodeJobScript, errList ))
              {
                  logger.error( "removeFromXML failed" );
                  return errList;
              }
  
          
              VirtualStandbyPolicySetting vsbTaskInfo = null;
              // Task UUIDs are compared ignoring case, as in removeFromXML; unlike removeFromXML,
              // the plan UUID is not checked here.
              for (VirtualStandbyPolicySetting policySetting : nodeJobScript.getVirtualStandbyPolicySettings())
              {
                  if (policySetting.getTaskUUID().equalsIgnoreCase( taskUUID ))
                  {
                      vsbTaskInfo = policySetting;
                      break;
                  }
              }
              // With no matching task there is nothing to unregister. Otherwise registerToRPS with
              // false removes the RPS registration, the advanced scheduler entry and, after a
              // successful RPS call, the listener.
              if (vsbTaskInfo == null)
              {
                  logger.error( "vsbTaskInfo == null" );
                  return errList;
              }
              
              
              // unregister destination
              boolean ret = registerToRPS( vsbNode.getNodeUUID(), false, vsbTaskInfo );
              if (!ret)
              {
                  String nodeName = vsbNode.getNodeName();
                  logger.error( "Failed register to node:" + nodeName);
              }
              
              return errList;
          }
          catch(Exception ex)
          {
              logger.error( "VSBUnDeployCallable Exception: " + ex.getMessage() );
              return errList;
          }
      }
  }
  
  /**
   * Carries one job's script, setting and job id onto the thread that startVirtualStandbyThread
   * creates.
   */
  class VirtualStandbyRunnable implements Runnable
  {
      VirtualStandbyNodeJobScript script;
      VirtualStandbyPolicySetting vsbSetting;
      String jobId = null;
      public VirtualStandbyRunnable(VirtualStandbyNodeJobScript script, VirtualStandbyPolicySetting setting, String jobId)
      {
          this.jobId = jobId;
          this.script = script;
          this.vsbSetting = setting;
      }
      
      @Override
      public void run()
      {
          logger.debug("A vsb job is started.");
          try
          {
              // runVirtualStandByJob catches its own exceptions; this catch is a second guard, so
              // the thread always ends with a log line.
              runVirtualStandByJob(script, vsbSetting, jobId);
          }
          catch (Exception e)
          {
              logger.error("Fail to run vsb job.", e);
          }
          logger.debug("A vsb job ends.");
      }
  };
 


}
