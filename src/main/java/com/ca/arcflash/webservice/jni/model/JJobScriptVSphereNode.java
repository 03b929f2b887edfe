package com.ca.arcflash.webservice.jni.model;

/** A vSphere node in an engine job script. */
public class JJobScriptVSphereNode {
	private JJobScriptBackupVM vm;

	public JJobScriptBackupVM getVm() {
		return vm;
	}

	public void setVm(JJobScriptBackupVM vm) {
		this.vm = vm;
	}
}
