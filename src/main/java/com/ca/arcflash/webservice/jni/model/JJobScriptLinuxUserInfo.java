/*
 * Holds login details for a non-root Linux account reached over SSH, covering both the password
 * form and the key-pair form, as plain properties with no validation.
 */
package com.ca.arcflash.webservice.jni.model;

import com.ca.arcflash.common.NotPrintAttribute;

public class JJobScriptLinuxUserInfo {
private String pwszLinuxNonRootUser;   
/**
 * Marked with NotPrintAttribute, unlike every other field in this class.
 */
@NotPrintAttribute
private String pwszLinuxNonRootPwd;
/**
 * Stored as an int with no range check, so a value outside 1–65535 is kept as given.
 */
private int uiLinuxSSHPort;
/**
 * An int rather than a boolean, accessed through getbIsSSHKeyAuth/setbIsSSHKeyAuth; the class
 * gives no meaning to its values and changing it clears neither the password nor the keys.
 */
private int bIsSSHKeyAuth;
private String  pwszOpenSSHPrivateKey;
private String  pwszOpenSSHPublicKey; 
public String getPwszLinuxNonRootUser() {
	return pwszLinuxNonRootUser;
}
public void setPwszLinuxNonRootUser(String pwszLinuxNonRootUser) {
	this.pwszLinuxNonRootUser = pwszLinuxNonRootUser;
}
public String getPwszLinuxNonRootPwd() {
	return pwszLinuxNonRootPwd;
}
public void setPwszLinuxNonRootPwd(String pwszLinuxNonRootPwd) {
	this.pwszLinuxNonRootPwd = pwszLinuxNonRootPwd;
}
public int getUiLinuxSSHPort() {
	return uiLinuxSSHPort;
}
public void setUiLinuxSSHPort(int uiLinuxSSHPort) {
	this.uiLinuxSSHPort = uiLinuxSSHPort;
}
public int getbIsSSHKeyAuth() {
	return bIsSSHKeyAuth;
}
public void setbIsSSHKeyAuth(int bIsSSHKeyAuth) {
	this.bIsSSHKeyAuth = bIsSSHKeyAuth;
}
public String getPwszOpenSSHPrivateKey() {
	return pwszOpenSSHPrivateKey;
}
public void setPwszOpenSSHPrivateKey(String pwszOpenSSHPrivateKey) {
	this.pwszOpenSSHPrivateKey = pwszOpenSSHPrivateKey;
}
public String getPwszOpenSSHPublicKey() {
	return pwszOpenSSHPublicKey;
}
public void setPwszOpenSSHPublicKey(String pwszOpenSSHPublicKey) {
	this.pwszOpenSSHPublicKey = pwszOpenSSHPublicKey;
}
 


}
