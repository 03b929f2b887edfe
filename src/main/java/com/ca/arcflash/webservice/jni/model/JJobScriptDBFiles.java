/*
 * Pairs a source location with a destination location, each kept as a file name and a path in
 * separate strings rather than one joined path.
 */
package com.ca.arcflash.webservice.jni.model;

public class JJobScriptDBFiles {
private  String pwszSourceFileName;
private  String pwszSourcePath;
private  String pwszDestinationFileName;
private  String pwszDestinationPath;
public String getPwszSourceFileName() {
	return pwszSourceFileName;
}

public void setPwszSourceFileName(String pwszSourceFileName) {
	this.pwszSourceFileName = pwszSourceFileName;
}

public String getPwszSourcePath() {
	return pwszSourcePath;
}

public void setPwszSourcePath(String pwszSourcePath) {
	this.pwszSourcePath = pwszSourcePath;
}

public String getPwszDestinationFileName() {
	return pwszDestinationFileName;
}

public void setPwszDestinationFileName(String pwszDestinationFileName) {
	this.pwszDestinationFileName = pwszDestinationFileName;
}

public String getPwszDestinationPath() {
	return pwszDestinationPath;
}

public void setPwszDestinationPath(String pwszDestinationPath) {
	this.pwszDestinationPath = pwszDestinationPath;
}
/**
 * This is the only declared constructor, so Java supplies no no-argument one and each instance
 * needs all four strings. They come in the order source name, source path, destination name,
 * destination path; because all four are String, swapping two still compiles.
 */
public JJobScriptDBFiles( String pwszSourceFileName,
		String pwszSourcePath, String pwszDestinationFileName,
		String pwszDestinationPath){
	this.pwszSourceFileName = pwszSourceFileName;
	this.pwszSourcePath = pwszSourcePath;
	this.pwszDestinationFileName = pwszDestinationFileName;
	this.pwszDestinationPath = pwszDestinationPath;
	
	
}

 

}
