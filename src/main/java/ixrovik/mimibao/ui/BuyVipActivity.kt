/*
 * Shows a VIP purchase screen: it loads a menu grid, the annual price per month and a rolling list
 * of recent buyers through HttpMethods, then runs payment through PayForFragment. Tapping the buy
 * button disables it and opens the fragment. The fragment's createOrder callback asks the server
 * for an order, passes the returned order number back to the fragment and calls pay(). Results
 * arrive three ways: an Alipay result posted to the handler from a worker thread, the fragment's
 * paySuccess/payFail callbacks, or a broadcast carrying a WeChat error code. The receiver is
 * registered in init and unregistered in onDestroy.
 */
package ixrovik.mimibao.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.math.BigDecimal
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_buy_vip.*

import org.jetbrains.anko.toast

import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.listener.MyOrderListener
import ixrovik.mimibao.listener.MyPayResultListener
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.mvp.model.OrderList
import ixrovik.mimibao.mvp.model.PayResult
import ixrovik.mimibao.mvp.model.UserList
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.ToastUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils
import ixrovik.mimibao.widget.TextSwitcherAnimation

class BuyVipActivity : ToolsBaseActivity() {
    /**
     * Kept so onDestroy can unregister the same instance that init registered; it stays null if
     * init never ran.
     */
    private var myReceiver: BroadcastReceiver? = null
    /**
     * The what value put on messages from aliPay's thread, so the handler can pick them out.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread here, so the toast, button change and finish run on the UI thread even though aliPay
     * posts from a background thread.
     */
    private var handler: Handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                SDK_PAY_FLAG ->{
                    // payV2 returns a map, which travels through Message.obj and is cast back here
                    // without a check.
                    val resule = msg.obj as Map<String,String>
                    val payResult = PayResult(resule)
                    payResult.getResult()
                    val resultStatus = payResult.getResultStatus()

                    // Only the status string "9000" counts as success, and TextUtils.equals also
                    // accepts a null status without throwing. Any other status takes the failure
                    // branch, which re-enables the button so the user can try again.
                    if (TextUtils.equals(resultStatus, "9000")){
                        bt_buy.isEnabled = true
                        toast("支付成功")
                        finish()
                    }else{
                        bt_buy.isEnabled = true
                        toast("支付失败")
                    }
                }
            }
        }
    }

    override fun init() {
        //获取广播
        myReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("ixrovik.mimibao.wechat.pay")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The action must match
        // the one used by whatever sends the WeChat payment result.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        //注册微信
        WXUtils.rigist(this)

        initData()

        //返回
        iv_left.setOnClickListener { finish() }

        //开通会员
        bt_buy.setOnClickListener {
            // Disabled before the payment dialog opens, so repeated taps cannot open several
            // dialogs. It is turned back on by the handler or by a pay result callback.
            bt_buy. isEnabled = false
            toPay()
        }

        //会员协议
        tv_agreement.setOnClickListener {
            // Reuses the intent that started this activity, adds title and content, and retargets
            // it to WebActivity, so any extras this activity was launched with are passed along
            // too.
            intent.putExtra("title","会员协议")
            intent.putExtra("content","http://www.shop.example/UserAgreement/vip.html")
            intent.setClass(MyApplication.getContext(),WebActivity::class.java)
            startActivity(intent)
        }

        // Fills the name and avatar from stored user info, then starts the price and buyer-record
        // requests.
        initUser()
    }

    private fun initUser() {
        tv_name.text = InfoUtils.getcustomerName()
        GlideUtils.getInstance().initCircleImage(MyApplication.getContext(),
                InfoUtils.getcustomerHeadimg(),iv_header)
        intiVip()
        initNotification()
    }


    private fun intiVip() {
        HttpMethods.getInstance().vipPrice(InfoUtils.getID(),
                ProgressSubscriber(this@BuyVipActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
                    override fun onError(t: Throwable?) {
                    }

                    override fun onNext(data: BaseModel<UserList>?) {
                        if (data!!.isSuccess()) {
                            for (i in data!!.data!!.list) {
                                // Only entries with typeId "1" change the text. If several match,
                                // the last one wins; if none match, tv_describe keeps its layout
                                // text.
                                if (i.typeId.equals("1")) {

                                    // 年费/12  保留一位小数
                                    val price12 = BigDecimal(i.typePrice.toDouble() / 12)
                                    // The division happens in double before BigDecimal sees it.
                                    // For example, typePrice "198" gives 16.5, shown as "16.5",
                                    // and "199" gives 16.583…, which rounds half up to "16.6".
                                    val format12 = price12.setScale(1, BigDecimal.ROUND_HALF_UP)

                                    tv_describe.text = "米米包尊享会员年卡        低至￥" + format12 + "/月"
                                }
                            }
                        }
                    }
                }, false))
    }

    private fun toPay() {//去支付
        val payForFragment = PayForFragment()
        val bundle = Bundle()
        bundle.putString("type", "3")
        payForFragment.arguments = bundle
        payForFragment.show(supportFragmentManager, "payForFragment")

        payForFragment.setMyOrderListener(object : MyOrderListener {
            override fun createOrder() {
                val map = HashMap<String, String>()
                map["userId"] = InfoUtils.getID()
                // The same typeId "1" whose price intiVip shows, so the order matches the
                // advertised card.
                map["typeId"] = "1"

                HttpMethods.getInstance().buyVip(map, ProgressSubscriber(this@BuyVipActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<OrderList.Order>> {
                    override fun onNext(data: BaseModel<OrderList.Order>?) {
                        if (data!!.isSuccess()) {
                            var orderNum = data.data!!.orderNum
                            // The order number is stored first so the fragment already has it when
                            // pay() runs.
                            payForFragment.setOrderNum(orderNum)
                            payForFragment.pay() //创建订单成功后，就可以直接调用支付界面了
                        }
                    }

                    override fun onError(t: Throwable?) {

                    }
                }, false))
            }

        })

        payForFragment.setMyPayResuleListener(object : MyPayResultListener {
            // The fragment passes back the order string; aliPay hands it to the Alipay SDK on a
            // background thread.
            override fun payFor(orderString: String?, orderNum: String?) {
                aliPay(orderString,orderNum)
            }

            override fun payFail(errorMsg: String?) {

            }

            // The fragment reported success itself, so the button is restored and the screen
            // closes without going through the handler.
            override fun paySuccess() {
                toast("支付成功")
                bt_buy. isEnabled = true
                finish()
            }

            override fun payFail() {
                bt_buy. isEnabled = true
                toast("支付失败、请重新支付")
            }
        })

    }

    //获取菜单列表
    private fun initData() {
        HttpMethods.getInstance().menuList("2",
                ProgressSubscriber(MyApplication.getContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>> {
                    override fun onNext(data: BaseModel<MenuList>?) {
                        if (data!!.isSuccess()) {
                            initAdapter(data.data.list)

                        }
                    }

                    override fun onError(t: Throwable?) {

                    }

                }, false))
    }

    //设置菜单列表
    private fun initAdapter(list: List<Menu>) {
        val commonAdapter =
                object : CommonAdapter<Menu>(this, R.layout.buy_vip_list_item, list) {

                    override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                        holder!!.setText(R.id.tv_title, t!!.menuName).setText(R.id.tv_text, t.menuMsg)
                        var iv = holder.getView<ImageView>(R.id.iv_icon)
                        GlideUtils.getInstance().initCircleImage(MyApplication.getContext(), t.menuIcon, iv)
                    }

                }

        commonAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // position indexes the same list given to the adapter, so the tapped cell maps
                // straight to its Menu and its URL.
                val menu = list[position]
                val intent = Intent()
                intent.putExtra("title", menu.menuName)
                intent.putExtra("content", menu.menuUrl)
                intent.setClass(MyApplication.getContext(), WebActivity::class.java)
                startActivity(intent)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false leaves long presses unconsumed.
                return false
            }

        })

        // Three columns. The item decoration gets 18dp converted to pixels for the device's
        // density.
        recyclerView.layoutManager = GridLayoutManager(MyApplication.getContext(), 3)
        recyclerView.addItemDecoration(SpacesItemDecoration(Utils.dp2px(18, MyApplication.getContext()), 0))
        recyclerView.adapter = commonAdapter

    }

    private fun initNotification() {
        HttpMethods.getInstance().buyVipRecord(
                ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
                    override fun onError(t: Throwable?) {
                    }

                    override fun onNext(data: BaseModel<UserList>?) {
                        if (data!!.isSuccess()) {

                            val recordList = mutableListOf<String>()

                            val size = data.data!!.list!!.size

                            for (i in 0 until size) {
                                // Each record becomes the buyer's userName followed by "购买了会员". An
                                // empty list gives the animation nothing to show.
                                recordList.add(data.data!!.list!![i].userName + "购买了会员")
                            }

                            // The factory must be set before TextSwitcherAnimation uses the
                            // switcher, because setting it makes the ViewSwitcher build its two
                            // child TextViews through makeView.
                            textSwitcher.setFactory(object : ViewSwitcher.ViewFactory {
                                override fun makeView(): TextView {
                                    val textView = TextView(MyApplication.getContext())
                                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                                    textView.textSize = 13f
                                    return textView
                                }
                            })

                            val textSwitcherAnimation = TextSwitcherAnimation(textSwitcher, recordList)
                            textSwitcherAnimation.create()
                        }
                    }

                }, false)
        )
    }

    /**
     * 支付宝支付业务
     *
     */
    fun aliPay(orderString: String?, orderNum: String?) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs off the main thread. Its
        // result map comes back through the handler rather than touching views here.
        var payThread = Thread {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderString, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            handler.sendMessage(msg)
        }
        payThread.start()
    }

    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // -10 is the default when the extra is missing, so intents without a code do nothing.
            // -1 and -2 only show a message, and only 0 re-enables the button and closes the
            // screen.
            when (intent.getIntExtra("WX_PAY_ERR_CODE", -10)) {
                // 未带支付结果
                -10 -> {
                }
                -1 -> ToastUtils.show(mContext, "支付遇上了一点点小问题，请重新尝试一次")
                -2 ->
                    // 取消
                    ToastUtils.show(mContext, "您取消了订单的支付")
                0 -> {
                    // 成功
                    ToastUtils.show(mContext, "支付成功")
                    bt_buy. isEnabled = true
                    finish()
                }
            }
        }
    }

    /**
     * This screen does not use the event bus, so onEventComming is left empty.
     */
    override fun isBindEventBus() = false
    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun getContentLayoutId() = R.layout.activity_buy_vip
    override fun onDestroy() {
        super.onDestroy()
        // Skips unregistering when init never created a receiver.
        if (null != myReceiver) {
            this.unregisterReceiver(myReceiver);
        }
    }
}
