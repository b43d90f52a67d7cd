// Stand-in for the Facebook Android SDK (sign-in service): a stored token and its expiry.
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {

    final String token;
    final Date expires;

    private AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, expirationTime);
    }
}
