/*
 * JAXB root record linking a replicated node's identifier and hostname to its replica and to the
 * last replication reported to the monitor. The replica field has the base type; the XmlSeeAlso
 * list on ReplicaRoot lets JAXB bind subclass instances there.
 */
package com.ca.arcflash.ha.model;

import javax.xml.bind.annotation.XmlRootElement;

/** A replicated node and its replica. */
@XmlRootElement
public class ProductionServerRoot {
	private String productionServerAFUID;
	private String productionServerHostname;
	private ReplicaRoot replicaRoot;
	private String mostRecentReplic;

	public String getProductionServerAFUID() {
		return productionServerAFUID;
	}

	public void setProductionServerAFUID(String productionServerAFUID) {
		this.productionServerAFUID = productionServerAFUID;
	}

	public String getProductionServerHostname() {
		return productionServerHostname;
	}

	public void setProductionServerHostname(String productionServerHostname) {
		this.productionServerHostname = productionServerHostname;
	}

	public ReplicaRoot getReplicaRoot() {
		return replicaRoot;
	}

	public void setReplicaRoot(ReplicaRoot replicaRoot) {
		this.replicaRoot = replicaRoot;
	}

	/** The most recent replication the monitor was told of. */
	public String getMostRecentReplic() {
		return mostRecentReplic;
	}

	public void setMostRecentReplic(String mostRecentReplic) {
		this.mostRecentReplic = mostRecentReplic;
	}

	/**
	 * Same effect as setMostRecentReplic(null), after which the getter returns null.
	 */
	public void clearMostRecentReplic() {
		mostRecentReplic = null;
	}
}
