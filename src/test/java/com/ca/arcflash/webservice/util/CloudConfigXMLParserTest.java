/*
 * Saves a cloud destination into a new DOM document with CloudConfigXMLParser.saveXml and reads it
 * back with loadXml. The test checks that the written XML holds no plain passwords and that the
 * loaded values match what was set. It also checks three other cases: a destination without a
 * proxy, a document with no elements, and a non-numeric vendor type. The agent folder is installed
 * and Tomcat started before any parser call, and Tomcat is stopped in the finally block whatever
 * the outcome.
 */
package com.ca.arcflash.webservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Cloud destination settings saved to XML and loaded back, the passwords through the engine's
 * encryption.
 */
public class CloudConfigXMLParserTest {

	/**
	 * Every field is fixed except the bucket and the proxy flag, which sets both use-proxy and
	 * proxy-auth. Server, port and proxy credentials are always filled, so the no-proxy case shows
	 * that loading drops them.
	 */
	private static ArchiveCloudDestInfo destination(String bucket, boolean proxy) {
		ArchiveCloudDestInfo info = new ArchiveCloudDestInfo();
		info.setcloudVendorType(1);
		info.setCloudVendorName("Wasabi");
		info.setcloudVendorURL("https://s3.wasabisys.com");
		info.setcloudVendorUserName("user1");
		info.setcloudVendorPassword("vendor-secret");
		info.setcloudBucketName(bucket);
		info.setcloudBucketRegionName("us-east-1");
		info.setcloudUseProxy(proxy);
		info.setcloudProxyRequireAuth(proxy);
		info.setcloudProxyServerName("proxy.local");
		info.setcloudProxyPort(3128);
		info.setcloudProxyUserName("puser");
		info.setcloudProxyPassword("proxy-secret");
		info.setObjLock(true);
		info.setRetPeriod(30);
		info.setVendorId(1);
		return info;
	}

	/**
	 * Builds a fresh document with an ArchiveConfig root and lets saveXml add the destination
	 * under that root.
	 */
	private static Document save(ArchiveCloudDestInfo info) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("ArchiveConfig");
		doc.appendChild(root);
		CloudConfigXMLParser.saveXml(info, doc, root);
		return doc;
	}

	/**
	 * Serializes the whole document with a default Transformer, so the test can search the raw XML
	 * text.
	 */
	private static String text(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	@Test
	public void savesAndLoadsDestinationsWithEncryptedPasswords() throws Exception {
		AgentTestSupport.installFolder("cloudconfigxml");
		Tomcat tomcat = AgentTestSupport.start();
		try {
			Document withProxy = save(destination("bucket-a", true));
			// Both passwords contain "secret", so this fails if either one is written in plain
			// text.
			assertFalse(text(withProxy).contains("secret"));
			ArchiveCloudDestInfo loaded = CloudConfigXMLParser.loadXml(withProxy);
			assertEquals("vendor-secret", loaded.getcloudVendorPassword());
			assertEquals("proxy-secret", loaded.getcloudProxyPassword());
			assertEquals(3128, loaded.getcloudProxyPort());
			// The bucket is read back through getEncodedCloudBucketName and must still equal the
			// plain name given to destination.
			assertEquals("bucket-a", loaded.getEncodedCloudBucketName());
			assertTrue(loaded.isObjLock());
			assertEquals(30, loaded.getRetPeriod());

			ArchiveCloudDestInfo noProxy = CloudConfigXMLParser.loadXml(save(destination("bucket-b", false)));
			assertFalse(noProxy.iscloudUseProxy());
			// destination set a proxy server and password here as well, but with the proxy flag
			// false they load back as null.
			assertNull(noProxy.getcloudProxyServerName());
			assertNull(noProxy.getcloudProxyPassword());
			// A document with no elements at all loads as null, not as an empty destination.
			assertNull(CloudConfigXMLParser.loadXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()));

			Document broken = save(destination("bucket-c", false));
			// Blanks the text of the first cloudVendorType element, so parsing the vendor type as
			// a number has to fail.
			broken.getElementsByTagName("cloudVendorType").item(0).setTextContent("");
			try {
				CloudConfigXMLParser.loadXml(broken);
				fail("an empty vendor type was loaded");
			} catch (NumberFormatException e) {
				// the vendor type must be a number
			}
		} finally {
			// Runs in finally, so a failed assertion does not leave Tomcat running for later
			// tests.
			AgentMain.stop(tomcat);
		}
	}
}
