package com.ca.arcflash.webservice.data.export.extend;

/**
 * A SharePoint site node of a copy plan.
 */
public class SharePointCopyNode extends ExtendCopyNode {

}
