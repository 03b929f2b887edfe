/*
 * Keeps, for each node GUID, one Properties entry "vmUUID|destination|session" describing the last
 * conversion. Lookups report that session only when both the VM and the destination match. Every
 * call reads the file again, and each update writes the whole file back. Both public methods are
 * synchronized on the instance, so calls on one instance run one at a time.
 */
package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The last conversion of each node: its VM, destination and session, in Configuration\ConversionHistory.properties. */
public class ConversionHistoryUtil {
	private static final ConversionHistoryUtil defaultHistory = new ConversionHistoryUtil();

	public static ConversionHistoryUtil getDefaultConversionHistory() {
		return defaultHistory;
	}

	private File file() {
		return new File(CommonUtil.D2DInstallPath + "Configuration\\ConversionHistory.properties");
	}

	private Properties load() throws Exception {
		Properties p = new Properties();
		// If there is no file yet, the result is empty Properties: the first update creates the
		// file and any lookup returns null.
		if (file().isFile())
			try (InputStream in = new FileInputStream(file())) {
				p.load(in);
			}
		return p;
	}

	public synchronized void updateLastConversion(String afGuid, String vmUUID, String backupDestination, String sessionName) throws Exception {
		Properties p = load();
		// The lookup splits this value on '|', so the three parts come back unchanged only when
		// none of them contains '|'.
		p.setProperty(afGuid, vmUUID + "|" + backupDestination + "|" + sessionName);
		// All loaded entries are written back, so the entries of other nodes survive this rewrite.
		try (OutputStream out = new FileOutputStream(file())) {
			p.store(out, null);
		}
	}

	/** The last session converted of the node to the VM from the destination, or null. */
	public synchronized String getLastConvertedSession(String afGuid, String vmUUID, String backupDestination) throws Exception {
		// An unknown node defaults to "||", and limit -1 keeps the trailing empty strings, so this
		// gives three empty parts and last[2] always exists; for example "vm1|D:\bk|S5" splits
		// into "vm1", "D:\bk" and "S5".
		String[] last = load().getProperty(afGuid, "||").split("\\|", -1);
		return last[0].equals(vmUUID) && last[1].equals(backupDestination) ? last[2] : null;
	}
}
