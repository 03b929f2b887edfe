package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.VersionInfo;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;

import javax.jws.WebService;

/**
 * The web service of another agent, such as the monitor server of a standby VM.
 */
@WebService
public interface IFlashService_R16_5 {
	VersionInfo getLiteVersionInfo(boolean includeDetails);

	/** Starts the conversion server (HATransCloudServer) on the cloud proxy. */
	void startHATransCloudServer();

	/** The path on the cloud proxy of a cloud disk attached to it. */
	String getDiskPathforCloudDisk(FlashCloudDisk cloudDisk) throws Exception;
}
