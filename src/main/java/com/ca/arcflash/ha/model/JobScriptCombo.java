/*
 * Pairs a node's replication script with its failover script under one JAXB root element, so both
 * are written to or read from one XML document together; either one stays null until set.
 */
package com.ca.arcflash.ha.model;

import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import javax.xml.bind.annotation.XmlRootElement;

/** The replication and failover job scripts of a node. */
@XmlRootElement
public class JobScriptCombo {
	/**
	 * Under JAXB's default access this is bound through its public getter and setter pair as the
	 * repJobScript property.
	 */
	private ReplicationJobScript repJobScript;
	private FailoverJobScript failoverJobScript;

	public ReplicationJobScript getRepJobScript() {
		return repJobScript;
	}

	public void setRepJobScript(ReplicationJobScript repJobScript) {
		this.repJobScript = repJobScript;
	}

	public FailoverJobScript getFailoverJobScript() {
		return failoverJobScript;
	}

	public void setFailoverJobScript(FailoverJobScript failoverJobScript) {
		this.failoverJobScript = failoverJobScript;
	}
}
