/*
 * Wraps one DataStoreStatus as a list element; the field is null until set.
 */
package com.ca.arcflash.rps.webservice.data.ds;

public class DataStoreStatusListElem {
	private DataStoreStatus dataStoreStatus;

	public DataStoreStatus getDataStoreStatus() {
		return dataStoreStatus;
	}

	public void setDataStoreStatus(DataStoreStatus dataStoreStatus) {
		this.dataStoreStatus = dataStoreStatus;
	}
}
