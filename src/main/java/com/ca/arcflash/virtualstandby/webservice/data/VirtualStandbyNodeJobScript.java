/*
 * A node's virtual standby job script as a JAXB root element; deepCopy makes an independent copy
 * by writing it to XML text and reading that back.
 */
package com.ca.arcflash.virtualstandby.webservice.data;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlRootElement;

/** The virtual standby job script of a node. */
@XmlRootElement
public class VirtualStandbyNodeJobScript {
	private String AFGuid;
	private String planUUID;
	/**
	 * A Boolean: null stays apart from false.
	 */
	private Boolean isPlanPaused;
	private VirtualStandbyNode vsbNode;
	private List<VirtualStandbyPolicySetting> virtualStandbyPolicySettings;

	/**
	 * Returns Object, so callers cast; the copy holds only what JAXB maps, the public getter and
	 * setter pairs, with new node and settings objects, so changing it leaves this script alone.
	 * JAXB.marshal and unmarshal throw the unchecked DataBindingException when binding fails.
	 */
	public Object deepCopy() {
		StringWriter sw = new StringWriter();
		JAXB.marshal(this, sw);
		return JAXB.unmarshal(new StringReader(sw.toString()), VirtualStandbyNodeJobScript.class);
	}

	public String getAFGuid() {
		return AFGuid;
	}

	public void setAFGuid(String AFGuid) {
		this.AFGuid = AFGuid;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public Boolean getIsPlanPaused() {
		return isPlanPaused;
	}

	public void setIsPlanPaused(Boolean isPlanPaused) {
		this.isPlanPaused = isPlanPaused;
	}

	public VirtualStandbyNode getVsbNode() {
		return vsbNode;
	}

	public void setVsbNode(VirtualStandbyNode vsbNode) {
		this.vsbNode = vsbNode;
	}

	public List<VirtualStandbyPolicySetting> getVirtualStandbyPolicySettings() {
		return virtualStandbyPolicySettings;
	}

	public void setVirtualStandbyPolicySettings(List<VirtualStandbyPolicySetting> virtualStandbyPolicySettings) {
		this.virtualStandbyPolicySettings = virtualStandbyPolicySettings;
	}
}
