/*
 * Shows a web page in a Tencent X5 WebView, with a title bar, a back button and a progress bar.
 * The title comes from the "title" extra and the address from the "content" extra. init configures
 * the view, attaches a chrome client that drives progressBar and a view client that hands certain
 * URL schemes to external apps through Utils.jumpWeb, then starts the load. When the "flag" extra
 * is false, script injected after each finished page collapses its nav element.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_game.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.LoadingDialog

class GameActivity : ToolsBaseActivity() {
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_game
    }

    private var loadingDialog: LoadingDialog? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        iv_left.onClick {
            finish()
        }
        // url holds the "title" extra, which becomes the header text, and url1 holds the "content"
        // extra, which is the address that gets loaded.
        val url = intent.getStringExtra("title")
        val url1 = intent.getStringExtra("content")
        val url2 = intent.getStringExtra("type")
        // flag defaults to true when the extra is absent, so the navigation-hiding script runs
        // only when a caller explicitly passes false.
        val flag = intent.getBooleanExtra("flag",true)
        tv_title.text = url
        webView.setVerticalScrollbarOverlay(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = false
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.domStorageEnabled = true
        // Caps the application cache at 8 MB (1024 * 1024 * 8 = 8,388,608 bytes), converted to
        // Long for the setter.
        webView.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        // The app cache is stored in the application's own cache directory.
        var appCachePath = applicationContext.cacheDir.absolutePath
        webView.settings.setAppCachePath(appCachePath)
        webView.settings.allowFileAccess = true
        webView.settings.databaseEnabled = true
        webView.settings.setAppCacheEnabled(true)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar is hidden; any lower value shows the bar and copies the value
                // into it, so 40 sets its progress to 40.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                }
            }
        }

        webView.loadUrl(url1)
        webView.webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                // Any certificate error cancels the request, so that page does not load; the
                // handler is dereferenced as non-null.
                sslErrorHandler!!.cancel()
            }

            override fun onPageFinished(webView: WebView?, s: String?) {
                super.onPageFinished(webView, s)
                if (!flag) {
                    // evaluateJavascript exists only from API 19 (KitKat), so on older devices the
                    // navigation stays visible.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Sets the element with id nav to zero height and hides every
                        // swiper-wrapper element inside it.
                        val js = "var nav = document.getElementById('nav');" +
                                "var sw = nav.getElementsByClassName('swiper-wrapper');" +
                                "nav.style = 'height:0';" +
                                "for (var i = 0; i < sw.length; i++) { sw[i].style = 'display:none'; }";
                        webView!!.evaluateJavascript(js, ValueCallback<String> {}) //隐藏页面导航栏
                    }
                }
            }

            // Returning true stops the WebView from loading the URL itself: each recognised scheme
            // either opens an external app or shows a toast, and any other URL falls through to
            // the default handling.
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                MyLog.i("得到的链接为:$url")
                // URLs starting with "alipay" are launched without checking whether a handling app
                // is installed.
                if (url!!.startsWith("alipay")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    Utils.jumpWeb(intent, this@GameActivity)
                    return true
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // Pay links open only when the checked package is installed; otherwise a toast
                    // is shown, and the link is consumed in both cases.
                    if (Utils.isInstalled(this@GameActivity,"com.tencent.mm")){
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    Utils.jumpWeb(intent, this@GameActivity)}
                    else toast("暂未安装微信、请安装后再试")
                    return true
                } else if (url.startsWith("androidamap:")) {
                    if (Utils.isInstalled(this@GameActivity, "com.autonavi.minimap")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        Utils.jumpWeb(intent, this@GameActivity)
                        return true
                    } else {
                        toast("暂未安装高德地图，请安装后再试")
                        return true
                    }
                } else if (url.startsWith("imeituan://")) {
                    if (Utils.isInstalled(this@GameActivity, "com.sankuai.meituan")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        Utils.jumpWeb(intent, this@GameActivity)
                        return true
                    } else {
                        toast("暂未安装美团，请安装后再试")
                        return true
                    }
                }

                return super.shouldOverrideUrlLoading(webView, url)
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the WebView history; only when there is no earlier page
            // does the default handling run.
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The page load is stopped before the view is destroyed.
        if (webView != null) {
            webView.stopLoading()
            webView.destroy()
        }
    }
}
