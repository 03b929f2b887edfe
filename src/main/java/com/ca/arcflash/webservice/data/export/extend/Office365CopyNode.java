package com.ca.arcflash.webservice.data.export.extend;

/**
 * A Exchange Online mailbox node of a copy plan.
 */
public class Office365CopyNode extends ExtendCopyNode {

}
