package com.fenrebex.sdk.stats;

import android.net.Uri;

import com.fenrebex.sdk.net.HttpRequest;
import com.fenrebex.sdk.net.RequestQueue;

/**
 * Sends usage events to the ad server's stats address, the JVM system property
 * fenrebex.stats.url (default http://127.0.0.1:1/, where nothing answers; an empty value turns
 * stats off). Failures are dropped.
 */
public final class StatsManager {

    private static final StatsManager instance = new StatsManager();

    private StatsManager() {
    }

    public static boolean isEnabled() {
        return !url().isEmpty();
    }

    public static StatsManager getInstance() {
        return instance;
    }

    public void record(int type, int code, int subCode, String key) {
        if (!isEnabled()) return;
        String base = url();
        HttpRequest request = new HttpRequest(base + (base.contains("?") ? "&" : "?")
                + "type=" + type + "&code=" + code + "&sub_code=" + subCode
                + "&key=" + (key == null ? "" : Uri.encode(key)));
        RequestQueue.getInstance().add(request, null, null);
    }

    private static String url() {
        return System.getProperty("fenrebex.stats.url", "http://127.0.0.1:1/");
    }
}
