/*
 * Checks the compatible-vendor loader singleton. After the agent start it lists two S3-compatible
 * vendors and an Azure-compatible vendor with id 101. Because the singleton already holds the good
 * data, the test then loads a second copy of the loader class in its own class loader. It points
 * the install path at a folder whose vendor file is truncated, and expects that copy's getInstance
 * to have no S3-compatible list. The install path is restored afterwards.
 */
package com.ca.arcflash.webservice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * The S3- and Azure-compatible cloud vendors from the CloudVendorDetails.xml that the start puts
 * into the install folder.
 */
public class CompatibleCloudDetailsLoaderTest {

	@Test
	public void listsTheVendorsOfTheFileAndNoneOfABrokenOne() throws Exception {
		File home = AgentTestSupport.installFolder("cloudvendors");
		Tomcat tomcat = AgentTestSupport.start();
		try {
			CompatibleCloudDetailsLoader loader = CompatibleCloudDetailsLoader.getInstance();
			List<CompatibleCloudDetailsLoader.Vendor> s3 = loader.getAmazonS3Compatible().getCloudVendors();
			assertEquals(2, s3.size());
			assertEquals("Wasabi Hot Cloud Storage", s3.get(0).getDisplayName().get(0).getValue());
			assertEquals("Google Cloud Storage", s3.get(1).getDisplayLanguages().get("en"));
			assertEquals(101, loader.getMicrosoftAzureCompatible().getCloudVendors().get(0).getId());

			File broken = new File(home, "broken");
			// The file holds only an opening tag, so it is not well-formed XML.
			Files.write(new File(home, "broken\\\\Configuration\\CloudVendorDetails.xml").toPath(), "<CompatibleCloudDetails>".getBytes(StandardCharsets.UTF_8));
			try (URLClassLoader fresh = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, getClass().getClassLoader()) {
				// Child-first only for names starting with the loader's class name, which also
				// covers its nested classes. Every other class is delegated to the parent, so
				// CommonUtil stays the one class whose D2DInstallPath is changed below.
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					if (!name.startsWith("com.ca.arcflash.webservice.common.CompatibleCloudDetailsLoader"))
						return super.loadClass(name, resolve);
					// The lock and the findLoadedClass check keep a second request for the same
					// name from defining the class twice, which would throw a LinkageError.
					synchronized (getClassLoadingLock(name)) {
						Class<?> c = findLoadedClass(name);
						return c != null ? c : findClass(name);
					}
				}
			}) {
				// Set before the fresh class's getInstance is invoked, so that instance looks
				// under the broken folder.
				CommonUtil.D2DInstallPath = broken.getPath();
				Object empty = fresh.loadClass(CompatibleCloudDetailsLoader.class.getName()).getMethod("getInstance").invoke(null);
				assertNull(empty.getClass().getMethod("getAmazonS3Compatible").invoke(empty));
			} finally {
				// Restored in finally, with a trailing separator, so later code in the same JVM
				// sees the test's install folder again.
				CommonUtil.D2DInstallPath = home.getPath() + File.separator;
			}
		} finally {
			AgentMain.stop(tomcat);
		}
	}
}
