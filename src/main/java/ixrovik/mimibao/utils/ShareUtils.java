package ixrovik.mimibao.utils;

import java.util.HashMap;

import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.mvp.model.BaseModel;
import rx.Subscriber;

/**
 * Share counting. Screens that share a red packet store its id with InfoUtils.savePacketId before
 * opening the share dialog; every successful share then raises that packet's forwarding count.
 */
public class ShareUtils {

    /**
     * Sends packet/updateForwardingNum for the stored packet id; does nothing when no id is stored.
     * The result is not shown.
     */
    public static void addShareNum() {
        String packetId = InfoUtils.getPacketId();
        if (packetId == null || packetId.isEmpty()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("packetId", packetId);
        HttpMethods.Companion.getInstance().updateShareNum(map, new Subscriber<BaseModel<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("updateShareNum failed: " + e);
            }

            @Override
            public void onNext(BaseModel<String> result) {
                MyLog.i("updateShareNum: " + (result == null ? null : result.msg));
            }
        });
    }
}
