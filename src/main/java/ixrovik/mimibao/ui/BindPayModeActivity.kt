/*
 * Lets the user bind a WX or Ali withdrawal account, then either submit a withdrawal for a task or
 * move on to CashingActivity. The isWX intent extra is read in init and again in onResume, and it
 * decides which layout is shown and which branch each click handler takes. The wxName field is
 * shared state: init, onResume, bindWx and the unbind callback all write it, and the rl_type and
 * bt_ok handlers read it to choose between binding, unbinding and proceeding. Bound values are
 * also stored through InfoUtils, so onResume can refill the fields.
 */
package ixrovik.mimibao.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import kotlinx.android.synthetic.main.activity_bind_pay_mode.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.WXUtils

/**
 * <p>
 * 绑定提现方式界面
 */
class BindPayModeActivity : ToolsBaseActivity() {
    /**
     * Current WX nickname. Empty means no WX account is bound, and then rl_type and bt_ok start a
     * WX login instead of unbinding or proceeding.
     */
    var wxName = ""
    override fun getContentLayoutId(): Int {
        return R.layout.activity_bind_pay_mode
    }

    override fun init() {

        iv_left.onClick { finish() }
        WXUtils.rigist(this)

        // Builds "提现《服务协议》", where only 《服务协议》 is a link. The string has 8 characters, so the
        // range 2 to 8 covers indices 2 through 7, from 《 to 》.
        val sp = SpannableStringBuilder()
        sp.append("提现《服务协议》")
        sp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // Reuses this activity's own intent, so its existing extras travel to WebActivity
                // along with title and content.
                intent.putExtra("title", "服务协议")
                intent.putExtra("content", "http://www.app.example/UserAgreement/service.html")
                intent.setClass(MyApplication.getContext(), WebActivity::class.java)
                startActivity(intent)
            }

            // Keeps the paint's link color but drops the default underline for the clickable part.
            override fun updateDrawState(ds: TextPaint?) {
                ds!!.color = ds.linkColor
                ds.isUnderlineText = false
            }

        }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Gives the same 2 to 8 range its visible text color, on top of the clickable span.
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#4e8cee")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod, the TextView would not send taps to the ClickableSpan.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.text = sp

        // Defaults to true, so a caller that passes no isWX extra gets the WX layout and
        // behaviour.
        var isWX = intent.getBooleanExtra("isWX", true)
        // Pre-filled Ali account. It stays empty when InfoUtils has none, and then bt_ok sends a
        // bind request before proceeding.
        var selectedAliNum = ""
        wxName = ""

        if (isWX) {
            rl_name.visibility = View.GONE
            tv_pay_name.text = "微信昵称"

            // Here the nickname comes only from the userAppName extra. When that extra is absent,
            // wxName stays empty until onResume or bindWx fills it.
            if (intent.hasExtra("userAppName")) {
                wxName = intent.getStringExtra("userAppName")
                if (wxName.isEmpty()) {
                    tv_wx_type.text = "未绑定"
                } else {
                    tv_wx_type.text = "已绑定"
                }
                et_num.setText(wxName)
                et_num.setSelection(wxName.length)
                et_num.isEnabled = false
                et_num.isFocusable = false
                et_num.setOnKeyListener(null)
            }
        } else {
            rl_name.visibility = View.VISIBLE
            tv_pay_name.text = "支付宝账号"
            // The Ali name field is always read-only and filled from InfoUtils. If that name is
            // empty, bt_ok stops at the empty-name check.
            et_name.isEnabled = false
            et_name.isFocusable = false
            et_name.setOnKeyListener(null)

            et_name.setText(InfoUtils.getAliName())

            // A saved account is locked and recorded in selectedAliNum, which lets bt_ok skip the
            // bindAli request.
            if (InfoUtils.getAliNum().isNotEmpty()) {
                selectedAliNum = InfoUtils.getAliNum()
                et_num.setText(selectedAliNum)
                et_num.setSelection(selectedAliNum.length)
                et_num.isEnabled = false
                et_num.isFocusable = false
                et_num.setOnKeyListener(null)
            }

            // rl_type is hidden on the Ali path, and its click handler only acts when isWX is
            // true.
            rl_type.visibility = View.GONE
        }

        // Toggles the WX binding. With a nickname, it asks for confirmation and unbinds; otherwise
        // it starts a WX login whose code goes to bindWx.
        rl_type.onClick {
            if (isWX) {
                if (wxName.isNotEmpty()) {
                    val dialogFragment = MyDialogFragment()
                    dialogFragment.setContent("确定解绑微信账号?")
                    dialogFragment.show(supportFragmentManager, "myDialogFragment")
                    dialogFragment.setClickListener(object : MyDialogFragment.ClickListener {
                        override fun okClick() {
                            // This bindWx overload takes no code. On success, the nickname is
                            // cleared in both InfoUtils and wxName, so the next tap starts a new
                            // binding.
                            HttpMethods.getInstance().bindWx(ProgressSubscriber(this@BindPayModeActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                                override fun onError(throwable: Throwable?) {

                                }

                                override fun onNext(t: BaseModel<User>?) {
                                    if (t!!.isSuccess) {
                                        InfoUtils.saveWXNick("")
                                        wxName = ""
                                        toast("解绑成功")
                                        tv_wx_type.text = "未绑定"
                                        et_num.setText("")
                                    } else {
                                        toast(t.msg)
                                    }
                                }
                            }, false))
                        }

                        override fun cancelClick() {

                        }

                    })
                } else {
                    WXUtils.login(object : WXUtils.LoginListener {
                        override fun getCode(code: String?) {
                            bindWx(code!!)
                        }

                        override fun getToken(token: String?) {

                        }
                    })
                }
            }
        }

        // WX needs a bound nickname before it can proceed. Ali either uses the saved account or
        // binds the typed one, and proceeds only after that bind succeeds.
        bt_ok.onClick {
            if (isWX) {
                if (wxName.isEmpty()) {
                    WXUtils.login(object : WXUtils.LoginListener {
                        override fun getCode(code: String?) {
                            bindWx(code!!)
                        }

                        override fun getToken(token: String?) {

                        }
                    })
                } else {
                    val bundle2 = Bundle()
                    bundle2.putString("walletBalance", intent.getStringExtra("walletBalance"))
                    bundle2.putBoolean("isWX", true)
                    bundle2.putString("userAppName", wxName)

                    // With a taskId extra, the withdrawal is submitted here through cashing with
                    // type 0. Otherwise the balance and account go to CashingActivity in bundle2.
                    if (intent.hasExtra("taskId")) {
                        cashing(0)
                    } else {
                        readyGo(CashingActivity::class.java, bundle2)
                    }
                }
            } else {
                //支付宝提现
                if (selectedAliNum.isEmpty()) {
                    if (et_name.text.toString().isEmpty()) {
                        toast("支付宝名字不能为空")
                        return@onClick
                    }
                    if (et_num.text.toString().isEmpty()) {
                        toast("支付宝账号不能为空")
                        return@onClick
                    }
                    // The bindAli request carries the name and account exactly as typed.
                    val map = HashMap<String, String>()
                    map.put("userAliName", et_name.text.toString())
                    map.put("userAliAcount", et_num.text.toString())
                    HttpMethods.getInstance().bindAli(map, ProgressSubscriber(this@BindPayModeActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                        override fun onError(throwable: Throwable?) {

                        }

                        override fun onNext(t: BaseModel<User>?) {
                            if (t!!.isSuccess) {
                                val bundle2 = Bundle()
                                bundle2.putString("walletBalance", intent.getStringExtra("walletBalance"))
                                bundle2.putBoolean("isWX", false)
                                bundle2.putString("userAppName", et_num.text.toString())

                                // Same split as the WX case, but with type 1 for an Ali
                                // withdrawal.
                                if (intent.hasExtra("taskId")) {
                                    cashing(1)
                                } else {
                                    readyGo(CashingActivity::class.java, bundle2)
                                }

                                // Stored after navigation starts, so the next onResume and init
                                // find this account and treat it as bound.
                                InfoUtils.saveAliNum(et_num.text.toString())
                                InfoUtils.saveAliName(et_name.text.toString())
                            } else {
                                toast(t.msg)
                            }
                        }
                    }, false))
                } else {
                    val bundle2 = Bundle()
                    bundle2.putString("walletBalance", intent.getStringExtra("walletBalance"))
                    bundle2.putBoolean("isWX", false)
                    bundle2.putString("userAppName", selectedAliNum)
                    if (intent.hasExtra("taskId")) {
                        cashing(1)
                    } else {
                        readyGo(CashingActivity::class.java, bundle2)
                    }
                }

            }
        }
    }

    /**
     * Submits a withdrawal for the task named in the launching intent. Type 0 sends cashingType
     * "7" and type 1 sends "8"; any other value leaves cashingType out. cashingMoney and taskId
     * are both read from the intent extras, so the caller must have passed them.
     */
    fun cashing(type: Int) {

        val hashMap = HashMap<String, String>()
        hashMap.put("cashingMoney", intent.extras.getString("cashingMoney"))
        when (type) {
            0 -> hashMap.put("cashingType", "7")
            1 -> hashMap.put("cashingType", "8")
        }
        hashMap.put("taskId", intent.extras.getString("taskId"))

        HttpMethods.getInstance().walletCashing(hashMap,
                ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
                    override fun onError(throwable: Throwable?) {

                    }

                    override fun onNext(t: BaseModel<Wallet>?) {
                        if (t!!.isSuccess) {
                            // On success, posts an EventCenter with code 256 through RxBus for
                            // other subscribers, then closes this screen.
                            RxBus.getDefault().post(EventCenter<Any>(256))
                            finish()
                        } else {
                            toast(t.msg)
                        }
                    }
                }, false))
    }

    /**
     * Exchanges a WX login code for a binding. On success, the returned userAppName is stored in
     * InfoUtils, shown in et_num and put in wxName, so the next bt_ok tap proceeds instead of
     * logging in again.
     */
    fun bindWx(code: String) {
        HttpMethods.getInstance().bindWx(code, ProgressSubscriber<BaseModel<User>>(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
            override fun onError(throwable: Throwable?) {

            }

            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess) {
                    InfoUtils.saveWXNick(t.data.userAppName)

                    tv_wx_type.text = "已绑定"
                    et_num.setText(t.data.userAppName)
                    wxName = t.data.userAppName
                } else {
                    toast(t.msg)
                }
            }
        }, false))
    }

    /**
     * Runs after init and each time the screen returns. It refills fields from InfoUtils, so a
     * nickname stored while away replaces whatever the userAppName extra gave.
     */
    override fun onResume() {
        super.onResume()
        val isWX = intent.getBooleanExtra("isWX", true)
        if (isWX) {
            if (InfoUtils.getWXNick().isNotEmpty()) {
                wxName = InfoUtils.getWXNick()
                et_num.setText(InfoUtils.getWXNick())
                et_num.setSelection(et_num.text.length)
                et_num.isEnabled = false
                et_num.isFocusable = false
                et_num.setOnKeyListener(null)
            }
        } else {
            // Only refills the texts. Unlike init, it neither locks et_num nor sets
            // selectedAliNum.
            if (InfoUtils.getAliNum().isNotEmpty()) {
                et_num.setText(InfoUtils.getAliNum())
                et_num.setSelection(et_num.text.length)

                et_name.setText(InfoUtils.getAliName())
                et_name.setSelection(et_name.text.length)
            }
        }
    }

    /**
     * Answers false to the base class's isBindEventBus query. The screen's only bus use is the
     * post in cashing.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
