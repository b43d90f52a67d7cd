// Stand-in for the Facebook Android SDK (sign-in service): the signed-in user's profile.
package com.facebook.model;

public interface GraphUser extends GraphObject {

    String getId();

    String getName();

    String getBirthday();
}
