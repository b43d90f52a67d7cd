// Stand-in for the Facebook Android SDK (sign-in service). Opening a session signs in at once,
// without Facebook's login screen, as the profile that RequestAsyncTask reads from the system
// properties; the token is made up here, lasts 60 days and is held as soon as the session opens.
// Status callbacks are posted to the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {

    private static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;
    private static int opened;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate = new Date(0);

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {

        public OpenRequest(Activity activity) {
        }

        /**
         * These setters ignore their arguments, unlike Facebook, which uses the login behaviour,
         * request code and permissions to launch its login screen.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }

    public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
            StatusCallback callback) {
        Session session = new Session();
        session.addCallback(callback);
        session.open(accessToken.token, accessToken.expires);
        return session;
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void openForPublish(OpenRequest openRequest) {
        state = SessionState.OPENING;
        opened++;
        open("token-" + RequestAsyncTask.profile("id") + "-" + opened, new Date(System.currentTimeMillis() + TOKEN_LIFE));
    }

    private void open(String token, Date expires) {
        accessToken = token;
        expirationDate = expires;
        state = SessionState.OPENED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }

    /**
     * This always returns false, unlike Facebook, which returns true when the result belongs to
     * its login request.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
