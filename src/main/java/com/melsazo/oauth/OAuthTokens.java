/*
 * Pairs OAuth access and refresh tokens with an absolute access-token expiry in epoch
 * milliseconds, which is either given or worked out from the access token's lifetime in seconds.
 */
package com.melsazo.oauth;

import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.oauth2.sdk.token.Tokens;

import java.util.concurrent.TimeUnit;

public class OAuthTokens extends Tokens {
    private static final int SAFETY_FACTOR = 10 * 60; // 10 mins, but no more than half the lifetime
    private final long accessTokenExpiry;

    public OAuthTokens(AccessToken accessToken, RefreshToken refreshToken, Long accessTokenExpiry) {
        super(accessToken, refreshToken);
        // The Long is unboxed here, so a null expiry throws NullPointerException.
        this.accessTokenExpiry = accessTokenExpiry;
    }

    public OAuthTokens(AccessToken accessToken, RefreshToken refreshToken) {
        super(accessToken, refreshToken);
        // Expiry is now plus the lifetime minus a margin. A lifetime of 3600 s gives 3600 - 600 =
        // 3000 s, and 600 s gives 600 - 300 = 300 s.
        this.accessTokenExpiry = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(accessToken.getLifetime() - Math.min(SAFETY_FACTOR, accessToken.getLifetime() / 2));
    }

    public OAuthTokens(Tokens tokens) {
        this(tokens.getAccessToken(), tokens.getRefreshToken());
    }

    public long getAccessTokenExpiry() {
        return accessTokenExpiry;
    }
}
