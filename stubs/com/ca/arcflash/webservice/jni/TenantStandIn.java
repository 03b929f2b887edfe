/*
 * Part of the native engine stand-in (see WSJNI): the Microsoft 365 tenant that the engine browses,
 * described by the folder Tenant/ under the install folder: tenant.properties (name, oneDriveUrl,
 * sharePointUrl, admin, password, clientId, clientSecret, thumbprint, certificatePassword),
 * OneDrive/<user mail>/... and SharePoint/<site type>/<site>/... . Signing in to a root site
 * caches its token until the cache of that URL is cleaned.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.jni.model.JOneDriveError;
import com.ca.arcflash.webservice.jni.model.JOneDriveItem;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInFiles;

class TenantStandIn {
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();

	static File tenant() {
		return new File(CommonUtil.D2DInstallPath, "Tenant");
	}

	static Properties settings() throws ServiceException {
		try {
			return StandInFiles.load(new File(tenant(), "tenant.properties"));
		} catch (IOException e) {
			throw error("OneDrive_Not_Found_Tenant");
		}
	}

	static ServiceException error(String messageId) {
		JOneDriveError error = new JOneDriveError();
		error.setMessageId(messageId);
		return error.convertToServiceException();
	}

	static void signIn(String url, String user, String password) throws ServiceException {
		Properties t = settings();
		if (user == null || !user.equalsIgnoreCase(t.getProperty("admin")) || !t.getProperty("password", "").equals(password))
			throw error("OneDrive_Invalid_UserName_Password");
		tokens.add(url.toLowerCase());
	}

	static void signInByCertificate(String url, String applicationId, String certificate, String certificatePassword)
			throws ServiceException {
		Properties t = settings();
		if (!t.getProperty("clientId", "").equals(applicationId) || !t.getProperty("certificatePassword", "").equals(certificatePassword)
				|| certificate == null || !thumbprint(Base64.getMimeDecoder().decode(certificate)).equalsIgnoreCase(t.getProperty("thumbprint")))
			throw error("OneDrive_Application_Access_Denied");
		tokens.add(url.toLowerCase());
	}

	/** The tenant admits its application (clientId) for its admin when the certificate's thumbprint and password are its own. */
	static void adminConsent(String applicationId, String user, String thumbprint, String certificatePassword) throws ServiceException {
		Properties t = settings();
		if (!t.getProperty("clientId", "").equals(applicationId) || !user.equalsIgnoreCase(t.getProperty("admin"))
				|| !t.getProperty("thumbprint", "").equalsIgnoreCase(thumbprint) || !t.getProperty("certificatePassword", "").equals(certificatePassword))
			throw error("OneDrive_Application_Access_Denied");
	}

	static String thumbprint(byte[] certificate) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate))
				hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void requireToken(String url) throws ServiceException {
		if (!tokens.contains(url.toLowerCase()))
			throw error("Get_Token_Error");
	}

	static void cleanCache(String url) {
		if (url != null)
			tokens.remove(url.toLowerCase());
	}

	static File[] children(File folder) {
		File[] children = folder.listFiles();
		if (children == null)
			return new File[0];
		Arrays.sort(children);
		return children;
	}

	static JOneDriveItem oneDriveRootSite(String url, String user, String password) throws ServiceException {
		Properties t = settings();
		if (!t.getProperty("oneDriveUrl", "").equalsIgnoreCase(url))
			throw error("OneDrive_Not_Found_Tenant");
		signIn(url, user, password);
		JOneDriveItem root = new JOneDriveItem();
		root.setDisplayName(t.getProperty("name", url));
		root.setMail(user);
		root.setType("root");
		root.setId("");
		return root;
	}

	/** Children of the parent item under the OneDrive folder base: users first, then their folders and files. */
	static List<JOneDriveItem> oneDriveChildren(File base, JOneDriveItem parent) {
		String id = parent == null || parent.getId() == null ? "" : parent.getId();
		List<JOneDriveItem> result = new ArrayList<JOneDriveItem>();
		for (File child : children(new File(base, id))) {
			JOneDriveItem item = new JOneDriveItem();
			item.setId(id.isEmpty() ? child.getName() : id + "/" + child.getName());
			item.setDisplayName(child.getName());
			item.setMail(item.getId().split("/")[0]);
			item.setType(id.isEmpty() ? "user" : child.isDirectory() ? "folder" : "file");
			result.add(item);
		}
		return result;
	}

	static List<JOneDriveItem> liveOneDriveChildren(JOneDriveItem parent) throws ServiceException {
		requireToken(settings().getProperty("oneDriveUrl", ""));
		return oneDriveChildren(new File(tenant(), "OneDrive"), parent);
	}

	/** The sites of a type (all types when it is empty) under the SharePoint folder base. */
	static List<JSharePointItem> sites(File base, String siteType) throws ServiceException {
		String root = settings().getProperty("sharePointUrl", "");
		List<JSharePointItem> result = new ArrayList<JSharePointItem>();
		for (File type : children(base))
			if (siteType == null || siteType.isEmpty() || type.getName().equalsIgnoreCase(siteType))
				for (File site : children(type))
					result.add(sharePointItem(root, root + "/sites/" + site.getName(), site, "site", type.getName()));
		return result;
	}

	static JSharePointItem sharePointItem(String parentUrl, String url, File file, String type, String siteType) {
		JSharePointItem item = new JSharePointItem();
		item.setParentUrl(parentUrl);
		item.setUrl(url);
		item.setTitle(file.getName());
		item.setType(type);
		item.setSiteType(siteType);
		return item;
	}

	/** The folder of an item's URL under base, or null when there is none. */
	static File sharePointFolder(File base, String url) throws ServiceException {
		String prefix = settings().getProperty("sharePointUrl", "") + "/sites/";
		if (url == null || !url.startsWith(prefix))
			return null;
		String path = url.substring(prefix.length());
		for (File type : children(base)) {
			File folder = new File(type, path);
			if (folder.exists())
				return folder;
		}
		return null;
	}

	static List<JSharePointItem> sharePointChildren(File base, JSharePointItem parent) throws ServiceException {
		if (parent == null || parent.getUrl() == null || parent.getUrl().equals(settings().getProperty("sharePointUrl")))
			return sites(base, null);
		File folder = sharePointFolder(base, parent.getUrl());
		List<JSharePointItem> result = new ArrayList<JSharePointItem>();
		if (folder == null)
			return result;
		for (File child : children(folder))
			result.add(sharePointItem(null, parent.getUrl() + "/" + child.getName(), child, child.isDirectory() ? "folder" : "file", null));
		return result;
	}

	static List<JSharePointItem> liveSharePointChildren(JSharePointItem parent) throws ServiceException {
		requireToken(settings().getProperty("sharePointUrl", ""));
		return sharePointChildren(new File(tenant(), "SharePoint"), parent);
	}

	/** Of the sites from index start on, at most pageSize are examined; those the tenant holds are returned. */
	static List<JSharePointItem> validSites(List<JSharePointItem> all, int start, int pageSize) throws ServiceException {
		List<JSharePointItem> result = new ArrayList<JSharePointItem>();
		File base = new File(tenant(), "SharePoint");
		for (int i = Math.max(start, 0); i < all.size() && i < start + pageSize; i++)
			if (sharePointFolder(base, all.get(i).getUrl()) != null)
				result.add(all.get(i));
		return result;
	}
}
