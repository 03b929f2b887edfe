/*
 * Keeps per-node listener records in a properties file on disk and reads them back by event type.
 * Every public method loads the whole file and works on that in-memory copy; add and remove then
 * rewrite the file. The methods are synchronized on the single shared instance, so these
 * read-modify-write cycles do not interleave within one process.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.data.listener.EventType;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The servers that listen to a node's events (a recovery point server for its conversion jobs),
 * kept in Configuration\FlashListeners.properties: node.listener UUID = type|event type|WSDL URL.
 */
public class ListenerManager {
	private static final Logger logger = Logger.getLogger(ListenerManager.class);
	private static final ListenerManager instance = new ListenerManager();

	public static ListenerManager getInstance() {
		return instance;
	}

	private File file() {
		// The file name is appended straight to the install path with no separator added.
		return new File(CommonUtil.D2DInstallPath + "Configuration\\FlashListeners.properties");
	}

	private Properties load() {
		Properties p = new Properties();
		// A missing file yields empty properties; a read error is logged, not thrown, and whatever
		// was read before it is returned.
		if (file().isFile())
			try (InputStream in = new FileInputStream(file())) {
				p.load(in);
			} catch (Exception e) {
				logger.error("Failed to read the listeners: " + e.getMessage());
			}
		return p;
	}

	private void save(Properties p) {
		// FileOutputStream truncates the file, so the store replaces every entry with the current
		// contents of p.
		try (OutputStream out = new FileOutputStream(file())) {
			p.store(out, null);
		} catch (Exception e) {
			logger.error("Failed to save the listeners: " + e.getMessage());
		}
	}

	public synchronized void addFlashListenerInstUUID(FlashListenerInfo listener, String afGuid) {
		Properties p = load();
		// For example, afGuid n1 and UUID L1 give the key n1.L1, and an existing entry with that
		// key is overwritten.
		p.setProperty(afGuid + "." + listener.getUuid(), listener.getType() + "|" + listener.getEventType() + "|" + listener.getWsdlURL());
		save(p);
	}

	public synchronized void removeFlashListenerInstUUID(FlashListenerInfo listener, String afGuid) {
		Properties p = load();
		p.remove(afGuid + "." + listener.getUuid());
		save(p);
	}

	/** The node's listeners of the event type. */
	public synchronized List<FlashListenerInfo> getFlashListeners(String afGuid, EventType eventType) {
		List<FlashListenerInfo> result = new ArrayList<FlashListenerInfo>();
		Properties p = load();
		for (String key : p.stringPropertyNames()) {
			String[] value = p.getProperty(key).split("\\|", 3);
			// The dot in the prefix keeps node n1 from matching keys of node n10, and the split
			// limit of 3 leaves any further bars inside the URL part.
			if (!key.startsWith(afGuid + ".") || !value[1].equals(String.valueOf(eventType)))
				continue;
			FlashListenerInfo listener = new FlashListenerInfo();
			listener.setUuid(key.substring(afGuid.length() + 1));
			listener.setType(FlashListenerInfo.ListenerType.valueOf(value[0]));
			listener.setEventType(eventType);
			listener.setWsdlURL(value[2]);
			result.add(listener);
		}
		return result;
	}
}
