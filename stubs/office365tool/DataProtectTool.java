/*
 * Stand-in for the Microsoft 365 command-line tool (Arcserve.Office365.Exchange.DataProtect.Tool.exe)
 * that the agent runs, which these machines lack. It answers the -JobType commands
 * GetOneDriveUsers and GetSharePointUsers with the XML result the agent parses, from the tenant
 * folder named by the environment variable O365_TENANT (laid out as the engine stand-in's
 * Tenant/ folder: tenant.properties, OneDrive/<user mail>/, SharePoint/<site type>/<site>/).
 * Its launcher, at the tool's path under the install folder, runs:
 * java -cp <classes> office365tool.DataProtectTool "$@"
 */
package office365tool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.StandInFiles;

public class DataProtectTool {

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		for (String arg : args) {
			int colon = arg.indexOf(':');
			if (arg.startsWith("-") && colon > 0)
				options.put(arg.substring(1, colon).toLowerCase(), arg.substring(colon + 1));
		}
		StringBuilder out = new StringBuilder("<Result>");
		try {
			out.append(run(options)).insert("<Result>".length(), "<Status>Success</Status>");
		} catch (IllegalArgumentException e) {
			out.setLength("<Result>".length());
			out.append("<Status>Failure</Status><Message>").append(escape(e.getMessage())).append("</Message>");
		} catch (Exception e) {
			out.setLength("<Result>".length());
			out.append("<Status>UnhandledError</Status><Message>").append(escape(String.valueOf(e))).append("</Message>");
		}
		System.out.println(out.append("</Result>"));
	}

	static String decode(String value) {
		return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}

	static String run(Map<String, String> options) throws Exception {
		File tenant = new File(System.getenv("O365_TENANT"));
		Properties t = StandInFiles.load(new File(tenant, "tenant.properties"));
		if ("ClientCertificate".equalsIgnoreCase(options.get("authtype"))) {
			byte[] certificate = Files.readAllBytes(new File(options.get("certificatepath")).toPath());
			StringBuilder thumbprint = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate))
				thumbprint.append(String.format("%02X", b));
			if (!t.getProperty("clientId", "").equals(options.get("clientid")) || !thumbprint.toString().equalsIgnoreCase(options.get("thumbprint"))
					|| !thumbprint.toString().equalsIgnoreCase(t.getProperty("thumbprint")) || !t.getProperty("certificatePassword", "").equals(decode(options.get("certificatepassword"))))
				throw new IllegalArgumentException("The application certificate was refused.");
		} else if (!t.getProperty("admin", "").equalsIgnoreCase(options.get("adminusername")) || !t.getProperty("password", "").equals(decode(options.get("adminpassword"))))
			throw new IllegalArgumentException("The user name or password is incorrect.");
		boolean oneDrive = "GetOneDriveUsers".equalsIgnoreCase(options.get("jobtype"));
		if (!oneDrive && !"GetSharePointUsers".equalsIgnoreCase(options.get("jobtype")))
			throw new IllegalArgumentException("Unknown job type " + options.get("jobtype"));
		String root = t.getProperty(oneDrive ? "oneDriveUrl" : "sharePointUrl", "");
		if (options.containsKey("rootsite") && !root.equalsIgnoreCase(decode(options.get("rootsite"))))
			throw new IllegalArgumentException("The root site " + decode(options.get("rootsite")) + " is not in the tenant.");
		List<String> selected = new ArrayList<String>();
		if (options.containsKey("siteinfo"))
			for (String item : options.get("siteinfo").split(";"))
				selected.add(decode(item).toLowerCase());
		StringBuilder result = new StringBuilder();
		for (String[] account : accounts(new File(tenant, oneDrive ? "OneDrive" : "SharePoint"), oneDrive, root))
			if (selected.isEmpty() || selected.contains(account[0].toLowerCase()))
				result.append("<Mailbox EmailAddress=\"").append(escape(account[0])).append("\" DisplayName=\"").append(escape(account[1])).append("\"/>");
		return result.toString();
	}

	/** OneDrive users (mail, name before the @) or SharePoint sites (URL, title). */
	static List<String[]> accounts(File folder, boolean oneDrive, String root) {
		List<String[]> result = new ArrayList<String[]>();
		File[] children = folder.listFiles(File::isDirectory);
		if (children == null)
			return result;
		Arrays.sort(children);
		for (File child : children)
			if (oneDrive)
				result.add(new String[] { child.getName(), child.getName().split("@")[0] });
			else
				result.addAll(accounts(child, true, root).stream().map(site -> new String[] { root + "/sites/" + site[0], site[0] }).toList());
		return result;
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
