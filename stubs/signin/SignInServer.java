/*
 * Stand-in for the OAuth2 sign-in servers of Google and Microsoft 365, which these machines cannot
 * reach. One HTTPS server on this machine answers for oauth2.googleapis.com, accounts.google.com and
 * login.microsoftonline.com; the agent reaches it by the hosts file conf/hosts (jdk.net.hosts.file)
 * and trusts it through the trust store that start() writes beside its key.
 *
 * Registered clients are the lines clientId=secret of clients.properties in its folder. The
 * authorize endpoints give a one-time code for a known client and send the browser back to the
 * redirect URI; the token endpoints trade a code for tokens when client, secret, code and redirect
 * URI match, and answer 400 with an OAuth2 error otherwise.
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.StandInFiles;

public class SignInServer {
	public static final String PASSWORD = "changeit";
	private static final String NAMES = "dns:oauth2.googleapis.com,dns:accounts.google.com,dns:login.microsoftonline.com,dns:localhost";

	private final File folder;
	private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	private HttpsServer server;

	public SignInServer(File folder) {
		this.folder = folder;
	}

	public static File trustStore(File folder) {
		return new File(folder, "truststore.p12");
	}

	public void start(int port) throws Exception {
		folder.mkdirs();
		File keyStore = new File(folder, "signin-key.p12");
		if (!keyStore.exists()) {
			File cert = new File(folder, "signin.cer");
			keytool("-genkeypair", "-alias", "signin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=login.microsoftonline.com", "-ext", "SAN=" + NAMES,
					"-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
			keytool("-exportcert", "-alias", "signin", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
					"-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "signin", "-file", cert.getPath(),
					"-keystore", trustStore(folder).getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/o/oauth2/v2/auth", this::authorize);
		server.createContext("/common/oauth2/v2.0/authorize", this::authorize);
		server.createContext("/token", exchange -> token(exchange, false));
		server.createContext("/common/oauth2/v2.0/token", exchange -> token(exchange, true));
		server.createContext("/common/discovery/instance", this::instanceDiscovery);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new IOException("keytool failed: " + output);
	}

	private Properties clients() throws IOException {
		File file = new File(folder, "clients.properties");
		return file.exists() ? StandInFiles.load(file) : new Properties();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null)
			return values;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String clientId = query.get("client_id"), redirectUri = query.get("redirect_uri");
		if (clientId == null || redirectUri == null || !clients().containsKey(clientId)) {
			reply(exchange, 400, "{\"error\":\"invalid_client\"}");
			return;
		}
		// Any client in clients.properties gets a code at once, with no sign-in or consent page,
		// and response_type, scope and any PKCE code_challenge are ignored. The real Google and
		// Microsoft authorize endpoints have the user sign in first.
		String code = UUID.randomUUID().toString();
		codes.put(code, new String[] { clientId, redirectUri });
		String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
		if (query.get("state") != null)
			location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private void token(HttpExchange exchange, boolean microsoft) throws IOException {
		Map<String, String> request = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String clientId = request.get("client_id");
		String secret = clients().getProperty(clientId == null ? "" : clientId);
		if (secret == null || !secret.equals(request.get("client_secret"))) {
			reply(exchange, 401, "{\"error\":\"invalid_client\"}");
			return;
		}
		String[] grant = request.get("code") == null ? null : codes.remove(request.get("code"));
		// Only the authorization_code grant is accepted here, so a grant_type of refresh_token is
		// answered with invalid_grant. The real Google and Microsoft token endpoints also redeem
		// refresh tokens for new access tokens.
		if (!"authorization_code".equals(request.get("grant_type")) || grant == null || !grant[0].equals(clientId)
				|| !grant[1].equals(request.get("redirect_uri"))) {
			reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
			return;
		}
		String user = UUID.randomUUID().toString(), tenant = UUID.randomUUID().toString();
		StringBuilder json = new StringBuilder("{\"token_type\":\"Bearer\",\"expires_in\":3600,\"ext_expires_in\":3600")
				.append(",\"access_token\":\"").append(UUID.randomUUID()).append('"')
				.append(",\"refresh_token\":\"").append(UUID.randomUUID()).append('"');
		if (microsoft) {
			long now = System.currentTimeMillis() / 1000;
			String claims = "{\"iss\":\"https://login.microsoftonline.com/" + tenant + "/v2.0\",\"aud\":\"" + clientId
					+ "\",\"sub\":\"" + user + "\",\"oid\":\"" + user + "\",\"tid\":\"" + tenant
					+ "\",\"preferred_username\":\"user@example.com\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
			// The id_token is unsigned: its header says alg none and its signature part is empty.
			// Microsoft signs its id_tokens with RS256 keys.
			json.append(",\"scope\":\"").append(request.getOrDefault("scope", "openid profile offline_access")).append('"')
					.append(",\"id_token\":\"").append(base64("{\"alg\":\"none\"}")).append('.').append(base64(claims)).append(".\"")
					.append(",\"client_info\":\"").append(base64("{\"uid\":\"" + user + "\",\"utid\":\"" + tenant + "\"}")).append('"');
		}
		reply(exchange, 200, json.append('}').toString());
	}

	private void instanceDiscovery(HttpExchange exchange) throws IOException {
		reply(exchange, 200, "{\"tenant_discovery_endpoint\":\"https://login.microsoftonline.com/common/v2.0/.well-known/openid-configuration\","
				+ "\"api-version\":\"1.1\",\"metadata\":[{\"preferred_network\":\"login.microsoftonline.com\","
				+ "\"preferred_cache\":\"login.microsoftonline.com\",\"aliases\":[\"login.microsoftonline.com\"]}]}");
	}

	private static String base64(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the stand-in on port 443 with its files in the folder given, or target/signin. */
	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "target/signin");
		new SignInServer(folder).start(443);
		System.out.println("Sign-in stand-in on https://127.0.0.1:443, clients in " + new File(folder, "clients.properties"));
	}
}
