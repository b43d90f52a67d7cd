// Stand-in for the Facebook Android SDK (sign-in service): the feed dialog. Shown, it posts the
// story at once and completes with a new post id, as Facebook does after the user taps Share.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    private static int posts;

    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        setTitle("Facebook");
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Bundle values = new Bundle();
                values.putString("post_id", "post_" + (++posts));
                listener.onComplete(values, null);
            }
        });
    }

    public static class FeedDialogBuilder {

        private final Context context;
        private OnCompleteListener listener;

        /**
         * The session, the story parameters and setFrom's id are ignored here, unlike Facebook,
         * which builds the feed post from them.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public FeedDialogBuilder setFrom(String id) {
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, listener);
        }
    }
}
