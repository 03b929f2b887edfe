package com.ca.arcflash.jobscript.failover;

/** A DNS record to update after failover. */
public class DNSUpdaterParameters {
}
