package ixrovik.mimibao.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat calls this screen back (by its fixed name <package>.wxapi.WXPayEntryActivity) after a
 * payment. It passes the result on as an in-app broadcast: action ACTION_WX_PAY with the Int extra
 * WX_PAY_ERR_CODE (0 paid, -1 error, -2 cancelled), which the paying screens (BuyVipActivity,
 * SendRedPageActivity, PrepaidRefillActivity) receive, and closes at once. The SDK intent handling is
 * WXEntryActivity's.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    public static final String ACTION_WX_PAY = "ixrovik.mimibao.wechat.pay";
    public static final String EXTRA_ERR_CODE = "WX_PAY_ERR_CODE";

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The receivers are registered RECEIVER_NOT_EXPORTED; the package keeps the broadcast
            // inside the app.
            Intent result = new Intent(ACTION_WX_PAY);
            result.setPackage(getPackageName());
            result.putExtra(EXTRA_ERR_CODE, resp.errCode);
            sendBroadcast(result);
        }
        finish();
    }
}
