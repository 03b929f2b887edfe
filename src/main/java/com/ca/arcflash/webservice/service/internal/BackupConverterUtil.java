package com.ca.arcflash.webservice.service.internal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Conversions of the backup information that the engine writes. */
public class BackupConverterUtil {
	/** A backup's date and time as the engine writes them ("2014-01-13 17:41:20", local time). */
	public static Date string2Date(String dateTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a backup time: " + dateTime, e);
		}
	}
}
