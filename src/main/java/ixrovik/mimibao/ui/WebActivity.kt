package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView

import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_web.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.Utils

class WebActivity : ToolsBaseActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        findViewById<ImageView>(R.id.iv_left).onClick {
            finish()
        }

        // getStringExtra returns null when an extra is absent, so both values can be null.
        val strTitle = intent.getStringExtra("title")
        val strUrl = intent.getStringExtra("content")
        findViewById<TextView>(R.id.tv_title).text = strTitle
        webView.setVerticalScrollbarOverlay(true)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setSupportZoom(true)
        webView.getSettings().setBuiltInZoomControls(false)
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setDomStorageEnabled(true)
        // The app cache limit is 8 * 1024 * 1024 = 8,388,608 bytes, and the cache is stored under
        // the app's own cache directory set just below.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024)
        val appCacheDir = applicationContext.cacheDir
        val cacheDirPath = appCacheDir.absolutePath

        webView.getSettings().setAppCachePath(cacheDirPath)
        webView.getSettings().setAllowFileAccess(true)
        webView.getSettings().setDatabaseEnabled(true)
        webView.getSettings().setAppCacheEnabled(true)

        webView.webChromeClient = com.tencent.smtt.sdk.WebChromeClient()
        webView.loadUrl(strUrl)
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // cancel() stops loading a page whose certificate check failed instead of
                // proceeding with it.
                handler!!.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                MyLog.i("得到的链接为:" + url)
                // Meituan links are handed to the Meituan app when it is installed
                if (url!!.startsWith("imeituan://")) {
                    if (Utils.isInstalled(this@WebActivity, "com.sankuai.meituan")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        view!!.context.startActivity(intent)
                        // Returning true marks the URL as handled, so the WebView does not try to
                        // load the custom scheme itself.
                        return true
                    } else {
                        // The toast tells the user the app is not installed and asks them to
                        // install it and retry; the URL then falls through to the super call.
                        toast("暂未安装美团，请安装后再试")
                    }
                } else {
                    // Ordinary links are loaded in this same WebView, so the user stays inside the
                    // activity.
                    view!!.loadUrl(url);
                }



                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // For example, after following two links inside the page, the first two back presses
        // return to earlier pages and only the third reaches super and closes the activity.
        if (keyCode === KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            // Loading is stopped and history, cache (including disk files, because of true) and
            // form data are cleared, then about:blank is loaded and timers are paused before
            // destroy releases the view.
            webView.stopLoading()
            webView.clearHistory()
            webView.clearCache(true)
            webView.clearFormData()
            webView.loadUrl("about:blank")
            webView.pauseTimers()
            webView.destroy()
        }
    }
}
