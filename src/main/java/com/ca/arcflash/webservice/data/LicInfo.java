package com.ca.arcflash.webservice.data;

/**
 * The node's licence information, as the engine reports it with a backup summary.
 */
public class LicInfo {
}
