package com.ca.arcflash.webservice.data.edge.datasync.d2d;

/** Kind of node at the console. */
public enum D2DType {
	VSB
}
