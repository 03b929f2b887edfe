// Part of the engine stand-in: the Hyper-V inventory that the native engine reads from a Hyper-V
// server. A server is described in <folder>/<server>.account (user:password), <server>-vms.xml and
// <server>-storage.xml (the native inventory XML: nested elements with InnerName and Name, the VMs
// with VMUUID, VMGuestOS and Notes); the folder is -Darcflash.hyperv.dir (default "hyperv").
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class HyperVInventory {
	private static final Map<Long, String> handles = new ConcurrentHashMap<Long, String>();
	private static final AtomicLong nextHandle = new AtomicLong();

	private static File folder() {
		return new File(System.getProperty("arcflash.hyperv.dir", "hyperv"));
	}

	static String xml(String server, String user, String password, String view) throws ServiceException {
		File account = new File(folder(), server + ".account");
		if (!account.isFile() || !new String(read(account), StandardCharsets.UTF_8).trim().equals(user + ":" + password))
			throw new ServiceException("Cannot log in to the Hyper-V server " + server, FlashServiceErrorCode.Common_ErrorOccursInService);
		return new String(read(new File(folder(), server + "-" + view + ".xml")), StandardCharsets.UTF_8);
	}

	static long open(String server, String user, String password) throws ServiceException {
		xml(server, user, password, "vms");
		long handle = nextHandle.incrementAndGet();
		handles.put(handle, server);
		return handle;
	}

	private static byte[] read(File file) throws ServiceException {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new ServiceException("Cannot read " + file + ": " + e, FlashServiceErrorCode.Common_ErrorOccursInService);
		}
	}

	private static NodeList vms(long handle) throws ServiceException {
		File file = new File(folder(), handles.get(handle) + "-vms.xml");
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("*");
		} catch (Exception e) {
			throw new ServiceException("Cannot read " + file + ": " + e, FlashServiceErrorCode.Common_ErrorOccursInService);
		}
	}

	static Map<String, String> list(long handle) throws ServiceException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NodeList nodes = vms(handle);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			if (e.hasAttribute("VMUUID"))
				map.put(e.getAttribute("VMUUID"), e.getAttribute("Name"));
		}
		return map;
	}

	static String notes(long handle, String guid) throws ServiceException {
		NodeList nodes = vms(handle);
		for (int i = 0; i < nodes.getLength(); i++)
			if (guid.equals(((Element) nodes.item(i)).getAttribute("VMUUID")))
				return ((Element) nodes.item(i)).getAttribute("Notes");
		return "";
	}

	static void close(long handle) throws ServiceException {
		handles.remove(handle);
	}
}
