// Stand-in for the Alibaba Baichuan SDK (not served here): only the members this app calls.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;

public class BaseAlibabaSDK {

    private static final AppLinkService APP_LINK_SERVICE = new AppLinkService();

    /** Reports success on the main thread: there is nothing to set up. */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The only service there is: AppLinkService; null for any other type. */
    public static <T> T getService(Class<T> type) {
        if (type == AppLinkService.class) {
            return type.cast(APP_LINK_SERVICE);
        }
        return null;
    }
}
