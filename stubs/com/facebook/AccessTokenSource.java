// Stand-in for the Facebook Android SDK (sign-in service): callers only ever pass null.
package com.facebook;

public enum AccessTokenSource {
}
