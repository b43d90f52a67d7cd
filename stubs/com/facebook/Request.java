// Stand-in for the Facebook Android SDK (sign-in service): the "me" request of the Graph API.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(GraphUserCallback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(callback);
        task.execute();
        return task;
    }
}
