/*
 * A JAXB root element holding a plan's ID, its paused flag, its nodes and its policy settings;
 * with no access annotation, JAXB maps it through the public getter and setter pairs.
 */
package com.ca.arcflash.virtualstandby.webservice.data;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** A virtual standby plan and its nodes. */
@XmlRootElement
public class VirtualStandbyJobScript {
	private List<VirtualStandbyNode> virtualStandbyNode;
	private List<VirtualStandbyPolicySetting> vsbPolicySettings;

	public List<VirtualStandbyNode> getVirtualStandbyNode() {
		return virtualStandbyNode;
	}

	public void setVirtualStandbyNode(List<VirtualStandbyNode> virtualStandbyNode) {
		this.virtualStandbyNode = virtualStandbyNode;
	}

	public List<VirtualStandbyPolicySetting> getVsbPolicySettings() {
		return vsbPolicySettings;
	}

	public void setVsbPolicySettings(List<VirtualStandbyPolicySetting> vsbPolicySettings) {
		this.vsbPolicySettings = vsbPolicySettings;
	}

	private String planUUID;
	/**
	 * A Boolean, so null (unset) stays apart from false; a reader that unboxes it must check for
	 * null first.
	 */
	private Boolean isPlanPaused;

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
}
