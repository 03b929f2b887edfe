/*
 * Mutable holder for the options of one restore job: an option value, a user name and password, a
 * destination folder and node URL, a session path, authentication settings (auth type, MFA flag,
 * registered user, application id, certificate thumbprint, data and password, client secret and
 * client id), and free-form status and hierarchy strings. Each getter returns its field as stored,
 * and each setter overwrites it without checks, so null or empty values pass straight through. The
 * class does nothing itself with its annotations; it only marks the fields.
 */
package com.ca.arcflash.webservice.jni.model;

import com.ca.arcflash.common.EncryptAttribute;
import com.ca.arcflash.common.NotPrintAttribute;

public class JJobScriptRestoreOptionSP {
    /**
     * Stored as a 64-bit long with no mask or range check, so whatever bit pattern is set comes
     * back unchanged from getUlOptions.
     */
    private long             ulOptions;
    private String           pwszUser;
    /**
     * The user password is marked NotPrintAttribute, yet getPwszUserPW still returns it in full.
     */
    @NotPrintAttribute
    private String           pwszUserPW;
    private String           pwszDestFolder;
    private String           pwszDestNodeUrl;
    private String			 pwszSessPath;
	private String 			 authType;
	/**
	 * The field name is upper-case while its accessors are isMFA and setMFA; it is false until the
	 * setter is called.
	 */
	private boolean 		 MFA;
	private String 			 regUserName;
	private String 			 applicationId;
	private String 			 certificateThumbprint;
	private String 			 certificateData;
	/**
	 * This is the only field carrying both NotPrintAttribute and EncryptAttribute; the getter and
	 * setter still pass the plain string.
	 */
	@NotPrintAttribute
	@EncryptAttribute
	private String 			 certificatePassword;
	private String 			 clientSecret;
	private String 			 clientID;
	
	/**
	 * Kept as a String and null until set; no set of allowed values is enforced here.
	 */
	private String 			 status;
	
	private String hierarchy;
	

	public String getAuthType() {
		return authType;
	}
	
	public void setAuthType(String authType) {
		this.authType = authType;
	}
	
	public boolean isMFA() {
		return MFA;
	}

	public void setMFA(boolean mFA) {
		this.MFA = mFA;
	}
	

	public String getRegUserName() {
		return regUserName;
	}

	public void setRegUserName(String regUserName) {
		this.regUserName = regUserName;
	}
	
	public String getCertificateThumbprint() {
		return certificateThumbprint;
	}

	public void setCertificateThumbprint(String certificateThumbprint) {
		this.certificateThumbprint = certificateThumbprint;
	}

	public String getCertificateData() {
		return certificateData;
	}

	public void setCertificateData(String certificateData) {
		this.certificateData = certificateData;
	}
	
	public String getCertificatePassword() {
		return certificatePassword;
	}
	
	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}
	
	public String getClientSecret() {
		return clientSecret;
	}
	
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	
	public String getClientID() {
		return clientID;
	}
	
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	
    public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPwszSessPath() {
		return pwszSessPath;
	}

	public void setPwszSessPath(String pwszSessPath) {
		this.pwszSessPath = pwszSessPath;
	}

	public String getPwszDestNodeUrl() {
        return pwszDestNodeUrl;
    }
    public void setPwszDestNodeUrl(String pwszDestNodeUrl) {
        this.pwszDestNodeUrl = pwszDestNodeUrl;
    }
    public String getPwszDestFolder() {
        return pwszDestFolder;
    }
    public void setPwszDestFolder(String pwszDestFolder) {
        this.pwszDestFolder = pwszDestFolder;
    }
    public long getUlOptions() {
        return ulOptions;
    }
    public void setUlOptions(long ulOptions) {
        this.ulOptions = ulOptions;
    }
    public String getPwszUser() {
        return pwszUser;
    }
    public void setPwszUser(String pwszUser) {
        this.pwszUser = pwszUser;
    }
    public String getPwszUserPW() {
        return pwszUserPW;
    }
    public void setPwszUserPW(String pwszUserPW) {
        this.pwszUserPW = pwszUserPW;
    }

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	
	public String getHierarchy() {
		return hierarchy;
	}
	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}
}
