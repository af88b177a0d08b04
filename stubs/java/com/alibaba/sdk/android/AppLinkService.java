// Stand-in for the Alibaba Baichuan SDK (not served here): only the members this app calls.
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

/** Opens the given link with a VIEW intent (a browser or the Taobao app, whichever takes it). */
public class AppLinkService {

    AppLinkService() {
    }

    public void jumpTBURI(Activity activity, String url, Map<String, String> params) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("AppLinkService", "nothing can open " + url);
        }
    }
}
