// Stand-in for the Facebook Android SDK (sign-in service). The signed-in profile comes from the
// system properties facebook.id, facebook.email, facebook.name, facebook.birthday and
// facebook.gender, with the defaults below; a property set empty leaves that field out of the
// profile, as Facebook does for a field the user did not share.
package com.facebook;

import android.os.AsyncTask;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class RequestAsyncTask extends AsyncTask<Void, Void, GraphUser> {

    private static final String[][] DEFAULTS = {
        {"id", "100200300"}, {"email", "ayse@example.com"}, {"name", "Ayse Yilmaz"},
        {"birthday", "04/23/1990"}, {"gender", "female"}};

    private final Request.GraphUserCallback callback;

    RequestAsyncTask(Request.GraphUserCallback callback) {
        this.callback = callback;
    }

    static String profile(String field) {
        for (String[] entry : DEFAULTS) {
            if (entry[0].equals(field)) {
                return System.getProperty("facebook." + field, entry[1]);
            }
        }
        return null;
    }

    @Override
    protected GraphUser doInBackground(Void... params) {
        final Map<String, Object> fields = new HashMap<String, Object>();
        for (String[] entry : DEFAULTS) {
            if (!profile(entry[0]).isEmpty()) {
                fields.put(entry[0], profile(entry[0]));
            }
        }
        return new GraphUser() {
            public Map<String, Object> asMap() {
                return fields;
            }

            public String getId() {
                return (String) fields.get("id");
            }

            public String getName() {
                return (String) fields.get("name");
            }

            public String getBirthday() {
                return (String) fields.get("birthday");
            }
        };
    }

    @Override
    protected void onPostExecute(GraphUser user) {
        callback.onCompleted(user, new Response());
    }
}
