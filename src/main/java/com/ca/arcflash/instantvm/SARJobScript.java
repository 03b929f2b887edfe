/*
 * Groups the assured recovery job script classes as static nested beans; the outer class has no
 * state of its own. AssuredRecoveryNodeJobScript is the only one marked as a JAXB root, and it
 * ties one InstantVMNode to a list of AssuredRecoveryTestInfo entries, each naming a task UUID,
 * the session to test and its AdvanceSchedule. AgentlessNodeProxy stands alone and holds the
 * connection and login details of a proxy.
 */
package com.ca.arcflash.instantvm;

import com.ca.arcflash.webservice.data.AdvanceSchedule;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** Assured recovery job script parts. */
public class SARJobScript {

	/** The proxy that backs up an agentless node. */
	public static class AgentlessNodeProxy {
		private String nodeAuthID;
		private String nodeName;
		private String userName;
		private String password;
		private String protocol;
		/**
		 * Defaults to 0 until set; nothing here checks its range.
		 */
		private int port;

		public String getNodeAuthID() {
			return nodeAuthID;
		}

		public void setNodeAuthID(String nodeAuthID) {
			this.nodeAuthID = nodeAuthID;
		}

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getProtocol() {
			return protocol;
		}

		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}
	}

	/** Assured recovery tests of a node. */
	@XmlRootElement
	public static class AssuredRecoveryNodeJobScript {
		/**
		 * The node under test, with the session it carries; each test entry below also carries a
		 * session of its own.
		 */
		private InstantVMNode nodeInfo;
		/**
		 * Null until set; the getter returns the list as held, not a copy.
		 */
		private List<AssuredRecoveryTestInfo> arTestInfos;

		public InstantVMNode getNodeInfo() {
			return nodeInfo;
		}

		public void setNodeInfo(InstantVMNode nodeInfo) {
			this.nodeInfo = nodeInfo;
		}

		public List<AssuredRecoveryTestInfo> getArTestInfos() {
			return arTestInfos;
		}

		public void setArTestInfos(List<AssuredRecoveryTestInfo> arTestInfos) {
			this.arTestInfos = arTestInfos;
		}
	}

	/** An assured recovery test and its schedule. */
	public static class AssuredRecoveryTestInfo {
		private String taskUUID;
		/**
		 * Null until set, unlike the session that InstantVMNode creates up front.
		 */
		private SessionInfo sessionInfo;
		private AdvanceSchedule advanceSchedule;

		public AdvanceSchedule getAdvanceSchedule() {
			return advanceSchedule;
		}

		public void setAdvanceSchedule(AdvanceSchedule advanceSchedule) {
			this.advanceSchedule = advanceSchedule;
		}

		public String getTaskUUID() {
			return taskUUID;
		}

		public void setTaskUUID(String taskUUID) {
			this.taskUUID = taskUUID;
		}

		public SessionInfo getSessionInfo() {
			return sessionInfo;
		}

		public void setSessionInfo(SessionInfo sessionInfo) {
			this.sessionInfo = sessionInfo;
		}
	}
}
