/*
 * Lists the alert kinds as enum constants; name() and valueOf() use the spellings exactly as
 * written, so renaming a constant changes both.
 */
package com.ca.arcflash.jobscript.alert;

/** Kinds of e-mail alert. */
public enum AlertType {
	Unknown, AutoFaiover, MaualFaiover, FailoverFailure, VMHostNotReachable, ConversionFailed, ConversionSuccess, CancelConversionJob
}
