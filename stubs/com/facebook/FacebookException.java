// Stand-in for the Facebook Android SDK (sign-in service): the error type of the feed dialog.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
