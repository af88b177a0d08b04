package ixrovik.mimibao.utils;

import android.util.Log;

/**
 * App log under one tag. Long messages (HTTP bodies) are split into chunks, because logcat cuts a
 * single entry at about 4000 characters.
 */
public class MyLog {

    private static final String TAG = "mimibao";
    private static final int CHUNK = 3000;

    public static void i(String msg) {
        if (msg == null) {
            msg = "null";
        }
        int start = 0;
        do {
            Log.i(TAG, msg.substring(start, Math.min(msg.length(), start + CHUNK)));
            start += CHUNK;
        } while (start < msg.length());
    }

    public static void e(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }
}
