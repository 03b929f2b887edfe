package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;

/** The operations of another agent's web service that this agent calls (the monitor's). */
public interface IFlashServiceR16_5 {
	/** Starts the conversion server on the monitor (the cloud proxy instance). */
	void startHATransCloudServer();

	/** The path on the monitor of a cloud disk attached to it. */
	String getDiskPathforCloudDisk(FlashCloudDisk cloudDisk) throws Exception;
}
