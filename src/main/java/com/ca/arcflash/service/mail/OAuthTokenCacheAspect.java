package com.ca.arcflash.service.mail;

import com.microsoft.aad.msal4j.ITokenCacheAccessAspect;
import com.microsoft.aad.msal4j.ITokenCacheAccessContext;

/**
 * Keeps a Microsoft 365 token cache as serialized text: loads it into the client application
 * before each cache access and takes it back after a change.
 */
public class OAuthTokenCacheAspect implements ITokenCacheAccessAspect {
	private String data;

	public OAuthTokenCacheAspect(String data) {
		this.data = data;
	}

	@Override
	public void beforeCacheAccess(ITokenCacheAccessContext context) {
		if (data != null && !data.isEmpty())
			context.tokenCache().deserialize(data);
	}

	@Override
	public void afterCacheAccess(ITokenCacheAccessContext context) {
		if (context.hasCacheChanged())
			data = context.tokenCache().serialize();
	}
}
