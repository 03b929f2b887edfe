/*
 * Declares the kinds of extended service as plain enum constants.
 */
package com.ca.arcflash.webservice.service.extend;

public enum ServiceType {
	CIFS,
	OFFICE365,SHAREPOINT,ONEDRIVE,ORACLEDATABASE
}
