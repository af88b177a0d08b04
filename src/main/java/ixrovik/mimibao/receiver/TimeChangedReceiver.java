package ixrovik.mimibao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.utils.MyLog;
import ixrovik.mimibao.utils.SharedPreferencesUtil;

/**
 * Registered by MainActivity for TIME_CHANGED / TIMEZONE_CHANGED. Requests are stamped with the
 * local clock plus the stored server offset (prefs "timeStamp", server minus local millis); when the
 * user sets the clock that offset is wrong, so it is dropped and fetched again from home/time, as
 * MainActivity does at start.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferencesUtil.commenSave("timeStamp", "");
        HttpMethods.Companion.getInstance().homeTime(new ProgressSubscriber<BaseModel<JsonObject>>(context,
                new ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>>() {
                    @Override
                    public void onNext(BaseModel<JsonObject> t) {
                        if (t == null || !t.isSuccess() || t.data == null) {
                            return;
                        }
                        try {
                            long serverTime = new JSONObject(t.data.toString()).getLong("timeStamp");
                            SharedPreferencesUtil.commenSave("timeStamp",
                                    String.valueOf(serverTime - System.currentTimeMillis()));
                        } catch (Exception e) {
                            MyLog.e("homeTime: " + e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }, false));
    }
}
