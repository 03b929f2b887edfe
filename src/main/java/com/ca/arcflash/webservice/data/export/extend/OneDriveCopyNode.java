package com.ca.arcflash.webservice.data.export.extend;

/**
 * A OneDrive account node of a copy plan.
 */
public class OneDriveCopyNode extends ExtendCopyNode {

}
