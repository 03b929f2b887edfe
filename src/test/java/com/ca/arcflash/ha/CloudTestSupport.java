/*
 * Prepares the program for cloud tests and builds job scripts that match what it prepares. start
 * writes an account file, an image map and per-region state under a cloud folder, sets
 * arcflash.cloud.dir to that folder before starting, and returns the server for AgentMain.stop.
 * The builders all use node GUID node-1 and point at the seeded EC2 region and Azure resources.
 * The IDs used here (i-proxy, sg-1, subnet-a, standby-nsg, rg1) must therefore stay in step with
 * the state JSON.
 */
package com.ca.arcflash.ha;

import com.ca.arcflash.jobscript.failover.AmazonEC2;
import com.ca.arcflash.jobscript.failover.AmazonEC2NetworkAdapter;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.Virtualization;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.AgentTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts the program with a cloud folder: an EC2 account (region us-east-1 with a proxy instance,
 * subnets and a security group) and an Azure account.
 */
public class CloudTestSupport {
	/**
	 * Each constant is an account name in accounts.properties and the first folder of that
	 * account's region state; tests also use AZURE_ID to find the Azure blob folder.
	 */
	public static final String EC2_KEY = "AKIAEC2", AZURE_ID = "azure-client";

	public static Tomcat start(String name) throws Exception {
		File home = AgentTestSupport.installFolder(name);
		File cloud = new File(home, "cloud");
		System.setProperty("arcflash.cloud.dir", cloud.getPath());
		// One secret per account; ec2Replication takes its secret as a parameter so a test can
		// pass a wrong one and expect AuthFailure.
		AgentTestSupport.write(new File(cloud, "accounts.properties"), EC2_KEY + "=ec2secret\n" + AZURE_ID + "=azuresecret\n");
		// The only image entry, which the VM lifecycle test expects for an instance created with
		// OS version 6.3.
		AgentTestSupport.write(new File(cloud, "images.json"), "{\"us-east-1\": {\"windows 2012 R2/x86_64\": \"ami-2012r2\"}}");
		// Seeds two subnets of vpc-1 in different zones, sg-1 in vpc-1 and sg-2 in vpc-2, and the
		// running proxy i-proxy in us-east-1a with one NIC on subnet-a at 10.0.1.10.
		AgentTestSupport.write(new File(cloud, EC2_KEY + "/us-east-1/state.json"), "{\"subnets\": {\"subnet-a\": {\"zone\": \"us-east-1a\", \"vpcId\": \"vpc-1\", \"cidr\": \"10.0.1.0/24\"},"
				+ " \"subnet-b\": {\"zone\": \"us-east-1b\", \"vpcId\": \"vpc-1\", \"cidr\": \"10.0.2.0/24\"}},"
				+ " \"securityGroups\": {\"sg-1\": {\"name\": \"standby\", \"vpcId\": \"vpc-1\"}, \"sg-2\": {\"name\": \"other\", \"vpcId\": \"vpc-2\"}},"
				+ " \"instances\": {\"i-proxy\": {\"name\": \"proxy\", \"zone\": \"us-east-1a\", \"vpcId\": \"vpc-1\", \"state\": \"Running\"}},"
				+ " \"nics\": {\"eni-proxy\": {\"instanceId\": \"i-proxy\", \"deviceIndex\": 0, \"subnetId\": \"subnet-a\", \"privateIps\": [\"10.0.1.10\"]}}}");
		// Azure state holds just the network security group that azureReplication names, in
		// resource group rg1.
		AgentTestSupport.write(new File(cloud, AZURE_ID + "/eastus/state.json"), "{\"securityGroups\": {\"nsg-1\": {\"name\": \"standby-nsg\", \"resourceGroup\": \"rg1\"}}}");
		return AgentTestSupport.start();
	}

	/**
	 * The key is fixed while the secret is passed in, so the same account can be reached with a
	 * right or a wrong secret.
	 */
	public static ReplicationJobScript ec2Replication(String secret) {
		AmazonEC2Storage ec2 = new AmazonEC2Storage();
		ec2.setAwsServerName("aws");
		ec2.setAccessKey(EC2_KEY);
		ec2.setSecretKey(secret);
		ec2.setAwsRegion("us-east-1");
		ec2.setAvailibilityZone("us-east-1a");
		ec2.setAmazonGlobal(true);
		ec2.setProxyInstanceID("i-proxy");
		ec2.setVmSecurityGroupID("sg-1");
		return replication(VirtualizationType.AmazonEC2, ec2);
	}

	public static ReplicationJobScript azureReplication() {
		MSAzureReplicationDestination azure = new MSAzureReplicationDestination();
		azure.setAzureServerName("azure");
		azure.setClientID(AZURE_ID);
		azure.setClientKey("azuresecret");
		azure.setRegion("eastus");
		azure.setResourceGroup("rg1");
		azure.setStorageAccount("store1");
		azure.setContainer("node-1");
		azure.setSecurityGroup("standby-nsg");
		return replication(VirtualizationType.MSAzure, azure);
	}

	/**
	 * Wraps the destination in a mutable ArrayList, so callers may add or replace destinations.
	 */
	private static ReplicationJobScript replication(VirtualizationType type, ReplicationDestination destination) {
		ReplicationJobScript script = new ReplicationJobScript();
		script.setAFGuid("node-1");
		script.setNodeName("node1");
		script.setAgentNodeName("node1");
		script.setVirtualType(type);
		script.setReplicationDestination(new ArrayList<ReplicationDestination>(Arrays.asList(destination)));
		return script;
	}

	/**
	 * Makes one adapter per subnet ID given, all in vpc-1; with no subnets the adapter list is
	 * empty.
	 */
	public static FailoverJobScript ec2Failover(String zone, String... subnets) {
		AmazonEC2 ec2 = new AmazonEC2();
		ec2.setAccessKey(EC2_KEY);
		ec2.setSecretKey("ec2secret");
		ec2.setAwsRegion("us-east-1");
		ec2.setAvailibilityZone(zone);
		ec2.setAmazonGlobal(true);
		ec2.setProxyInstanceID("i-proxy");
		List<NetworkAdapter> adapters = new ArrayList<NetworkAdapter>();
		for (String subnet : subnets) {
			AmazonEC2NetworkAdapter adapter = new AmazonEC2NetworkAdapter();
			adapter.setSubnetID(subnet);
			adapter.setVpcID("vpc-1");
			adapters.add(adapter);
		}
		ec2.setNetworkAdapters(adapters);
		return failover(VirtualizationType.AmazonEC2, ec2);
	}

	public static FailoverJobScript azureFailover() {
		MSAzure azure = new MSAzure();
		azure.setClientID(AZURE_ID);
		azure.setClientKey("azuresecret");
		azure.setRegion("eastus");
		azure.setResourceGroup("rg1");
		azure.setStorageAccount("store1");
		azure.setContainer("node-1");
		return failover(VirtualizationType.MSAzure, azure);
	}

	/**
	 * Uses a fixed converter host name and a single failover mechanism in a mutable list.
	 */
	private static FailoverJobScript failover(VirtualizationType type, Virtualization mechanism) {
		FailoverJobScript script = new FailoverJobScript();
		script.setAFGuid("node-1");
		script.setConverterHostname("converter");
		script.setVirtualType(type);
		script.setFailoverMechanism(new ArrayList<Virtualization>(Arrays.asList(mechanism)));
		return script;
	}
}
