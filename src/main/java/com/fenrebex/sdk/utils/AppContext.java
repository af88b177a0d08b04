package com.fenrebex.sdk.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.lang.reflect.Method;

/**
 * The application context, taken from the running app so the SDK needs no init call.
 */
public final class AppContext {

    private static Method currentApplication;

    private AppContext() {
    }

    // The running Application (ActivityThread.currentApplication()), or null if there is none.
    public static Context get() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    // Asks the media scanner to add the file at path to the media store.
    public static void notifyMediaScan(String path) {
        Context context = get();
        if (context != null && path != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }
}
