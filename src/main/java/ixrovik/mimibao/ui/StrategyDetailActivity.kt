/*
 * Shows a web page in a WebView whose URL comes from the "content" extra, which StrategyActivity
 * fills with a menu item's bigImg.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.webkit.WebSettings

import kotlinx.android.synthetic.main.activity_strategy_detail.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter

class StrategyDetailActivity : ToolsBaseActivity() {

    override fun getContentLayoutId(): Int {
        return R.layout.activity_strategy_detail
    }

    override fun isBindEventBus() = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        iv_left.onClick {
            finish()
        }
        // Scrollbars are drawn over the page content instead of taking width from it.
        webview.setVerticalScrollbarOverlay(true)
        // JavaScript is enabled so that pages relying on scripts render.
        webview.settings.javaScriptEnabled = true
        // 设置是否支持缩放
        webview.settings.setSupportZoom(true)
        // 设置是否使用内置缩放机制,必须与setSupportZoom方法配合使用
        webview.settings.builtInZoomControls = false
        webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // 自适应屏幕,调整网页
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
        // 设置支持DomStorage
        webview.settings.domStorageEnabled = true
        // The starting intent must carry extras, because of the !!, and "content" is used as the
        // page URL.
        webview.loadUrl(intent.extras!!.getString("content"))
    }


}
