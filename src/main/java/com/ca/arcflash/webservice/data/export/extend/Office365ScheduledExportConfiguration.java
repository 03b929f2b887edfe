/*
 * Adds the list of Exchange Online copy nodes to the scheduled copy settings.
 */
package com.ca.arcflash.webservice.data.export.extend;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import java.util.List;

/**
 * The copy settings of an Exchange Online plan.
 */
public class Office365ScheduledExportConfiguration extends ScheduledExportConfiguration {
	/**
	 * Office365CopyNode takes equals from ExtendCopyNode, comparing only nodeUUID, so contains or
	 * remove match a node whatever its destination.
	 */
	private List<Office365CopyNode> copyNodes;


	public List<Office365CopyNode> getCopyNodes() {
		return copyNodes;
	}

	public void setCopyNodes(List<Office365CopyNode> copyNodes) {
		this.copyNodes = copyNodes;
	}
}
