/*
 * Withdrawal screen. init reads the extras, fills the account and balance labels, and checks the
 * typed amount before cashing posts it to walletCashing. On success the input panel is swapped for
 * a result panel. On a failed reply the server's msg is toasted.
 */
package ixrovik.mimibao.ui

import android.view.View

import kotlinx.android.synthetic.main.activity_cashing.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet

/**
 * 提现: the user enters an amount no larger than the wallet balance and withdraws it to the WeChat account
 * ("isWX" true, cashingType "7") or the Alipay account (cashingType "8") named by "userAppName".
 */
class CashingActivity : ToolsBaseActivity() {

    override fun init() {
        iv_left.onClick { finish() }
        val isWX = intent.getBooleanExtra("isWX", true)
        // A missing balance becomes "0", so every positive amount then fails the balance check
        // below.
        val balance = intent.getStringExtra("walletBalance") ?: "0"
        val account = intent.getStringExtra("userAppName") ?: ""
        tv_account.text = (if (isWX) "微信  " else "支付宝  ") + account
        tv_balance.text = "可提现余额${balance}元"
        tv_all.onClick {
            // Fills in the whole balance string and puts the cursor after it.
            et_money.setText(balance)
            et_money.setSelection(et_money.text.length)
        }
        bt_ok.onClick {
            val text = et_money.text.toString().trim()
            val money = text.toDoubleOrNull()
            if (money == null || money <= 0) {
                toast("请输入提现金额")
                return@onClick
            }
            // Compared as doubles, so "12.5" against a balance of "12.50" passes. An unparsable
            // balance counts as 0.0.
            if (money > (balance.toDoubleOrNull() ?: 0.0)) {
                toast("提现金额不能大于可提现余额")
                return@onClick
            }
            // The trimmed text is sent, not the parsed double, so the server gets the digits as
            // typed, e.g. "10.00".
            cashing(text, isWX)
        }
        bt_done.onClick { finish() }
    }

    private fun cashing(money: String, isWX: Boolean) {
        val map = HashMap<String, String>()
        map["cashingMoney"] = money
        // The same codes the record screens read as WeChat and Alipay withdrawals.
        map["cashingType"] = if (isWX) "7" else "8"
        HttpMethods.getInstance().walletCashing(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            override fun onError(throwable: Throwable?) {
            }

            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {
                    // Same event the coin-task withdrawal posts: balances are reloaded.
                    RxBus.getDefault().post(EventCenter<Any>(256))
                    ll_input.visibility = View.GONE
                    ll_result.visibility = View.VISIBLE
                    tv_result_money.text = "${money}元"
                    // Reuses the label built in init, so the 微信/支付宝 prefix is kept.
                    tv_result_account.text = tv_account.text
                } else {
                    toast(t.msg)
                }
            }
        }, true))
    }

    override fun getContentLayoutId(): Int = R.layout.activity_cashing

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
