// Stand-in for the Facebook Android SDK (sign-in service).
package com.facebook.model;

import java.util.Map;

public interface GraphObject {

    Map<String, Object> asMap();
}
