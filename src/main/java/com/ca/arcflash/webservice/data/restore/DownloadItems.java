package com.ca.arcflash.webservice.data.restore;

import com.ca.arcflash.jni.common.JMountRecoveryPointParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Files of one recovery point volume to download: names relative to the volume's mount path, or
 * the restore job that brings them out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DownloadItems implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> filelist = new ArrayList<String>();
	private JMountRecoveryPointParams mountParam;
	private RestoreJob script;
	/** Folder name of these files in the archive; the volume GUID when empty. */
	private String rootName;

	public List<String> getFilelist() {
		return filelist;
	}

	public JMountRecoveryPointParams getMountParam() {
		return mountParam;
	}

	public RestoreJob getScript() {
		return script;
	}

	public String getRootName() {
		return rootName;
	}
}
