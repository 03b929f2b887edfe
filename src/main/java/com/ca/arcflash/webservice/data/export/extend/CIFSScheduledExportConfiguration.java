package com.ca.arcflash.webservice.data.export.extend;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import java.util.List;

/**
 * The copy settings of a CIFS plan, a copy node a share.
 */
public class CIFSScheduledExportConfiguration extends ScheduledExportConfiguration {
	private List<CIFSCopyNode> copyNodes;


	public List<CIFSCopyNode> getCopyNodes() {
		return copyNodes;
	}

	public void setCopyNodes(List<CIFSCopyNode> copyNodes) {
		this.copyNodes = copyNodes;
	}
}
