package ixrovik.mimibao.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 功能描述：QQ工具类
 */
public class QQUtils {
   
    private final static String QQ_INFO = "qq_info";
    private static Tencent tencent;
    private static QQUtils instance;

    /**
     * @param context
     * @return
     * @Description 获取单例
     */
    public static QQUtils getInstance(Context context) {
        // The Tencent instance is created only on the first call, from the first context passed
        // in. Later contexts are ignored.
        if (instance == null) {
            instance = new QQUtils();
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }

        return instance;
    }

    public Tencent getTencent() {

        return tencent;
    }

    /**
     * @param activity
     * @param listener
     * @Description 登录QQ
     */
    public void Login(Activity activity, IUiListener listener) {

        // Login starts only when there is no valid session. With a valid session the listener is
        // not called.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", listener);
        }
    }

    /**
     * @param activity mContext
     * @param url      图片，视频，音乐可以吧url设置为空
     * @param title    窗口名称
     * @param imgUrl   封面图，图片分享可以空，其他是封面
     * @param describe 描述
     * @Description QQ分享
     */
    public void share(final Activity activity, final String url, final String title,
                      final String imgUrl, final String describe, IUiListener mQQlistener) {
        //分享类型
        Bundle params = new Bundle();
        params.putInt("req_type", 1);// 必传
        params.putString("targetUrl", url);//分享的跳转连接
        // Empty optional fields are left out of the bundle instead of being sent as empty strings.
        if (!StringUtils.isEmpty(title)) {
            params.putString("title", title);//窗口名字
        }
        if (!StringUtils.isEmpty(imgUrl)) {
            params.putString("imageUrl", imgUrl); //设置封面
        }
        if (!StringUtils.isEmpty(describe)) {
            params.putString("summary", describe);//描述
        }
        // Sets appName in the bundle passed to shareToQQ.
        params.putString("appName", "米米包");
        tencent.shareToQQ(activity, params, mQQlistener);
    }

    /**
     * @param activity
     * @param url
     * @param mQQListener
     * @Description 分享到QQ空间
     */
    public void shareToCircle(Activity activity, String url, String title, String imgUrl, String describe, IUiListener mQQListener) {

        //分享类型
        Bundle params = new Bundle();
        params.putInt("req_type", 1);// 必传
        params.putString("targetUrl", url);//分享的跳转连接
        if (!StringUtils.isEmpty(title)) {
            params.putString("title", title);//窗口名字
        }
        // For the Qzone share the cover goes in as a string list, whereas shareToQQ above takes a
        // single string. The list holds the caller's cover URL, or the fixed one when none is given.
        ArrayList<String> list = new ArrayList<>();
        list.add(StringUtils.isEmpty(imgUrl) ? "http://img.example/share-logo.png" : imgUrl);
        params.putStringArrayList("imageUrl", list); //设置封面
        if (!StringUtils.isEmpty(describe)) {
            params.putString("summary", describe);//描述
        }
        tencent.shareToQzone(activity, params, mQQListener);
    }

    public void shareToCircleImg(Activity activity, String describe, String imgUrl, IUiListener mQQListener) {


        //分享类型
        Bundle params = new Bundle();
        // publishToQzone also takes imageUrl as a list. Here the list holds exactly one entry.
        params.putInt("req_type", 3);
        params.putString("summary", describe);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imgUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.publishToQzone(activity, params, mQQListener);
    }


    public void shareImage(Activity activity, String url, String imageLocalUrl, IUiListener mQQlistener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("targetUrl", url);//分享的跳转连接
        //分享的图片本地路径
        if (!StringUtils.isEmpty(imageLocalUrl)) {
            params.putString("imageLocalUrl", imageLocalUrl);
        }
        params.putString("appName", "米米包");
        tencent.shareToQQ(activity, params, mQQlistener);
    }
}
