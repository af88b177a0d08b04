// Stand-in for the Baidu map SDK (not served here): only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

/** Nothing to set up: the stand-in map draws nothing, needs no key and keeps coordinates as given. */
public class SDKInitializer {

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
