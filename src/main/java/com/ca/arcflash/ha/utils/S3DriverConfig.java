/*
 * Holds the download locations for a set of driver and configuration packages. Each instance
 * starts from the class's constant defaults, and each location can be replaced through its setter.
 * One location differs: it lives in a static field, so every instance reads and writes the same
 * value, and setting its default also overwrites that shared current value.
 */
package com.ca.arcflash.ha.utils;

public class S3DriverConfig {

    private String configUrl;
    private String pvUrl12;
    private String pvUrl08;
    private String enaUrl214;
    private String nvmeUrl;
    /**
     * Static, so one value is shared by all instances; it starts empty and the constructor leaves
     * it alone.
     */
    public static String intelURL = "";
    private String awspci;

    public static final String default_ec2_config_url = "https://s3.amazonaws.com/ec2-downloads-windows/EC2Config/EC2Install.zip";
    public static final String default_ec2_pv_url_12 = "https://s3.amazonaws.com/ec2-windows-drivers-downloads/AWSPV/Latest/AWSPVDriver.zip";
    public static final String default_ec2_pv_url_08 = "https://s3.amazonaws.com/ec2-downloads-windows/Drivers/Citrix-Win_PV.zip";
    public static final String default_ec2_ena_url_2_1_4 = "https://s3.amazonaws.com/ec2-windows-drivers-downloads/ENA/Latest/AwsEnaNetworkDriver.zip";
    public static final String default_ec2_nvme = "https://s3.amazonaws.com/ec2-windows-drivers-downloads/NVMe/Latest/AWSNVMe.zip";
    public static final String default_ec2_pci = "https://s3.amazonaws.com/ec2-windows-drivers-downloads/AWSPCISerialDriver/Latest/AWSPCISerialDriver.zip";
    /**
     * Mutable default for the shared location, starting empty, unlike the other defaults, which
     * are constants.
     */
    public static String default_ec2_intel = "";

    public static String getDefault_ec2_intel() {
		return default_ec2_intel;
	}

	/**
	 * Updates both the default and the shared current value, so getIntelURL on any instance
	 * returns this value until setIntelURL is called again.
	 */
	public static void setDefault_ec2_intel(String default_ec2_intel) {
		S3DriverConfig.default_ec2_intel = default_ec2_intel;
		intelURL = default_ec2_intel;
	}

	public String getIntelURL() {
		return intelURL;
	}

	/**
	 * Although this is an instance method, it writes the static field, changing the value every
	 * other instance sees.
	 */
	public void setIntelURL(String intelURL) {
		S3DriverConfig.intelURL = intelURL;
	}

	/**
	 * Copies each constant default into the matching instance field; the shared static location
	 * keeps whatever value it already had.
	 */
	public S3DriverConfig()
    {
    	configUrl = default_ec2_config_url;
        pvUrl08 = default_ec2_pv_url_08;
        pvUrl12 = default_ec2_pv_url_12;
        enaUrl214 = default_ec2_ena_url_2_1_4;
        nvmeUrl = default_ec2_nvme;
        awspci = default_ec2_pci;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getPvUrl12() {
        return pvUrl12;
    }

    public void setPvUrl12(String pvUrl12) {
        this.pvUrl12 = pvUrl12;
    }

    public String getPvUrl08() {
        return pvUrl08;
    }

    public void setPvUrl08(String pvUrl08) {
        this.pvUrl08 = pvUrl08;
    }

    public String getEnaUrl214() {
        return enaUrl214;
    }

    public void setEnaUrl214(String enaUrl214) {
        this.enaUrl214 = enaUrl214;
    }

    public String getNvmeUrl() {
        return nvmeUrl;
    }

    public void setNvmeUrl(String nvmeUrl) {
        this.nvmeUrl = nvmeUrl;
    }

    public String getAwspci() {
        return awspci;
    }

    public void setAwspci(String awspci) {
        this.awspci = awspci;
    }


}
