// Stand-in for the Meiqia customer-chat SDK (not served here): only the members this app calls.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The chat screen: no chat service is reachable here, so it only says so. It must be declared in
 * the app manifest: <activity android:name="com.meiqia.meiqiasdk.activity.MQConversationActivity" />
 */
public class MQConversationActivity extends Activity {

    /** The client info given to MQIntentBuilder, a HashMap<String, String>. */
    public static final String EXTRA_CLIENT_INFO = "mq_client_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("在线客服暂不可用 (customer chat is not available here)");
        setContentView(text);
    }
}
