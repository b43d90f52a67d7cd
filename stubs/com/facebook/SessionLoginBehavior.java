// Stand-in for the Facebook Android SDK (sign-in service).
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
