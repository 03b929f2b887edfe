/*
 * Holds the running state of one replication job: identifiers, phase and status, start and elapsed
 * times, byte totals and transferred counts, the session being sent and the sessions still to
 * send, and flags for finish and cancel. Apart from resetTransferredSize every method is a plain
 * getter or setter, so the class does no arithmetic itself. Whoever updates it must keep related
 * fields, such as totals and counts, consistent.
 */
package com.ca.arcflash.jobscript.replication;

/** Progress of a replication job. */
public class RepJobMonitor {
	private long id;
	private String jobUUID;
	private String repJobID;
	/**
	 * Phase and status are raw numbers; no values are defined or checked here.
	 */
	private int repPhase;
	private long repJobStatus;
	private long repJobStartTime;
	private long repJobElapsedTime;
	private long repStartTime;
	/**
	 * Kept beside repStartTime as a separate value; nothing here derives one from the other, so
	 * both must be set.
	 */
	private long repStartNanoTime;
	private long repElapsedTime;
	private long repTotalSize;
	private long repTransedSize;
	private long repTransAfterResume;
	private String repSessionName;
	private long repSessionBackupTime;
	private String targetMachine;
	/**
	 * The array is stored and returned by reference, so a caller that changes its elements changes
	 * the monitor's array too. totalSessionNumbers is not tied to its length.
	 */
	private String[] toRepSessions;
	private long toRepSessionsSize;
	private int totalSessionNumbers;
	/**
	 * Both flags start false and are set independently; nothing here prevents finished and
	 * currentJobCancelled from both being true.
	 */
	private boolean finished;
	private boolean currentJobCancelled;

	/**
	 * Zeroes only the two transferred counters and leaves totals, times and session fields
	 * untouched. For example, with repTotalSize 1000, repTransedSize 400 and repTransAfterResume
	 * 150, a reset leaves 1000, 0 and 0.
	 */
	public void resetTransferredSize() {
		repTransedSize = 0;
		repTransAfterResume = 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public String getRepJobID() {
		return repJobID;
	}

	public void setRepJobID(String repJobID) {
		this.repJobID = repJobID;
	}

	public int getRepPhase() {
		return repPhase;
	}

	public void setRepPhase(int repPhase) {
		this.repPhase = repPhase;
	}

	public long getRepJobStatus() {
		return repJobStatus;
	}

	public void setRepJobStatus(long repJobStatus) {
		this.repJobStatus = repJobStatus;
	}

	public long getRepJobStartTime() {
		return repJobStartTime;
	}

	public void setRepJobStartTime(long repJobStartTime) {
		this.repJobStartTime = repJobStartTime;
	}

	public long getRepJobElapsedTime() {
		return repJobElapsedTime;
	}

	public void setRepJobElapsedTime(long repJobElapsedTime) {
		this.repJobElapsedTime = repJobElapsedTime;
	}

	public long getRepStartTime() {
		return repStartTime;
	}

	public void setRepStartTime(long repStartTime) {
		this.repStartTime = repStartTime;
	}

	public long getRepStartNanoTime() {
		return repStartNanoTime;
	}

	public void setRepStartNanoTime(long repStartNanoTime) {
		this.repStartNanoTime = repStartNanoTime;
	}

	public long getRepElapsedTime() {
		return repElapsedTime;
	}

	public void setRepElapsedTime(long repElapsedTime) {
		this.repElapsedTime = repElapsedTime;
	}

	public long getRepTotalSize() {
		return repTotalSize;
	}

	public void setRepTotalSize(long repTotalSize) {
		this.repTotalSize = repTotalSize;
	}

	public long getRepTransedSize() {
		return repTransedSize;
	}

	public void setRepTransedSize(long repTransedSize) {
		this.repTransedSize = repTransedSize;
	}

	public long getRepTransAfterResume() {
		return repTransAfterResume;
	}

	public void setRepTransAfterResume(long repTransAfterResume) {
		this.repTransAfterResume = repTransAfterResume;
	}

	public String getRepSessionName() {
		return repSessionName;
	}

	public void setRepSessionName(String repSessionName) {
		this.repSessionName = repSessionName;
	}

	public long getRepSessionBackupTime() {
		return repSessionBackupTime;
	}

	public void setRepSessionBackupTime(long repSessionBackupTime) {
		this.repSessionBackupTime = repSessionBackupTime;
	}

	public String getTargetMachine() {
		return targetMachine;
	}

	public void setTargetMachine(String targetMachine) {
		this.targetMachine = targetMachine;
	}

	public String[] getToRepSessions() {
		return toRepSessions;
	}

	public void setToRepSessions(String[] toRepSessions) {
		this.toRepSessions = toRepSessions;
	}

	public long getToRepSessionsSize() {
		return toRepSessionsSize;
	}

	public void setToRepSessionsSize(long toRepSessionsSize) {
		this.toRepSessionsSize = toRepSessionsSize;
	}

	public int getTotalSessionNumbers() {
		return totalSessionNumbers;
	}

	public void setTotalSessionNumbers(int totalSessionNumbers) {
		this.totalSessionNumbers = totalSessionNumbers;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isCurrentJobCancelled() {
		return currentJobCancelled;
	}

	public void setCurrentJobCancelled(boolean currentJobCancelled) {
		this.currentJobCancelled = currentJobCancelled;
	}

	/**
	 * Declared after the methods but initialized like the others, to 0 on construction.
	 */
	private int snapshotCount;

	public int getSnapshotCount() {
		return snapshotCount;
	}

	public void setSnapshotCount(int snapshotCount) {
		this.snapshotCount = snapshotCount;
	}
}
