package com.ca.arcflash.webservice.data.export.extend;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import java.util.List;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The copy settings of a OneDrive plan.
 */
public class OneDriveScheduledExportConfiguration extends ScheduledExportConfiguration {
	private List<OneDriveCopyNode> copyNodes;

	/** The copy nodes, set with setCopyNodes. */
	@XmlTransient
	public List<OneDriveCopyNode> getOneDriveNodes() {
		return copyNodes;
	}

	public List<OneDriveCopyNode> getCopyNodes() {
		return copyNodes;
	}

	public void setCopyNodes(List<OneDriveCopyNode> copyNodes) {
		this.copyNodes = copyNodes;
	}
}
