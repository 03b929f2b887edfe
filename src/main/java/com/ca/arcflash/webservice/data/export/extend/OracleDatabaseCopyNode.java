package com.ca.arcflash.webservice.data.export.extend;

/**
 * A Oracle database node of a copy plan.
 */
public class OracleDatabaseCopyNode extends ExtendCopyNode {

}
