/*
 * Checks how OAuthTokens sets an access-token expiry in epoch milliseconds, bounding the clock
 * reading by samples taken before and after construction.
 */
package com.melsazo.oauth;

import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.oauth2.sdk.token.Tokens;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OAuthTokensTest {
    @Test
    void accessTokenExpiresTenMinutesBeforeItsLifetime() {
        BearerAccessToken accessToken = new BearerAccessToken("access", 3600, null);
        long before = System.currentTimeMillis();
        OAuthTokens tokens = new OAuthTokens(new Tokens(accessToken, new RefreshToken("refresh")));
        OAuthTokens shortLived = new OAuthTokens(new BearerAccessToken("short", 300, null), null);
        long after = System.currentTimeMillis();
        assertSame(accessToken, tokens.getAccessToken());
        assertEquals("refresh", tokens.getRefreshToken().getValue());
        // A 3600 s token expires 3,000,000 ms ahead, ten minutes early; a 300 s token, shorter
        // than that margin, gets 150,000 ms, which is half its lifetime.
        assertTrue(tokens.getAccessTokenExpiry() >= before + 3_000_000 && tokens.getAccessTokenExpiry() <= after + 3_000_000);
        assertTrue(shortLived.getAccessTokenExpiry() >= before + 150_000 && shortLived.getAccessTokenExpiry() <= after + 150_000);
        // A given expiry, here 42, is kept as is.
        assertEquals(42L, new OAuthTokens(accessToken, null, 42L).getAccessTokenExpiry());
    }
}
