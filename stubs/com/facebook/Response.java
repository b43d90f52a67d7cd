// Stand-in for the Facebook Android SDK (sign-in service): the Graph API answer, unused by callers.
package com.facebook;

public class Response {
}
