/*
 * Adds no fields to ExtendBackupNode; only its type marks SharePoint nodes.
 */
package com.ca.arcflash.webservice.data.backup.extend;

public class SharePointNode extends ExtendBackupNode {
}
