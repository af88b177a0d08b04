package ixrovik.mimibao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * WeChat open SDK wrapper: login (authorisation code), sharing links, pictures and the mini program
 * card, app payment and opening a mini program. Screens call rigist() before using it. WeChat
 * answers through ixrovik.mimibao.wxapi.WXEntryActivity (login, share) and WXPayEntryActivity (pay,
 * which broadcasts the result).
 */
public class WXUtils {

    /**
     * WeChat open-platform app id of this app.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private static final int THUMB_SIZE = 150;
    /**
     * Link and picture thumbnails must stay under 32 KB for older WeChat versions.
     */
    private static final int THUMB_LIMIT = 32 * 1024;
    private static final int MINI_PROGRAM_THUMB_LIMIT = 128 * 1024;

    private static IWXAPI api;
    private static Context appContext;
    private static LoginListener loginListener;

    /**
     * Receives the result of login().
     */
    public interface LoginListener {
        /**
         * The authorisation code of a successful login; the server exchanges it for the user.
         */
        void getCode(String code);

        /**
         * Kept for the callers' listeners; the token is obtained by the server from the code, so
         * WXUtils does not call it.
         */
        void getToken(String url);
    }

    /**
     * Creates the SDK handle and registers the app id with WeChat (once per process).
     */
    public static void rigist(Activity activity) {
        if (activity != null) {
            getApi(activity);
        }
    }

    /**
     * The SDK handle, created on first use (the wxapi activities may be started by WeChat in a fresh
     * process).
     */
    public static synchronized IWXAPI getApi(Context context) {
        if (api == null) {
            appContext = context.getApplicationContext();
            api = WXAPIFactory.createWXAPI(appContext, APP_ID, true);
            api.registerApp(APP_ID);
        }
        return api;
    }

    /**
     * Asks WeChat for an authorisation code; listener.getCode gets it when the user agrees.
     */
    public static void login(LoginListener listener) {
        if (!ready()) {
            return;
        }
        loginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "mimibao_login";
        api.sendReq(req);
    }

    /**
     * Called by WXEntryActivity when the authorisation ends: passes a non-empty code to the pending
     * listener, and forgets the listener either way.
     */
    public static void onLoginResult(String code) {
        LoginListener listener = loginListener;
        loginListener = null;
        if (listener != null && code != null && !code.isEmpty()) {
            listener.getCode(code);
        }
    }

    /**
     * Shares a web link with title, description and thumbnail.
     *
     * @param isSession true: to a chat; false: to Moments
     */
    public static void share(String url, String title, String content, Bitmap thumb, boolean isSession) {
        if (!ready()) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = content;
        if (thumb != null) {
            msg.thumbData = toJpeg(thumb, THUMB_SIZE, THUMB_LIMIT);
        }
        send("webpage", msg, isSession);
    }

    /**
     * Shares a picture.
     *
     * @param isSession true: to a chat; false: to Moments
     */
    public static void shareImage(Bitmap bitmap, boolean isSession) {
        if (!ready() || bitmap == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = toJpeg(bitmap, THUMB_SIZE, THUMB_LIMIT);
        send("img", msg, isSession);
    }

    /**
     * Shares the mini program card described by the server (user/addNewUser): userName (the mini
     * program's original id), path, webpageUrl (page for WeChat versions without mini programs),
     * title, description. thumb is the card picture.
     */
    public static void shareMiniApp(JSONObject obj, byte[] thumb) {
        if (!ready()) {
            return;
        }
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = opt(obj, "webpageUrl", "url");
        miniProgram.userName = opt(obj, "userName", "username");
        miniProgram.path = opt(obj, "path");
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = opt(obj, "title");
        msg.description = opt(obj, "description");
        if (thumb != null) {
            if (thumb.length > MINI_PROGRAM_THUMB_LIMIT) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                thumb = bitmap == null ? null : toJpeg(bitmap, 500, MINI_PROGRAM_THUMB_LIMIT);
            }
            msg.thumbData = thumb;
        }
        send("miniProgram", msg, true);
    }

    /**
     * Starts WeChat app payment with the order the server signed. Accepts WeChat's own field names
     * (appid, partnerid, prepayid, noncestr, timestamp, package, sign) or their camel-case forms.
     * The result comes back through WXPayEntryActivity.
     */
    public static void toPay(JSONObject json) {
        if (!ready()) {
            return;
        }
        PayReq req = new PayReq();
        req.appId = opt(json, "appid", "appId");
        if (req.appId.isEmpty()) {
            req.appId = APP_ID;
        }
        req.partnerId = opt(json, "partnerid", "partnerId");
        req.prepayId = opt(json, "prepayid", "prepayId");
        req.nonceStr = opt(json, "noncestr", "nonceStr");
        req.timeStamp = opt(json, "timestamp", "timeStamp");
        req.packageValue = opt(json, "package", "packageValue");
        if (req.packageValue.isEmpty()) {
            req.packageValue = "Sign=WXPay";
        }
        req.sign = opt(json, "sign", "paySign");
        api.sendReq(req);
    }

    /**
     * Opens a mini program.
     *
     * @param userName the mini program's original id ("gh_...")
     * @param path     page path inside it; empty opens its home page
     */
    public static void jumpMiniProgram(String userName, String path) {
        if (!ready()) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    private static void send(String type, WXMediaMessage msg, boolean isSession) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * False (with a toast when WeChat is missing) unless rigist() ran and WeChat is installed.
     */
    private static boolean ready() {
        if (api == null) {
            return false;
        }
        if (!api.isWXAppInstalled()) {
            Toast.makeText(appContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * JPEG of bitmap scaled to at most maxSide pixels, on white (for transparent logos), with the
     * quality lowered until it fits limit bytes.
     */
    private static byte[] toJpeg(Bitmap bitmap, int maxSide, int limit) {
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap thumb = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumb);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, w, h, true), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > limit && quality > 10);
        thumb.recycle();
        return out.toByteArray();
    }

    /**
     * The first non-empty value among names, or "".
     */
    private static String opt(JSONObject json, String... names) {
        for (String name : names) {
            String value = json.optString(name, "");
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
