package com.ca.arcflash.webservice.data.export.extend;

/**
 * A CIFS share node of a copy plan.
 */
public class CIFSCopyNode extends ExtendCopyNode {

}
