/*
 * Holds a file archive's three passwords, for the catalog folder, the archive destination and
 * encryption, and its cloud destination. Each password setter ends in Internal. The cloud
 * destination has a getter but no setter in this class, so a new instance returns null from
 * getCloudConfig.
 */
package com.ca.arcflash.webservice.data.archive;

/**
 * The settings of the file archive.
 */
public class ArchiveConfiguration {
	private String strCatalogDirPassword;
	private String strArchiveDestinationPassword;
	private String encryptionPassword;
	private ArchiveCloudDestInfo cloudConfig;

	public String getStrCatalogDirPassword() {
		return strCatalogDirPassword;
	}

	public void setStrCatalogDirPasswordInternal(String strCatalogDirPassword) {
		this.strCatalogDirPassword = strCatalogDirPassword;
	}

	public String getStrArchiveDestinationPassword() {
		return strArchiveDestinationPassword;
	}

	public void setStrArchiveDestinationPasswordInternal(String strArchiveDestinationPassword) {
		this.strArchiveDestinationPassword = strArchiveDestinationPassword;
	}

	public String getEncryptionPassword() {
		return encryptionPassword;
	}

	public void setEncryptionPasswordInternal(String encryptionPassword) {
		this.encryptionPassword = encryptionPassword;
	}

	public ArchiveCloudDestInfo getCloudConfig() {
		return cloudConfig;
	}
}
