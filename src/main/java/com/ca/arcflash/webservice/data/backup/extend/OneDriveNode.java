/*
 * Adds no fields to ExtendBackupNode; only its type marks OneDrive nodes.
 */
package com.ca.arcflash.webservice.data.backup.extend;

public class OneDriveNode extends ExtendBackupNode {
}
