/*
 * Converts an ArchiveCloudDestInfo to and from a "cloudInfo" element in a DOM document. saveXml
 * builds that element, writing each setting as a child element. It encrypts the vendor and proxy
 * passwords through the native facade and nests the proxy details in a Proxy element whose two
 * flags are attributes. loadXml reads the first cloudInfo element in the document back into a new
 * object and decrypts the same passwords. Both methods use the same tag constants, so renaming a
 * constant changes the written format and also what a later load recognizes.
 */
package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.service.CommonService;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudConfigXMLParser {
	private static final String CLOUD_XML_TAG = "cloudInfo";
	private static final String CLOUD_VENDOR_TYPE = "cloudVendorType";
	private static final String CLOUD_SUB_VENDOR_TYPE = "cloudSubVendorType";
	private static final String CLOUD_VENDOR_NAME = "cloudVendorName";
	private static final String CLOUD_VENDOR_URL = "cloudVendorURL";
	private static final String CLOUD_VENDOR_USER_NAME = "cloudVendorUserName";
	private static final String CLOUD_VENDOR_PASSWORD = "cloudVendorPassword";
	private static final String RSS_FLAG = "rssFlag";
	private static final String CLOUD_BUCKET_NAME = "cloudBucketName";
	private static final String CLOUD_ENCODED_BUCKET_NAME = "cloudEncodedBucketName";
	private static final String CLOUD_BUCKET_REGION_NAME = "cloudBucketRegionName";
	private static final String PROXY = "Proxy";
	private static final String CLOUD_USE_PROXY = "cloudUseProxy";
	private static final String CLOUD_PROXY_REQUIRE_AUTH = "cloudProxyRequireAuth";
	private static final String CLOUD_PROXY_SERVER_NAME = "cloudProxyServerName";
	private static final String CLOUD_PROXY_PORT = "cloudProxyPort";
	private static final String CLOUD_PROXY_USER_NAME = "cloudProxyUserName";
	private static final String CLOUD_PROXY_PASSWORD = "cloudProxyPassword";
	private static final String OBJECT_LOCK = "objLock";
	private static final String RETENTION_MODE = "retentionMode";
	private static final String RETENTION_PERIOD = "retPeriod";
	private static final String RETENTION_UNIT = "retUnit";
	private static final String VENDOR_ID = "vendorId";

	/**
	 * Adds exactly one cloudInfo element under rootElement, or none when cloudConfig is null.
	 * Every element comes from doc.createElement, so rootElement must belong to doc.
	 */
	public static void saveXml(ArchiveCloudDestInfo cloudConfig, Document doc, Element rootElement) {
		if (cloudConfig == null) {
			return;
		}

		Element DestElement = doc.createElement(CLOUD_XML_TAG);

		Element cloudVendorType = doc.createElement(CLOUD_VENDOR_TYPE);
		// Numbers are written as decimal text for Long.valueOf to read back in loadXml. There, an
		// empty or non-numeric vendor type makes the whole load throw.
		cloudVendorType.setTextContent(Long.toString(cloudConfig.getcloudVendorType()));
		DestElement.appendChild(cloudVendorType);

		Element cloudSubVendorType = doc.createElement(CLOUD_SUB_VENDOR_TYPE);
		cloudSubVendorType.setTextContent(Long.toString(cloudConfig.getCloudSubVendorType()));
		DestElement.appendChild(cloudSubVendorType);

		Element cloudVendorName = doc.createElement(CLOUD_VENDOR_NAME);
		cloudVendorName.setTextContent(cloudConfig.getCloudVendorName());
		DestElement.appendChild(cloudVendorName);

		Element cloudVendorURL = doc.createElement(CLOUD_VENDOR_URL);
		cloudVendorURL.setTextContent(cloudConfig.getcloudVendorURL());
		DestElement.appendChild(cloudVendorURL);

		Element cloudVendorUsername = doc.createElement(CLOUD_VENDOR_USER_NAME);
		cloudVendorUsername.setTextContent(cloudConfig.getcloudVendorUserName());
		DestElement.appendChild(cloudVendorUsername);

		Element cloudVendorPassword = doc.createElement(CLOUD_VENDOR_PASSWORD);
		// Only the encrypted form is stored. loadXml decrypts it unless the text is empty, in
		// which case the password becomes null.
		cloudVendorPassword.setTextContent(CommonService.getInstance().getNativeFacade()
				.encrypt(cloudConfig.getcloudVendorPassword()));
		DestElement.appendChild(cloudVendorPassword);

		Element RrsFlag = doc.createElement(RSS_FLAG);
		// Concatenating with an empty string gives decimal text such as "1". loadXml reads empty
		// text here as 0.
		RrsFlag.setTextContent(cloudConfig.getRRSFlag() + "");
		DestElement.appendChild(RrsFlag);

		Element bucketName = doc.createElement(CLOUD_BUCKET_NAME);
		bucketName.setTextContent(cloudConfig.getcloudBucketName());
		DestElement.appendChild(bucketName);

		Element encodedBucketName = doc.createElement(CLOUD_ENCODED_BUCKET_NAME);
		// Falls back to the plain bucket name when the encoded name is null or empty. For example,
		// bucket "backup" with encoded name null writes "backup" into both elements.
		if(cloudConfig.getEncodedCloudBucketName()!=null && cloudConfig.getEncodedCloudBucketName().length()>0)
		{
		    encodedBucketName.setTextContent(cloudConfig.getEncodedCloudBucketName());
		}
		else
		{
		    encodedBucketName.setTextContent(cloudConfig.getcloudBucketName());
		}
		DestElement.appendChild(encodedBucketName);

		Element cloudBucketRegionName = doc.createElement(CLOUD_BUCKET_REGION_NAME);
		cloudBucketRegionName.setTextContent(cloudConfig.getcloudBucketRegionName());
		DestElement.appendChild(cloudBucketRegionName);

		Element ProxyDetail = doc.createElement(PROXY);
		// Both flags are set on every Proxy element written here, even when the proxy is off.
		// loadXml looks both attributes up without checking that they exist.
		ProxyDetail.setAttribute(CLOUD_USE_PROXY, Boolean.toString(cloudConfig.iscloudUseProxy()));
		ProxyDetail.setAttribute(CLOUD_PROXY_REQUIRE_AUTH, Boolean.toString(cloudConfig.iscloudProxyRequireAuth()));

		// Server and port are written only when the proxy is in use, and user and password only
		// when authentication is also required. With the proxy off, Proxy is an empty element
		// carrying just the two attributes.
		if (cloudConfig.iscloudUseProxy()) {
			Element ProxyServerName = doc.createElement(CLOUD_PROXY_SERVER_NAME);
			ProxyServerName.setTextContent(cloudConfig.getcloudProxyServerName());
			ProxyDetail.appendChild(ProxyServerName);

			Element ProxyPort = doc.createElement(CLOUD_PROXY_PORT);
			ProxyPort.setTextContent(Long.toString(cloudConfig.getcloudProxyPort()));
			ProxyDetail.appendChild(ProxyPort);

			if (cloudConfig.iscloudProxyRequireAuth()) {
				Element ProxyUserName = doc.createElement(CLOUD_PROXY_USER_NAME);
				ProxyUserName.setTextContent(cloudConfig.getcloudProxyUserName());
				ProxyDetail.appendChild(ProxyUserName);

				Element ProxyPassword = doc.createElement(CLOUD_PROXY_PASSWORD);
				ProxyPassword.setTextContent(CommonService.getInstance().getNativeFacade()
						.encrypt(cloudConfig.getcloudProxyPassword()));
				ProxyDetail.appendChild(ProxyPassword);
			}
		}
		DestElement.appendChild(ProxyDetail);
		
		// Object lock and the retention values are always written. loadXml turns empty text for
		// them into false or 0.
		Element objLock = doc.createElement(OBJECT_LOCK);
		objLock.setTextContent(Boolean.toString(cloudConfig.isObjLock()));
		DestElement.appendChild(objLock);
		
		Element retentionMode = doc.createElement(RETENTION_MODE);
		retentionMode.setTextContent(Long.toString(cloudConfig.getRetentionMode()));
		DestElement.appendChild(retentionMode);
		
		Element retentionPeriod = doc.createElement(RETENTION_PERIOD);
		retentionPeriod.setTextContent(Long.toString(cloudConfig.getRetPeriod()));
		DestElement.appendChild(retentionPeriod);
		
		Element retentionUnit = doc.createElement(RETENTION_UNIT);
		retentionUnit.setTextContent(Long.toString(cloudConfig.getRetUnit()));
		DestElement.appendChild(retentionUnit);
		
		Element vendorId = doc.createElement(VENDOR_ID);
		vendorId.setTextContent(Long.toString(cloudConfig.getVendorId()));
		DestElement.appendChild(vendorId);
		
		// The finished element is attached last, so rootElement gains a cloudInfo child only if
		// every getter and the encryption calls above succeed.
		rootElement.appendChild(DestElement);
	}

	/**
	 * Returns null when the document has no cloudInfo element anywhere, because
	 * getElementsByTagName searches the whole tree. Only the first match is read. Fields with no
	 * matching child keep whatever value a new ArchiveCloudDestInfo starts with.
	 */
	public static ArchiveCloudDestInfo loadXml(Document doc) throws Exception {
		ArchiveCloudDestInfo cloudInfo = null;

		NodeList cloudInfoNodeList = doc.getElementsByTagName(CLOUD_XML_TAG);

		if (cloudInfoNodeList.getLength() > 0) {
			cloudInfo = new ArchiveCloudDestInfo();

			Node node = cloudInfoNodeList.item(0);

			NodeList childNodes = node.getChildNodes();

			// The child list also holds text nodes, such as whitespace between elements. Their
			// names match no case, so they and any unknown elements are skipped. Children are
			// handled in document order, which decides which of two writes to the same field wins.
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node item = childNodes.item(i);
				switch (item.getNodeName()) {
				case CLOUD_VENDOR_TYPE:
					// Unlike the retention and vendor-id fields below, empty text is not defaulted
					// here. Long.valueOf throws NumberFormatException, and that ends the load.
					cloudInfo.setcloudVendorType(Long.valueOf(item.getTextContent()));
					break;
				case CLOUD_SUB_VENDOR_TYPE:
					cloudInfo.setCloudSubVendorType(Long.valueOf(item.getTextContent()));
					break;
				case CLOUD_VENDOR_NAME:
					cloudInfo.setCloudVendorName(item.getTextContent());
					break;
				case CLOUD_VENDOR_URL:
					cloudInfo.setcloudVendorURL(item.getTextContent());
					break;
				case CLOUD_VENDOR_USER_NAME:
					cloudInfo.setcloudVendorUserName(item.getTextContent());
					break;
				case CLOUD_VENDOR_PASSWORD:
					String password = item.getTextContent();
					// An empty or missing password becomes null instead of being passed to
					// decrypt.
					cloudInfo.setcloudVendorPassword(StringUtil.isEmptyOrNull(password) ? null : CommonService
							.getInstance().getNativeFacade().decrypt(password));
					break;
				case RSS_FLAG:
					// Empty text gives 0; any other non-numeric text still throws.
					long RRSFlag = StringUtil.isEmptyOrNull(item.getTextContent()) ? 0 : Long.valueOf(item
							.getTextContent());
					cloudInfo.setRRSFlag(RRSFlag);
					break;
				case CLOUD_BUCKET_NAME:
					cloudInfo.setcloudBucketName(item.getTextContent());
					break;
				case CLOUD_ENCODED_BUCKET_NAME:
					cloudInfo.setEncodedCloudBucketName(item.getTextContent());
					break;
				case CLOUD_BUCKET_REGION_NAME:
					cloudInfo.setcloudBucketRegionName(item.getTextContent());
					break;
				// Proxy settings may also appear directly under the cloud info element
				case CLOUD_PROXY_SERVER_NAME:
					cloudInfo.setcloudProxyServerName(item.getTextContent());
					break;
				case CLOUD_PROXY_PORT:
					// As with vendor type, an empty or non-numeric port here throws instead of
					// defaulting.
					cloudInfo.setcloudProxyPort(Long.valueOf(item.getTextContent()));
					break;
				case CLOUD_PROXY_USER_NAME:
					cloudInfo.setcloudProxyUserName(item.getTextContent());
					break;
				case CLOUD_PROXY_PASSWORD:
					String topLevelProxyPassword = item.getTextContent();
					// This top-level password is decrypted whatever the authentication flag says.
					// The nested password in Proxy is read only when authentication is required.
					cloudInfo.setcloudProxyPassword(StringUtil.isEmptyOrNull(topLevelProxyPassword) ? null
							: CommonService.getInstance().getNativeFacade().decrypt(topLevelProxyPassword));
					break;
				case PROXY:
					// Both attributes must be present on a Proxy element. getNamedItem yields null
					// for a missing one, and reading its text then fails. An attribute that is
					// present but empty counts as false.
					Node useProxy = item.getAttributes().getNamedItem(CLOUD_USE_PROXY);
					boolean isUseProxy = StringUtil.isEmptyOrNull(useProxy.getTextContent()) ? false : Boolean
							.valueOf(useProxy.getTextContent());
					cloudInfo.setcloudUseProxy(isUseProxy);

					Node authReq = item.getAttributes().getNamedItem(CLOUD_PROXY_REQUIRE_AUTH);
					boolean isAuthReq = StringUtil.isEmptyOrNull(authReq.getTextContent()) ? false : Boolean
							.valueOf(authReq.getTextContent());
					cloudInfo.setcloudProxyRequireAuth(isAuthReq);

					// Nested children are read only when the proxy is enabled. User name and
					// password are further gated by the authentication flag. Suppose a top-level
					// cloudProxyPort of 8080 comes before a Proxy element holding 3128. The port
					// ends up as 3128, since the later write wins.
					if (cloudInfo.iscloudUseProxy()) {
						NodeList proxyChildNodes = item.getChildNodes();
						for (int j = 0; j < proxyChildNodes.getLength(); j++) {
							Node proxyChildNodeItem = proxyChildNodes.item(j);

							switch (proxyChildNodeItem.getNodeName()) {
							case CLOUD_PROXY_PASSWORD:
								if (cloudInfo.iscloudProxyRequireAuth()) {
									String proxyPassword = proxyChildNodeItem.getTextContent();
									cloudInfo.setcloudProxyPassword(StringUtil.isEmptyOrNull(proxyPassword) ? null
											: CommonService.getInstance().getNativeFacade().decrypt(proxyPassword));
								}
								break;
							case CLOUD_PROXY_PORT:
								cloudInfo.setcloudProxyPort(Long.valueOf(proxyChildNodeItem.getTextContent()));
								break;
							case CLOUD_PROXY_SERVER_NAME:
								cloudInfo.setcloudProxyServerName(proxyChildNodeItem.getTextContent());
								break;
							case CLOUD_PROXY_USER_NAME:
								if (cloudInfo.iscloudProxyRequireAuth()) {
									cloudInfo.setcloudProxyUserName(proxyChildNodeItem.getTextContent());
								}
								break;
							}
						}
					}
					break;
				case OBJECT_LOCK:
					// Boolean.valueOf gives true only for "true" in any letter case. Any other
					// text, such as "yes", gives false.
					boolean isObjlock = StringUtil.isEmptyOrNull(item.getTextContent()) ? false : Boolean
							.valueOf(item.getTextContent());
					cloudInfo.setObjLock(isObjlock);
					break;
				case RETENTION_MODE:
					// Empty text gives 0. Non-empty text must be a valid long or Long.valueOf
					// throws.
					long RetentionMode = StringUtil.isEmptyOrNull(item.getTextContent()) ? 0 : Long.valueOf(item.getTextContent());
					cloudInfo.setRetentionMode(RetentionMode);
					break;
				case RETENTION_PERIOD:
					long RetentionPeriod = StringUtil.isEmptyOrNull(item.getTextContent()) ? 0 : Long.valueOf(item.getTextContent());
					cloudInfo.setRetPeriod(RetentionPeriod);
					break;
				case RETENTION_UNIT:
					// Parsed the same way as the retention period: empty gives 0, and bad text
					// ends the load with an exception.
					long RetentionUnit = StringUtil.isEmptyOrNull(item.getTextContent()) ? 0 : Long.valueOf(item.getTextContent());
					cloudInfo.setRetUnit(RetentionUnit);
					break;
				case VENDOR_ID:
					// Parsed the same way as the other retention fields, so a missing or empty
					// vendorId leaves 0 in the result.
					long VendorId = StringUtil.isEmptyOrNull(item.getTextContent()) ? 0 : Long.valueOf(item.getTextContent());
					cloudInfo.setVendorId(VendorId);
					break;
				}
			}

		}

		// Either null, when no cloudInfo element was found, or an object filled from the children
		// that matched a known tag.
		return cloudInfo;
	}
}
