// Stand-in for the old Weibo SDK API (not served here): only the members this app calls.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in only: answers a share at once with a "failed" result (Weibo is not reachable here).
 * It must be declared in the app manifest:
 * <activity android:name="com.sina.weibo.sdk.share.WbShareUnavailableActivity"
 *     android:theme="@android:style/Theme.NoDisplay" />
 */
public class WbShareUnavailableActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_FAIL));
        finish();
    }
}
