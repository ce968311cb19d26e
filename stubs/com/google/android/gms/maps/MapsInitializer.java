// Stand-in for Google Play services' MapsInitializer: there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    /** Does nothing and returns 0 (success). */
    public static int initialize(Context context) {
        return 0;
    }
}
