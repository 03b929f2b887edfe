package com.ca.arcflash.webservice.data.edge.datasync.d2d;

/** Status of a node at the console. */
public enum D2DStatus {
	VSBConverterChanged
}
