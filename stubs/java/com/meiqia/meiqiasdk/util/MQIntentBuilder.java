// Stand-in for the Meiqia customer-chat SDK (not served here): only the members this app calls.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

/** Builds the intent for the stand-in chat screen, carrying the client info it was given. */
public class MQIntentBuilder {

    private final Context context;
    private final HashMap<String, String> clientInfo = new HashMap<>();

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> info) {
        if (info != null) {
            clientInfo.putAll(info);
        }
        return this;
    }

    public MQIntentBuilder updateClientInfo(HashMap<String, String> info) {
        if (info != null) {
            clientInfo.putAll(info);
        }
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, MQConversationActivity.class);
        intent.putExtra(MQConversationActivity.EXTRA_CLIENT_INFO, clientInfo);
        return intent;
    }
}
