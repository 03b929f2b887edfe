/*
 * An empty type that Jackson 1.x maps JSON onto, ignoring every property.
 */
package com.ca.arcflash.webservice.jni.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JOneDriveAccountData {
}
