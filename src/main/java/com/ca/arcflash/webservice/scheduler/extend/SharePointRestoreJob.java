package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A restore of a SharePoint Online items.
 */
public class SharePointRestoreJob extends ExtendRestoreJob {
}
