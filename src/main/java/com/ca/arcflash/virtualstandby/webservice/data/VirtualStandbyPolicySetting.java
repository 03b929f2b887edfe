/*
 * Holds the settings of one virtual standby task as plain get/set properties, and each setter
 * stores its argument as given. hasAdvancedScheduler is the only derived value, and it is read
 * from the advance schedule's daily items. The conversion command getter is marked @XmlTransient,
 * so JAXB binding leaves the command out, and it exists only on the in-memory object.
 */
package com.ca.arcflash.virtualstandby.webservice.data;

import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.virtualstandby.VirtualStandbyCommand;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/** A virtual standby task of a plan. */
public class VirtualStandbyPolicySetting {
	private String taskUUID;
	private String jobUUID;
	private String vmNamePrefix;
	private String sessionPassword;
	private String backupDestinationUserPassword;
	private String agentBackupDestName;
	/**
	 * The primitive int and long fields read as 0, and VSphereBackup as false, until they are set.
	 */
	private int backupDestType;
	private int generateType;
	private int standbySnapshots;
	private long replicateTime;
	/**
	 * These Boolean wrappers start as null and can be set back to null, unlike the primitive
	 * fields, so a caller that unboxes them must handle the unset case.
	 */
	private Boolean autoReplicate;
	private Boolean backupToRPS;
	private boolean VSphereBackup;
	private VirtualizationType virtualType;
	private RecoveryPointServer recoverypointServerInfo;
	private VSBProxyInfo vsbProxyInfo;
	/**
	 * The list is kept by reference: the setter stores the caller's list and the getter returns
	 * that same list, so a change on either side shows through.
	 */
	private List<ReplicationDestination> replicationDestination;

	public String getTaskUUID() {
		return taskUUID;
	}

	public void setTaskUUID(String taskUUID) {
		this.taskUUID = taskUUID;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public String getVmNamePrefix() {
		return vmNamePrefix;
	}

	public void setVmNamePrefix(String vmNamePrefix) {
		this.vmNamePrefix = vmNamePrefix;
	}

	public String getSessionPassword() {
		return sessionPassword;
	}

	public void setSessionPassword(String sessionPassword) {
		this.sessionPassword = sessionPassword;
	}

	public String getBackupDestinationUserPassword() {
		return backupDestinationUserPassword;
	}

	public void setBackupDestinationUserPassword(String backupDestinationUserPassword) {
		this.backupDestinationUserPassword = backupDestinationUserPassword;
	}

	public String getAgentBackupDestName() {
		return agentBackupDestName;
	}

	public void setAgentBackupDestName(String agentBackupDestName) {
		this.agentBackupDestName = agentBackupDestName;
	}

	public int getBackupDestType() {
		return backupDestType;
	}

	public void setBackupDestType(int backupDestType) {
		this.backupDestType = backupDestType;
	}

	public int getGenerateType() {
		return generateType;
	}

	public void setGenerateType(int generateType) {
		this.generateType = generateType;
	}

	public int getStandbySnapshots() {
		return standbySnapshots;
	}

	public void setStandbySnapshots(int standbySnapshots) {
		this.standbySnapshots = standbySnapshots;
	}

	public long getReplicateTime() {
		return replicateTime;
	}

	public void setReplicateTime(long replicateTime) {
		this.replicateTime = replicateTime;
	}

	public Boolean getAutoReplicate() {
		return autoReplicate;
	}

	public void setAutoReplicate(Boolean autoReplicate) {
		this.autoReplicate = autoReplicate;
	}

	public Boolean getBackupToRPS() {
		return backupToRPS;
	}

	public void setBackupToRPS(Boolean backupToRPS) {
		this.backupToRPS = backupToRPS;
	}

	public boolean isVSphereBackup() {
		return VSphereBackup;
	}

	public void setVSphereBackup(boolean VSphereBackup) {
		this.VSphereBackup = VSphereBackup;
	}

	public VirtualizationType getVirtualType() {
		return virtualType;
	}

	public void setVirtualType(VirtualizationType virtualType) {
		this.virtualType = virtualType;
	}

	public RecoveryPointServer getRecoverypointServerInfo() {
		return recoverypointServerInfo;
	}

	public void setRecoverypointServerInfo(RecoveryPointServer recoverypointServerInfo) {
		this.recoverypointServerInfo = recoverypointServerInfo;
	}

	public VSBProxyInfo getVsbProxyInfo() {
		return vsbProxyInfo;
	}

	public void setVsbProxyInfo(VSBProxyInfo vsbProxyInfo) {
		this.vsbProxyInfo = vsbProxyInfo;
	}

	public List<ReplicationDestination> getReplicationDestination() {
		return replicationDestination;
	}

	public void setReplicationDestination(List<ReplicationDestination> replicationDestination) {
		this.replicationDestination = replicationDestination;
	}

	private AdvanceSchedule advanceSchedule;
	private VirtualStandbyCommand virtualStandbyCommand;

	public AdvanceSchedule getAdvanceSchedule() {
		return advanceSchedule;
	}

	public void setAdvanceSchedule(AdvanceSchedule advanceSchedule) {
		this.advanceSchedule = advanceSchedule;
	}

	/** The task runs on its own weekly schedule. */
	public boolean hasAdvancedScheduler() {
		// This is true only when all three conditions hold: a schedule is set, its daily items
		// list is not null, and that list has at least one entry. For example, one item gives
		// true, while a schedule with zero items counts as having no scheduler and gives false.
		return advanceSchedule != null && advanceSchedule.getDailyScheduleDetailItems() != null && !advanceSchedule.getDailyScheduleDetailItems().isEmpty();
	}

	/** The command that runs the task's conversions, kept while the task is in memory. */
	@XmlTransient
	public VirtualStandbyCommand getVirtualStandbyCommand() {
		// Because this getter is @XmlTransient, a setting that is marshalled and read back comes
		// back with a null command, which must then be set again.
		return virtualStandbyCommand;
	}

	public void setVirtualStandbyCommand(VirtualStandbyCommand virtualStandbyCommand) {
		this.virtualStandbyCommand = virtualStandbyCommand;
	}
}
