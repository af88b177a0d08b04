/*
 * Shows a web page whose title, URL and type arrive as Intent extras, in a com.tencent.smtt
 * WebView set up for JavaScript, zoom, wide viewport and local storage and caching. init wires the
 * back button, applies every setting and loads the URL. When type is "1" it also hands the same
 * URL to AppLinkService. jumpUrl decides how one URL is handled: a non-http scheme is opened
 * natively, either through AppLinkService for tbopen or as a parsed Intent, and an http URL is
 * loaded into the given view.
 */
package ixrovik.mimibao.ui

import android.content.Intent
import android.text.TextUtils
import com.alibaba.sdk.android.AppLinkService
import com.alibaba.sdk.android.BaseAlibabaSDK
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_web_shop.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter

class WebShopActivity:ToolsBaseActivity() {
    override fun init() {
        iv_left.onClick {
            finish()
        }
        // getStringExtra returns null for an absent extra, and "content" carries the page URL.
        val title=intent.getStringExtra("title")
        val url=intent.getStringExtra("content")
        val type=intent.getStringExtra("type")
        tv_title.text=title
        webView.setVerticalScrollbarOverlay(true)
        //设置webview属性，可以让页面支持js脚本
        webView.getSettings().setJavaScriptEnabled(true)

        webView.getSettings().setSupportZoom(true)
        webView.getSettings().setBuiltInZoomControls(false)

        //设置网页布局类型：
        // 1、LayoutAlgorithm.NARROW_COLUMNS ： 适应内容大小
        // 2、LayoutAlgorithm.SINGLE_COLUMN : 适应屏幕，内容将自动缩放

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        // Together with overview mode below, the page is laid out at its own viewport width and
        // zoomed out to fit the screen on first load.
        webView.getSettings().setUseWideViewPort(true)

        webView.getSettings().setLoadWithOverviewMode(true)

        webView.getSettings().setDomStorageEnabled(true)

        //设置应用缓存的大小
        webView.getSettings().setAppCacheMaxSize((8 * 1024 * 1024).toLong())

        //获取应用程序缓存到本地目录的路径
        val dist = applicationContext.cacheDir.absolutePath
        webView.getSettings().setAppCachePath(dist)

        // Pages keep DOM storage, database and app cache, but file access is turned off.
        webView.getSettings().setAllowFileAccess(false)
        webView.getSettings().setDatabaseEnabled(true)

        //开启appcache缓存功能
        webView.getSettings().setAppCacheEnabled(true)
        webView.setWebChromeClient(WebChromeClient())

        webView.loadUrl(url)
        // The string comparison is null-safe in Kotlin, so a missing type simply skips the jump,
        // and the page has already been loaded either way.
        if(type=="1"){
            val service = BaseAlibabaSDK.getService(AppLinkService::class.java)
            val map = HashMap<String, String>()
            map["isv_code"] = "home"
            map["pid"] = "YOUR_TAOBAO_PID"
            map["back_url"] = "tbopen://m.sdk.com"
            service.jumpTBURI(this, url, map)

        }
    }




    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_web_shop
    }
    /**
     * Returns true when the URL was dealt with here (an Intent was started, it was loaded into
     * view, or handling failed) and false when it is left alone.
     */
    private fun jumpUrl(view: WebView?, url: String?):Boolean{
        try {
            //如果不是http或者https协议走原生
            if (!TextUtils.isEmpty(url) && !url!!.startsWith("http") && !url!!.startsWith("https")) {
                if (url!!.startsWith("tbopen")){
                    val service = BaseAlibabaSDK.getService(AppLinkService::class.java)
                    val map = HashMap<String, String>()
                    map["isv_code"] = "home"
                    map["pid"] = "YOUR_TAOBAO_PID"
                    map["back_url"] = "tbopen://m.sdk.com"
                    // The tbopen URL's own target is not used: a fixed page is opened with the
                    // same parameter map, and false is returned.
                    service.jumpTBURI(this, "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_TAOBAO_PID", map)
                    return false
                }
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing the component and adding CATEGORY_BROWSABLE make the system resolve the
                // Intent from its URI rather than from any explicit component named in the string.
                intent.component = null
                startActivity(intent)
                return true
            }
        }catch (e:Exception){
            e.printStackTrace()
            return true
        }

        // An empty URL contains neither string and returns false, while any URL containing "http"
        // is loaded into the passed view.
        if (!url!!.contains("http")&&!url!!.contains("https")){
            return false
        }else {
            view!!.loadUrl(url)
            return true
        }
    }
}
