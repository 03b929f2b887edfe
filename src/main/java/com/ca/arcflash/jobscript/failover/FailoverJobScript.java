/*
 * Forms the root of a node's failover script as an XML document: the production server it
 * protects, the converter host, the virtualization type, and lists of failover targets, IP
 * settings and DNS update entries. @XmlRootElement marks it as a root and no access type is set,
 * so JAXB binds it through its public getter and setter pairs.
 */
package com.ca.arcflash.jobscript.failover;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** The failover job script of a node. */
@XmlRootElement
public class FailoverJobScript {
	/**
	 * The property name starts with two capitals, so JavaBeans naming keeps it as AFGuid instead
	 * of lowercasing the first letter.
	 */
	private String AFGuid;
	private String productionServerName;
	private String converterHostname;
	/**
	 * virtualType says which kind of target is expected, but nothing here checks the
	 * failoverMechanism list against it.
	 */
	private VirtualizationType virtualType;
	private boolean powerOnWithIPSettings;
	private List<Virtualization> failoverMechanism;
	private List<IPSetting> ipSettings;
	private List<DNSUpdaterParameters> dnsParameters;

	public String getAFGuid() {
		return AFGuid;
	}

	public void setAFGuid(String AFGuid) {
		this.AFGuid = AFGuid;
	}

	public String getProductionServerName() {
		return productionServerName;
	}

	public void setProductionServerName(String productionServerName) {
		this.productionServerName = productionServerName;
	}

	public String getConverterHostname() {
		return converterHostname;
	}

	public void setConverterHostname(String converterHostname) {
		this.converterHostname = converterHostname;
	}

	public VirtualizationType getVirtualType() {
		return virtualType;
	}

	public void setVirtualType(VirtualizationType virtualType) {
		this.virtualType = virtualType;
	}

	public boolean isPowerOnWithIPSettings() {
		return powerOnWithIPSettings;
	}

	public void setPowerOnWithIPSettings(boolean powerOnWithIPSettings) {
		this.powerOnWithIPSettings = powerOnWithIPSettings;
	}

	public List<Virtualization> getFailoverMechanism() {
		return failoverMechanism;
	}

	public void setFailoverMechanism(List<Virtualization> failoverMechanism) {
		this.failoverMechanism = failoverMechanism;
	}

	public List<IPSetting> getIpSettings() {
		return ipSettings;
	}

	public void setIpSettings(List<IPSetting> ipSettings) {
		this.ipSettings = ipSettings;
	}

	public List<DNSUpdaterParameters> getDnsParameters() {
		return dnsParameters;
	}

	public void setDnsParameters(List<DNSUpdaterParameters> dnsParameters) {
		this.dnsParameters = dnsParameters;
	}
}
