/*
 * Handles the browser redirect that ends an OAuth2 consent flow and trades the returned code for
 * tokens, but only when the state parameter ends with the value issued when authorization began.
 * The prefix left in state picks the path: an O365_ prefix sends the code through an MSAL
 * confidential client, and anything else is posted to Google's token endpoint. Each path first
 * clears and persists the stored tokens, then records new tokens or an error in the shared
 * OAuth2Configuration. It writes a localized result line to the response, and finally marks the
 * result and persists again.
 */
package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.service.mail.OAuth2Configuration;
import com.ca.arcflash.service.mail.OAuthTokenCacheAspect;
import com.ca.arcflash.webservice.util.WebServiceMessages;
import com.microsoft.aad.msal4j.AuthorizationCodeParameters;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class OAuth2Callback implements Servlet {

	/**
	 * Static, so all instances share it; service sets it before each exchange.
	 */
	private static String redirect_URI = ""; // Stores the redirect uri
	private String authCode = ""; // Stores the auth code
	/**
	 * Writer of the current response; service sets it so that the token methods can print the
	 * outcome message.
	 */
	private PrintWriter out;

	private Logger logger = Logger.getLogger(OAuth2Callback.class);

	public OAuth2Callback() {

	}

	/**
	 * Destroy method realization for the servlet
	 */
	public void destroy() {

	}

	/**
	 * getServletConfig method realization
	 */
	public ServletConfig getServletConfig() {
		return null;
	}

	/**
	 * getServletInfo method realization
	 */
	public String getServletInfo() {
		return null;
	}

	/**
	 * Initializes the servlet
	 */
	public void init(ServletConfig config) throws ServletException {

	}

	/**
	 * The implementation method for the service
	 */
	public synchronized void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {

		// authCode and out are fields written here and read by the token methods, so the lock
		// stops another callback on this instance from overwriting them during an exchange.
		logger.info("Inside oauth2callback service method");
		// Convert servlet request to Http level.
		HttpServletRequest request = (HttpServletRequest) req;
		res.setContentType("text/html;charset=utf-8");
		out = res.getWriter();

		// Only a state that carries the value issued by authorizeEmailServerSettings, after the
		// separator, has its code exchanged.
		String state = request.getParameter("state"), issued = OAuth2Configuration.STATE_SEPARATOR + OAuth2Configuration.getInstance().getState();
		// The length test requires the configured state to add at least one character after the
		// separator. A request missing code or state, or with a state that doesn't match, gets an
		// empty body and changes nothing.
		if (request.getParameter("code") != null && state != null && issued.length() > OAuth2Configuration.STATE_SEPARATOR.length() && state.endsWith(issued)) {
			state = state.substring(0, state.length() - issued.length());
			if(state.startsWith("O365_")) {
				redirect_URI = state.substring(5);
				logger.debug("redirect uri is "+ redirect_URI);
				authCode = request.getParameter("code");
				retrieveTokensforO365();				
			} else {
				redirect_URI = state;
				logger.debug("redirect uri is "+ redirect_URI);
				authCode = request.getParameter("code");
				retrieveTokens();								
			}
		}
	}

	/**
	 * Retrieves the access & refresh tokens when auth code is received after
	 * successful user consent.
	 */
	private void retrieveTokens() {
		logger.info("Inside retrieveTokens to get access & refresh tokens");

		OAuth2Configuration configuration = null;
		HttpClient client = null;
		try {

			configuration = OAuth2Configuration.getInstance();
			// Clearing and persisting before the exchange means no tokens or error from an earlier
			// attempt stay in the stored settings.
			configuration.setError("");
			configuration.setAccessToken("");
			configuration.setRefreshToken("");
			OAuth2Configuration.marshal();
			String post_URL = "https://oauth2.googleapis.com/token"; // Google
																		// endpoint
																		// for
																		// retrieving
																		// tokens
			HttpClientBuilder clientbuilder = HttpClients.custom();
			client = clientbuilder.build();
			HttpPost postRequest = new HttpPost(post_URL);
			postRequest.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("code", authCode));
			postParameters.add(new BasicNameValuePair("client_id", configuration
					.getClientId()));
			postParameters.add(new BasicNameValuePair("client_secret",
					configuration.getClientSecret()));
			// In OAuth2 the token endpoint matches this against the redirect URI of the
			// authorization request, which is why it is taken from the state and not fixed.
			postParameters.add(new BasicNameValuePair("redirect_uri",
					redirect_URI));
			postParameters.add(new BasicNameValuePair("grant_type",
					"authorization_code"));
			postRequest.setEntity(new UrlEncodedFormEntity(postParameters,
					"UTF-8"));
			HttpResponse response = client.execute(postRequest);
			String output = EntityUtils.toString(response.getEntity());
			// The response body carries the tokens, so only the status is logged
			logger.debug("response status " + response.getStatusLine().getStatusCode());
			// A body that is not JSON makes this throw, and the catch below then prints the
			// generic failure message.
			JSONObject json = new JSONObject(output);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				String failureMsg = WebServiceMessages.getResource("OAuth2_Authentication_FailureMsg");

				out.println(failureMsg);
				// A non-200 reply without an error key leaves the stored error empty, so only the
				// printed failure message reports it.
				if (json.has("error")) {
					logger.error("retrieveTokens failed "	+ json.getString("error"));
					configuration.setError(json.getString("error"));
				}
			} else {
				// Each token is stored only if present, so a missing refresh_token leaves the
				// empty value set above.
				if (json.has("access_token")) {
					configuration.setAccessToken(json
							.getString("access_token"));
				}
				if (json.has("refresh_token")) {
					configuration.setRefreshToken(json
							.getString("refresh_token"));
				}
				logger.info("Received OAuth2 access & refresh tokens successfully.");
				String successMsg = WebServiceMessages.getResource("OAuth2_Authentication_successMsg");
				out.println(successMsg);
			}

		} catch (Exception e) {
			String failureMsg = WebServiceMessages.getResource("OAuth2_Authentication_FailureMsg");
			out.println(failureMsg);
			// An error already taken from the server reply is kept; only an empty error is
			// replaced with the invalid-settings message.
			if (configuration != null
					&& configuration.getError().isEmpty()) {
				failureMsg = WebServiceMessages
						.getResource("OAuth2_Authentication_InvalidSettings");
				configuration.setError(failureMsg);
			}
			logger.error("Failed to Authenticate ", e);

		} finally {
			if (configuration != null) {
				// Set on success and failure alike to mark that the callback finished, and the
				// persist stores that flag along with the outcome.
				configuration.setResult(true);
				OAuth2Configuration.marshal();
			}
			HttpClientUtils.closeQuietly(client);
		}
	}

	private void retrieveTokensforO365() {
		logger.info("Inside retrieveTokensforO365 to get access & token cache");

		OAuth2Configuration configuration = null;
		try {

			configuration = OAuth2Configuration.getInstance();
			configuration.setError("");
			configuration.setAccessToken("");
			configuration.setRefreshToken("");
			OAuth2Configuration.marshal();
			String authority = "https://login.microsoftonline.com/common";
			// After the exchange the client's cache is serialized into the configuration, and the
			// refresh token field stays empty on this path.
			OAuthTokenCacheAspect tokenCacheAspect = new OAuthTokenCacheAspect("");
		    ConfidentialClientApplication app = ConfidentialClientApplication.builder(configuration.getClientId(), ClientCredentialFactory.createFromSecret(configuration.getClientSecret()))
																				   .setTokenCacheAccessAspect(tokenCacheAspect)
																				   .authority(authority)
																				   .build();
			
		    // new URI throws on a malformed redirect URI, and future.get blocks until the exchange
		    // finishes and throws if it failed; both cases reach the catch below.
		    AuthorizationCodeParameters parameters = AuthorizationCodeParameters.builder(authCode, new URI(redirect_URI)).build();
		    Future<IAuthenticationResult> future = app.acquireToken(parameters);
		    IAuthenticationResult result = future.get();
		    configuration.setAccessToken(result.accessToken());
		    
		    //Set the serialized token cache
		    configuration.setTokenCache(app.tokenCache().serialize());
			logger.info("Received OAuth2 access & token cache successfully for O365.");
			String successMsg = WebServiceMessages.getResource("OAuth2_Authentication_successMsg");
			out.println(successMsg);
		   
		    
		} catch (Exception e) {
			String failureMsg = WebServiceMessages.getResource("OAuth2_Authentication_FailureMsg");
			out.println(failureMsg);
			if (configuration != null
					&& configuration.getError().isEmpty()) {
				failureMsg = WebServiceMessages
						.getResource("OAuth2_Authentication_InvalidSettings");
				configuration.setError(failureMsg);
			}
			logger.error("Failed to Authenticate ", e);

		} finally {
			// As in retrieveTokens, the result flag is set and persisted whether or not the
			// exchange succeeded.
			if (configuration != null) {
				configuration.setResult(true);
				OAuth2Configuration.marshal();
			}
		}
	}
}
