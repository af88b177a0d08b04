/*
 * At process start, stores itself in static fields for app-wide access and then initializes a
 * chain of SDKs in a fixed order. These are the device-identifier SDK, Fresco, the Baidu map SDK,
 * CrashReport, JPush, the GDT ad manager, MQConfig, BaseAlibabaSDK, QbSdk and TTAdSdk. It then
 * wraps the default uncaught-exception handler. The class is also the IIdentifierListener passed
 * to MdidSdkHelper.InitSdk, so the identifiers requested in callFromReflect come back through
 * OnSupport and are logged. Most SDK calls read the static context, so onCreate assigns it before
 * any of them run.
 */
package ixrovik.mimibao

import android.annotation.SuppressLint
import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import cn.jpush.android.api.JPushInterface

import com.alibaba.sdk.android.BaseAlibabaSDK
import com.alibaba.sdk.android.callback.InitResultCallback
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.facebook.drawee.backends.pipeline.Fresco
import com.meiqia.core.callback.OnInitCallback
import com.meiqia.meiqiasdk.util.MQConfig
import com.qq.e.comm.managers.GDTADManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk

import java.util.concurrent.TimeoutException

import ixrovik.mimibao.utils.MyLog

class MyApplication : MultiDexApplication(), IIdentifierListener {
    companion object {
        /**
         * The getter is renamed for the JVM so it does not clash with the getContext() function
         * declared below, which has the same JVM signature.
         */
        @SuppressLint("StaticFieldLeak")
        @get:JvmName("context")
        var context: Context? = null
            private set

        /**
         * Non-null accessor that throws if called before onCreate has assigned context.
         */
        fun getContext(): Context = context!!

        var myApplication: MyApplication? = null
            private set
    }

    /**
     * Callback from the identifier SDK. It logs the support flag and the OAID, VAID and AAID
     * values, one per line.
     */
    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        // If the supplier is null, nothing is logged, not even the support flag.
        supplier ?: return
        val oaid = supplier.oaid
        val vaid = supplier.vaid
        val aaid = supplier.aaid
        val sb = StringBuilder()
        sb.append("support: ").append(if (isSupport) "true" else "false")
                .append("\n")
        sb.append("OAID: ").append(oaid).append("\n")
        sb.append("VAID: ").append(vaid).append("\n")
        sb.append("AAID: ").append(aaid).append("\n")
        MyLog.i("获取得到的数据为"+sb.toString())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate runs, so classes loaded there can be
        // found.
        MultiDex.install(this)
    }

    private fun callFromReflect(cxt: Context) {
        // Passing this as the listener routes the identifier results to OnSupport.
        var errCode = MdidSdkHelper.InitSdk(cxt, true, this)
        // Each error code listed here gets its own log message. Any other return value is not
        // logged.
        when (errCode) {
            1008611 -> {
                MyLog.i("不支持的设备厂商")
            }
            1008612 -> {
                MyLog.i("不支持的设备")
            }
            1008613 -> {
                MyLog.i("加载配置文件出错")
            }
            1008615 -> {
                MyLog.i("反射调用出错")
            }
            else -> {
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Both static fields are set first because every later call reads context or uses
        // context!!.
        context = this
        myApplication = this

        // The library entry is initialized before callFromReflect invokes MdidSdkHelper.InitSdk.
        JLibrary.InitEntry(context)
        callFromReflect(context!!)

        Fresco.initialize(this)  //这个是开发前要自己加进去的
        // Coordinates are set to GCJ02 right after the map SDK is initialized.
        SDKInitializer.initialize(context)
        //设置使用的坐标类型
        SDKInitializer.setCoordType(CoordType.GCJ02)
        //        bugly初始化
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true)
        //极光推送
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        // 初始化极光推送
        JPushInterface.init(context);
        //广点通
        GDTADManager.getInstance().initWith(context, "YOUR_GDT_APP_ID")
        /**
         * 美洽初始化
         */
        MQConfig.init(this, "YOUR_MEIQIA_APP_KEY", object : OnInitCallback {
            // Neither MQConfig init outcome is acted on, and startup continues either way.
            override fun onSuccess(clientId: String?) {}

            override fun onFailure(code: Int, message: String?) {}
        })

        // The client-avatar flag is set after MQConfig.init has been called.
        MQConfig.isShowClientAvatar = true // 显示用户头像


        //阿里百川
        var initResultCallback = object : InitResultCallback {
            override fun onSuccess() {

            }

            override fun onFailure(code: Int, message: String?) {
            }
        }
        // The init is asynchronous, so onCreate does not wait for the result callbacks.
        BaseAlibabaSDK.asyncInit(context, initResultCallback)
        //阿里百川结束

        val preInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5: Boolean) {
                // x5內核初始化完成的回调
            }

            override fun onCoreInitFinished() {
            }
        }
        // The preInit callbacks are empty, and initAD runs right after this call without waiting
        // for them.
        QbSdk.preInit(context, preInitCallback)
//广告
        initAD()

        // 忽略 FinalizerWatchdogDaemon 的超时异常，其余交给原有处理器
        val default = Thread.getDefaultUncaughtExceptionHandler() as Thread.UncaughtExceptionHandler
        // The previous handler is captured just before this call, so whichever handler the earlier
        // init calls left in place stays in the chain. Replacing it without that capture would
        // leave all other crashes unhandled.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val isWdEx = t.name == "FinalizerWatchdogDaemon" && e is TimeoutException
            if (!isWdEx) {
                // Every other exception is forwarded unchanged to the handler captured earlier.
                default.uncaughtException(t, e)
            }
        }
    }

    private fun initAD() {
        // Configures TTAdSdk with a TextureView for video playback and an app name for download
        // notifications. It also enables notifications, landing pages on the lock screen, debug
        // logging and multi-process support.
        TTAdSdk.init(context,
                TTAdConfig.Builder()
                        .appId("YOUR_TT_APP_ID")
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName("米米包") //用于SDK显示下载消息通知栏和下载管理中
                        .titleBarTheme(1) //落地页主题
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                        .supportMultiProcess(true)
                        .build())
    }
}
