/*
 * Holds one process-wide helper for sharing to Weibo. getInstance installs the SDK with its auth
 * settings on the first call and binds a WbShareHandler to the Activity it is given. share and
 * shareImage each build a WeiboMultiMessage and hand it to that handler. The handler lives in a
 * static field, so getInstance must run before either share method, and a call with another
 * Activity replaces the handler both of them use.
 */
package ixrovik.mimibao.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

@SuppressLint("StaticFieldLeak")
public class WBUtils {
    private static WBUtils instance;

    /**
     * Holds the Activity currently bound; getInstance compares it by reference to decide whether
     * to rebind.
     */
    private Context context;
    private static WbShareHandler wbShareHandler;
    private static SsoHandler ssoHandler;
    private static final String WB_INFO = "wb_info";

    public WbShareHandler getWbShareHandler() {
        return wbShareHandler;
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }


    /**
     * The first call's context must be an Activity; a later call with a different Activity
     * rebuilds the handler for that Activity. ssoHandler is not assigned here.
     */
    public static WBUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WBUtils();
            WbSdk.install(context, new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.sharesdk.cn", ""));
            bindHandler(context);
        } else if (context instanceof Activity && instance.context != context) {
            bindHandler(context);
        }
        return instance;
    }

    /**
     * Builds the share handler for this Activity.
     */
    private static void bindHandler(Context context) {
        instance.context = context;
        wbShareHandler = new WbShareHandler((Activity) context);
        // Runs on each binding, so every new handler is registered before share or shareImage uses
        // it.
        wbShareHandler.registerApp();
        wbShareHandler.setProgressColor(0xFF33B5E5);
    }

    public void share(String title,String content,String url){
        WeiboMultiMessage message = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.title = title;
        textObject.actionUrl = url;
        // With title "A", content "B" and url "u", description becomes "A  u" and text becomes "AB
        // u"; content appears only in text.
        textObject.description = title + "  " + url;
        textObject.text = title + content + "   " + url;
        message.textObject = textObject;
        wbShareHandler.shareMessage(message, false);

    }


    /**
     * Sends the same text fields as share, plus the bitmap wrapped in an ImageObject.
     */
    public void shareImage(String title,String content, String url, Bitmap bitmap) {
        WeiboMultiMessage message = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.title = title ;
        textObject.actionUrl = url;
        textObject.description = title +"  "+ url;
        textObject.text =title + content + "   " + url;

        message.textObject = textObject;

        ImageObject imageObj = new ImageObject();
        imageObj.setImageObject(bitmap);
        message.imageObject = imageObj;


        wbShareHandler.shareMessage(message, false);

    }
}
