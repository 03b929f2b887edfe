package com.ca.arcflash.webservice.data;

/**
 * A daily, weekly, monthly or annual backup of a plan's period schedule: whether it is catalogued.
 */
public class PeriodScheduleItem {
	private boolean generateCatalog;

	public boolean isGenerateCatalog() {
		return generateCatalog;
	}

	public void setGenerateCatalog(boolean generateCatalog) {
		this.generateCatalog = generateCatalog;
	}
}
