// Stand-in for the Meiqia customer-chat SDK (not served here): only the members this app calls.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {

    public static boolean isShowClientAvatar;

    /** Reports success on the main thread; no chat service is reached, so the client id is a local one. */
    public static void init(Context context, String appKey, final OnInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("local");
            }
        });
    }
}
