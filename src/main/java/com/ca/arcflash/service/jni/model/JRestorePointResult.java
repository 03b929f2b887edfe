package com.ca.arcflash.service.jni.model;

/**
 * The recovery points the engine found at a destination, newest first.
 */
public class JRestorePointResult {
	private JRestorePoint[] recoverypointArray;


	public JRestorePoint[] getRecoverypointArray() {
		return recoverypointArray;
	}

	public void setRecoverypointArray(JRestorePoint[] recoverypointArray) {
		this.recoverypointArray = recoverypointArray;
	}
}
