package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.common.FlashSwitch;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.job.rps.BaseJobArg;
import com.ca.arcflash.webservice.jni.NativeFacade;
import com.ca.arcflash.webservice.service.extend.Office365MailboxResultSaxParseServiceAgent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

/**
 * What the agent's services have in common: the native engine and the faults they raise.
 */
public class BaseService implements Observer {
	private static final Logger logger = Logger.getLogger(BaseService.class);

	public NativeFacade getNativeFacade() {
		return CommonService.getInstance().getNativeFacade();
	}

	protected ServiceException generateAxisFault(String errorCode) {
		return new ServiceException(errorCode);
	}

	protected ServiceException generateAxisFault(String errorCode, Object[] arguments) {
		return new ServiceException(errorCode, arguments);
	}

	/** Services that watch jobs override this; the others ignore their notifications. */
	@Override
	public void update(Observable o, Object arg) {
	}

	protected ServiceException generateInternalErrorAxisFault() {
		return new ServiceException(FlashServiceErrorCode.Common_ErrorOccursInService);
	}

	protected String base64Encode(String value) {
		return value == null ? "" : Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs the Microsoft 365 tool's command line (split as Windows does) and reads the result it
	 * writes to its output.
	 */
	protected Office365MailboxResultSaxParseServiceAgent executeCommand(String command) throws Exception {
		Process process = new ProcessBuilder(splitCommand(command)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] output = process.getInputStream().readAllBytes();
		int exitCode = process.waitFor();
		logger.debug("The tool ended with " + exitCode);
		Office365MailboxResultSaxParseServiceAgent handler = new Office365MailboxResultSaxParseServiceAgent();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(output), handler);
		return handler;
	}

	private static List<String> splitCommand(String command) {
		List<String> arguments = new ArrayList<String>();
		StringBuilder argument = new StringBuilder();
		boolean quoted = false, started = false;
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			int backslashes = 0;
			while (c == '\\' && i + 1 < command.length()) {
				backslashes++;
				c = command.charAt(++i);
			}
			if (c == '"') {
				argument.append("\\".repeat(backslashes / 2));
				if (backslashes % 2 == 1)
					argument.append('"');
				else
					quoted = !quoted;
				started = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				argument.append("\\".repeat(backslashes));
				if (started || argument.length() > 0)
					arguments.add(argument.toString());
				argument.setLength(0);
				started = false;
			} else {
				argument.append("\\".repeat(backslashes)).append(c);
				started = true;
			}
		}
		if (started || argument.length() > 0)
			arguments.add(argument.toString());
		return arguments;
	}

	/**
	 * The Windows account the tool signs in to the machine with: the registry values LogonUser and
	 * LogonPassword under the agent's root key; nothing when none is kept.
	 */
	protected String generateLogonCredentials4Tool() {
		String user = FlashSwitch.getSwitchStringFromReg("LogonUser", null, CommonRegistryKey.getD2DRegistryRoot());
		if (user == null || user.isEmpty())
			return "";
		return " -LogonUser:" + base64Encode(user) + " -LogonPassword:"
				+ base64Encode(FlashSwitch.getSwitchStringFromReg("LogonPassword", null, CommonRegistryKey.getD2DRegistryRoot()));
	}

	/** The destination with the node's folder added: name, and [UUID] when given. */
	protected String appendVMInfoIfNeeded(String destination, String nodeName, String nodeUUID, boolean d2dDestination) {
		if (StringUtil.isEmptyOrNull(destination) || StringUtil.isEmptyOrNull(nodeName))
			return destination;
		String folder = nodeName + (nodeUUID == null ? "" : "[" + nodeUUID + "]");
		String path = destination.endsWith("\\") || destination.endsWith("/") ? destination.substring(0, destination.length() - 1) : destination;
		return path.endsWith("\\" + folder) || path.endsWith("/" + folder) ? path : path + "\\" + folder;
	}

	/** Services whose jobs cannot run beside a merge refuse them here. */
	protected void checkForMergeRunning(String jobType) throws ServiceException {
	}

	/** Services that take jobs from the recovery point server check its error here: -1 stops the job. */
	public int handleErrorFromRPS(BaseJobArg arg) {
		return 0;
	}
}
