/*
 * Claims a red packet of one of three kinds, chosen by the intent extra "type". That value sets
 * two description labels and picks which claim endpoint (cashCollect, cashPddGold or
 * cashGoodsGold) is called with the "recordId" extra. Tapping bt_ok disables the button, builds a
 * PullDownRedPacketFragment carrying type and cashbackMoney, and sends the request. Each claim
 * callback re-enables the button. On success it shows the fragment, and dismissing the fragment
 * sets RESULT_OK and closes the screen.
 */
package ixrovik.mimibao.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.ui.dialog.PullDownRedPacketFragment

class DivideMoneyActivity : ToolsBaseActivity() {

    /**
     * Replaced on each tap and read by the claim callbacks when they call show, so it is assigned
     * before the request is sent.
     */
    var pullDownRedPacketFragment:PullDownRedPacketFragment? = null

    override fun getContentLayoutId(): Int {
        return R.layout.activity_divide_money
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_left).onClick {

            finish()
        }

        // Only "0", "1" and "2" match; any other value leaves the labels as laid out and selects
        // no claim request.
        val type = intent.extras.getString("type")

        when (type) {
            "0" -> {
                findViewById<TextView>(R.id.tv_describe).text = "您有一个来自团队分成的红包"
                findViewById<TextView>(R.id.tv_describe_1).text = "团队分成的红包"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_describe).text = "您有一个来自拼多多的红包"
                findViewById<TextView>(R.id.tv_describe_1).text = "拼多多的红包"
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_describe).text = "您有一个来自福利商城的红包"
                findViewById<TextView>(R.id.tv_describe_1).text = "福利商城的红包"
            }
        }

        findViewById<Button>(R.id.bt_ok).onClick {
            // Blocks repeat taps from starting a second claim while one is pending; every callback
            // path turns it back on.
            findViewById<Button>(R.id.bt_ok).isEnabled = false

            pullDownRedPacketFragment = PullDownRedPacketFragment()
            val args = Bundle()
            args.putString("type", type)
            // The cashback amount is not used here; it is only forwarded to the fragment.
            args.putString("cashbackMoney", intent.extras.getString("cashbackMoney"))
            pullDownRedPacketFragment!!.arguments = args
            // The same type switch as above selects the endpoint, so labels and request always
            // agree.
            when (type) {
                "0" -> {
                    getTeamGold()
                }
                "1" -> {
                    getPddGold()
                }
                "2" -> {
                    getGoodsGold()
                }
            }
            // Dismissing the shown packet reports RESULT_OK to the caller and closes this screen.
            pullDownRedPacketFragment!!.setListener(object : PullDownRedPacketFragment.DisMissListener {
                override fun dismiss() {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    /**
     * Claims a "2" packet. The three claim methods differ only in endpoint: success shows the
     * fragment, a server-side failure toasts a retry message, and a transport error toasts a
     * network message.
     */
    fun getGoodsGold() {

        HttpMethods.getInstance().cashGoodsGold(intent.extras.getString("recordId"), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
            override fun onNext(t: BaseModel<JsonObject>?) {
                // Re-enabled before the result is checked, so success and failure both allow
                // another tap.
                findViewById<Button>(R.id.bt_ok).isEnabled = true
                if (t!!.isSuccess) {

                    pullDownRedPacketFragment!!.show(supportFragmentManager, "pullDownRedPacketFragment")
                } else {
                    toast("领取失败，请重新再试")
                }
            }

            override fun onError(throwable: Throwable?) {
                findViewById<Button>(R.id.bt_ok).isEnabled = true
                toast("网络开小差了，请稍后再试")
            }
        }, false))
    }

    /**
     * Claims a "1" packet, with the same callback handling as getGoodsGold.
     */
    fun getPddGold() {

        HttpMethods.getInstance().cashPddGold(intent.extras.getString("recordId"), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
            override fun onNext(t: BaseModel<JsonObject>?) {
                findViewById<Button>(R.id.bt_ok).isEnabled = true
                if (t!!.isSuccess) {

                    pullDownRedPacketFragment!!.show(supportFragmentManager, "pullDownRedPacketFragment")
                } else {
                    toast("领取失败，请重新再试")
                }
            }

            override fun onError(throwable: Throwable?) {
                findViewById<Button>(R.id.bt_ok).isEnabled = true
                toast("网络开小差了，请稍后再试")
            }
        }, false))
    }

    /**
     * Claims a "0" packet through cashCollect, with the same callback handling as the other two.
     */
    fun getTeamGold() {

        HttpMethods.getInstance().cashCollect(intent.extras.getString("recordId"), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
            override fun onNext(t: BaseModel<JsonObject>?) {
                findViewById<Button>(R.id.bt_ok).isEnabled = true
                if (t!!.isSuccess) {

                    pullDownRedPacketFragment!!.show(supportFragmentManager, "pullDownRedPacketFragment")
                } else {
                    toast("领取失败，请重新再试")
                }
            }

            override fun onError(throwable: Throwable?) {
                findViewById<Button>(R.id.bt_ok).isEnabled = true
                toast("网络开小差了，请稍后再试")
            }
        }, false))
    }
}
