// Stand-in for the old Weibo SDK API (not served here): only the members this app calls.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Weibo is not reachable here. As with the real service, a share is answered through the
 * activity result of the handler's activity: shareMessage starts WbShareUnavailableActivity for a
 * result, which comes back at once marked "failed", and doResultIntent hands a result marked so
 * to the callback. Intents that carry no such mark (any other activity result) are ignored.
 */
public class WbShareHandler {

    static final String EXTRA_RESULT = "com.sina.weibo.sdk.share.RESULT";
    static final int RESULT_SUCCESS = 0;
    static final int RESULT_CANCEL = 1;
    static final int RESULT_FAIL = 2;

    private static final int REQUEST_SHARE = 7651;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        activity.startActivityForResult(new Intent(activity, WbShareUnavailableActivity.class), REQUEST_SHARE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra(EXTRA_RESULT)) {
            return;
        }
        int result = data.getIntExtra(EXTRA_RESULT, RESULT_FAIL);
        if (result == RESULT_SUCCESS) {
            callback.onWbShareSuccess();
        } else if (result == RESULT_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
