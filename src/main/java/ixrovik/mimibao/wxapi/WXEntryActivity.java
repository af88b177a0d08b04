/*
 * Every launch, whether new or a re-delivered intent, goes through handle, which gives the intent
 * to the API object from WXUtils. When that object recognises the intent it calls back onReq or
 * onResp on this activity. Each path ends in finish, so the screen never stays open. Login results
 * leave through WXUtils.onLoginResult, and share results leave through toasts and ShareUtils.
 */
package ixrovik.mimibao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ixrovik.mimibao.utils.ShareUtils;
import ixrovik.mimibao.utils.WXUtils;

/**
 * WeChat calls this screen back (by its fixed name <package>.wxapi.WXEntryActivity) after a login
 * or a share. A login code goes to WXUtils' pending listener; a successful share raises the share
 * count of the stored packet. The screen has no content and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent so that a later getIntent returns the intent just delivered.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When handleIntent returns false, no onReq or onResp will follow, so the screen has to
        // finish here.
        if (!WXUtils.getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not acted on, and the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because the type was checked as COMMAND_SENDAUTH.
                WXUtils.onLoginResult(((SendAuth.Resp) resp).code);
            } else {
                // A failed or cancelled login is still reported, with null in place of a code.
                WXUtils.onLoginResult(null);
                toast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消微信授权"
                        : resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED ? "微信授权被拒绝"
                        : "微信授权失败，请重试");
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                toast("分享成功");
                // The count rises only on ERR_OK, not on a cancelled or failed share.
                ShareUtils.addShareNum();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                toast("分享取消");
            } else {
                toast("分享失败");
            }
        }
        // Reached for every response type, including types neither branch handles.
        finish();
    }

    private void toast(String text) {
        // The application context lets the toast stay on screen after this activity finishes right
        // after showing it.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
