/*
 * checkLicense first asks the subclass for a status from the console. It then loads the properties
 * file in the data folder, sets one key and stores the whole file back. Subclasses supply
 * getCacheKey and getLicenseFromEdge.
 */
package com.ca.arcflash.webservice.common;

import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A licence check made by the console the node is registered with. Each answer is recorded under
 * the subject's cache key in the licence file of the configuration folder.
 */
public abstract class LicenseCheck<T> {
	protected static final Logger logger = Logger.getLogger(LicenseCheck.class);
	private final String licenseFile;

	protected LicenseCheck(String licenseFile) {
		this.licenseFile = licenseFile;
	}

	protected abstract String getCacheKey(T subject);

	protected abstract LICENSEDSTATUS getLicenseFromEdge(T subject, long feature, LicenseCheckResultV2 licenseResult) throws LicenseCheckException;

	/**
	 * Synchronized on the instance, so two checks through the same instance cannot interleave
	 * their reads and writes of the file.
	 */
	public synchronized LICENSEDSTATUS checkLicense(T subject, long feature, LicenseCheckResultV2 licenseResult) throws LicenseCheckException {
		// A LicenseCheckException thrown here propagates before the file is touched.
		LICENSEDSTATUS status = getLicenseFromEdge(subject, feature, licenseResult);
		File file = new File(ServiceContext.getInstance().getDataFolderPath(), licenseFile);
		Properties results = new Properties();
		try {
			if (file.isFile())
				try (InputStream in = new FileInputStream(file)) {
					results.load(in);
				}
			// A key recorded earlier is overwritten, so the file holds only the latest status of
			// each subject.
			results.setProperty(getCacheKey(subject), String.valueOf(status));
			try (OutputStream out = new FileOutputStream(file)) {
				results.store(out, null);
			}
		} catch (Exception e) {
			// A failure to read or write the file is only logged, and the status is still
			// returned.
			logger.error("Failed to record the licence result in " + file, e);
		}
		return status;
	}
}
