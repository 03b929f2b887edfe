package com.ca.arcflash.webservice.data;

public class AdvanceSchedule {
	private boolean periodEnabled;

	public boolean isPeriodEnabled() {
		return periodEnabled;
	}

	public void setPeriodEnabled(boolean periodEnabled) {
		this.periodEnabled = periodEnabled;
	}
}
