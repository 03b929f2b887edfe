/*
 * Starts a local sign-in server on port 443 and the agent's Tomcat, then fills the shared
 * OAuth2Configuration singleton with a client id, a secret and a random state. consent() opens a
 * provider's authorize URL, reads the 302 Location back to the agent, and the test replays that
 * path against the agent's callback. Every test reads its result from the same singleton's tokens
 * and error, so one test's leftovers are what the next one sees. The state sent with the authorize
 * request decides whether the callback acts on the reply.
 */
package com.ca.arcflash.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.service.mail.OAuth2Configuration;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import signin.SignInServer;

/**
 * The sign-in finished by the callback, against the sign-in stand-in reached through conf/hosts.
 */
public class OAuth2CallbackTest {
	/**
	 * The redirect URI the sign-in server sends the browser back to; consent() strips its scheme,
	 * host and port to get the path AgentTestSupport.get requests.
	 */
	private static final String CALLBACK = "http://127.0.0.1:" + AgentTestSupport.PORT + AgentMain.OAUTH2_CALLBACK_PATH;
	private static SignInServer signIn;
	private static Tomcat tomcat;

	@BeforeClass
	public static void startAll() throws Exception {
		File signInFolder = new File("target/test-signin");
		signIn = new SignInServer(signInFolder);
		// Listens on 443 because the authorize URLs below are https with no explicit port.
		signIn.start(443);
		// Registers client1 with secret1, the same pair set on OAuth2Configuration below, so the
		// code exchange made by the callback can authenticate.
		AgentTestSupport.write(new File(signInFolder, "clients.properties"), "client1=secret1\n");
		// A JVM-wide property that turns the agent status monitor off for this run;
		// VolumeSpaceTest sets it to true when it needs the monitor.
		System.setProperty("arcflash.monitorAgentStatus", "false");
		AgentTestSupport.installFolder("oauth-home");
		tomcat = AgentTestSupport.start();
		OAuth2Configuration.getInstance().setClientId("client1");
		OAuth2Configuration.getInstance().setClientSecret("secret1");
		// A new random state for each run; issued() appends it, and a callback whose state lacks
		// it leaves the configuration alone (third test).
		OAuth2Configuration.getInstance().setState(UUID.randomUUID().toString());
	}

	@AfterClass
	public static void stopAll() throws Exception {
		AgentMain.stop(tomcat);
		signIn.stop();
	}

	/** The state as authorizeEmailServerSettings issues it: the prefix and redirect, then the value it keeps. */
	private static String issued(String prefix) {
		// With prefix "O365_" this yields O365_ + CALLBACK + STATE_SEPARATOR + the kept UUID; the
		// Google flow passes the empty prefix.
		return prefix + CALLBACK + OAuth2Configuration.STATE_SEPARATOR + OAuth2Configuration.getInstance().getState();
	}

	/** Signs in at the authorize endpoint as a browser would and returns where it is sent back. */
	private static String consent(String authorizeUrl, String state) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl + "?client_id=client1&redirect_uri="
				+ URLEncoder.encode(CALLBACK, "UTF-8") + "&state=" + URLEncoder.encode(state, "UTF-8")).openConnection();
		// Redirects are not followed, so the 302 and its Location can be read; following it would
		// call the agent callback and redeem the code before the test does.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		// Keeps only the path and query of the Location, the part after the agent's host and port,
		// since AgentTestSupport.get takes a path on the agent.
		return connection.getHeaderField("Location").substring(("http://127.0.0.1:" + AgentTestSupport.PORT).length());
	}

	@Test
	public void googleSignInStoresTokensAndRefusedCodeStoresError() throws Exception {
		String callback = consent("https://accounts.google.com/o/oauth2/v2/auth", issued(""));
		String[] reply = AgentTestSupport.get(callback);
		assertTrue(reply[1].contains("Authentication succeeded"));
		OAuth2Configuration configuration = OAuth2Configuration.getInstance();
		assertEquals(36, configuration.getAccessToken().length());
		assertEquals(36, configuration.getRefreshToken().length());
		assertEquals("", configuration.getError());

		// Replaying the same callback sends the already-redeemed code again; the reply is
		// invalid_grant, which clears the access token and becomes the stored error.
		reply = AgentTestSupport.get(callback);
		assertTrue(reply[1].contains("Authentication failed"));
		assertEquals("", configuration.getAccessToken());
		assertEquals("invalid_grant", configuration.getError());
		// The error is also written to OAuth2Configuration.xml in the oauth-home install folder,
		// not only held in memory.
		String saved = AgentTestSupport.read(new File("target/oauth-home/Configuration/OAuth2Configuration.xml"));
		assertTrue(saved.contains("<error>invalid_grant</error>"));
	}

	@Test
	public void microsoft365SignInStoresTokenCache() throws Exception {
		String callback = consent("https://login.microsoftonline.com/common/oauth2/v2.0/authorize", issued("O365_"));
		String[] reply = AgentTestSupport.get(callback);
		assertTrue(reply[1].contains("Authentication succeeded"));
		OAuth2Configuration configuration = OAuth2Configuration.getInstance();
		// For the Microsoft 365 flow the check is that the token cache contains the access token,
		// rather than a token length.
		assertTrue(configuration.getTokenCache().contains(configuration.getAccessToken()));
	}

	@Test
	public void callbackWithStateNotIssuedChangesNothing() throws Exception {
		// The state is CALLBACK alone, without the separator and kept value, so it does not match
		// what issued() produces.
		String callback = consent("https://accounts.google.com/o/oauth2/v2/auth", CALLBACK);
		OAuth2Configuration configuration = OAuth2Configuration.getInstance();
		// Snapshot of whatever earlier tests left; the callback must leave all three fields
		// unchanged.
		String[] before = { configuration.getAccessToken(), configuration.getRefreshToken(), configuration.getError() };
		// The reply reports neither success nor failure.
		assertFalse(AgentTestSupport.get(callback)[1].contains("Authentication"));
		assertArrayEquals(before, new String[] { configuration.getAccessToken(), configuration.getRefreshToken(), configuration.getError() });
	}
}
