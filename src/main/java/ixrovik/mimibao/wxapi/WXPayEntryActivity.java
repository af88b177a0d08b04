package ixrovik.mimibao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ixrovik.mimibao.utils.WXUtils;

/**
 * WeChat calls this screen back (by its fixed name <package>.wxapi.WXPayEntryActivity) after a
 * payment. It passes the result on as an in-app broadcast: action ACTION_WX_PAY with the Int extra
 * WX_PAY_ERR_CODE (0 paid, -1 error, -2 cancelled), which the paying screens (BuyVipActivity,
 * SendRedPageActivity, PrepaidRefillActivity) receive, and closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String ACTION_WX_PAY = "ixrovik.mimibao.wechat.pay";
    public static final String EXTRA_ERR_CODE = "WX_PAY_ERR_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXUtils.getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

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
