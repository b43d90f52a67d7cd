// Stand-in for the Facebook Android SDK (sign-in service): the states a session goes through.
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
