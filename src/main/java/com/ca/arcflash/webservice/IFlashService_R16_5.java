package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.VersionInfo;

import javax.jws.WebService;

/**
 * The web service of another agent, such as the monitor server of a standby VM.
 */
@WebService
public interface IFlashService_R16_5 {
	VersionInfo getLiteVersionInfo(boolean includeDetails);
}
