package com.ca.arcflash.jobscript.replication;

/** A datastore of the standby VM. */
public class VMStorage {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
