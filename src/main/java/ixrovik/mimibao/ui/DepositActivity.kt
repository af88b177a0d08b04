/*
 * Shows the user's avatar, name and wallet balance, and lets them request a cash withdrawal of an
 * amount typed into et_money. The balance arrives asynchronously from myWallet and is stored in
 * money. The text watcher uses money to cap the typed amount, and the tv_4 handler copies it into
 * the field. bt_recharge checks that the field is non-empty and positive, then recharge posts
 * userId and cashingAmount to myWalletRecharge and closes the screen on success. tv_right opens
 * DepositDetailActivity.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import kotlinx.android.synthetic.main.activity_deposit.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.StringUtils

class DepositActivity : ToolsBaseActivity() {
    override fun init() {



        iv_left.onClick {
            finish()
        }
        tv_right.onClick {
            readyGo(DepositDetailActivity::class.java)
        }
        GlideUtils.getInstance().initCircleImage(this, InfoUtils.getcustomerHeadimg(), iv_header)
        tv_name.text = InfoUtils.getcustomerName()
        // onError does nothing, so a failed balance request leaves money as the empty string and
        // the balance label unset.
        HttpMethods.getInstance().myWallet(InfoUtils.getID(), ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {
                    // The balance is kept as the string the server sent; later checks parse it to
                    // a Double each time.
                    money = t.data.walletBalance
                    tv_3.text = "余额￥${t.data.walletBalance}，  "
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }

        }, false))

        tv_4.onClick {
            // Fills the field with the loaded balance; before the balance arrives money is empty,
            // so this clears the field instead.
            et_money.setText(money)
            et_money.setSelection(et_money.text.length)
        }
        et_money.addTextChangedListener(object : TextWatcher {

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(input: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Every setText below re-enters this listener with the new text, so each
                // correction is checked again; clearing the field to empty stops at this
                // isNotEmpty test.
                if (input!!.isNotEmpty()) {
                    val s = input.toString()
                    // substring(0) returns the whole string, so the else branch runs only when the
                    // text is exactly a single dot.
                    if (s.substring(0) != ".") {
                        // The balance may not be loaded yet; treat that as nothing to withdraw
                        if ((money.toDoubleOrNull() ?: 0.0) == 0.0 ){
                            toast("暂无金额可提现")
                            et_money.setText("")
                             return
                        }
                        //判断输入的金额是否超过的最大提现限制
                        if (input.toString().toDouble() > money.toDouble()) {
                            toast("金额超出最大限制")
                            et_money.setText(money.toString())
                            et_money.setSelection(et_money.text.length)
                        }

                        //最多俩位小数
                        if (input.toString().contains(".")) {
                            // Keeps at most two decimal places: for "12.345", indexOf(".") is 2
                            // and 6 - 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5) =
                            // "12.34".
                            if (input.toString().length - 1 - input.toString().indexOf(".") > 2) {
                                et_money.setText(input.toString().subSequence(0, input.toString().indexOf(".") + 3))
                                et_money.setSelection(et_money.text.length)
                            }
                        }
                    } else {
                        if (input.toString().trim().substring(0) == ".") {
                            // A lone "." becomes "0.", so the text still parses as a number.
                            et_money.setText("0$input")
                            et_money.setSelection(et_money.text.length)
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })

        bt_recharge.onClick {
            // The amount must be non-empty and above zero before recharge is called; each failure
            // shows a toast and returns.
            if (!StringUtils.isEmpty(et_money.text.toString())){
                if (et_money.text.toString().toDouble() <= 0){
                    toast("您输入的金额无法提现")
                    return@onClick
                }
            }else{
                toast("提现金额不能为空")
                return@onClick
            }
            recharge()
        }
    }

    /**
     * Holds the wallet balance text; it is "" until a successful myWallet response sets it.
     */
    private var money = ""
    private fun recharge() {
        val map = HashMap<String, String>()
        map["userId"] = InfoUtils.getID()
        // The amount is sent as the field's text as typed, already limited to two decimals by the
        // watcher.
        map["cashingAmount"] = et_money.text.toString()
        HttpMethods.getInstance().myWalletRecharge(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {
                    toast("提现申请已提交成功,请等待")
                    // The screen closes only on success; on failure the server message is shown
                    // and the typed amount stays.
                    finish()
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }

        }, false))

    }


    override fun getContentLayoutId(): Int {
        return R.layout.activity_deposit
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
