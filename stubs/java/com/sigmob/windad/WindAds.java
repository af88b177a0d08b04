// Stand-in for the Sigmob ads SDK (not served here): only the members this app calls.
package com.sigmob.windad;

import android.app.Activity;

public class WindAds {

    private static final WindAds INSTANCE = new WindAds();

    private WindAds() {
    }

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public void startWithOptions(Activity activity, WindAdOptions options) {
    }

    public static void requestPermission(Activity activity) {
    }
}
