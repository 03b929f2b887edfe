package com.ca.arcflash.webservice.data.export.extend;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import java.util.List;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The copy settings of a SharePoint plan.
 */
public class SharePointScheduledExportConfiguration extends ScheduledExportConfiguration {
	private List<SharePointCopyNode> copyNodes;

	/** The copy nodes, set with setCopyNodes. */
	@XmlTransient
	public List<SharePointCopyNode> getSharePointNodes() {
		return copyNodes;
	}

	public List<SharePointCopyNode> getCopyNodes() {
		return copyNodes;
	}

	public void setCopyNodes(List<SharePointCopyNode> copyNodes) {
		this.copyNodes = copyNodes;
	}
}
