/*
 * Adds the list of Oracle database copy nodes to the scheduled copy settings.
 */
package com.ca.arcflash.webservice.data.export.extend;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import java.util.List;

/**
 * The copy settings of an Oracle plan.
 */
public class OracleDBScheduledExportConfiguration extends ScheduledExportConfiguration {
	/**
	 * Named oracleCopyNodes rather than the copyNodes used by the other export subclasses, so its
	 * bean property name differs too; entries compare by nodeUUID only.
	 */
	private List<OracleDatabaseCopyNode> oracleCopyNodes;


	public List<OracleDatabaseCopyNode> getOracleCopyNodes() {
		return oracleCopyNodes;
	}

	public void setOracleCopyNodes(List<OracleDatabaseCopyNode> oracleCopyNodes) {
		this.oracleCopyNodes = oracleCopyNodes;
	}
}
