// Stand-in for the GDT (Tencent) ads SDK (not served here): only the members this app calls.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** Ads are not served here: every load reports onError on the main thread, and nothing is ever shown. */
public class RewardVideoAD {

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(-1, "no ad: ads are not served here"));
            }
        });
    }

    public void showAD() {
    }

    public boolean hasShown() {
        return false;
    }

    /** No ad is loaded, so there is none to expire. */
    public long getExpireTimestamp() {
        return 0L;
    }
}
