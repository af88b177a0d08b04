package com.fenrebex.sdk.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

/**
 * Opened from a download's progress notification: removes that notification (its id is the
 * hash of the download key, passed as extra "") and closes. It has no screen.
 */
public class LKCancelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("");
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (key != null && nm != null) {
            nm.cancel(key.hashCode());
        }
        finish();
    }
}
