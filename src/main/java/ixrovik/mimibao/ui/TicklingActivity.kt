/*
 * Shows a feedback screen: a text box capped at 400 characters whose text is posted to the
 * feedback API, plus an embedded web view that opens a support page. init wires the input, submit
 * and web view, and sends the user's name, avatar, ID and client tag as a URL-encoded POST body.
 * Back presses step through web history before leaving, and onDestroy tears the web view down.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent

import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_tickling.*

import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.sdk15.listeners.textChangedListener
import org.jetbrains.anko.toast

import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.Utils
import java.net.URLEncoder

class TicklingActivity : ToolsBaseActivity() {
    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_tickling
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        iv_left.onClick {
            finish()
        }
        // Live counter. If text goes over 400 (for example a paste giving 450), it is cut to the
        // first 400 characters; setText runs this listener again, so the counter then reads
        // 400/400.
        et_comment.textChangedListener {
            onTextChanged { charSequence, _, _, _ ->
                tv_num.text = charSequence!!.length.toString() + "/400"
                if (charSequence.length > 400) {
                    toast("最大只能输入400字")
                    et_comment.setText(charSequence.subSequence(0, 400))
                }
            }

        }
        tv_submit.onClick {
            // Only an empty box is rejected; text of spaces alone still gets sent.
            if (et_comment.text.toString().length == 0) {
                toast("内容不能为空")
                return@onClick
            }
            // These keys are the form fields of the feedback request.
            val map: HashMap<String, String> = hashMapOf()
            map.put("userId", InfoUtils.getID())
            map.put("feedbackInformation", et_comment.text.toString())
            HttpMethods.getInstance().systemFeedBack(map, ProgressSubscriber(this@TicklingActivity,
                    object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                        override fun onNext(data: BaseModel<User>?) {
                            // The screen closes only on success; otherwise the server's message is
                            // shown and the text stays for another try.
                            if (data!!.isSuccess) {
                                toast("反馈成功")
                                finish()
                            } else {
                                toast(data.msg)
                            }
                        }

                        override fun onError(e: Throwable?) {

                        }
                    }, false))
        }
        wb.settings.javaScriptEnabled = true
        wb.settings.domStorageEnabled = true
        // Dots are stripped from the package name, so "a.b.c" becomes "abc" and clientVersion
        // becomes "2abc".
        val packageName = Utils.packageName(MyApplication.context).replace(".", "")
        val userId = InfoUtils.getID()
        val nickname = InfoUtils.getcustomerName()
        val avatar = InfoUtils.getcustomerHeadimg()
        val clientVersion = 2.toString() + packageName
        // Each value goes through formValue, so a null profile field is sent as the text "null",
        // encoded.
        var content = "nickname=" + formValue(nickname) + "&avatar=" + formValue(avatar) + "&openid=" + formValue(userId) + "&clientVersion=" + formValue(clientVersion)
        wb.setVerticalScrollbarOverlay(true)
        wb.settings.javaScriptEnabled = true//设置支持JavaScript脚本
        wb.settings.setSupportZoom(true)//支持缩放
        wb.settings.builtInZoomControls = false//隐藏缩放工具
        wb.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        wb.settings.useWideViewPort = true//支持 viewport 宽度
        wb.settings.loadWithOverviewMode = true//是否使用概述模式加载
        wb.settings.domStorageEnabled = true//开启 DOM Storage API 功能。
        // 8 * 1024 * 1024 = 8388608 bytes.
        wb.settings.setAppCacheMaxSize(8 * 1024 * 1024.toLong())//缓存空间 bytes
        val cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath()
        wb.settings.setAppCachePath(cacheDirPath)
        wb.settings.allowFileAccess = true
        wb.settings.databaseEnabled = true
        wb.settings.setAppCacheEnabled(true)
        wb.setWebChromeClient(WebChromeClient())
        // The encoded form string is sent as the POST body of the first page load.
        wb.postUrl("https://support.qq.com/product/YOUR_PRODUCT_ID", content.toByteArray())
        wb.setWebViewClient(object : WebViewClient() {
            // Each link the page opens is either handed to another app or loaded in this same
            // view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                if (url == null) return false
                MyLog.i("获取到的链接为" + url!!)
                try {

                    if (url!!.startsWith("weixin://")) { //如果是weixin://wap/pay?xxxxx
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse(url))
                        view!!.context
                                .startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }

                // Any other link loads here, so back presses can return through it.
                view!!.loadUrl(url)
                return true
            }
        })

    }

    /**
     * While the web view has history, Back goes one page back instead of closing the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && wb.canGoBack()) {
            wb.goBack()
            return true

        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Turns any value into its text and URL-encodes it as UTF-8 for the form body.
     */
    private fun formValue(value: Any?): String {
        return URLEncoder.encode(value.toString(), "UTF-8")
    }

    /**
     * The page is stopped, cleared and set to blank before destroy, so no loading or stored data
     * lasts past the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (wb != null) {
            wb.stopLoading()
            wb.clearHistory()
            wb.clearCache(true)
            wb.clearFormData()
            wb.loadUrl("about:blank")
            wb.pauseTimers()
            wb.destroy()
        }
    }


}
