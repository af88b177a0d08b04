/*
 * Shows the current user's phone-recharge coupons next to a web page named by the launching
 * intent, and lets the user spend a coupon on the number typed into et_phone. Tapping a coupon's
 * button checks that number and opens PayForFragment. Its createOrder callback places an order
 * through buyPhoneCharge, and its payFor callback runs the order string through Alipay's PayTask
 * on a worker thread, with the result coming back to the main thread through handler. A WeChat pay
 * result instead arrives as an in-app broadcast caught by MyReceiver. Each success path ends in
 * changeUI, which refetches the coupon list and the monthly usage counts, and onDestroy undoes the
 * receiver registration and the WebView made in init.
 */
package ixrovik.mimibao.ui

import android.content.IntentFilter
import androidx.core.content.ContextCompat
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.alipay.sdk.app.PayTask
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_prepaid_refill.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.listener.MyOrderListener
import ixrovik.mimibao.listener.MyPayResultListener
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Coupon
import ixrovik.mimibao.mvp.model.CouponList
import ixrovik.mimibao.mvp.model.OrderList
import ixrovik.mimibao.mvp.model.PayResult
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.StringUtils
import ixrovik.mimibao.utils.ToastUtils
import ixrovik.mimibao.utils.Utils

/**
 * init reads synthetic views such as webView, recyclerView and et_phone, so it must only run after
 * the layout from getContentLayoutId has been inflated.
 */
class PrepaidRefillActivity : ToolsBaseActivity() {

    /**
     * Kept so onDestroy can unregister the same instance; it stays null until init runs, and
     * onDestroy's ?.let then skips unregistering.
     */
    private var myReceiver: MyReceiver? = null

    /**
     * Shared with the adapter: initData clears and refills this list in place, and each refill
     * builds a new adapter over the same list.
     */
    private var data = ArrayList<Coupon>()

    override fun init() {
        myReceiver = MyReceiver()
        // Registered as not exported, so only broadcasts sent from inside the app with action
        // ixrovik.mimibao.wechat.pay reach MyReceiver.
        ContextCompat.registerReceiver(this, myReceiver, IntentFilter("ixrovik.mimibao.wechat.pay"), ContextCompat.RECEIVER_NOT_EXPORTED)
        iv_left.onClick { finish() }
        // initData is asynchronous: the list appears only when phoneCouponList answers with
        // success, and nothing shows on failure because its onError is empty.
        initData()
        iv_prepaid.onClick { readyGo(CouponActivity::class.java) }
        tv_right.onClick { readyGo(CouponActivity::class.java) }
        val isLeader = intent.getStringExtra("title")
        val url = intent.getStringExtra("content")

        webView.setVerticalScrollbarOverlay(true)
        webView.settings.javaScriptEnabled = true // 设置使用够执行JS脚本
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = false
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.settings.useWideViewPort = true // 设置此属性，可任意比例缩放
        webView.settings.loadWithOverviewMode = true
        // 启用DOM存储
        webView.settings.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap for the app cache stored under the app's
        // cache directory set below.
        webView.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        val appCachePath = applicationContext.cacheDir.absolutePath
        webView.settings.setAppCachePath(appCachePath)
        webView.settings.allowFileAccess = true

        webView.settings.databaseEnabled = true
        webView.settings.setAppCacheEnabled(true)
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl(url)//加载web资源
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                sslHandler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any certificate error cancels the load instead of proceeding, so a page with a
                // bad certificate is not shown.
                sslHandler!!.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                MyLog.i("得到的链接为:" + url)
                if (url!!.startsWith("alipay")) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(url)
                    Utils.jumpWeb(intent, this@PrepaidRefillActivity)
                    return true
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // 如果是微信
                    val packageValue = "com.tencent.mm"
                    // When the com.tencent.mm package is missing, only a toast is shown; true is
                    // still returned, so the page does not navigate.
                    if (Utils.isInstalled(this@PrepaidRefillActivity, packageValue)) {
                        val intent1 = Intent()
                        intent1.action = "android.intent.action.VIEW"
                        intent1.data = Uri.parse(url)
                        Utils.jumpWeb(intent1, this@PrepaidRefillActivity)
                    } else {
                        toast("暂未安装微信、请安装后再试")
                    }
                    return true
                } else
                    return super.shouldOverrideUrlLoading(view, url)

            }
        }
    }

    override fun getContentLayoutId() = R.layout.activity_prepaid_refill
    /**
     * Event-bus binding is off, and onEventComming is left empty to match.
     */
    override fun isBindEventBus() = false
    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    /**
     * The back key first walks back through the WebView's history; only when there is no page to
     * go back to does it reach the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  //表示按返回键 时的操作
            webView.goBack()   //后退
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * On a successful reply, the coupon list replaces the contents of data and the adapter is
     * rebuilt; t!! throws if the reply is null.
     */
    private fun initData() {
        HttpMethods.getInstance().phoneCouponList(InfoUtils.getID(),
                ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<CouponList>> {
                    override fun onNext(t: BaseModel<CouponList>?) {
                        if (t!!.isSuccess) {
                            data.clear()
                            // Replacing rather than appending means that calling this again after
                            // a payment does not duplicate rows.
                            data.addAll(t.data.list)
                            initAdapter()
                        }
                    }

                    override fun onError(throwable: Throwable?) {
                    }
                }, false)
        )
    }

    private fun initAdapter() {
        // Binds each Coupon to a prepaid_refill_list_item row; for example, rechargeMoney "50"
        // shows the text 充50返现.
        val adapter = object : CommonAdapter<Coupon>(this, R.layout.prepaid_refill_list_item, data) {
            override fun convert(holder: ViewHolder?, t: Coupon?, position: Int) {
                holder!!.setText(R.id.tv_price, "充${t!!.rechargeMoney}返现")
                        .setText(R.id.tv_return_price, t.cashbackMoney)
                val bt = holder.getView<Button>(R.id.bt_use)
                // Only recordType "0" gets the first label; any other value, null included, gets
                // the second.
                if (t.recordType == "0") {
                    holder.setText(R.id.tv_prepaid_type, "入驻会员奖励")
                } else {
                    holder.setText(R.id.tv_prepaid_type, "直推奖励")
                }
                // recordStatus "1" gives the button the grey background and locked text, and the
                // click handler below checks the same value again and refuses with a toast.
                if (t.recordStatus == "1") {
                    bt.setBackgroundResource(R.drawable.bt_login_gary_bg)
                    bt.text = "已锁定"
                } else {
                    bt.setBackgroundResource(R.drawable.bt_login_input_bg)
                    bt.text = "立即使用"
                }
                // The click listener captures this row's Coupon t, so the couponId sent later
                // always belongs to the row that was tapped.
                holder.setText(R.id.tv_effective_period, "${t.createTime}至${t.dueTime}")
                        .setOnClickListener(R.id.bt_use, object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if (t.recordStatus == "1") {
                                    toast("此券处于锁定状态，请等待解锁后使用")
                                    return
                                }
                                // Checks run in order: lock, empty number, then
                                // StringUtils.isPhoneRegex; the first failure shows a toast and
                                // returns before any dialog opens.
                                if (et_phone.text.toString().isEmpty()) {
                                    toast("手机号不能为空")
                                    return
                                }
                                if (!StringUtils.isPhoneRegex(et_phone.text.toString())) {
                                    toast("手机号格式不正确")
                                    return
                                }
                                val fragment = PayForFragment()
                                val bundle = Bundle()
                                bundle.putString("type", "4")
                                fragment.arguments = bundle
                                fragment.show(supportFragmentManager, "payForFragment")
                                fragment.setMyOrderListener(object : MyOrderListener {
                                    override fun createOrder() {
                                        val map = HashMap<String, String>()
                                        map["userId"] = InfoUtils.getID()
                                        map["couponId"] = t.couponId
                                        // The number is read again when the order is created, not
                                        // when the button was tapped, so an edit made while the
                                        // dialog is open goes into the order.
                                        map["userMobile"] = et_phone.text.toString()
                                        HttpMethods.getInstance().buyPhoneCharge(map,
                                                ProgressSubscriber(this@PrepaidRefillActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<OrderList.Order>> {
                                                    override fun onNext(t: BaseModel<OrderList.Order>?) {
                                                        // On success the fragment gets the new orderNum and
                                                        // pay() is called; on failure t.msg!! throws if the
                                                        // server sends no message.
                                                        if (t!!.isSuccess) {
                                                            fragment.setOrderNum(t.data.orderNum)
                                                            fragment.pay()
                                                        } else {
                                                            toast(t.msg!!)
                                                        }
                                                    }

                                                    override fun onError(throwable: Throwable?) {

                                                    }
                                                }, true)
                                        )
                                    }
                                })

                                // payFor hands the order string to aliPay, paySuccess refreshes
                                // through changeUI like the other success paths, and both payFail
                                // overloads only show a toast.
                                fragment.setMyPayResuleListener(object : MyPayResultListener {
                                    override fun payFor(payString: String?, orderNum: String?) {
                                        aliPay(payString, orderNum)
                                    }

                                    override fun payFail() {
                                        toast("支付失败、请重新支付")
                                    }

                                    override fun paySuccess() {
                                        toast("支付成功")
                                        changeUI()
                                    }

                                    override fun payFail(failString: String) {
                                        toast(failString)
                                    }

                                })
                            }
                        })
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Tag that lets handleMessage pick out the message posted by aliPay; messages with any other
     * what value are ignored.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * A Handler built with no Looper argument binds to the thread that constructs it, which is the
     * main thread when the activity is created, so handleMessage can touch views.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg!!.what) {
                SDK_PAY_FLAG -> {
                    // obj is the map that payV2 returned; PayResult reads its result and
                    // resultStatus fields from it.
                    val map = msg.obj as Map<String, String>

                    @SuppressWarnings("unchecked") val payResult = PayResult(map)
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功")
                        changeUI()
                    } else {
                        toast("支付失败")
                    }
                }
                else -> {
                }
            }
        }
    }

    fun aliPay(orderString: String?, orderNum: String?) {
        // payV2 blocks until the payment finishes, so it runs on a new thread, and the result is
        // posted to handler instead of touching views here.
        thread {
            val alipay = PayTask(this@PrepaidRefillActivity)
            val result = alipay.payV2(orderString, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            handler.sendMessage(msg)
        }

    }

    /**
     * 重新加载UI
     */
    fun changeUI() {
        // The two requests run independently and may finish in either order; one rebuilds the list
        // from the server, and the other updates the usage line.
        initData()
        phoneCouponNum()
    }

    /**
     * Only the success path sets tv_vip_describe; for example, canUsedCouponNum 3 and
     * usedCouponNum 1 read 当月可用3张已用1张.
     */
    private fun phoneCouponNum() {
        HttpMethods.getInstance().phoneCoupon(InfoUtils.getID(),
                ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                    override fun onNext(t: BaseModel<User>?) {
                        if (t!!.isSuccess) {
                            tv_vip_describe.text = "当月可用${t.data.canUsedCouponNum}张已用${t.data.usedCouponNum}张"
                        }
                    }

                    override fun onError(throwable: Throwable?) {
                    }
                }, false))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in init, so the receiver does not outlive
        // the activity.
        myReceiver?.let { unregisterReceiver(it) }
        webView?.let {
            webView.stopLoading()
            webView.clearHistory()
            webView.clearCache(true)
            webView.clearFormData()
            // After the load is stopped and the history, cache (disk files included) and form data
            // are cleared, a blank page replaces the content before timers are paused and the view
            // is destroyed.
            webView.loadUrl("about:blank")
            webView.pauseTimers()
            webView.destroy()
        }
    }

    /**
     * An inner class, so it can call changeUI and use mContext. For example, code 0 refreshes the
     * list and shows the success toast, -1 and -2 only show their toasts, and any other value,
     * including the default -10, does nothing.
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(p0: Context, intent: Intent) {
            // -10 表示没有取到微信支付结果
            val errorCode = intent.getIntExtra("WX_PAY_ERR_CODE", -10)
            when (errorCode) {
                0 -> {
                    changeUI()
                    ToastUtils.show(mContext, "支付成功")
                }
                -1 -> {
                    ToastUtils.show(mContext, "支付遇上了一点点小问题，请重新尝试一次")
                }
                -2 -> {
                    ToastUtils.show(mContext, "您取消了订单的支付")
                }
            }
        }
    }
}
