package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.webservice.service.DownloadManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the files of a prepared download task (parameter uuid): one file as it is, several or a
 * folder as a zip archive. An unknown task or one not ready gets 404.
 */
public class DownloadServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String uuid = req.getParameter("uuid");
		DownloadManager manager = DownloadManager.getInstance();
		if (uuid == null || !manager.checkDownloadStatus(uuid)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		boolean archive = manager.isNeedArchive(uuid);
		String name = manager.getDownloadFileName(uuid, archive) + (archive ? ".zip" : "");
		long size = manager.getDownloadFileSize(uuid, archive);
		resp.setContentType(archive ? "application/zip" : "application/octet-stream");
		resp.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
				+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
		if (size >= 0)
			resp.setContentLengthLong(size);
		manager.getDownloadStream(resp.getOutputStream(), uuid, archive);
	}
}
