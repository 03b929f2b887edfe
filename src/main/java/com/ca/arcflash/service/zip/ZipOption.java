package com.ca.arcflash.service.zip;

/**
 * How ZipHelper builds an archive: through a temporary file or straight to the stream, and
 * whether a catalog of its entries is added once it holds at least catalogThreshold files. Archives
 * are not encrypted here: encrypt and password are kept but not applied, nor is catalogPath (the
 * catalog goes straight into the archive).
 */
public class ZipOption {
	private boolean encrypt;
	private String password;
	private boolean createTempFile;
	private String tempfilename;
	private boolean needcatalog;
	private String catalogPath;
	private long catalogThreshold;

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isCreateTempFile() {
		return createTempFile;
	}

	public void setCreateTempFile(boolean createTempFile) {
		this.createTempFile = createTempFile;
	}

	public String getTempfilename() {
		return tempfilename;
	}

	public void setTempfilename(String tempfilename) {
		this.tempfilename = tempfilename;
	}

	public boolean isNeedcatalog() {
		return needcatalog;
	}

	public void setNeedcatalog(boolean needcatalog) {
		this.needcatalog = needcatalog;
	}

	public void setCatalogPath(String catalogPath) {
		this.catalogPath = catalogPath;
	}

	public long getCatalogThreshold() {
		return catalogThreshold;
	}

	public void setCatalogThreshold(long catalogThreshold) {
		this.catalogThreshold = catalogThreshold;
	}
}
