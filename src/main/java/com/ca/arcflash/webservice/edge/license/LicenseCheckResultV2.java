/*
 * Carries the result of one licence check as a bean. It holds the licence found and its
 * LICENSEDSTATUS, the machine and client type checked, usage and socket counts, the licences the
 * check required and a display name. Setters store values unchanged; nothing here is computed or
 * cross-checked.
 */
package com.ca.arcflash.webservice.edge.license;

/** A licence check's result. */
public class LicenseCheckResultV2 {
	private LicenseInfo license;
	/**
	 * Null until set, since the enum field has no default here.
	 */
	private LICENSEDSTATUS state;
	private String machine_name;
	/**
	 * An int, unlike the LicenseDef.UDP_CLIENT_TYPE enum that CloudLicenseCheck carries; no
	 * mapping between the two is made in this class.
	 */
	private int clientType;
	/**
	 * Both counts default to 0 when the result never sets them.
	 */
	private int used_num;
	private int socketCnt;
	/**
	 * Two separate required-licence values; neither is derived from the other or from license.
	 */
	private LicenseInfo lic_required;
	private LicenseInfo lic_required_wrapper;
	private String licDisplayName;

	public LicenseInfo getLicense() {
		return license;
	}

	public void setLicense(LicenseInfo license) {
		this.license = license;
	}

	public LICENSEDSTATUS getState() {
		return state;
	}

	public void setState(LICENSEDSTATUS state) {
		this.state = state;
	}

	public String getMachine_name() {
		return machine_name;
	}

	public void setMachine_name(String machine_name) {
		this.machine_name = machine_name;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public int getUsed_num() {
		return used_num;
	}

	public void setUsed_num(int used_num) {
		this.used_num = used_num;
	}

	public int getSocketCnt() {
		return socketCnt;
	}

	public void setSocketCnt(int socketCnt) {
		this.socketCnt = socketCnt;
	}

	public LicenseInfo getLic_required() {
		return lic_required;
	}

	public void setLic_required(LicenseInfo lic_required) {
		this.lic_required = lic_required;
	}

	public LicenseInfo getLic_required_wrapper() {
		return lic_required_wrapper;
	}

	public void setLic_required_wrapper(LicenseInfo lic_required_wrapper) {
		this.lic_required_wrapper = lic_required_wrapper;
	}

	public String getLicDisplayName() {
		return licDisplayName;
	}

	public void setLicDisplayName(String licDisplayName) {
		this.licDisplayName = licDisplayName;
	}
}
