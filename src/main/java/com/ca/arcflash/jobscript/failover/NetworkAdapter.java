/*
 * Holds a network adapter's IP settings. The @XmlSeeAlso adds the EC2, Azure and AHV subclasses to
 * the JAXB context, so a List<NetworkAdapter> can carry any of them.
 */
package com.ca.arcflash.jobscript.failover;

import java.util.List;
import javax.xml.bind.annotation.XmlSeeAlso;

/** A network adapter of the standby VM. */
@XmlSeeAlso({AmazonEC2NetworkAdapter.class, MSAzureNetworkAdapter.class, NutanixAdapterV2.class})
public class NetworkAdapter {
	private List<IPSetting> ipSettings;

	public List<IPSetting> getIpSettings() {
		return ipSettings;
	}

	public void setIpSettings(List<IPSetting> ipSettings) {
		this.ipSettings = ipSettings;
	}
}
