/*
 * Shows the invite page: a bundled background image in a WebView, a back button, a share button
 * that opens ShareFragment and an invite button that opens EarningsListActivity. Share results
 * come back by two paths. onNewIntent takes Weibo results when the Weibo client reopens this
 * activity. onActivityResult forwards QQ and QZone results to the Tencent SDK and also passes the
 * data to the Weibo handler. Both Weibo paths toast the outcome, and only the onActivityResult
 * path counts a successful share through ShareUtils.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings

import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.Tencent

import kotlinx.android.synthetic.main.activity_invite_friend2.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.ShareUtils
import ixrovik.mimibao.utils.WBUtils

class InviteFriend2Activity : ToolsBaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        iv_left.onClick {
            finish()
        }
        // The fragment is shown under the tag "shareFragment", which onActivityResult later uses
        // to find it and reach its QQ listener.
        iv_share.onClick {
            val shareFragment = ShareFragment()
            val arguments = Bundle()
            arguments.putString("type", "2")
            // The link and the separate agentId argument carry the same InfoUtils.getID() value.
            arguments.putString("shareUrl", "https://api.example/xl-interface/home/web/shareLogin?agentId=" + InfoUtils.getID())
            arguments.putString("agentId", InfoUtils.getID())
            arguments.putString("shareTitle", resources.getString(R.string.share_title))
            arguments.putString("shareContent", resources.getString(R.string.share_content))
            shareFragment.arguments = arguments
            shareFragment.show(supportFragmentManager, "shareFragment")
        }
        bt_invite.onClick {
            readyGo(EarningsListActivity::class.java)
        }
        webView.setVerticalScrollbarOverlay(true)
        //支持javascript
        webView.settings.javaScriptEnabled = true
        // 设置可以支持缩放
        webView.settings.setSupportZoom(true)
        // 不显示缩放工具
        webView.settings.builtInZoomControls = false
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        //自适应屏幕
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.domStorageEnabled = true
        // The android_res scheme loads the image straight from the app's resources, and the wide
        // viewport and overview mode set above fit it to the screen width.
        webView.loadUrl("file:///android_res/mipmap/iv_invite_bg2.png")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据
        WBUtils.getInstance(this).wbShareHandler.doResultIntent(intent, object : WbShareCallback {
            override fun onWbShareFail() {
                toast("分享失败")
            }

            override fun onWbShareCancel() {
                toast("分享取消")
            }

            override fun onWbShareSuccess() {
                toast("分享成功")
            }
        })


    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_invite_friend2
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE || requestCode == com.tencent.connect.common.Constants.REQUEST_QZONE_SHARE) {
            // The lookup uses the tag set in the share button handler, and the cast expects that
            // fragment to still be attached when the QQ result arrives.
            val shareFragment = supportFragmentManager.findFragmentByTag("shareFragment") as ShareFragment//activity embed fragment
            Tencent.onActivityResultData(requestCode, resultCode, data, shareFragment.iuListener)
        }
        //微博sdk回调
        WBUtils.getInstance(this).wbShareHandler.doResultIntent(data, object : WbShareCallback {
            override fun onWbShareFail() {
                toast("分享失败")
            }

            override fun onWbShareCancel() {
                toast("分享取消")
            }

            override fun onWbShareSuccess() {
                toast("分享成功")
                ShareUtils.addShareNum()
            }
        })


    }

}
