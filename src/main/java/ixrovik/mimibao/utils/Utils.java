package ixrovik.mimibao.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ixrovik.mimibao.http.ApiHttpClient;
import ixrovik.mimibao.http.HttpLog;
import ixrovik.mimibao.mvp.model.Navigation;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * General helpers: units, opening other apps, version name, upload names, the login public key,
 * WeChat share links and map navigation.
 */
public class Utils {

    /**
     * WeChat official-account app id used for the web authorisation of shared links (wxShareUrl).
     */
    private static final String WX_MP_APP_ID = "YOUR_WX_MP_APP_ID";
    /**
     * Tencent map developer key, required as "referer" by the Tencent map app's URI scheme.
     */
    private static final String QQ_MAP_KEY = "YOUR_QQ_MAP_KEY";

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String QQ_MAP_PACKAGE = "com.tencent.map";
    private static final String GAODE_MAP_PACKAGE = "com.autonavi.minimap";

    private static OkHttpClient keyClient;

    public static int dp2px(int dp, Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Starts intent (a browser link, app scheme, dialer...) and toasts when no app can handle it.
     */
    public static void jumpWeb(Intent intent, Context context) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该链接的应用", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, "无法打开该链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The app's version name, e.g. "1.2.3" ("" when it cannot be read).
     */
    public static String packageName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Qiniu key for an uploaded picture: "rp-s-m-{userId}-{millis}-{5 random digits}-{type}-{file
     * name}", e.g. "rp-s-m-5165-1557127757362-81566-2-logo.png". type 1 = avatar, 2 = task/post
     * pictures. Characters other than letters, digits, '.', '_' and '-' in the file name become '_',
     * because the key is appended to the CDN address as it is.
     */
    public static String uploadImgName(int type, File file) {
        String name = file.getName().replaceAll("[^A-Za-z0-9._-]", "_");
        int random = 10000 + new Random().nextInt(90000);
        return "rp-s-m-" + InfoUtils.getID() + "-" + System.currentTimeMillis() + "-" + random + "-" + type + "-" + name;
    }

    /**
     * Fetches the server's RSA public key (home/publicKey, signed by HttpLog like every request) and
     * posts Message(what = 1, obj = the response JSON text) to handler: {"status":"1","data":
     * {"publicKey":..., "keyId":...}} on success. When the request fails or the answer lacks those
     * fields, obj is {"status":"0","msg":...}, which the login screens answer with a retry dialog.
     * Blocking: call it from a worker thread.
     */
    public static void getPublicKey(Handler handler) {
        String result;
        try {
            Request request = new Request.Builder()
                    .url(ApiHttpClient.HOST_URL + ApiHttpClient.PUBLIC_KEY_URL)
                    .post(new FormBody.Builder().build())
                    .build();
            Response response = getKeyClient().newCall(request).execute();
            try {
                result = response.body() == null ? "" : response.body().string();
            } finally {
                response.close();
            }
            JSONObject json = new JSONObject(result);
            if ("1".equals(json.getString("status"))) {
                JSONObject data = new JSONObject(json.getString("data"));
                data.getString("publicKey");
                data.getString("keyId");
            }
        } catch (Exception e) {
            MyLog.e("getPublicKey failed: " + e);
            JSONObject failure = new JSONObject();
            try {
                failure.put("status", "0");
                failure.put("msg", "获取公钥失败");
            } catch (Exception ignored) {
            }
            result = failure.toString();
        }
        handler.sendMessage(Message.obtain(handler, 1, result));
    }

    private static synchronized OkHttpClient getKeyClient() {
        if (keyClient == null) {
            keyClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLog())
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return keyClient;
    }

    /**
     * Link shared to WeChat: the page is opened through WeChat's web authorisation (scope
     * snsapi_userinfo), which then redirects to url with a code, so the landing page (e.g.
     * home/login/wechatpnwithinfo) knows the WeChat user who opened it.
     */
    public static String wxShareUrl(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        try {
            return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + WX_MP_APP_ID
                    + "&redirect_uri=" + URLEncoder.encode(url, "UTF-8")
                    + "&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect";
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Whether GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Puts text on the clipboard; false when that fails.
     */
    public static boolean copy(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean haveBaiduMap(Context context) {
        return isInstalled(context, BAIDU_MAP_PACKAGE);
    }

    public static boolean haveQQMap(Context context) {
        return isInstalled(context, QQ_MAP_PACKAGE);
    }

    public static boolean haveGaoDeMap(Context context) {
        return isInstalled(context, GAODE_MAP_PACKAGE);
    }

    /**
     * Driving route to the packet in the Baidu map app. Packet coordinates are GCJ-02 (the app
     * locates with coorType "gcj02"), which the URI declares.
     */
    public static void goBaiduMap(Activity activity, Navigation navigation) {
        String uri = "baidumap://map/direction?destination=name:" + encode(navigation.address)
                + "|latlng:" + navigation.lat + "," + navigation.lng
                + "&coord_type=gcj02&mode=driving&src=andr." + activity.getPackageName();
        openMap(activity, uri, BAIDU_MAP_PACKAGE);
    }

    public static void goQQMap(Activity activity, Navigation navigation) {
        String uri = "qqmap://map/routeplan?type=drive&to=" + encode(navigation.address)
                + "&tocoord=" + navigation.lat + "," + navigation.lng + "&referer=" + QQ_MAP_KEY;
        openMap(activity, uri, QQ_MAP_PACKAGE);
    }

    public static void goGaoDe(Activity activity, Navigation navigation) {
        String uri = "androidamap://route?sourceApplication=" + encode(activity.getPackageName())
                + "&dlat=" + navigation.lat + "&dlon=" + navigation.lng
                + "&dname=" + encode(navigation.address) + "&dev=0&t=0";
        openMap(activity, uri, GAODE_MAP_PACKAGE);
    }

    private static void openMap(Activity activity, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        jumpWeb(intent, activity);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
