/*
 * Drives VCMPolicyCloudUtils against a test cloud endpoint and a SOAP monitor server, both started
 * here, and checks which FlashServiceErrorCode each faulty task draws. Two refusal overloads turn
 * a ServiceException into its error code. One wraps validateCloud on a replication and failover
 * script pair, which must throw. The other wraps validateCloudInstance against a monitor client,
 * which returns null when the check passes. The test steers the monitor's answers by rewriting a
 * cloud.properties file in its folder between calls, and both servers are stopped in finally so a
 * failed assertion leaves no port open.
 */
package com.ca.arcflash.ha.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.ha.CloudTestSupport;
import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

import monitor.MonitorServer;
import soaphost.SoapHost;

/**
 * The checks of a cloud virtual standby task against the cloud and its monitor server.
 */
public class VCMPolicyCloudUtilsTest {

	/**
	 * Pairs the two scripts in the one JobScriptCombo that validateCloud accepts.
	 */
	private static JobScriptCombo combo(ReplicationJobScript replication, FailoverJobScript failover) {
		JobScriptCombo combo = new JobScriptCombo();
		combo.setRepJobScript(replication);
		combo.setFailoverJobScript(failover);
		return combo;
	}

	/**
	 * Gives the error code that validateCloud throws. A task that passes fails the test at once,
	 * because fail throws AssertionError; the return after it is never reached and is only there
	 * so the method compiles.
	 */
	private static String refusal(ReplicationJobScript replication, FailoverJobScript failover) throws Exception {
		try {
			VCMPolicyCloudUtils.validateCloud(combo(replication, failover));
			fail("the task passed");
			return null;
		} catch (ServiceException e) {
			return e.getErrorCode();
		}
	}

	/**
	 * Unlike the overload above, passing is a valid outcome here: null means validateCloudInstance
	 * accepted the replication script for that monitor.
	 */
	private static String refusal(ReplicationJobScript replication, WebServiceClientProxy monitor) {
		try {
			VCMPolicyCloudUtils.validateCloudInstance(replication, monitor);
			return null;
		} catch (ServiceException e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void checksTheCloudTheMonitorAndUefi() throws Exception {
		Tomcat tomcat = CloudTestSupport.start("policycloud");
		File monitorFolder = new File(CommonUtil.D2DInstallPath, "monitor");
		monitorFolder.mkdirs();
		// Port 0 lets the monitor take any free port; the client URL further down reads the real
		// port back from its connector.
		Tomcat monitor = SoapHost.start(0, "IFlashService_R16_5", new MonitorServer(monitorFolder));
		try {
			// The two accepted tasks, one per cloud: EC2 with the right secret and a zone and
			// subnet that agree, and Azure.
			assertNotNull(VCMPolicyCloudUtils.validateCloud(combo(CloudTestSupport.ec2Replication("ec2secret"), CloudTestSupport.ec2Failover("us-east-1a", "subnet-a"))));
			assertNotNull(VCMPolicyCloudUtils.validateCloud(combo(CloudTestSupport.azureReplication(), CloudTestSupport.azureFailover())));
			// Each refusal below changes one thing from the accepted EC2 task: a wrong secret, an
			// extra subnet, a zone and subnet pair other than us-east-1a and subnet-a, and a
			// different security group.
			assertEquals(FlashServiceErrorCode.VCM_VSB_CLOUD_LOGIN_ERROR,
					refusal(CloudTestSupport.ec2Replication("wrong"), CloudTestSupport.ec2Failover("us-east-1a", "subnet-a")));
			assertEquals(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR,
					refusal(CloudTestSupport.ec2Replication("ec2secret"), CloudTestSupport.ec2Failover("us-east-1a", "subnet-a", "subnet-b")));
			assertEquals(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_AVAILZONE_ERROR,
					refusal(CloudTestSupport.ec2Replication("ec2secret"), CloudTestSupport.ec2Failover("us-east-1b", "subnet-b")));
			// The first replication destination is cast to AmazonEC2Storage, so ec2Replication
			// must put one there; setting its group to sg-2 is the only difference from the
			// accepted task.
			ReplicationJobScript otherGroup = CloudTestSupport.ec2Replication("ec2secret");
			((AmazonEC2Storage) otherGroup.getReplicationDestination().get(0)).setVmSecurityGroupID("sg-2");
			assertEquals(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_VPC_ERROR,
					refusal(otherGroup, CloudTestSupport.ec2Failover("us-east-1a", "subnet-a")));

			WebServiceClientProxy client = new WebServiceClientProxy("http://127.0.0.1:" + monitor.getConnector().getLocalPort() + "/services/IFlashService_R16_5");
			ReplicationJobScript script = CloudTestSupport.ec2Replication("ec2secret");
			// With no cloud.properties written yet, the monitor reports no cloud instance.
			assertEquals(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_IN_CLOUD, refusal(script, client));
			// A matching instance id and zone make the same call pass, giving null.
			AgentTestSupport.write(new File(monitorFolder, "cloud.properties"), "instanceId=i-proxy\navailabilityZone=us-east-1a\n");
			assertEquals(null, refusal(script, client));
			// Rewriting the file with another id turns the same call into a mismatch, so the
			// monitor must read the file again on each request.
			AgentTestSupport.write(new File(monitorFolder, "cloud.properties"), "instanceId=i-other\n");
			assertEquals(FlashServiceErrorCode.VCM_VSB_CLOUD_PROXY_INSTANCE_NOT_MATCH, refusal(script, client));

			// EC2 targets are reported without UEFI support, Azure targets with it.
			assertFalse(VCMPolicyCloudUtils.isTargetPlatformSupportUEFI(VirtualizationType.AmazonEC2));
			assertTrue(VCMPolicyCloudUtils.isTargetPlatformSupportUEFI(VirtualizationType.MSAzure));
		} finally {
			// Stops the servers in the reverse of their start order.
			AgentMain.stop(monitor);
			AgentMain.stop(tomcat);
		}
	}
}
