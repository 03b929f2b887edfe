/*
 * Adds nothing to ExtendBackupNode; only its type sets it apart.
 */
package com.ca.arcflash.webservice.data.backup.extend;

public class OracleDatabaseNode extends ExtendBackupNode {
}
