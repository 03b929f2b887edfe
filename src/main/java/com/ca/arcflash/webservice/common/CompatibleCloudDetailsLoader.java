/*
 * Loads the list of S3-compatible and Azure-compatible cloud vendors through JAXB from
 * Configuration\CloudVendorDetails.xml under the agent home path. The single instance is filled
 * once at class load by unmarshal. The Vendor, DisplayName and container classes mirror the XML
 * elements, and each Vendor gets a language-to-name map after it is read. When parsing fails, an
 * empty loader is kept whose vendor containers are null. getInstance then never retries, because
 * the reference is not null.
 */
package com.ca.arcflash.webservice.common;

import com.ca.arcflash.webservice.servlet.Util;
import com.ca.arcflash.webservice.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import org.apache.log4j.Logger;

@XmlRootElement(name = "CompatibleCloudDetails")
public class CompatibleCloudDetailsLoader {	
	private static Logger log = Logger.getLogger(CompatibleCloudDetailsLoader.class);

	private CompatibleCloudDetailsLoader(){	}
	/**
	 * Initialised during class loading, so the file is read the first time this class is touched.
	 */
	private static CompatibleCloudDetailsLoader instance = unmarshal();

	public static CompatibleCloudDetailsLoader getInstance(){
		if(instance == null) 
		{
			instance = unmarshal();
		}
		return instance;
	}

	public static class Vendor{
		private long id;
		private List<DisplayName> displayName;
		private String url;
		private String companyName;
		
		/**
		 * Built lazily and keyed by the DisplayName language attribute. If two names share a
		 * language, the later one in the list wins.
		 */
		private Map<String, String> displayLanguages;

		@XmlElement(name="Id")
	    public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		@XmlElement(name="DisplayName")
	    public List<DisplayName> getDisplayName() {
			return displayName;
		}

		public void setDisplayName(List<DisplayName> displayName) {
			this.displayName = displayName;
			// The entries are added to whatever map already exists, so a second call keeps the
			// earlier languages unless they are overwritten.
			for(DisplayName name : displayName){
				getDisplayLanguages().put(name.getLanguage(), name.getValue());
			}
		}

		@XmlElement(name="URL")
	    public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@XmlElement(name="CompanyName")
	    public String getCompanyName() {
			return companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}		

		// JAXB hands setDisplayName the list before it fills it: map the names once they are read
		void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
			setDisplayName(displayName);
		}

		public Map<String, String> getDisplayLanguages() {
			
			// The lazy creation lets setDisplayName and callers use the map without a null check.
			if (displayLanguages == null)
			{
				displayLanguages = new HashMap<String, String>();
			}
			
			return displayLanguages;
		}
		
	}

	public static class DisplayName{		
		
		private String language;
		private String value;
		
		public DisplayName (){
			
		}
		
		/**
		 * This constructor stores the value as given, unlike setValue, which decodes it; the two
		 * paths can yield different text for the same input.
		 */
		public DisplayName(String language, String value){
			this.language = language;
			this.value = value;		
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		@XmlAttribute
		public String getLanguage() {
			return language;
		}

		public void setValue(String value) {
			// JAXB fills the element text through this setter, so values read from the XML are
			// stored decoded.
			this.value = StringUtils.decodeString(value);
		}

		@XmlValue
		public String getValue() {
			return value;
		}		
	}
	
	public static class AmazonS3Compatible{
		private List<Vendor> cloudVendors;

		public void setCloudVendors(List<Vendor> cloudVendors) {
			this.cloudVendors = cloudVendors;
		}

		@XmlElement(name="Vendor")
	    public List<Vendor> getCloudVendors() {
			return cloudVendors;
		}
	}
	
	public static class MicrosoftAzureCompatible{
		private List<Vendor> cloudVendors;

		public void setCloudVendors(List<Vendor> cloudVendors) {
			this.cloudVendors = cloudVendors;
		}

		@XmlElement(name="Vendor")
	    public List<Vendor> getCloudVendors() {
			return cloudVendors;
		}
	}
	
	/**
	 * Stays null when the XML has no AmazonS3Compatible element or when unmarshalling failed.
	 */
	private AmazonS3Compatible amazonS3Compatible;
	
	private MicrosoftAzureCompatible microsoftAzureCompatible;

	public void setAmazonS3Compatible(AmazonS3Compatible amazonS3Compatible) {
		this.amazonS3Compatible = amazonS3Compatible;
	}

	@XmlElement(name="AmazonS3Compatible")
	public AmazonS3Compatible getAmazonS3Compatible() {
		return amazonS3Compatible;
	}

	public void setMicrosoftAzureCompatible(MicrosoftAzureCompatible microsoftAzureCompatible) {
		this.microsoftAzureCompatible = microsoftAzureCompatible;
	}

	@XmlElement(name="MicrosoftAzureCompatible")
	public MicrosoftAzureCompatible getMicrosoftAzureCompatible() {
		return microsoftAzureCompatible;
	}
	
	/**
	 * A backslash is added only when missing. For example, parent "D:\Home" and sub
	 * "\Configuration\CloudVendorDetails.xml" give
	 * "D:\Home\\Configuration\CloudVendorDetails.xml", with two separators because the sub-path
	 * starts with one.
	 */
	private static String combinePath(String parentPath, String subPath) {
		String finalPath = parentPath;
		if(!finalPath.endsWith("\\")) {
			finalPath = finalPath + "\\";
		}
		return finalPath + subPath;
	}

	private static String getConfigurationPath(){
		String d2dInstallationPath = Util.getAgentHomePath();		
		return combinePath(d2dInstallationPath, "\\Configuration\\CloudVendorDetails.xml");
	}

	private static CompatibleCloudDetailsLoader unmarshal(){
		File file = new File(getConfigurationPath());
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(CompatibleCloudDetailsLoader.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			return (CompatibleCloudDetailsLoader) jaxbUnmarshaller.unmarshal(file);
		} catch (JAXBException e) {
			// The error is logged and an empty loader is returned, so callers get null containers
			// instead of an exception.
			log.error("[CompatibleCloudDetailsLoader] unmarshal failed! " + e);
			return new CompatibleCloudDetailsLoader();
		}		
	}
}
