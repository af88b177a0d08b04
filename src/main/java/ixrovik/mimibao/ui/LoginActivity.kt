/*
 * Drives phone and WeChat sign-in for the app through the verification-code view callbacks and a
 * background key fetch. Tapping login runs getKey, which shows a loading dialog and asks
 * Utils.getPublicKey on a worker thread to post its JSON reply to the handler. On a status of "1"
 * the handler creates a random 16-character key, RSA-encrypts it with the returned public key,
 * stores the results in shared preferences and calls login. Both the phone and WeChat paths store
 * the returned user fields, open MainActivity and finish this screen on success.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.toast
import org.json.JSONObject
import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.R
import ixrovik.mimibao.app.AppManager
import ixrovik.mimibao.constants.Constants
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.presenter.VerificationPresenter
import ixrovik.mimibao.mvp.view.IVerificationCodeView
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.LoadingDialog
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.RSAUtils
import ixrovik.mimibao.utils.SharedPreferencesUtil
import ixrovik.mimibao.utils.StringUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils

class LoginActivity : ToolsBaseActivity(), IVerificationCodeView {
    /**
     * Called by VerificationPresenter on each tick, so the code button shows the remaining count
     * instead of its label until theCountDownCompleted or fail restores it.
     */
    override fun theCountDown(time: Int) {
        tv_verification.text = time.toString()
    }

    override fun showError(msg: String?) {
        toast(msg!!)
    }

    override fun getPhone(): String {
        return et_phone.text.toString()
    }

    /**
     * Makes the code field focusable and focuses it once the code has been sent.
     */
    override fun smsCodeSendSuccess(resultCode: String?) {
        toast("验证码已发送")
        et_verification.isFocusable = true
        et_verification.isFocusableInTouchMode = true
        et_verification.requestFocus()
    }

    override fun theCountDownCompleted() {
        tv_verification.text = "获取验证码"
    }

    /**
     * Resets the label and stops the presenter's timer, so a failed send does not leave the
     * countdown running on the button.
     */
    override fun fail() {
        tv_verification.text = "获取验证码"
        verificationPresenter!!.stopTimer()
    }

    override fun getContext(): Context {
        return this
    }

    override fun getContentLayoutId(): Int
        = R.layout.activity_login
    /**
     * Created anew by each getKey call and dismissed either by the handler or by the failure path
     * on the UI thread.
     */
    internal var loadingDialog: LoadingDialog? = null

    private var verificationPresenter: VerificationPresenter? = null

    /**
     * True means the agreement is accepted, which is the starting state; login refuses to proceed
     * while it is false.
     */
    private var isCheck = true

    /**
     * Runs on the main thread and acts only on messages whose what is 1, the key reply posted by
     * Utils.getPublicKey.
     */
    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                // msg.obj is parsed as JSON, so a reply that is not valid JSON throws here on the
                // main thread.
                val json = JSONObject(msg.obj.toString())
                MyLog.i("handler获取到的数据为:" + json)
                if (json.getString("status") == "1") {
                    val data = json.getString("data")
                    val dataJson = JSONObject(data)
                    // The random key stays on the device in plain form under "aesKey", while its
                    // RSA-encrypted form is saved under "key" for login to send.
                    val aesKey = StringUtils.getRandomString(16)
                    val publicKey = dataJson.getString("publicKey")
                    val key = RSAUtils.encryptByPublicKey(aesKey, publicKey)
                    val keyId = dataJson.getString("keyId")
                    SharedPreferencesUtil.commenSave("key", key)
                    SharedPreferencesUtil.commenSave("aesKey", aesKey)
                    SharedPreferencesUtil.commenSave("keyId", keyId)
                    SharedPreferencesUtil.commenSave("publicKey", publicKey)
                    // Only reached after all four values are saved, so login's read of "key" sees
                    // the new encrypted value rather than the Constants.AES_KEY default.
                    login()
                } else {
                    // Any status other than "1" shows a dialog without a cancel button, and its OK
                    // button starts the whole key fetch again.
                    val fragment = MyDialogFragment()
                    fragment.setContent("数据获取异常，点击确定刷新页面")
                    fragment.setShowCancel(false)
                    fragment.setClickListener(object : MyDialogFragment.ClickListener {
                        override fun okClick() {
                            getKey()
                        }

                        override fun cancelClick() {

                        }
                    })
                    fragment.show(supportFragmentManager, "myDialogFragment")
                }
            }
        }
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun init() {
        iv_left.onClick {
            finish()
        }
        verificationPresenter = VerificationPresenter(this as IVerificationCodeView)
        //登录及隐私协议
        val span = SpannableStringBuilder()
        span.append("登录即为同意《米米包隐私协议》")
        // The clickable range starts at index 6, where the bracketed agreement title begins, and
        // runs to the end of the text; tapping it opens WebActivity with a title and a page
        // address as extras.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent()
                intent.putExtra("title", "隐私协议")
                intent.putExtra("content", "http://www.appsite.example/UserAgreement/agreement.html")
                intent.setClass(getContext(), WebActivity::class.java)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Uses the paint's link colour and removes the underline.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, 6, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(Color.parseColor("#50b4ff")), 6, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.text = span

        // Swaps the check image to match the new state before flipping isCheck; for example, from
        // true a tap shows the unchecked image and sets false.
        iv_agreement.onClick {
            if(!isCheck){
                iv_agreement.setImageResource(R.mipmap.iv_login_check)
            }else{
                iv_agreement.setImageResource(R.mipmap.iv_login_check_normal)
            }
            isCheck = !isCheck
        }
        // The presenter reads the number back through getPhone.
        tv_verification.onClick {verificationPresenter!!.getVerificationCode(1) }
        // The dialog's OK button starts the WeChat login, and the code returned in getCode goes to
        // loginForWx; getToken is ignored.
        iv_wx_login.onClick {
            val fragment = MyDialogFragment()
            fragment.setContent("手机正在打开您的微信")
            fragment.show(supportFragmentManager, "LoginActivity")
            fragment.setClickListener(object : MyDialogFragment.ClickListener{
                override fun okClick() {
                    WXUtils.login(object : WXUtils.LoginListener{
                        override fun getCode(code: String?) {
                            loginForWx(code)
                        }

                        override fun getToken(url: String?) {
                        }

                    })
                }

                override fun cancelClick() {

                }

            })


        }
        bt_login.onClick {
            getKey()
        }
        // Enables the login button only while the phone field holds text, so clearing the field
        // disables it again.
        et_phone.textChangedListener {
            onTextChanged { sequence, start, before, count ->
                if (et_phone.text.isNotEmpty()) {
                    bt_login.setBackgroundResource(R.drawable.bt_login_input_bg)
                    bt_login.isEnabled = true
                } else {
                    bt_login.setBackgroundResource(R.drawable.bt_login_bg)
                    bt_login.isEnabled = false
                }
            }
        }
    }

    /**
     * Network work stays off the main thread, and any exception thrown by the call is reported
     * back on the UI thread.
     */
    internal fun getKey() {
        loadingDialog = LoadingDialog(this@LoginActivity)
        loadingDialog!!.show()
        thread {
            try {
                Utils.getPublicKey(handler)
            } catch (e: Exception) {
                runOnUiThread {
                    loadingDialog!!.dismiss()
                    toast("登录失败、请重试")
                }
            }
        }
    }

    /**
     * Checks the phone, the code and the agreement in that order and stops at the first failure
     * with a toast. The network request is only sent once all three checks pass.
     */
    internal fun login() {
        if (et_phone.text.toString().isEmpty()) {
            toast("手机号不能为空")
            return
        }
        if (et_verification.text.toString().isEmpty()) {
            toast("验证码不能为空")
            return
        }
        if(!isCheck){
            toast("请阅读隐私协议并勾选")
            return
        }
        val map = HashMap<String, String>()
        val aesKey = SharedPreferencesUtil.getValueFromKey2("key", Constants.AES_KEY)
        map.put("userMobile", et_phone.text.toString())
        map.put("sysCheckcode",et_verification.text.toString())

        // If "key" was never saved, the read returns Constants.AES_KEY itself, and the plain
        // loginPhone request is sent with only the phone number and the code.
        if(aesKey == Constants.AES_KEY){//没有拿到加密key 使用原序加密
            HttpMethods.getInstance().loginPhone(map,
                    ProgressSubscriber(this@LoginActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                        override fun onError(throwable: Throwable?) {
                        }
                        override fun onNext(t: BaseModel<User>?) {
                            saveInfo(t)
                        }
                    },true))
        }else{
            // Otherwise login2 also receives the login type, the saved keyId and the encrypted key
            // produced by the handler.
            map.put("loginType", "mobile")
            val keyId = SharedPreferencesUtil.getValueFromKey("keyId")
            map.put("keyId", keyId)
            map["key"] = aesKey
            HttpMethods.getInstance().login2(map,
                    ProgressSubscriber(getMContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                        override fun onError(throwable: Throwable?) {
                        }
                        override fun onNext(t: BaseModel<User>?) {
                            saveInfo(t)
                        }
                    },true))
        }
    }

    /**
     * On success it stores each user field through InfoUtils, opens MainActivity, closes any open
     * WXLoginActivity through AppManager and then finishes itself; on failure it toasts the server
     * message.
     */
    private fun saveInfo(t: BaseModel<User>?) {
        if (t!!.isSuccess) {
            InfoUtils.saveLoginSuccess()
            InfoUtils.saveId(t.data.userId)
            InfoUtils.saveUserPhone(t.data.userMobile)
            InfoUtils.savecustomerHeadimg(t.data.userHeadimg)
            InfoUtils.saveToken(t.data.token)
            InfoUtils.savecustomerName(t.data.userName)
            readyGo(MainActivity::class.java)
            AppManager.getAppManager().finishActivity(WXLoginActivity::class.java)
            finish()
        } else {
            toast(t.msg)
        }
    }
    /**
     * Sends the WeChat code to the server. A successful reply stores the user fields the same way
     * saveInfo does, but it does not close WXLoginActivity.
     */
    internal fun loginForWx(code: String?){
        val map = HashMap<String,String>()
        map["code"] = code!!
        HttpMethods.getInstance().loginForWx(map,
                ProgressSubscriber(getMContext(),object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>>{
                    override fun onError(throwable: Throwable?) {
                    }

                    override fun onNext(t: BaseModel<User>?) {
                        if(t!!.isSuccess){
                            InfoUtils.saveLoginSuccess()
                            InfoUtils.saveId(t.data.userId)
                            InfoUtils.saveUserPhone(t.data.userMobile)
                            InfoUtils.savecustomerHeadimg(t.data.userHeadimg)
                            InfoUtils.saveToken(t.data.token)
                            InfoUtils.savecustomerName(t.data.userName)
                            readyGo(MainActivity::class.java)
                            finish()
                        }else if(t.status == "11"){
                            val bundle = Bundle()
                            bundle.putString("code",code)
                            readyGo(BindWXActivity::class.java,bundle)
                        } else{
                            toast(t.msg)
                        }
                    }

                },true))
    }
}
