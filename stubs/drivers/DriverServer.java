// Stand-in for the driver download server: an HTTP server on 127.0.0.1 that serves the files of a
// folder as /<file name>, with the headers that the downloader checks: ETag (the file's MD5, quoted),
// Last-Modified and Content-Length. A file it lacks answers 404.
package drivers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import com.sun.net.httpserver.HttpServer;

public class DriverServer {

	public static HttpServer start(int port, File folder) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			try {
				StringBuilder md5 = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(data))
					md5.append(String.format("%02x", b));
				exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			exchange.getResponseHeaders().set("Last-Modified",
					DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			exchange.sendResponseHeaders(200, head ? -1 : data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (!head)
					out.write(data);
			}
		});
		server.start();
		return server;
	}

	/** Arguments: the port and the folder of the driver files. */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
