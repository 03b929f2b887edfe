// Stand-in for the driver download server: an HTTP server on 127.0.0.1 (embedded Tomcat, which keeps
// the header names as written) that serves the files of a folder as /<file name>, with the headers
// that the downloader checks: ETag (the file's MD5, quoted), Last-Modified and Content-Length.
// A file it lacks answers 404.
package drivers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.startup.Tomcat;

import soaphost.SoapHost;

public class DriverServer extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private final File folder;

	private DriverServer(File folder) {
		this.folder = folder;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		File file = new File(folder, new File(request.getRequestURI()).getName());
		if (!file.isFile()) {
			response.sendError(404);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		StringBuilder md5 = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				md5.append(String.format("%02x", b));
		} catch (Exception e) {
			throw new IOException(e);
		}
		response.setHeader("ETag", "\"" + md5 + "\"");
		response.setDateHeader("Last-Modified", file.lastModified());
		response.setContentType("application/octet-stream");
		response.setContentLengthLong(data.length);
		response.getOutputStream().write(data);
	}

	/** Serves the folder on the port (0: a free one). */
	public static Tomcat start(int port, File folder) throws Exception {
		return SoapHost.serve(port, "drivers", new DriverServer(folder), "/*");
	}

	/** Arguments: the port and the folder of the driver files. */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1])).getServer().await();
	}
}
