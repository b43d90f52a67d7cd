// Stand-in for the Google Maps Android API (a renderer): nothing needs setting up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
