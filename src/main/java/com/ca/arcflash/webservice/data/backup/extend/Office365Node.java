/*
 * Adds no fields to ExtendBackupNode; only its type marks these nodes.
 */
package com.ca.arcflash.webservice.data.backup.extend;

public class Office365Node extends ExtendBackupNode {
}
