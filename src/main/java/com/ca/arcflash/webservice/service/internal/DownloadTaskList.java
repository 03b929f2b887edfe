/*
 * Wraps a list of download tasks as a TaskList XML root. An adapter routes the list through a
 * holder type whose entries each appear as a task element. Marshal hands the holder the same list
 * instance, and unmarshal returns the holder's list, so neither direction copies.
 */
package com.ca.arcflash.webservice.service.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "TaskList")
@XmlAccessorType(XmlAccessType.FIELD)
public class DownloadTaskList implements Serializable{
	private static final long serialVersionUID = 7374878739639848062L;
	@XmlAccessorType(XmlAccessType.FIELD)
	private static final class MapAdapter extends XmlAdapter<NodeList, List<DownloadTask>>
	{
		@Override
		public List<DownloadTask> unmarshal(NodeList v) throws Exception {
			// This returns the holder's own list, so the field receives that exact instance.
			return v.nodes;
		}
		@Override
		public NodeList marshal(List<DownloadTask> tasks) throws Exception {
			NodeList list = new NodeList();
			list.nodes = tasks;
			return list;
		}
	}
	public List<DownloadTask> getDownloadTaskList() {
		return downloadTaskList;
	}
	public void setDownloadTaskList(List<DownloadTask> downloadTaskList) {
		this.downloadTaskList = downloadTaskList;
	}
	/**
	 * With the adapter, the field maps to one downloadTaskList element that contains the repeated
	 * task elements, instead of JAXB binding the list directly.
	 */
	@XmlJavaTypeAdapter(MapAdapter.class)
	private List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
	@XmlAccessorType(XmlAccessType.FIELD)
	private static final class NodeList
	{
		@XmlElement(name = "task")
		private List<DownloadTask> nodes = new ArrayList<DownloadTask>();
	}
}
